package com.sf.isort.support.id;

import java.util.Objects;

/**
 * Stand-in for the sorting machine's support library (com.sf.isort.support), which is not served:
 * a device key, equal for the same type and number.
 */
public class DeviceID {
    private final int deviceType;
    private final int deviceNo;

    public DeviceID(int deviceType, int deviceNo) {
        this.deviceType = deviceType;
        this.deviceNo = deviceNo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceID that = (DeviceID) o;
        return deviceType == that.deviceType && deviceNo == that.deviceNo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, deviceNo);
    }
}
