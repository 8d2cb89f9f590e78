/*
 * Status-report message whose body is one 6-byte record per device (type, number and status, 2
 * bytes each), in list order. MqttUtils.putData swaps in its whole merged cache through
 * setStatusReportList, so the sent body lists every device seen so far, not only those in this
 * message.
 */
package protocol.outMessage;

import com.sf.isort.support.utils.ByteUtils;

import common.Order;

import java.util.ArrayList;
import java.util.List;

import protocol.entity.Status;

public class StatusMqttMessage extends MqttMessage {

    List<Status> statusReportList = new ArrayList<>();

    public StatusMqttMessage(String supplier, String transitNo, String lineId, List<Status> statusReportList) {
        super(supplier, transitNo, lineId);
        setOrder(Order.STATUS_REPORT);
        this.statusReportList = statusReportList;
    }

    @Override
    protected byte[] toPayloadBytes() {
        // Count times 6; three devices give 18 bytes, and an empty list gives an empty body.
        byte[] payload = new byte[statusReportList.size() * 6];
        int startIndex = 0;
        for (Status statusReport : statusReportList) {
            //设备类型
            ByteUtils.fill(payload, startIndex, statusReport.getDeviceType(), 2, false);
            startIndex += 2;
            //设备号
            ByteUtils.fill(payload, startIndex, statusReport.getDeviceNo(), 2, false);
            startIndex += 2;
            //设备状态
            ByteUtils.fill(payload, startIndex, statusReport.getDeviceStatus(), 2, false);
            startIndex += 2;
        }
        return payload;
    }

    public List<Status> getStatusReportList() {
        return statusReportList;
    }

    /**
     * getBytes reads this field on every call, so the next send uses whatever list was set last.
     */
    public void setStatusReportList(List<Status> statusReportList) {
        this.statusReportList = statusReportList;
    }

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(super.toString());
        statusReportList.forEach(statusReport->{
            textBuffer.append("设备类型").append(statusReport.getDeviceType())
                    .append("，设备号").append(statusReport.getDeviceNo())
                    .append("，设备状态").append(statusReport.getDeviceStatus())
                    .append("\r\n");
        });
        return textBuffer.toString();
    }

}
