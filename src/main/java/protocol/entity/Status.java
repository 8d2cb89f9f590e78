/*
 * Immutable snapshot of one device's status, used as the unit of status reports and as the value
 * in the MqttUtils status cache. Equality and hash cover all three fields, so two readings of the
 * same device with different status are unequal; that inequality is how the cache detects a
 * change.
 */
package protocol.entity;

import com.sf.isort.support.id.DeviceID;

import java.util.Objects;

/**
 * 设备状态信息
 */
public class Status {
    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * 设备号
     */
    private int deviceNo;
    /**
     * 设备状态
     */
    private int deviceStatus;


    public Status(int deviceType, int deviceNo, int deviceStatus) {
        this.deviceType = deviceType;
        this.deviceNo = deviceNo;
        this.deviceStatus = deviceStatus;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Key built from type and number, used by the cache to find a device's last status.
     */
    public DeviceID getDeviceID() {
        return new DeviceID(getDeviceType(), getDeviceNo());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Status that = (Status) o;
        return deviceType == that.deviceType &&
                deviceNo == that.deviceNo &&
                deviceStatus == that.deviceStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceType, deviceNo, deviceStatus);
    }
}
