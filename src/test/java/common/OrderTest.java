/*
 * Checks that Order.createOrder maps code 2 to FAULT_REPORT and gives null for an unmapped code
 * such as 9.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class OrderTest {

    @Test
    void createOrder() {
        assertEquals(Order.FAULT_REPORT, Order.createOrder(2));
        assertNull(Order.createOrder(9));
    }
}
