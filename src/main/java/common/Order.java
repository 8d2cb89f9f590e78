/*
 * Command words of outbound messages; each constant holds the numeric code written into the frame
 * and a label for log text.
 */
package common;

public enum Order {

    /**
     * 启动结果
     */
    START_RESULT(1, "启动结果"),
    /**
     * 机器故障上报
     */
    FAULT_REPORT(2, "机器故障上报"),
    /**
     * 状态上报
     */
    STATUS_REPORT(3, "状态上报");

    int order = 0;
    String desc = "";

    Order(int order, String desc) {
        this.order = order;
        this.desc = desc;
    }

    public int getOrder() {
        return order;
    }

    public String getDesc() {
        return desc;
    }


    /**
     * Linear scan by code; any code without a constant, such as 4, yields null.
     */
    public static Order createOrder(int type) {
        for (Order order : Order.values()) {
            if (order.getOrder() == type) {
                return order;
            }
        }
        return null;
    }


}
