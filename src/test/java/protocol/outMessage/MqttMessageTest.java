/*
 * Pins down the binary frame that outgoing messages build, byte by byte. It is a 37-byte header
 * holding the 0xFFFF marker, total length, serial number, a 20-byte space-padded id block and a
 * millisecond timestamp. A body follows, whose first short counts the bytes from offset 37 to the
 * end.
 */
package protocol.outMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import protocol.entity.Fault;

class MqttMessageTest {

    @Test
    void startResultFrame() {
        long before = System.currentTimeMillis();
        StartResultMqttMessage msg = new StartResultMqttMessage("SF", "4311", "L01", 3, 0);
        byte[] frame = msg.getBytes();
        ByteBuffer buf = ByteBuffer.wrap(frame);

        // 45 bytes are the 37-byte header plus an 8-byte body of four shorts: body length, the
        // short at 39, layer 3 and result 0.
        assertEquals(45, frame.length);
        assertEquals((short) 0xFFFF, buf.getShort(0));
        assertEquals(45, buf.getShort(2));
        assertEquals(msg.getSn(), buf.getInt(4) & 0xFFFFFFFFL);
        int x = 0;
        for (byte b : frame) {
            // The XOR over every byte of the frame, check byte included, must come out zero.
            x ^= b;
        }
        assertEquals(0, x);
        // The three ids are padded with spaces to 4, 6 and 10 bytes, filling offsets 9 to 28.
        assertEquals("SF  4311  L01       ", new String(frame, 9, 20));
        assertTrue(buf.getLong(29) >= before);
        assertEquals(8, buf.getShort(37));
        assertEquals(1, buf.getShort(39));
        assertEquals(3, buf.getShort(41));
        assertEquals(0, buf.getShort(43));
        assertTrue(msg.toString().contains("层级=3，启动结果=成功"));
        assertTrue(new StartResultMqttMessage("SF", "4311", "L01", 3, 2).toString().contains("失败"));
    }

    @Test
    void faultFrame() {
        FaultReportMqttMessage msg = new FaultReportMqttMessage("SF", "43111W", "43111WZA01",
                Arrays.asList(new Fault(1, 2, 3, 4), new Fault(0x0102, 0x0304, 5, 0x0607)));
        byte[] frame = msg.getBytes();

        assertEquals(55, frame.length);
        assertEquals(55, ByteBuffer.wrap(frame).getShort(2));
        assertEquals(18, ByteBuffer.wrap(frame).getShort(37));
        assertEquals(2, ByteBuffer.wrap(frame).getShort(39));
        // Each fault takes seven big-endian bytes laid out as short, short, byte, short, so
        // (1,2,3,4) becomes 0,1,0,2,3,0,4.
        assertEquals(Arrays.toString(new byte[]{0, 1, 0, 2, 3, 0, 4, 1, 2, 3, 4, 5, 6, 7}),
                Arrays.toString(Arrays.copyOfRange(frame, 41, 55)));
        assertEquals(2, msg.toString().split("\r\n").length);

        // With no faults the body is just its length and the short at 39, 4 bytes, so the frame is
        // 41.
        byte[] empty = new FaultReportMqttMessage("SF", "43111W", "43111WZA01", Collections.emptyList()).getBytes();
        assertEquals(41, empty.length);
        assertEquals(4, ByteBuffer.wrap(empty).getShort(37));
    }
}
