/*
 * Keeps the latest outbound message per command and republishes all of them, as hex text, to an
 * MQTT broker on a timer. putData stores messages, takes imi from a line id if it is still unset,
 * and merges status reports into a per-device cache. startMqtt starts or stops the shared timer
 * task and picks the sit or prd broker. Each tick connects if no client exists, then publishes
 * only while the client is connected and the online flag is true; a mode change drops the client
 * so the next tick rebuilds it.
 */
package util;

import com.sf.isort.support.id.DeviceID;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.timer.GTimer;
import com.sf.isort.support.utils.HexUtils;

import common.Order;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.slf4j.Logger;

import protocol.entity.Status;
import protocol.outMessage.MqttMessage;
import protocol.outMessage.StatusMqttMessage;

import static common.MqttConf.MQTTHOST;
import static common.MqttConf.MQTTHOST_SIT;
import static common.MqttConf.MQTTTOPIC;
import static common.MqttConf.MQTTTOPIC_SIT;

public class MqttUtils {

    /**
     * Last started mode, sit or prd; it decides the host and topic at the next connect.
     */
    private String mode = null;

    /**
     * Set by setImi or, while still null, from a message's line id.
     */
    private String imi = null;
    private String userName = null;
    private String password = null;
    private String host = null;
    private String topic = null;
    private String clientId = null;

    /**
     * A newer message with the same Order replaces the older one, and every entry is resent on
     * each tick.
     */
    private Map<Order, MqttMessage> mqttData = new ConcurrentHashMap<>();
    private Map<DeviceID, Status> statusCache = new ConcurrentHashMap<>();

    /**
     * While false, ticks still connect but send nothing.
     */
    private Boolean isOnLine = Boolean.FALSE;

    private static volatile MqttUtils mqttUtils = null;
    private static MqttClient mqttClient = null;
    private static TimerTask timerTask = null;

    private Logger log = LogFactory.sortLogger;


    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static MqttUtils getInstance() {
        if (mqttUtils == null) {
            synchronized (MqttUtils.class) {
                if (mqttUtils == null) {
                    mqttUtils = new MqttUtils();
                }
            }
        }
        return mqttUtils;
    }

    private MqttUtils() {

    }

    /**
     * Modes other than close, sit and prd are ignored; a null mode throws NullPointerException
     * from the string switch.
     */
    public synchronized void startMqtt(String mode, long time) {
        switch (mode) {
            case "close":
                stopTask();
                break;
            case "sit":
            case "prd":
                startTask(mode, time);
                break;
        }
    }

    private void startTask(String mode, long time) {
        // Dropping the client makes the next tick's connect derive the host, topic and credentials
        // for the new mode.
        if (this.mode != null && !mode.equals(this.mode)) {
            log.info("切换MQTT上传模式，当前上传模式:" + this.mode + "，切换模式:" + mode + "，准备关闭原有连接");
            if (mqttClient != null) disconnect();
        }
        this.mode = mode;
        // Only the first start creates and schedules the task; later calls just change mode, so
        // the first call's time stays in force until stopTask clears the task.
        if (timerTask == null) {
            synchronized (MqttUtils.class) {
                if (timerTask == null) {
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                connect();
                                // Once a client exists, connect() does nothing, and reconnection
                                // is left to the client's automatic reconnect option.
                                if (mqttClient != null && mqttClient.isConnected() && isOnLine) {
                                    if (mqttData != null) {
                                        for (MqttMessage msg : mqttData.values()) {
                                            if (!isNullOrEmpty(msg.getLineId(),
                                                    msg.getSupplier(),
                                                    msg.getTransitNo())) {
                                                // Each send restamps the time but keeps the serial
                                                // number from construction.
                                                msg.setTime(System.currentTimeMillis());
                                                if (sendMsgToTopic(HexUtils.bytesToHexString(msg.getBytes()), topic))
                                                    log.info("MQTT消息发布成功：\r\n" + msg.toString() + "HexStr：" + HexUtils.bytesToHexString(msg.getBytes()));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                log.error("MQTT消息发布故障", e);
                            }
                        }
                    };
                    GTimer.getInstance().setTimerTask(timerTask, time, time);
                    log.info("开启MQTT上传，上传模式:" + mode);
                }
            }
        }
    }

    private void stopTask() {
        // A cancelled task does not run again; nulling it lets the next startTask schedule a fresh
        // one.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        disconnect();
        log.info("关闭MQTT上传");
    }

    private void connect() {
        // The class lock keeps concurrent callers from building two clients.
        if (mqttClient == null) {
            synchronized (MqttUtils.class) {
                if (mqttClient == null) {
                    // Host, topic and credentials are derived only when imi is known; otherwise
                    // the fields keep whatever an earlier connect set.
                    if (imi != null) {
                        switch (mode) {
                            case "prd":
                                host = MQTTHOST;
                                topic = MQTTTOPIC + imi + "/all";
                                break;
                            case "sit":
                                host = MQTTHOST_SIT;
                                topic = MQTTTOPIC_SIT + imi + "/all";
                                break;
                            default:
                                log.info("MQTT客户端连接失败，该模式不存在:" + mode);
                                return;
                        }
                        userName = "mqtt-user-" + imi;
                        password = calculatePassword(imi);
                        clientId = "mqtt-client-" + imi;
                    }
                    try {
                        MqttConnectOptions conOpt = new MqttConnectOptions();
                        conOpt.setUserName(userName);
                        conOpt.setPassword(password.toCharArray());
                        conOpt.setAutomaticReconnect(true);
                        conOpt.setConnectionTimeout(10);
                        conOpt.setKeepAliveInterval(20);

                        mqttClient = new MqttClient(host, clientId);

                        mqttClient.connect(conOpt);
                        log.info("MQTT客户端连接成功...");
                    } catch (Exception e) {
                        log.error("MQTT客户端连接失败...", e);
                        // Closed and cleared so the next tick retries from scratch.
                        disconnect();
                    }
                }
            }
        }
    }

    private void disconnect() {
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.disconnect();
                mqttClient.close();
                log.info("关闭MQTT原有连接");
            } else if (mqttClient != null) {
                // Not connected, e.g. after a failed connect or between automatic reconnects:
                // closing ends its reconnect attempts.
                mqttClient.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        // Cleared even if disconnect or close threw, so the next connect builds a new client.
        mqttClient = null;
    }


    private boolean sendMsgToTopic(String msg, String topic) {
        try {
            // QoS 2 with retain off; the payload is the bytes of the hex string, not the raw
            // frame.
            mqttClient.publish(topic, msg.getBytes(), 2, false);
            return true;
        } catch (Exception e) {
            log.error("MQTT消息发布失败", e);
            return false;
        }
    }

    public void putData(MqttMessage msg) {

        //如果imi为null，则修改变量
        if (imi == null && msg.getLineId() != null) {
            imi = msg.getLineId();
        }

        //如果ORDER为状态上报，则更新缓存中的状态值
        if (msg.getOrder() == Order.STATUS_REPORT) {
            // The message's own list is replaced by the whole merged cache before it is stored.
            StatusMqttMessage msgS = (StatusMqttMessage) msg;
            msgS.setStatusReportList(updateAndGetStatus(msgS.getStatusReportList()));
        }
        mqttData.put(msg.getOrder(), msg);
    }

    private boolean isNullOrEmpty(String... str) {
        for (String s : str) {
            if (s == null || s.isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Puts statuses that are new or changed into statusCache by device key, then returns a copy of
     * every cached status in no set order. For example, a cache of A:1 with input A:2, B:0 leaves
     * the cache and result at A:2, B:0. Input entries sharing a key are put in order, so the last
     * one stays.
     */
    private List<Status> updateAndGetStatus(List<Status> statusList) {
        List<Status> changeList = new ArrayList<>();
        for (Status s : statusList) {
            if (!statusCache.containsKey(s.getDeviceID()) || !statusCache.get(s.getDeviceID()).equals(s)) {
                changeList.add(s);
            }
        }
        for (Status s : changeList) {
            statusCache.put(s.getDeviceID(), s);
        }
        return new ArrayList<>(statusCache.values());
    }

    /**
     * With a hyphen, the text before the first one is returned: 43010LZA32-1 gives 43010LZA32.
     * Otherwise group 1 is digits plus one or two capitals, and group 2 is a letter from linePre
     * plus 1 to 3 characters at the end: 43111WZA01 splits into 43111W and ZA01, giving 43111W. No
     * match gives an empty string.
     */
    public static String getTransitNo(String lineCode) {

        // 43010LZA32-1
        // 43111WZA01
        if (lineCode.contains("-")) {
            return lineCode.split("-")[0];
        } else {
            String linePre = "RZGFTJC";
            String transNo = "";
            String lineRegex = "(\\d+[A-Z]{1,2})([" + linePre + "].{1,3}$)";
            Matcher matcher = Pattern.compile(lineRegex).matcher(lineCode);
            if (matcher.find()) {
                String tempTrans = matcher.group(1);
                String tempCode = matcher.group(2);
                transNo = tempTrans;

                // Six or more characters are cut to the first six.
                if (tempTrans.length() >= 6) {
                    return tempTrans.substring(0, 6);
                }

                if (tempCode.length() == 2) {
                    return transNo;
                }

                // If the code's second character is also in linePre, the code's first letter joins
                // the number: 12AZRJ1 gives 12AZR, while 12AZZ01 gives 12AZ.
                if (linePre.contains(tempCode.substring(1, 2))) {
                    return transNo + tempCode.substring(0, 1);
                }
            }
            return transNo;
        }
    }

    public void setOnLine(Boolean onLine) {
        isOnLine = onLine;
    }

    /**
     * MD5 of imi's UTF-8 bytes as lowercase hex, with each byte made unsigned and zero-padded to
     * two digits (-1 becomes ff, 5 becomes 05), cut to the first 8 characters; on error it logs
     * and returns null.
     */
    private String calculatePassword(String imi) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(imi.getBytes("UTF-8"));

            byte[] b = md5.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return (buf.toString()).substring(0, 8);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * Takes effect at the next client creation, since connect derives credentials only while no
     * client exists.
     */
    public void setImi(String imi) {
        this.imi = imi;
    }

    public static void main(String[] args) {

        String lineCode = "43111WZA01";
        System.out.println(getTransitNo(lineCode));
    }

}
