/*
 * Checks AVFrameFifo with a limit of three entries. addData stores the first n bytes of the
 * buffer, and removeHead returns entries oldest first. Adding a fourth entry drops the oldest, and
 * removeHead returns null once the queue is empty; clearAll also resets the count to zero.
 */
package com.velvalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AVFrameFifoTest {

    @Test
    public void keepsCopiesInOrderAndDropsTheOldestAtItsLimit() {
        AVFrameFifo fifo = new AVFrameFifo(3);
        byte[] buffer = {1, 2, 3, 4};
        fifo.addData(2, buffer, 2);
        buffer[0] = 9;
        fifo.addData(2, buffer, 3);
        fifo.addData(2, buffer, 1);
        // This fourth add pushes out the first entry {1, 2}, so the queue holds {9, 2, 3}, {9} and
        // {7}.
        fifo.addData(2, new byte[]{7}, 1);
        assertEquals(3, fifo.getNum());
        assertArrayEquals(new byte[]{9, 2, 3}, fifo.removeHead());
        assertArrayEquals(new byte[]{9}, fifo.removeHead());
        assertArrayEquals(new byte[]{7}, fifo.removeHead());
        assertTrue(fifo.isEmpty());
        // An empty queue yields null instead of throwing.
        assertNull(fifo.removeHead());

        fifo.addData(3, buffer, 4);
        fifo.clearAll();
        assertEquals(0, fifo.getNum());
    }
}
