/*
 * Builds the binary frame shared by all outbound messages. The constructor stamps the time and a
 * serial number and pads the text fields; getBytes wraps the subclass body from toPayloadBytes in
 * a fixed 40-byte header, XORs all bytes and inserts that checksum after the serial number. order
 * must be set, as subclass constructors do, before getBytes or toString.
 */
package protocol.outMessage;

import com.sf.isort.support.utils.ByteUtils;
import com.sf.isort.support.utils.HexUtils;

import util.Sequence;

public abstract class MqttMessage extends IMqttMessage {

    // 供应商	    Char[4]	供应商编码
    // 运单号	    Char[6]	运单号
    // 线路编号	Char[10]
    // 时间	    U64	机器上报给mqtt的时间（毫秒）
    private String supplier;
    private String transitNo;
    private String lineId;
    private long time;

    public MqttMessage(String supplier, String transitNo, String lineId) {
        this.time = System.currentTimeMillis();
        // Drawn once, so every resend of this object carries the same serial number.
        this.sn = Sequence.getSn();
        // Left-justified and space-padded to widths 4, 6 and 10; longer values keep their length.
        this.supplier = String.format("%-4s", supplier);
        this.transitNo = String.format("%-6s", transitNo);
        this.lineId = String.format("%-10s", lineId);
    }

    @Override
    public final byte[] getBytes() {
        byte[] payload = toPayloadBytes();
        int payloadLength = payload.length;

        // A 4-byte body gives 44 bytes before the checksum.
        int length = payloadLength + 2 + 2 + 4 + 4 + 6 + 10 + 8 + 2 + 2;
        byte[] data = new byte[length];

        int startIndex = 0;
        // stx	    U8	起始符 (0xFF)
        ByteUtils.fill(data, startIndex, STX_HIGH, 1, false);
        startIndex += 1;
        ByteUtils.fill(data, startIndex, STX_LOWER, 1, false);
        startIndex += 1;
        // 报文长度    U16	包括起始符，校验字段在内整个数据包
        ByteUtils.fill(data, startIndex, (length + 1), 2, false);
        startIndex += 2;
        // sn	    U32     流水号
        ByteUtils.fill(data, startIndex, sn, 4, false);
        startIndex += 4;
        // 供应商	Char[4]	供应商编码
        ByteUtils.fill(data, startIndex, supplier.getBytes(), 0, 4);
        startIndex += 4;
        // 运单号	Char[6]	运单号
        ByteUtils.fill(data, startIndex, transitNo.getBytes(), 0, 6);
        startIndex += 6;
        // 线路编号Char[10]
        ByteUtils.fill(data, startIndex, lineId.getBytes(), 0, 10);
        startIndex += 10;
        // 时间	    U64	机器上报给mqtt的时间（毫秒）
        ByteUtils.fill(data, startIndex, time, 8, false);
        startIndex += 8;
        // 报文长度	U16	命令字到消息体长度
        ByteUtils.fill(data, startIndex, payloadLength + 4, 2, false);
        startIndex += 2;
        // 命令字	    U16	定义各报文类型
        ByteUtils.fill(data, startIndex, order.getOrder(), 2, false);
        startIndex += 2;
        ByteUtils.fill(data, startIndex, payload, 0, payloadLength);

        // 异或校验，插入在流水号之后
        int x = 0;
        for (int i = 0; i < data.length; i++) {
            x ^= data[i];
        }

        // Index 8 is right after the serial number; the rest of the data shifts one byte right.
        byte[] resultData = new byte[data.length + 1];
        int index = 0;
        ByteUtils.fill(resultData, index, data, 0, 8);
        index += 8;
        ByteUtils.fill(resultData, index, x, 1, false);
        index += 1;
        ByteUtils.fill(resultData, index, data, 8, data.length - 8);
        return resultData;
    }

    protected abstract byte[] toPayloadBytes();

    public String getSupplier() {
        return supplier;
    }

    public String getTransitNo() {
        return transitNo;
    }

    public String getLineId() {
        return lineId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(order.getDesc()).append("(0x" + HexUtils.toHexString(order.getOrder()) + ")");
        return textBuffer.toString();
    }
}
