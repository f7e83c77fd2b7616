/*
 * Stands in for the native com.syrevio.util.P2PStreamEngine, which reads a camera's AV channel of a
 * P2P session and renders the stream to a Surface. This one reads the channel through the app's own
 * JswP2PCmd (decrypting when told to) and counts the audio and video frames; it decodes and draws
 * nothing.
 */
package com.syrevio.util;

import android.util.Log;
import android.view.Surface;

import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.old.JswP2PCmd;
import com.p2p.extend.old.JswP2PReadResult;
import com.zenrelin.sdk.GeneralResultEnum;
import com.zenrelin.sdk.JswGeneralException;

public class P2PStreamEngine {
    private static final String TAG = "P2PStreamEngine";

    private int camIndex = 0;
    private byte channel = 1;
    private boolean encrypt = false;
    private int sessionHandle = -1;
    private byte[] sessionKey = new byte[16];
    private int streamTimeout = 500;
    private volatile boolean running = false;

    public void setCamIndex(int camIndex) {
        this.camIndex = camIndex;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setSessionHandle(int sessionHandle) {
        this.sessionHandle = sessionHandle;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setStreamTimeout(int streamTimeout) {
        this.streamTimeout = streamTimeout;
    }

    public void startStream(Surface surface) {
        running = true;
        new Thread(() -> {
            JswP2PCmd cmd = new JswP2PCmd();
            JswP2PReadResult result = new JswP2PReadResult();
            int frames = 0;
            Log.d(TAG, "startStream, cam=" + camIndex + " channel=" + channel);
            while (running) {
                try {
                    cmd.readCamData(sessionHandle, sessionKey, channel, result, streamTimeout, encrypt);
                } catch (JswGeneralException e) {
                    if (e.getErrorType() == GeneralResultEnum.TIMEOUT) {
                        continue;
                    }
                    break;
                }
                int type = result.getpStreamIOHead().getStreamIOType();
                if (result.getDataSize() > 0 && (type == AUTH_AV_IO_Proto.SIO_TYPE_VIDEO || type == AUTH_AV_IO_Proto.SIO_TYPE_AUDIO)) {
                    frames++;
                }
            }
            Log.d(TAG, "stream ended, cam=" + camIndex + " frames=" + frames);
        }).start();
    }

    public void stopStream() {
        running = false;
    }
}
