/*
 * Broker addresses and topic prefixes for the sit and prd upload modes, chosen by MqttUtils when
 * connecting.
 */
package common;

public class MqttConf {

    /**
     * MQTT上报配置
     */
    public static final String MQTTHOST_SIT = "tcp://sit.iot-mqtt.example:80";
    public static final String MQTTHOST = "tcp://iot-mqtt.example:80";
    public static final String MQTTTOPIC_SIT = "/demo/iot/PRODUCT_KEY_SIT/";
    public static final String MQTTTOPIC = "/demo/iot/PRODUCT_KEY/";
}
