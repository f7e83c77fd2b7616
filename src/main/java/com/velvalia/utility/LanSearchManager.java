/*
 * Finds devices on the local network over UDP. startSearch starts a SearchThread, whose
 * broadcastSearch binds port 7200 and, for each retry round, broadcasts a 32-byte query and
 * collects replies until a receive times out. It then passes the de-duplicated device list to the
 * listener, which must be set by then or the callback throws NullPointerException. The searching
 * flag, guarded by lock, allows one search at a time. stopSearch clears that flag and cancels the
 * thread, so the result is dropped, but the network rounds still run until they time out.
 */
package com.velvalia.utility;

import android.util.Log;

import com.p2p.extend.Packet;
import com.velvalia.P2PDev;
import com.velvalia.SearchLAN_Result;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

public class LanSearchManager {
    private final static String TAG = "LanSearchManager";
    private OnSearchListener listener;
    private SearchThread searchThread;
    private final Object lock = new Object();
    /**
     * timeout is the wait in milliseconds for each receive, and retryCount is the number of
     * broadcast rounds.
     */
    private int timeout = 850;
    private int retryCount = 1;
    private boolean searching = false;

    public interface OnSearchListener {
        void onSearch(LinkedList<SearchLAN_Result> deviceIds);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * A call made while a search is running returns without effect.
     */
    public void startSearch() {
        synchronized (lock) {
            if(searching)
                return;
            else
                searching = true;
        }
        searchThread = new SearchThread();
        searchThread.start();
    }

    /**
     * Clearing the flag here lets a new search start at once. The cancelled thread still finishes
     * its socket work and then skips the callback.
     */
    public void stopSearch() {
        synchronized (lock) {
            if(!searching)
                return;
            else
                searching = false;
        }
        searchThread.cancel();
    }

    /**
     * The values are stored before startSearch is called, so they are kept for later searches even
     * when this call is ignored because a search is running.
     */
    public void startSearch(int timeout, int retryCount) {
        this.retryCount = retryCount;
        startSearch(timeout);
    }

    public void startSearch(int timeout) {
        this.timeout = timeout;
        startSearch();
    }

    private class SearchThread extends Thread {
        boolean stopped = false;

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            super.run();
            LinkedList<SearchLAN_Result> ids = broadcastSearch(timeout, retryCount);

            // After a cancel, stopSearch has already reset searching, so only a search that was
            // not cancelled resets it here.
            if(!stopped) {
                listener.onSearch(ids);
                synchronized (lock) {
                    searching = false;
                }
            }
        }
    }

    // XOR of all big-endian 32-bit words, inverted
    private static byte[] computeChecksum(byte[] packet) {
        // The packet length must be a multiple of 4, or arraycopy throws. The 32-byte search
        // packet gives 8 words, and it is checksummed while bytes 24–27 are still zero.
        int checksum = 0;
        for (int index = 0; index < packet.length; index = index + 4) {
            byte[] slice = new byte[4];
            System.arraycopy(packet, index, slice, 0, 4);
            checksum ^= Packet.byteArrayToInt_Big(slice);
        }

        checksum = ~checksum;
        return Packet.intToByteArray_Big(checksum);
    }

    private static boolean containsDevId(LinkedList<SearchLAN_Result> ids, String devId) {
        for(SearchLAN_Result id : ids) {
            if(devId.equals(id.getDevId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Layout: bytes 0–3 hold the ASCII header, bytes 4–5 the big-endian length 32, bytes 24–27 the
     * checksum, and all other bytes are zero.
     */
    private static byte[] buildSearchPacket(boolean useBlockCode) {
        byte[] header = (useBlockCode ? "WAI8" : "WAI0").getBytes();

        int packetSize = 32;
        byte[] data = new byte[packetSize];
        byte[] length = Packet.shortToByteArray_Big((short)packetSize);

        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(length, 0, data, 4, length.length);

        byte[] checksum = computeChecksum(data);
        System.arraycopy(checksum, 0, data, 24, checksum.length);

        return data;
    }

    /**
     * Being static synchronized, concurrent searches from any manager run one after another, which
     * matters because they bind the same port.
     */
    private static synchronized LinkedList<SearchLAN_Result> broadcastSearch(int ms, int retryCount) {
        LinkedList<SearchLAN_Result> ids = new LinkedList<>();
        DatagramPacket packet = null;
        DatagramSocket socket = null;
        byte[] data;
        byte[] receiveData;
        String from;
        String devId;
        String msg;

        int receivePort = 7200;

        try {
            // The socket is created unbound so that address reuse can be enabled before bind.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(receivePort));
            socket.setSoTimeout(ms);

            while(retryCount-- > 0) {
                try {
                    data = buildSearchPacket(false);
                    // The query is broadcast to port 7200, the same port this socket listens on.
                    packet = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), receivePort);
                    socket.setBroadcast(true);
                    socket.send(packet);
                    try {
                        while (true) {
                            System.out.println("Receiving message...");
                            // Replies longer than 124 bytes are truncated to fit the buffer.
                            receiveData = new byte[124];
                            packet = new DatagramPacket(receiveData, receiveData.length);
                            packet.setLength(receiveData.length);
                            socket.receive(packet);

                            from = packet.getAddress().toString().substring(1);
                            msg = new String(packet.getData(), 0, 4, StandardCharsets.UTF_8);
                            // The device ID is the 17 bytes at offsets 16 to 32 of the reply.
                            devId = new String(packet.getData(), 16, 17, StandardCharsets.UTF_8);

                            Log.v("hsc", "receiveData = " + new String(packet.getData(), StandardCharsets.UTF_8));

                            // A reply is kept only if it starts with "WAI1", its ID passes
                            // P2PDev.checkDidPattern, and that ID is not already listed, so
                            // repeated replies across rounds are stored once.
                            if (msg.equals("WAI1") && P2PDev.checkDidPattern(devId) && !containsDevId(ids, devId)) {
                                ids.add(new SearchLAN_Result(devId, from));
                            }
                        }
                    } catch (SocketTimeoutException ste) {
                        // A timeout ends only the current round's receive loop, and the next retry
                        // round still runs.
                        System.out.println("Timeout reached!!! " + ste);
                    }
                } catch (SocketException e) {
                    Log.w(TAG, "SocketException: Broadcast fail! " + e.getMessage());
                } catch (IOException e) {
                    Log.w(TAG, "IOException: Receive packet fail! " + e.getMessage());
                }
            }
        } catch (SocketException e) {
            Log.w(TAG, "Open socket UDP " + receivePort + " fail! " + e.getMessage());
        }

        // The socket is closed even when the setup after its creation failed.
        if(socket != null) {
            socket.close();
        }

        return ids;
    }
}
