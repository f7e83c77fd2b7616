package com.velvalia;

import java.util.ArrayDeque;

/**
 * First-in first-out queue of a device's received frames (video, audio or file data), shared by
 * the receiving thread and the playing or writing thread. Each entry is a copy, as the receiver
 * reuses its buffer. At the limit the oldest entry gives way, so a slow player drops the stalest
 * frames instead of memory running out.
 */
public class AVFrameFifo {
    private final ArrayDeque<byte[]> frames = new ArrayDeque<>();
    private final int limit;

    public AVFrameFifo(int limit) {
        this.limit = limit;
    }

    /**
     * Queues the first size bytes of data; type is the stream IO type of the frame.
     */
    public synchronized void addData(int type, byte[] data, int size) {
        byte[] frame = new byte[size];
        System.arraycopy(data, 0, frame, 0, size);
        if (frames.size() >= limit) {
            frames.pollFirst();
        }
        frames.addLast(frame);
    }

    /**
     * The oldest frame, or null when the queue is empty.
     */
    public synchronized byte[] removeHead() {
        return frames.pollFirst();
    }

    public synchronized int getNum() {
        return frames.size();
    }

    public synchronized boolean isEmpty() {
        return frames.isEmpty();
    }

    public synchronized void clearAll() {
        frames.clear();
    }
}
