/*
 * Builds the fault-report message: the base class writes the frame, and this class supplies the
 * body as one fixed 7-byte record per fault, in list order. An empty list gives an empty body, so
 * the frame carries only the header.
 */
package protocol.outMessage;

import com.sf.isort.support.utils.ByteUtils;

import common.Order;

import java.util.ArrayList;
import java.util.List;

import protocol.entity.Fault;

public class FaultReportMqttMessage extends MqttMessage {

    /**
     * The constructor replaces this with the caller's list by reference, so later changes to that
     * list show up in the bytes.
     */
    List<Fault> faultList = new ArrayList<>();

    public FaultReportMqttMessage(String supplier, String transitNo, String lineId, List<Fault> faultList) {
        super(supplier, transitNo, lineId);
        setOrder(Order.FAULT_REPORT);
        this.faultList = faultList;
    }

    @Override
    protected byte[] toPayloadBytes() {
        // Count times 7, from 2+2+1+2 bytes per record; two faults give 14 bytes.
        byte[] payload = new byte[faultList.size() * 7];
        int startIndex = 0;
        for (Fault fault : faultList) {
            //设备类型
            ByteUtils.fill(payload, startIndex, fault.getDeviceType(), 2, false);
            startIndex += 2;
            //设备号
            ByteUtils.fill(payload, startIndex, fault.getDeviceNo(), 2, false);
            startIndex += 2;
            //故障索引
            ByteUtils.fill(payload, startIndex, fault.getFaultIndex(), 1, false);
            startIndex += 1;
            //故障类型
            ByteUtils.fill(payload, startIndex, fault.getFaultType(), 2, false);
            startIndex += 2;
        }
        return payload;
    }

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(super.toString());
        // One CRLF-terminated line per fault, appended after the command label.
        faultList.forEach(fault -> {
            textBuffer.append(" 设备类型:").append(fault.getDeviceType())
                    .append("，设备编号:").append(fault.getDeviceNo())
                    .append("，故障索引:").append(fault.getFaultIndex())
                    .append("，故障类型:").append(fault.getFaultType())
                    .append("\r\n");
        });
        return textBuffer.toString();
    }

}
