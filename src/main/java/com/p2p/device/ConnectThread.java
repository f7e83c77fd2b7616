/*
 * Keeps one device connection going on its own thread. On each pass, run() either waits while the
 * session is up, counts down a requested delay, or opens a session and backs off after a failure.
 * Direct mode opens one session in place. Parallel or relay mode starts one worker thread per
 * connection type, and the synchronized handleSession keeps the first good session and closes the
 * rest. The loop, the workers and callers of start() share flags such as running, connecting,
 * retryCount and skipSleep, and status changes go to an optional listener.
 */
package com.p2p.device;

import android.util.Log;

import com.p2p.pppp_api.P2PApi;

import org.jetbrains.annotations.NotNull;

public class ConnectThread extends BaseThread {

    // 当前设备序列号
    private final String did;
    // 是否以 P2P方式连接(启动4次不同连接模式的连接)
    private final boolean parallelMode;
    // 是否强制走中继
    private final boolean forceRelay;

    // 是否启动线程
    private boolean running = true;
    // 是否正在连接
    private boolean connecting = false;
    // 鉴权状态
    private boolean authorizeFailed = false;
    private boolean skipSleep = false;
    /**
     * When false, a connect is tried only on the first pass, and the loop ends once a later pass
     * finds no session.
     */
    private boolean autoConnect = false;
    private boolean firstRun = true;

    /**
     * -20 means no session, and any negative value counts as unconnected. After a failed direct
     * connect this holds the error code.
     */
    private int sessionHandleId = -20;
    private int connectMode = -1;

    /**
     * Delay before connecting. A successful connection resets it to 0.
     */
    private int waitTimeMs = 0;
    // 正在等待的会话
    private int pendingSessions = 0;
    // 连接重试次数
    private int retryCount = 0;

    private ConnectStatus connectStatus = ConnectStatus.UNKNOWN;
    // 连接状态监听器
    private OnStatusListener statusListener = null;

    public ConnectThread(String did) {
        this(did, false, false);
    }

    public ConnectThread(String did, boolean parallelMode, boolean forceRelay) {
        this.did = did;
        this.parallelMode = parallelMode;
        this.forceRelay = forceRelay;
    }

    // 根据异常error对状态进行更新
    private boolean handleErrorCode(int sessionOrError) {
        // Codes -4, -8, -1 and -6 return true, and the callers then stop the thread. Any other
        // code returns false so the loop keeps going, reporting SESSION_TIMEOUT for -3, NO_NETWORK
        // when the network check fails, and UNKNOWN otherwise.
        ConnectStatus status = ConnectStatus.UNKNOWN;
        boolean retry = true;
        // 错误的序列号
        if (sessionOrError == -4 || sessionOrError == -8) {
            status = ConnectStatus.WRONG_DID;
        // 未初始化
        } else if (sessionOrError == -1) {
            status = ConnectStatus.P2P_NO_INITIALIZED;
        // 连接失败
        } else if (sessionOrError == -6) {
            status = ConnectStatus.CONNECT_FAILED;
        } else {
            if (!hasInternet() && sessionOrError != -3) {
                status = ConnectStatus.NO_NETWORK;
            } else if (sessionOrError == -3) {
                status = ConnectStatus.SESSION_TIMEOUT;
            }
            retry = false;
        }
        updateStatus(status);
        return retry;
    }

    // 连接成功后等待5秒钟
    private void doConnectedSleep() throws InterruptedException, IllegalMonitorStateException {
        // Ten 500 ms sleeps make 5 s, and running is checked between them so that interrupt() can
        // end the wait early.
        logv("doConnectedSleep() - sleep: 5000 ms");
        for (int i = 0; i < 10 && running; i++) {
            Thread.sleep(500L);
        }
    }

    // 连接失败后等待时间 连接次数>3则等待30秒, 不然就等待2.5秒
    private void doDisconnectedSleep() throws InterruptedException, IllegalMonitorStateException {
        // retryCount rises before the test. Failures one to three wait 10 × 250 = 2500 ms, and the
        // fourth failure onward waits 120 × 250 = 30000 ms.
        int count = (++retryCount > 3) ? 120 : 10;
        logv("doDisconnectedSleep() - sleep: " + (count * 250) + " ms");
        for (int i = 0; i < count && running; i++) {
            // Checked and cleared before each 250 ms step, so one reconnect() request shortens
            // only one back-off.
            if (skipSleep) {
                skipSleep = false;
                break;
            }
            Thread.sleep(250L);
        }
    }

    private void onConnected() {
        updateStatus(ConnectStatus.CONNECTED);
        waitTimeMs = 0;
    }

    /**
     * Each worker calls this once with its own result. Synchronization keeps the counter and the
     * session choice consistent across workers.
     */
    private synchronized void handleSession(int mode, int sessionOrError) {
        this.pendingSessions--;
        logi("handleSession() - Connect type:" + mode
                + ", session: " + sessionOrError
                + ", running count: " + this.pendingSessions + "/" + this.pendingSessions);

        // The first non-negative result becomes the session and resets retryCount. Any success
        // arriving after that is closed with forceClose.
        if (this.sessionHandleId < 0) {
            if (sessionOrError >= 0) {
                P2PApi.disconnect();
                this.retryCount = 0;
                this.sessionHandleId = sessionOrError;
                onConnected();
            }
        } else if (sessionOrError >= 0) {
            P2PApi.forceClose(sessionOrError);
        }
        // Only the last worker to report handles failure, using its own code. Its back-off runs on
        // that worker while it holds this object's lock.
        if (this.pendingSessions <= 0) {
            this.connecting = false;
            if (this.sessionHandleId < 0 && !isCountingDown()) {
                if (handleErrorCode(sessionOrError)) {
                    // This targets the ConnectThread, not the worker, so it also clears running.
                    interrupt();
                } else {
                    try {
                        doDisconnectedSleep();
                    } catch (InterruptedException | IllegalMonitorStateException e) {
                        logw("handleSession() - doDisconnectedSleep() - error: " + e.getMessage());
                    }
                }
            }
        }
    }

    private void resetSession() {
        if (this.statusListener != null) {
            this.statusListener.onInit();
        }
        this.sessionHandleId = -20;
    }

    private boolean isCountingDown() {
        // handleSession uses this to skip error handling and back-off while a requested delay is
        // being counted down.
        return this.waitTimeMs > 0 && this.connectStatus == ConnectStatus.CONNECT_COUNTDOWN;
    }

    // 判断是否有网络连接
    private boolean hasInternet() {
        // Counts as online only when detectNetwork returns 0 and the filled info reports the
        // internet as reachable.
        P2PApi.NetInfoData netInfoData = new P2PApi.NetInfoData();
        return P2PApi.detectNetwork(netInfoData, 0) == 0 && netInfoData.internetReachable();
    }

    private void connectWithMode(int connectType) {
        int sessionOrError = P2PApi.connect(this.did, connectType, 0);
        handleSession(connectType, sessionOrError);
    }

    private void reconnect() {
        // Acts only after more than three failures, while the 30 s back-off is in force. It resets
        // the counter, allows a new attempt, and ends the current wait at its next step.
        if (this.retryCount > 3) {
            logd("reconnect() - connectRetry: " + this.retryCount);
            this.retryCount = 0;
            this.connecting = false;
            this.skipSleep = true;
        }
    }

    private void connectAsync(final int connectType) {
        new Thread(() -> connectWithMode(connectType)).start();
    }

    private boolean tryConnect() {
        // Returns true only when a direct connect fails with a code that handleErrorCode treats as
        // final. While parallel workers are pending, this returns false at once.
        if (this.connecting) {
            return false;
        }
        this.connecting = true;
        resetSession();
        // 不以P2P方式连接
        if (!this.parallelMode && !this.forceRelay) {
            this.sessionHandleId = P2PApi.connect(this.did, true, 0);
            this.connecting = false;
            // 启动连接失败处理依次异常
            if (this.sessionHandleId < 0) {
                // The listener receives this negative code as the session value.
                return handleErrorCode(this.sessionHandleId);
            }
            updateStatus(ConnectStatus.CONNECTING);
            P2PApi.SessionData sessionData = new P2PApi.SessionData();
            int result = P2PApi.check(this.sessionHandleId, sessionData);
            if (result == 0) {
                this.connectMode = sessionData.getMode();
            }
            onConnected();
        } else {
            logv("tryConnect() - start parallel connecting, mSessionHandleId:" + this.sessionHandleId);
            if (this.forceRelay) {
                // pendingSessions is set before any worker starts, so handleSession reaches zero
                // only after every mode has reported.
                this.pendingSessions = 1;
                connectAsync(P2PApi.CONNECT_TYPE_RLY);
            } else {
                // 以P2P方式连接, 同时尝试四种连接模式
                this.pendingSessions = 4;
                connectAsync(P2PApi.CONNECT_TYPE_LAN);
                connectAsync(P2PApi.CONNECT_TYPE_P2P);
                connectAsync(P2PApi.CONNECT_TYPE_RLY);
                connectAsync(P2PApi.CONNECT_TYPE_KPN);
            }
        }
        return false;
    }

    // 根据连接状态码更新状态
    private void updateStatus(@NotNull ConnectStatus status) {
        // The listener runs inside the lock and can be called from the loop thread or from worker
        // threads.
        synchronized (this) {
            this.connectStatus = status;
            if (this.statusListener != null) {
                this.statusListener.onStatusChanged(status, this.sessionHandleId);
            }
        }
    }

    public int getConnectMode() {
        return this.connectMode;
    }

    public ConnectStatus getConnectStatus() {
        return this.connectStatus;
    }

    public int getSessionHandleId() {
        return this.sessionHandleId;
    }

    public int getWaitTime() {
        return this.waitTimeMs / 1000;
    }

    public int getWaitTimeMs() {
        return this.waitTimeMs;
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // The back-off and connected waits check running between their sleeps, and run() checks it
        // after every pass.
        this.running = false;
    }

    public boolean isRunning() {
        return isAlive() && this.running;
    }

    // 连接流程
    @Override
    public void run() {
        logi("run() -" + this + ", mode: "
                + (this.parallelMode ? "Parallel" : "Normal")
                + ", force relay: " + this.forceRelay);

        this.running = true;
        do {

            if (P2PApi.isConnected(this.sessionHandleId)) {
                // 连接状态已连接
                this.connecting = false;
                this.waitTimeMs = 0;
                try {
                    doConnectedSleep();
                } catch (InterruptedException | IllegalMonitorStateException e) {
                    Log.e(TAG, "run() - doConnectedSleep() - error: " + e.getMessage());
                    break;
                }
                // Ends after a stop, after setAuthorizeFailed(true), or once SESSION_CLOSED has
                // been reported.
                if (!running || authorizeFailed || connectStatus == ConnectStatus.SESSION_CLOSED) {
                    break;
                }
            } else if (waitTimeMs > 0) {
                // 当前未连接, 启动计时器
                connectStatus = ConnectStatus.CONNECT_COUNTDOWN;
                // Example: a 2500 ms delay is spent as 1000, 1000 and 500 ms passes, and each pass
                // reports CONNECT_COUNTDOWN first.
                int waitTime = Math.min(waitTimeMs, 1000);
                logi("run() - waiting time: " + waitTimeMs + "ms, sleep time: " + waitTime + "ms");
                updateStatus(connectStatus);
                waitTimeMs = waitTimeMs - waitTime;
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException | IllegalMonitorStateException e) {
                    Log.e(TAG, "run() - sleep() - error: " + e.getMessage());
                    break;
                }
            } else if ((!firstRun && !autoConnect) || tryConnect()) {
                break;
            } else {
                // 连接失败
                try {
                    doDisconnectedSleep();
                } catch (InterruptedException | IllegalMonitorStateException e) {
                    Log.e(TAG, "run() - doDisconnectedSleep() - error: " + e.getMessage());
                    break;
                }
            }
            firstRun = false;
        } while (running);

        running = false;
        logi("run() - " + this + " will done! session: " + this.sessionHandleId);
    }

    public void setAuthorizeFailed(boolean failed) {
        this.authorizeFailed = failed;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    public void setWaitTimeMs(int val) {
        this.waitTimeMs = val;
    }

    @Override
    public void start() {
        // Once run() has ended, isRunning() is false and Thread.start is called again, which Java
        // rejects with IllegalThreadStateException.
        if (!isRunning()) {
            // Thread.start may run only once; a second start() on a live thread becomes
            // reconnect().
            super.start();
        } else {
            reconnect();
        }
    }

    // 连接状态监听器
    public interface OnStatusListener {

        void onInit();

        void onStatusChanged(ConnectStatus status, int session);
    }
}
