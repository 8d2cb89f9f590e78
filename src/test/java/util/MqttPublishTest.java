/*
 * Runs MqttUtils against an embedded Moquette broker. The broker's interceptor records each
 * connect as "username password" and each publish as topic and payload text. These go into
 * blocking queues that broker threads fill and the test thread drains with timeouts. The first
 * test covers several steps: connects retry until a broker exists, nothing is published offline,
 * going online publishes to the sit topic, a second startMqtt moves to the prd topic, and "close"
 * stops it. The second test checks that closing during a reconnect leaves no client that connects
 * later.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import protocol.outMessage.StartResultMqttMessage;

/**
 * Publishes through MqttUtils to an embedded broker on 127.0.0.1:80, where stubs/hosts points the
 * hosts of common/MqttConf.
 */
class MqttPublishTest {

    private final BlockingQueue<String> connects = new LinkedBlockingQueue<>();
    private final BlockingQueue<String[]> publishes = new LinkedBlockingQueue<>();

    @Test
    void publishesToSitThenPrdUntilClosed() throws Exception {
        StartResultMqttMessage msg = new StartResultMqttMessage("SF", "43111W", "43111WZA01", 1, 0);
        // MqttUtils is one shared instance, so data and online state from other tests in the same
        // JVM carry over; the finally block resets it.
        MqttUtils mqtt = MqttUtils.getInstance();
        mqtt.putData(msg);
        // Started before the broker and offline: failed connects are retried, nothing is published.
        mqtt.startMqtt("sit", 100);
        Thread.sleep(300);
        Server broker = startBroker();
        try {
            // A connect within five seconds of the broker starting shows the attempts made while
            // nothing listened were retried.
            assertEquals("mqtt-user-43111WZA01 ceb753cb", connects.poll(5, TimeUnit.SECONDS));
            Thread.sleep(300);
            // Connected but still offline, so no publish may have reached the broker.
            assertNull(publishes.poll());

            mqtt.setOnLine(true);
            byte[] frame = nextFrame("/demo/iot/PRODUCT_KEY_SIT/43111WZA01/all");
            assertEquals(msg.getSn(), ByteBuffer.wrap(frame).getInt(4) & 0xFFFFFFFFL);
            // The four bytes at 41 are layer 1 and result 0 as two big-endian shorts, 0x0001 and
            // 0x0000.
            assertEquals(0x00010000, ByteBuffer.wrap(frame).getInt(41));
            int x = 0;
            for (byte b : frame) {
                x ^= b;
            }
            assertEquals(0, x);

            mqtt.startMqtt("prd", 100);
            // A second startMqtt with another environment moves publishing to the production topic
            // without a close in between.
            assertNotNull(nextFrame("/demo/iot/PRODUCT_KEY/43111WZA01/all"));

            mqtt.startMqtt("close", 0);
            Thread.sleep(300);
            // Frames sent before the close took effect are dropped, so only later publishes fail
            // the check.
            publishes.clear();
            assertNull(publishes.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            mqtt.setOnLine(false);
            mqtt.startMqtt("close", 0);
            broker.stopServer();
        }
    }

    @Test
    void stopWhileReconnectingEndsTheOldClient() throws Exception {
        MqttUtils mqtt = MqttUtils.getInstance();
        mqtt.putData(new StartResultMqttMessage("SF", "43111W", "43111WZA01", 1, 0));
        Server broker = startBroker();
        mqtt.startMqtt("sit", 100);
        assertNotNull(connects.poll(5, TimeUnit.SECONDS));
        // The broker goes away, so the client starts reconnecting by itself; then publishing stops.
        broker.stopServer();
        Thread.sleep(300);
        mqtt.startMqtt("close", 0);
        broker = startBroker();
        try {
            // A connect here would mean the old client kept reconnecting after the close.
            assertNull(connects.poll(3, TimeUnit.SECONDS));
        } finally {
            broker.stopServer();
        }
    }

    /** The next start-result frame published on the topic, decoded from its hex text. */
    private byte[] nextFrame(String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String[] p;
        // The timeout shrinks as time passes; once it reaches zero or below, poll returns at once,
        // ending the loop after five seconds in total.
        while ((p = publishes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            byte[] frame = HexFormat.of().parseHex(p[1]);
            // Frames on other topics or with another short at 39, such as status or fault frames
            // left in the shared instance, are skipped.
            if (p[0].equals(topic) && ByteBuffer.wrap(frame).getShort(39) == 1) {
                return frame;
            }
        }
        throw new AssertionError("no start-result frame on " + topic);
    }

    private Server startBroker() throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "80");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        Server broker = new Server();
        broker.startServer(props);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "recorder";
            }

            @Override
            public void onConnect(InterceptConnectMessage m) {
                connects.add(m.getUsername() + " " + new String(m.getPassword(), StandardCharsets.UTF_8));
            }

            @Override
            public void onPublish(InterceptPublishMessage m) {
                publishes.add(new String[]{m.getTopicName(), m.getPayload().toString(StandardCharsets.UTF_8)});
                // The payload arrives as a reference-counted Netty buffer, released here once its
                // text is copied.
                m.getPayload().release();
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        return broker;
    }
}
