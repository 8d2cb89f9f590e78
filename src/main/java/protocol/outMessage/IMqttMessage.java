/*
 * Common state of every outbound message: the command, serial number and mzdNo, plus the two start
 * bytes that open each frame. Subclasses produce the complete frame through getBytes.
 */
package protocol.outMessage;

import common.Order;

public abstract class IMqttMessage {
    /**
     * 起始符
     */
    public static final byte STX_HIGH = (byte) 0xFF;
    public static final byte STX_LOWER = (byte) 0xFF;

    /**
     * 功能号
     */
    protected Order order;
    /**
     * 唯一流水号
     */
    protected long sn;
    /**
     * 格子柜编号
     */
    protected int mzdNo;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public long getSn() {
        return sn;
    }

    public void setSn(long sn) {
        this.sn = sn;
    }

    public int getMzdNo() {
        return mzdNo;
    }

    public void setMzdNo(int mzdNo) {
        this.mzdNo = mzdNo;
    }

    /**
     * Returns the whole wire frame, checksum included.
     */
    public abstract byte[] getBytes();
}
