/*
 * Stands in for the native PPCS P2P library (its JNI class PPCS_APIs): a real transport over TCP on this machine.
 * PPCS_Connect finds the device's address from the system property "ppcs.device.<DID>" = "host:port", else from
 * the properties file named by the system property "ppcs.devices" (lines "DID=host:port"), and opens one TCP
 * connection per session; PPCS_Link holds the wire format and the per-channel buffers. Return values follow the
 * library's public error codes (0 or a handle/byte count on success, negative codes below on failure).
 */
package com.p2p.pppp_api;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PPCS_APIs {

    private static final int NOT_INITIALIZED = -1;
    private static final int ALREADY_INITIALIZED = -2;
    private static final int INVALID_ID = -4;
    private static final int INVALID_SESSION_HANDLE = -11;
    private static final int USER_CONNECT_BREAK = -19;

    // 1.0.0.0: the version of this stand-in, packed one byte per part
    private static final int API_VERSION = 0x01000000;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static volatile boolean initialized = false;
    private static final Map<Integer, PPCS_Link> sessions = new HashMap<>();
    private static final Set<Socket> connecting = new HashSet<>();
    private static int nextHandle = 0;

    public static int PPCS_GetAPIVersion() {
        return API_VERSION;
    }

    // The parameter is the library's encoded server string; on loopback there are no servers to reach.
    public static synchronized int PPCS_Initialize(byte[] Parameter) {
        if (Parameter == null) {
            return PPCS_Link.INVALID_PARAMETER;
        }
        if (initialized) {
            return ALREADY_INITIALIZED;
        }
        initialized = true;
        return 0;
    }

    public static synchronized int PPCS_DeInitialize() {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        initialized = false;
        breakConnects();
        for (PPCS_Link link : new ArrayList<>(sessions.values())) {
            link.close(PPCS_Link.SESSION_CLOSED_CALLED, false);
        }
        sessions.clear();
        return 0;
    }

    /**
     * No P2P server can be asked here, so the Internet counts as reachable when an interface other than
     * loopback is up with an address; that address is the LAN IP.
     */
    public static int PPCS_NetworkDetect(st_PPCS_NetInfo NetInfo, int UDP_Port) {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        if (NetInfo == null) {
            return PPCS_Link.INVALID_PARAMETER;
        }
        NetInfo.lanIP = null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && NetInfo.lanIP == null) {
                        NetInfo.lanIP = addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to list
        }
        NetInfo.internet = NetInfo.lanIP != null;
        return 0;
    }

    /**
     * bEnableLanSearch and UDP_Port choose among the native library's routes (LAN, P2P, relay); on this machine
     * the one route is TCP straight to the device's address. Returns a session handle (>= 0) or an error code.
     */
    public static int PPCS_Connect(String TargetID, byte bEnableLanSearch, int UDP_Port) {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        if (TargetID == null) {
            return PPCS_Link.INVALID_PARAMETER;
        }
        InetSocketAddress addr = lookup(TargetID);
        if (addr == null) {
            return INVALID_ID;
        }
        Socket socket = new Socket();
        synchronized (PPCS_APIs.class) {
            connecting.add(socket);
        }
        int result;
        try {
            socket.connect(addr, CONNECT_TIMEOUT_MS);
            result = PPCS_Link.sendHello(socket, TargetID);
        } catch (SocketTimeoutException e) {
            result = PPCS_Link.TIME_OUT;
        } catch (IOException e) {
            result = PPCS_Link.DEVICE_NOT_ONLINE;
        }
        synchronized (PPCS_APIs.class) {
            if (!connecting.remove(socket)) {
                result = USER_CONNECT_BREAK;
            }
            if (result == 0) {
                try {
                    int handle = nextHandle++;
                    sessions.put(handle, new PPCS_Link(socket, TargetID));
                    return handle;
                } catch (IOException e) {
                    result = PPCS_Link.DEVICE_NOT_ONLINE;
                }
            }
        }
        try {
            socket.close();
        } catch (IOException e) {
            // nothing to close
        }
        return result;
    }

    // Makes every PPCS_Connect still under way return USER_CONNECT_BREAK.
    public static int PPCS_Connect_Break() {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        breakConnects();
        return 0;
    }

    public static int PPCS_Check(int SessionHandle, st_PPCS_Session SInfo) {
        PPCS_Link link = session(SessionHandle);
        if (link == null) {
            return initialized ? INVALID_SESSION_HANDLE : NOT_INITIALIZED;
        }
        if (SInfo == null) {
            return PPCS_Link.INVALID_PARAMETER;
        }
        SInfo.mode = 0;
        SInfo.did = link.did;
        SInfo.remoteAddr = (InetSocketAddress) link.socket.getRemoteSocketAddress();
        SInfo.localAddr = (InetSocketAddress) link.socket.getLocalSocketAddress();
        SInfo.connectTime = link.connectTime;
        return link.state();
    }

    // Writes go straight to the socket, so nothing ever waits in a write buffer here.
    public static int PPCS_Check_Buffer(int SessionHandle, byte Channel, int[] WriteSize, int[] ReadSize) {
        PPCS_Link link = session(SessionHandle);
        if (link == null) {
            return initialized ? INVALID_SESSION_HANDLE : NOT_INITIALIZED;
        }
        int available = link.available(Channel);
        if (WriteSize == null || ReadSize == null || available < 0) {
            return PPCS_Link.INVALID_PARAMETER;
        }
        WriteSize[0] = 0;
        ReadSize[0] = available;
        return link.state();
    }

    public static int PPCS_Read(int SessionHandle, byte Channel, byte[] DataBuf, int[] DataSize, int TimeOut_ms) {
        PPCS_Link link = session(SessionHandle);
        if (link == null) {
            if (DataSize != null) {
                DataSize[0] = 0;
            }
            return initialized ? INVALID_SESSION_HANDLE : NOT_INITIALIZED;
        }
        return link.read(Channel, DataBuf, DataSize, TimeOut_ms);
    }

    public static int PPCS_Write(int SessionHandle, byte Channel, byte[] DataBuf, int DataSizeToWrite) {
        PPCS_Link link = session(SessionHandle);
        if (link == null) {
            return initialized ? INVALID_SESSION_HANDLE : NOT_INITIALIZED;
        }
        return link.write(Channel, DataBuf, DataSizeToWrite);
    }

    // Ends the session after what was written; reads waiting on it return SESSION_CLOSED_CALLED.
    public static int PPCS_Close(int SessionHandle) {
        return close(SessionHandle, false);
    }

    // Drops the connection at once.
    public static int PPCS_ForceClose(int SessionHandle) {
        return close(SessionHandle, true);
    }

    private static int close(int handle, boolean force) {
        PPCS_Link link;
        synchronized (PPCS_APIs.class) {
            if (!initialized) {
                return NOT_INITIALIZED;
            }
            link = sessions.remove(handle);
        }
        if (link == null) {
            return INVALID_SESSION_HANDLE;
        }
        link.close(PPCS_Link.SESSION_CLOSED_CALLED, force);
        return 0;
    }

    private static synchronized PPCS_Link session(int handle) {
        return initialized ? sessions.get(handle) : null;
    }

    private static synchronized void breakConnects() {
        for (Socket socket : connecting) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        connecting.clear();
    }

    // "host:port" for the DID, from the system property or the properties file; null when none is set.
    private static InetSocketAddress lookup(String did) {
        String value = System.getProperty("ppcs.device." + did);
        String file = System.getProperty("ppcs.devices");
        if (value == null && file != null) {
            Properties devices = new Properties();
            try (Reader reader = new FileReader(file)) {
                devices.load(reader);
                value = devices.getProperty(did);
            } catch (IOException e) {
                return null;
            }
        }
        if (value == null) {
            return null;
        }
        int colon = value.lastIndexOf(':');
        try {
            return new InetSocketAddress(value.substring(0, colon).trim(), Integer.parseInt(value.substring(colon + 1).trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
