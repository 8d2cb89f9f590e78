/*
 * Immutable record of one reported fault (device type, device number, fault index, fault type),
 * which FaultReportMqttMessage writes as a 7-byte record with the index in 1 byte and each other
 * field in 2.
 */
package protocol.entity;

public class Fault {
    //设备类型
    private int deviceType;
    //设备号
    private int deviceNo;
    //故障索引
    private int faultIndex;
    //故障类型
    private int faultType;

    public Fault(int deviceType, int deviceNo, int faultIndex, int faultType) {
        this.deviceType = deviceType;
        this.deviceNo = deviceNo;
        this.faultIndex = faultIndex;
        this.faultType = faultType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public int getFaultIndex() {
        return faultIndex;
    }

    public int getFaultType() {
        return faultType;
    }
}
