/*
 * Checks two MqttUtils behaviours. First, putData merges status reports so a later message lists
 * every device seen, each with its newest state. Second, getTransitNo cuts line ids down as the
 * listed examples show.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import protocol.entity.Status;
import protocol.outMessage.StatusMqttMessage;

class MqttUtilsTest {

    @Test
    void statusCacheKeepsEveryDevice() {
        MqttUtils.getInstance().putData(new StatusMqttMessage("SF", "43111W", "43111WZA01",
                Arrays.asList(new Status(1, 1, 0), new Status(1, 2, 0))));
        StatusMqttMessage second = new StatusMqttMessage("SF", "43111W", "43111WZA01",
                Arrays.asList(new Status(1, 2, 5), new Status(2, 1, 0)));
        MqttUtils.getInstance().putData(second);

        // Device (1,1) comes from the first message, (1,2) takes the newer value 5, and (2,1) is
        // new.
        assertEquals(new HashSet<>(Arrays.asList(new Status(1, 1, 0), new Status(1, 2, 5), new Status(2, 1, 0))),
                new HashSet<>(second.getStatusReportList()));
        byte[] frame = second.getBytes();
        // Three entries of 6 bytes each follow the 41 fixed bytes.
        assertEquals(41 + 18, frame.length);
        assertEquals(3, ByteBuffer.wrap(frame).getShort(39));
    }

    @Test
    void transitNo() {
        assertEquals("43010LZA32", MqttUtils.getTransitNo("43010LZA32-1"));
        assertEquals("43111W", MqttUtils.getTransitNo("43111WZA01"));
        assertEquals("43ABR", MqttUtils.getTransitNo("43ABRZ1"));
        assertEquals("", MqttUtils.getTransitNo("ABCDEF"));
    }
}
