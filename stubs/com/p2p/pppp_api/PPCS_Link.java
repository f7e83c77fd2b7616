/*
 * Stands in for the session core of the native PPCS P2P library: one session is one TCP connection, which the
 * app side (PPCS_APIs) and the device side (standin.DeviceStandIn) share, as both ends of the native library do.
 *
 * Wire format, all integers big-endian:
 *   hello   app -> device: "PPCS", DID length (2 bytes), DID (UTF-8)
 *   answer  device -> app: 1 byte, 0 = accepted, 1 = refused (the device holds no such DID)
 *   then frames both ways: channel (1 byte, 0-7), payload length (4 bytes), payload
 * A reader thread sorts incoming frames into one buffer per channel; closing the socket ends the session.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PPCS_Link {

    public static final int CHANNELS = 8;

    static final int TIME_OUT = -3;
    static final int INVALID_PARAMETER = -5;
    static final int DEVICE_NOT_ONLINE = -6;
    static final int SESSION_CLOSED_REMOTE = -12;
    static final int SESSION_CLOSED_TIMEOUT = -13;
    static final int SESSION_CLOSED_CALLED = -14;

    private static final byte[] MAGIC = "PPCS".getBytes(StandardCharsets.US_ASCII);
    private static final int HELLO_TIMEOUT_MS = 5000;

    public final String did;
    final Socket socket;
    final long connectTime = System.currentTimeMillis();
    private final DataOutputStream out;
    private final byte[][] buffers = new byte[CHANNELS][];
    // each channel holds its bytes at buffers[ch][starts[ch] .. starts[ch] + counts[ch])
    private final int[] starts = new int[CHANNELS];
    private final int[] counts = new int[CHANNELS];
    // 0 while open, else the PPCS code that reads get once the buffers are drained
    private int closedCode = 0;

    public PPCS_Link(Socket socket, String did) throws IOException {
        this.socket = socket;
        this.did = did;
        socket.setSoTimeout(0);
        socket.setTcpNoDelay(true);
        out = new DataOutputStream(socket.getOutputStream());
        for (int i = 0; i < CHANNELS; i++) {
            buffers[i] = new byte[4096];
        }
        Thread reader = new Thread(this::readFrames, "PPCS-reader-" + did);
        reader.setDaemon(true);
        reader.start();
    }

    // App side: sends the hello and waits for the answer; 0 when accepted, else a PPCS error code.
    static int sendHello(Socket socket, String did) throws IOException {
        byte[] id = did.getBytes(StandardCharsets.UTF_8);
        socket.setSoTimeout(HELLO_TIMEOUT_MS);
        DataOutputStream o = new DataOutputStream(socket.getOutputStream());
        o.write(MAGIC);
        o.writeShort(id.length);
        o.write(id);
        o.flush();
        try {
            int answer = socket.getInputStream().read();
            return answer == 0 ? 0 : DEVICE_NOT_ONLINE;
        } catch (SocketTimeoutException e) {
            return TIME_OUT;
        }
    }

    // Device side: the DID that the app asks for, or null when the peer does not speak this protocol.
    public static String readHello(Socket socket) throws IOException {
        socket.setSoTimeout(HELLO_TIMEOUT_MS);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] magic = new byte[MAGIC.length];
        in.readFully(magic);
        if (!Arrays.equals(magic, MAGIC)) {
            return null;
        }
        byte[] id = new byte[in.readUnsignedShort()];
        in.readFully(id);
        return new String(id, StandardCharsets.UTF_8);
    }

    public static void answerHello(Socket socket, boolean accept) throws IOException {
        socket.getOutputStream().write(accept ? 0 : 1);
        socket.getOutputStream().flush();
    }

    private void readFrames() {
        int code = SESSION_CLOSED_REMOTE;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] payload = new byte[0];
            while (true) {
                int channel = in.read();
                if (channel < 0) {
                    break;
                }
                int len = in.readInt();
                if (channel >= CHANNELS || len < 0) {
                    throw new IOException("bad frame: channel " + channel + ", length " + len);
                }
                if (payload.length < len) {
                    payload = new byte[len];
                }
                in.readFully(payload, 0, len);
                append(channel, payload, len);
            }
        } catch (EOFException e) {
            // the peer closed in the middle of a frame
        } catch (IOException e) {
            code = SESSION_CLOSED_TIMEOUT;
        }
        close(code, false);
    }

    private synchronized void append(int channel, byte[] data, int len) {
        byte[] buf = buffers[channel];
        int count = counts[channel];
        if (starts[channel] + count + len > buf.length) {
            buf = count + len > buf.length ? new byte[Math.max(buf.length * 2, count + len)] : buf;
            System.arraycopy(buffers[channel], starts[channel], buf, 0, count);
            buffers[channel] = buf;
            starts[channel] = 0;
        }
        System.arraycopy(data, 0, buf, starts[channel] + count, len);
        counts[channel] = count + len;
        notifyAll();
    }

    /**
     * Reads size[0] bytes of the channel into buf, waiting up to timeoutMs. Returns 0 with all of them, else
     * sets size[0] to what came: TIME_OUT when time ran out, the closed code once the session ended.
     */
    public synchronized int read(int channel, byte[] buf, int[] size, int timeoutMs) {
        if (size == null) {
            return INVALID_PARAMETER;
        }
        if (channel < 0 || channel >= CHANNELS || buf == null || size[0] < 0 || size[0] > buf.length) {
            size[0] = 0;
            return INVALID_PARAMETER;
        }
        int want = size[0];
        int got = 0;
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 0);
        while (true) {
            int n = Math.min(want - got, counts[channel]);
            System.arraycopy(buffers[channel], starts[channel], buf, got, n);
            starts[channel] += n;
            counts[channel] -= n;
            got += n;
            size[0] = got;
            if (got == want) {
                return 0;
            }
            if (closedCode != 0) {
                return closedCode;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return TIME_OUT;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return TIME_OUT;
            }
        }
    }

    // Returns len when the frame went out, else an error code.
    public int write(int channel, byte[] buf, int len) {
        if (channel < 0 || channel >= CHANNELS || buf == null || len < 0 || len > buf.length) {
            return INVALID_PARAMETER;
        }
        int code = state();
        if (code != 0) {
            return code;
        }
        try {
            synchronized (out) {
                out.writeByte(channel);
                out.writeInt(len);
                out.write(buf, 0, len);
                out.flush();
            }
            return len;
        } catch (IOException e) {
            close(SESSION_CLOSED_TIMEOUT, false);
            return state();
        }
    }

    // Bytes waiting in the channel's buffer, or INVALID_PARAMETER for a channel out of range.
    public synchronized int available(int channel) {
        return channel < 0 || channel >= CHANNELS ? INVALID_PARAMETER : counts[channel];
    }

    // 0 while open, else the code that tells how the session ended.
    public synchronized int state() {
        return closedCode;
    }

    public boolean isOpen() {
        return state() == 0;
    }

    public void close() {
        close(SESSION_CLOSED_CALLED, false);
    }

    // force drops the connection at once (TCP reset) instead of a normal close after what was sent.
    void close(int code, boolean force) {
        synchronized (this) {
            if (closedCode != 0) {
                return;
            }
            closedCode = code;
            notifyAll();
        }
        try {
            if (force) {
                socket.setSoLinger(true, 0);
            }
            socket.close();
        } catch (IOException e) {
            // already gone
        }
        onClosed();
    }

    // Called once, on the thread that ended the session.
    protected void onClosed() {
    }
}
