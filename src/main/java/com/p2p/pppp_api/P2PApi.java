/*
 * Static wrappers over the inherited PPCS native calls, one method per call. Most only adapt
 * argument types: channel ids are cast to byte, the boolean `estab` becomes 1 or 0, and the init
 * string becomes bytes. Nearly every method hands back the native return code unchanged;
 * `isConnected` alone turns a code into a boolean.
 */
package com.p2p.pppp_api;

import org.jetbrains.annotations.NotNull;

public class P2PApi extends PPCS_APIs {

    public static final int CONNECT_TYPE_P2P = 0x20;
    public static final int CONNECT_TYPE_KPN = 0x1D;
    public static final int CONNECT_TYPE_RLY = 0x1E;
    public static final int CONNECT_TYPE_LAN = 0x3F;

    // Formats the packed API version as "a.b.c.d", one byte per part, most significant first.
    @NotNull
    public static String getApiVersion() {
        int apiver = getApiVersionInt();
        byte b[] = new byte[4];
        b[0] = (byte) ((apiver >>> 24) & 0x000000FF);
        b[1] = (byte) ((apiver >>> 16) & 0x000000FF);
        b[2] = (byte) ((apiver >>> 8) & 0x000000FF);
        b[3] = (byte) ((apiver >>> 0) & 0x000000FF);
        return b[0] + "." + b[1] + "." + b[2] + "." + b[3];
    }

    public static int getApiVersionInt() {
        return PPCS_APIs.PPCS_GetAPIVersion();
    }

    public static class SessionData extends st_PPCS_Session {
    }

    /**
     * Sends 1 for true and 0 for false. The int overload below passes any value through a byte
     * cast instead.
     */
    public static int connect(String DID, boolean estab, int punch_pkt) {
        return PPCS_APIs.PPCS_Connect(DID, estab ? (byte) 1 : (byte) 0, punch_pkt);
    }

    public static class NetInfoData extends st_PPCS_NetInfo {
    }

    /**
     * The SessionData is a scratch object that is dropped after the call. Only a return code of
     * exactly 0 counts as connected; every other code, error or not, gives false.
     */
    public static boolean isConnected(int sessionHandle) {
        SessionData sessionData = new SessionData();
        return check(sessionHandle, sessionData) == 0;
    }

    public static int check(int SessionHandle, SessionData SInfo) {
        return PPCS_APIs.PPCS_Check(SessionHandle, SInfo);
    }

    /**
     * Hands one-element scratch arrays to the native call and discards them, so only the return
     * code reaches the caller.
     */
    public static int checkBuffer(int SessionHandle, int Channel_ID) {
        return PPCS_APIs.PPCS_Check_Buffer(SessionHandle, (byte) Channel_ID, new int[1], new int[1]);
    }

    /**
     * The caller's arrays are passed through as given. `Channel_ID` is cast to byte, so only its
     * low 8 bits reach the native call; 256, for example, arrives as channel 0.
     */
    public static int checkBuffer(int sessionHandle, int Channel_ID, int[] pWriteSize, int[] pReadSize) {
        return PPCS_APIs.PPCS_Check_Buffer(sessionHandle, (byte) Channel_ID, pWriteSize, pReadSize);
    }

    public static int close(int sessionHandle) {
        return PPCS_APIs.PPCS_Close(sessionHandle);
    }

    /**
     * The cast keeps only the low 8 bits of `estab`.
     */
    public static int connect(String DID, int estab, int punch_pkt) {
        return PPCS_APIs.PPCS_Connect(DID, (byte) estab, punch_pkt);
    }

    public static int disconnect() {
        return PPCS_APIs.PPCS_Connect_Break();
    }

    public static int deinitialize() {
        return PPCS_APIs.PPCS_DeInitialize();
    }

    public static int detectNetwork(NetInfoData NetInfo, int Netinfolen) {
        return PPCS_APIs.PPCS_NetworkDetect(NetInfo, Netinfolen);
    }

    public static int forceClose(int pHandle) {
        return PPCS_APIs.PPCS_ForceClose(pHandle);
    }

    public static int initialize(@NotNull String initStr) {
        // `getBytes()` encodes with the platform default charset, and no terminating zero byte is
        // appended.
        return PPCS_APIs.PPCS_Initialize(initStr.getBytes());
    }

    /**
     * The same byte cast of the channel id applies here and in `write`.
     */
    public static int read(int SessionHandle, int Channel_ID, byte[] Buffer, int[] pSize, int timeout_ms) {
        return PPCS_APIs.PPCS_Read(SessionHandle, (byte) Channel_ID, Buffer, pSize, timeout_ms);
    }

    public static int write(int SessionHandle, int Channel_ID, byte[] Buffer, int Size) {
        return PPCS_APIs.PPCS_Write(SessionHandle, (byte) Channel_ID, Buffer, Size);
    }
}
