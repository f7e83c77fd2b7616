package com.zenrelin.sdk;

import android.util.Log;

import com.p2p.extend.old.JswP2PCmd;

/**
 * A device reached over P2P by its DID. connect opens the session and reads the device's
 * commands on a thread of its own, one handleIoctrl call at a time, until that returns false or
 * disconnect is called; the device starts by asking for the password.
 */
public abstract class JswP2PDevice {
    private static final String TAG = "JswP2PDevice";

    private final String did;
    protected final String password;
    protected final JswP2PCmd p2pcmd = new JswP2PCmd();
    protected int sessionHandle = -1;
    /**
     * Null until the device accepted the password, and again after disconnect.
     */
    protected DeviceStatusEnum status = null;
    protected OnConnectListener connectListener = null;
    protected OnDisconnectListener disconnectListener = null;
    private volatile boolean connected = false;

    public JswP2PDevice(JswP2PDeviceModelEnum model, String did, String username, String password) {
        this.did = did;
        this.password = password;
    }

    public void connect(OnConnectListener connectListener, OnDisconnectListener disconnectListener) {
        this.connectListener = connectListener;
        this.disconnectListener = disconnectListener;
        connected = true;
        new Thread(() -> {
            try {
                int handle = p2pcmd.connect(did);
                synchronized (this) {
                    if (!connected) {
                        p2pcmd.disconnect(handle);
                        return;
                    }
                    sessionHandle = handle;
                }
            } catch (JswGeneralException e) {
                Log.d(TAG, "Connect " + did + " failed: " + e.getMessage());
                connected = false;
                if (connectListener != null) {
                    connectListener.OnConnectFail(this, e.getErrorType());
                }
                return;
            }
            while (connected && handleIoctrl()) {
            }
        }).start();
    }

    public synchronized void disconnect() {
        connected = false;
        status = null;
        if (sessionHandle >= 0) {
            p2pcmd.disconnect(sessionHandle);
            sessionHandle = -1;
        }
    }

    public String getDid() {
        return did;
    }

    /**
     * Reads and handles one packet of the command channel; false ends the reading.
     */
    protected abstract boolean handleIoctrl();
}
