/*
 * Issues message serial numbers from one shared counter, wrapped to fit U32.
 */
package util;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static AtomicLong sn = new AtomicLong(0);

    public static long getSn() {
        return sn.incrementAndGet() % 4294967295L;
    }

}
