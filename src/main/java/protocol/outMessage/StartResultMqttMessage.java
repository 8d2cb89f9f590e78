/*
 * Start-result message whose 4-byte body holds the layer, then the result code, each in 2 bytes;
 * the finished frame is 45 bytes long.
 */
package protocol.outMessage;

import com.sf.isort.support.utils.ByteUtils;

import common.Order;

public class StartResultMqttMessage extends MqttMessage {
    // 层级	U16	启动层的软件层级
    // 启动结果	U16	0 –成功
    //         其他 –失败
    private int layer;
    private int startResult;

    public StartResultMqttMessage(String supplier, String transitNo, String lineId, int layer, int startResult) {
        super(supplier, transitNo, lineId);
        setOrder(Order.START_RESULT);
        this.layer = layer;
        this.startResult = startResult;
    }

    @Override
    protected byte[] toPayloadBytes() {
        byte[] payload = new byte[4];
        ByteUtils.fill(payload, 0, layer, 2, false);
        ByteUtils.fill(payload, 2, startResult, 2, false);
        return payload;
    }

    @Override
    public String toString() {
        // Any code other than 0 is shown as failure; the raw code itself is not printed.
        return "启动结果消息{" +
                "层级=" + layer +
                "，启动结果=" + ( startResult == 0?"成功":"失败") +
                "} " + super.toString();
    }
}
