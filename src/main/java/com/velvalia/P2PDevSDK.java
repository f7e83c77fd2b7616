/*
 * Runs one peer-to-peer device session. ConnectThread2 opens and watches the session and starts
 * RecvIOCtrlThread, which answers the device's AES password challenge and turns control responses
 * into listener callbacks and device state. Live view, playback and download go through
 * StartAVThread, which waits for authentication and then starts RecvAVDataThread; that thread
 * splits the AV channel into video, audio and download FIFOs, drained by PlayVideoThread,
 * PlayAudioThread and DownloadThread. ZenreLinDownloadThread handles sensor-cam downloads and
 * IntercomThread sends microphone audio. The threads share sessionHandle, connectActive, authDone,
 * sessionKeyOk, m_nAVDataChannel and the FIFOs, and their loops end when connectActive or their
 * own running flag is cleared. stopAV, stopConn and stopAllThreads tear down by clearing those
 * flags, sending stop commands and joining threads.
 */
package com.velvalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.audio.util.AudioGainCtrl;
import com.syrevio.util.AESCodec;
import com.syrevio.util.AdpcmCodec;
import com.syrevio.util.ImaAdpcmCodec;
import com.syrevio.util.SynchronizedH264Decoder;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.p2p.extend.OptexDoorChimeInfo;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.P2PApi;
import com.velvalia.model.ModelHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import jsw.android.os.CountDownTimer;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev {
    /**
     * Modes returned by getDevMode from the model name prefix. The capability checks below compare
     * getDevMode against the raw numbers, not these names, so renumbering a constant does not
     * change them.
     */
    public static final int DEV_MODE_DWH = 2;
    public static final int DEV_MODE_DWS = 1;
    public static final int DEV_MODE_GMAPP = 4;
    public static final int DEV_MODE_GMAPP2 = 6;
    public static final int DEV_MODE_GMAPP3 = 8;
    public static final int DEV_MODE_GMAPP3D = 12;
    public static final int DEV_MODE_GMAPP4 = 10;
    public static final int DEV_MODE_GMAPP5 = 11;
    public static final int DEV_MODE_GMPT = 5;
    public static final int DEV_MODE_GMPT2 = 7;
    public static final int DEV_MODE_GMPT3 = 9;
    public static final int DEV_MODE_OC = 26;
    public static final int DEV_MODE_OV = 16;
    public static final int DEV_MODE_UNKW = 0;
    public static final int DEV_MODE_WAPP = 3;
    /**
     * Pseudo control type sent to I/O-control listeners, with a null buffer, when a sensor-cam
     * download request gets neither a type 1 nor a type 173 response within 5 s.
     */
    public static final int OM_RECV_DOWNLOAD_RESP_TIMEOUT = 5215;
    /**
     * Results of getVideoQualityChangeMode: 1 for modes 4 through 11, 2 for every other mode.
     */
    public static final int VIDEO_QUALITY_CHANGE_MODE_1 = 1;
    public static final int VIDEO_QUALITY_CHANGE_MODE_2 = 2;
    public static final boolean enableVideo = true;
    /**
     * Event type of the ZenreLin download in progress. startZenreLinDownload sets it, and
     * ZenreLinDownloadThread passes it to the temporary and final file path builders.
     */
    int eventType;
    /**
     * Millisecond range of the pending sensor-cam event list. The list handler moves listStopTime
     * back one hour per response until it shares an hour with listStartTime.
     */
    private long listStartTime;
    private long listStopTime;
    public boolean pictureUpdated;
    /**
     * Worker threads; a null reference means no such thread is running. Several threads clear
     * their own reference when they exit, so readers copy the field to a local before use, as
     * getTotalReceiveAvData and isDownload do.
     */
    private ConnectThread2 connectThread = null;
    private StartAVThread startAVThread = null;
    private RecvAVDataThread recvAVDataThread = null;
    private RecvIOCtrlThread recvIOCtrlThread = null;
    private PlayAudioThread playAudioThread = null;
    private PlayVideoThread playVideoThread = null;
    private DownloadThread downloadThread = null;
    /**
     * Microphone capture thread. intercomStart refuses a second one while this one is alive, and
     * PlayAudioThread reads it to pick its gain and to share its audio session.
     */
    protected IntercomThread m_threadIntercom = null;
    /**
     * Set as a side effect of getDevMode from the model name and reported by isPTZ and isIntercom.
     * Any capability check that calls getDevMode therefore also refreshes them.
     */
    protected volatile boolean enablePTZ = false;
    protected volatile boolean enableIntercom = false;
    /**
     * When true, PlayVideoThread discards frames whose header flag is not 0. For OV-serial devices
     * it is switched on and off by the video FIFO depth.
     */
    public boolean needDropPFrame = false;
    private String logTag = "P2PDevSDK";
    /**
     * Audio output track, built and released by PlayAudioThread. m_bInitAudio records whether it
     * is currently built, and initAudioTrack checks it to refuse a second build.
     */
    protected AudioTrack m_AudioTrack = null;
    /**
     * True while an intercom runs on a device without bidirectional intercom; PlayAudioThread then
     * discards every incoming audio frame. IntercomThread.stopThread resets it.
     */
    protected boolean dropAudioData = false;
    protected boolean m_bInitAudio = false;
    private ZenreLinDownloadThread zenreLinDownloadThread = null;
    /**
     * Number of chunks the ZenreLin download expects. The download ends when this count is
     * reached, and the progress percentage divides by it.
     */
    private int downloadTotal = 0;
    /**
     * Records which AV command was sent last, for video and for audio. A resend timer keeps
     * resending only while its own flag is set and the opposite flag is clear. Responses set the
     * opposite flag, which stops the timer.
     */
    private boolean videoStopPending = false;
    private boolean videoStartPending = false;
    private boolean audioStopPending = false;
    private boolean audioStartPending = false;
    /**
     * Decoded picture size, copied from PlayVideoThread at each periodic status report. It stays
     * zero until then, which makes getFrameAspectRatio use a default.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Sensor-cam event list built up across hourly responses: a 12-byte header followed by 12-byte
     * entries. It is reset to empty after each delivery to listeners.
     */
    private byte[] eventListBuffer = new byte[0];
    /**
     * Resend timers, one per AV command. Each is non-null while that command is being resent, and
     * they are only touched on the main thread through the handler.
     */
    private CountDownTimer videoStartTimer = null;
    private CountDownTimer videoStopTimer = null;
    private CountDownTimer audioStartTimer = null;
    private CountDownTimer audioStopTimer = null;
    /**
     * Posted on the handler 5 s after a sensor-cam download request. A control response of type 1
     * or 173 removes it; otherwise it runs on the main thread and reports
     * OM_RECV_DOWNLOAD_RESP_TIMEOUT.
     */
    private Runnable downloadRespTimeoutTask = new Runnable() {
        @Override
        public void run() {
            P2PDevSDK.this.onDownloadRespTimeout();
        }
    };
    // Resends AV start/stop commands until the device acknowledges them; on the main thread, also for a
    // device made on a worker thread (a LAN search's result), where a Handler without a Looper throws
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Codes 1-4 start a resend timer for video start, video stop, audio start and audio stop.
        // Codes 192-195 are posted when the matching response arrives and cancel that timer.
        @Override
        public void handleMessage(final Message msg) {
            // For codes 1-4, obj is the command payload that the timer resends unchanged. Codes
            // 192-195 carry no payload, so data is null there and not used.
            final byte[] data = (byte[]) msg.obj;
            switch (msg.what) {
                // A timer is created only when none exists for this command. A second send while
                // one is running keeps the first timer and the payload it captured.
                case 1:
                    if (P2PDevSDK.this.videoStartTimer == null) {
                        P2PDevSDK.this.videoStartTimer = new CountDownTimer(10000L, 1000L) {
                            @Override
                            public void onTick(long duration) {
                                // Resending continues only while start is the pending video
                                // command. sendVideoStopCommand clears videoStartPending, and a
                                // start response sets videoStopPending; either makes this tick
                                // cancel the timer and free the slot.
                                if (!P2PDevSDK.this.videoStopPending && P2PDevSDK.this.videoStartPending) {
                                    // Ticks that report more than 9000 remaining are skipped, so
                                    // the first resend comes on a later tick. The first copy was
                                    // already sent by sendVideoStartCommand.
                                    if (duration > 9000L) {
                                        return;
                                    }
                                    P2PDevSDK.this.sendIOCtrlPacket(P2PDevSDK.this.sessionHandle, IOCTRL_TYPE_VIDEO_START, data, data.length, 4);
                                    return;
                                }
                                cancel();
                                P2PDevSDK.this.videoStartTimer = null;
                            }

                            @Override
                            public void onFinish() {
                                // Clearing the field when the countdown ends lets the next send
                                // create a fresh timer.
                                P2PDevSDK.this.videoStartTimer = null;
                            }
                        };
                        P2PDevSDK.this.videoStartTimer.start();
                    }
                    break;
                // Video stop follows the same pattern, resending while stop is pending and start
                // is not.
                case 2:
                    if (P2PDevSDK.this.videoStopTimer == null) {
                        P2PDevSDK.this.videoStopTimer = new CountDownTimer(10000L, 1000L) {
                            @Override
                            public void onTick(long duration) {
                                if (!P2PDevSDK.this.videoStartPending && P2PDevSDK.this.videoStopPending) {
                                    if (duration > 9000L) {
                                        return;
                                    }
                                    P2PDevSDK.this.sendIOCtrlPacket(P2PDevSDK.this.sessionHandle, IOCTRL_TYPE_VIDEO_STOP, data, data.length, 4);
                                    return;
                                }
                                cancel();
                                P2PDevSDK.this.videoStopTimer = null;
                            }

                            @Override
                            public void onFinish() {
                                P2PDevSDK.this.videoStopTimer = null;
                            }
                        };
                        P2PDevSDK.this.videoStopTimer.start();
                    }
                    break;
                // Audio start and audio stop below mirror the two video cases, using the audio
                // pending flags.
                case 3:
                    if (P2PDevSDK.this.audioStartTimer == null) {
                        P2PDevSDK.this.audioStartTimer = new CountDownTimer(10000L, 1000L) {
                            @Override
                            public void onTick(long duration) {
                                if (!P2PDevSDK.this.audioStopPending && P2PDevSDK.this.audioStartPending) {
                                    if (duration > 9000L) {
                                        return;
                                    }
                                    P2PDevSDK.this.sendIOCtrlPacket(P2PDevSDK.this.sessionHandle, IOCTRL_TYPE_AUDIO_START, data, data.length, 4);
                                    return;
                                }
                                cancel();
                                P2PDevSDK.this.audioStartTimer = null;
                            }

                            @Override
                            public void onFinish() {
                                P2PDevSDK.this.audioStartTimer = null;
                            }
                        };
                        P2PDevSDK.this.audioStartTimer.start();
                    }
                    break;
                case 4:
                    if (P2PDevSDK.this.audioStopTimer == null) {
                        P2PDevSDK.this.audioStopTimer = new CountDownTimer(10000L, 1000L) {
                            @Override
                            public void onTick(long duration) {
                                if (!P2PDevSDK.this.audioStartPending && P2PDevSDK.this.audioStopPending) {
                                    if (duration > 9000L) {
                                        return;
                                    }
                                    P2PDevSDK.this.sendIOCtrlPacket(P2PDevSDK.this.sessionHandle, IOCTRL_TYPE_AUDIO_STOP, data, data.length, 4);
                                    return;
                                }
                                cancel();
                                P2PDevSDK.this.audioStopTimer = null;
                            }

                            @Override
                            public void onFinish() {
                                P2PDevSDK.this.audioStopTimer = null;
                            }
                        };
                        P2PDevSDK.this.audioStopTimer.start();
                    }
                    break;
                // These codes equal the response types handled in handleIOCtrl. Cancelling here
                // stops resends at once instead of waiting for the timer's next tick to notice the
                // flags.
                case 192:
                    if (P2PDevSDK.this.videoStartTimer != null) {
                        P2PDevSDK.this.videoStartTimer.cancel();
                        P2PDevSDK.this.videoStartTimer = null;
                    }
                    break;
                case 193:
                    if (P2PDevSDK.this.videoStopTimer != null) {
                        P2PDevSDK.this.videoStopTimer.cancel();
                        P2PDevSDK.this.videoStopTimer = null;
                    }
                    break;
                case 194:
                    if (P2PDevSDK.this.audioStartTimer != null) {
                        P2PDevSDK.this.audioStartTimer.cancel();
                        P2PDevSDK.this.audioStartTimer = null;
                    }
                    break;
                case 195:
                    if (P2PDevSDK.this.audioStopTimer != null) {
                        P2PDevSDK.this.audioStopTimer.cancel();
                        P2PDevSDK.this.audioStopTimer = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public P2PDevSDK(Context context) {
        super(context);
    }

    private boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Frames a control payload behind a 20-byte header and writes it on P2P channel 0. It returns
     * the write result, -6000 for a negative size or type, or -6001 when the session key is not
     * established and the stream type is neither 1 nor 6.
     */
    private int sendIOCtrlPacket(int devSession, int ioCtrlType, byte[] ioCtrlBuf, int nSize, int streamType) {
        if (nSize < 0 || ioCtrlType < 0) {
            return -6000;
        }
        // Stream types 1 and 6 are the only ones allowed before authentication. handleAuth uses
        // type 1 for the challenge reply, and ConnectThread2 uses type 6 for its first packet.
        if (!sessionKeyOk && streamType != 1 && streamType != 6) {
            return -6001;
        }
        // The length word covers the 16 header bytes after it plus the payload. So an 8-byte
        // payload gives a 28-byte frame whose length word is 24.
        int size = nSize + 16 + 4;
        byte[] dataBuf = new byte[size];
        Arrays.fill(dataBuf, (byte) 0);
        // The little-endian length fills bytes 0-3, then byte 3 is replaced by the stream type, so
        // only the low three length bytes survive. For length 24 and stream type 4 the frame
        // starts 24, 0, 0, 4.
        System.arraycopy(Packet.intToByteArray_Little(nSize + 16), 0, dataBuf, 0, 4);
        dataBuf[3] = (byte) streamType;
        // Bytes 4-5 carry the control type little-endian; type 0x1FF gives 0xFF, 0x01. Bytes 6-7
        // carry the payload size only when a buffer is given; otherwise they stay 0.
        dataBuf[4] = (byte) (ioCtrlType & 65535);
        dataBuf[5] = (byte) (ioCtrlType >>> 8);
        // With a null buffer nothing is copied, so a positive nSize only adds zero bytes to the
        // frame.
        if (ioCtrlBuf != null) {
            dataBuf[6] = (byte) nSize;
            dataBuf[7] = (byte) (nSize >>> 8);
            System.arraycopy(ioCtrlBuf, 0, dataBuf, 20, nSize);
        }
        // Encryption covers the whole frame with the session key set up by handleAuth. Stream
        // types 1 and 6 stay plain, matching their exemption from the key check above.
        if (bDecryptEnabled && streamType != 1 && streamType != 6) {
            encryptFrame(dataBuf, size);
        }
        int nRet = P2PApi.write(devSession, 0, dataBuf, size);
        Log.v(this.logTag, "sendIOCtrl, nRet=" + nRet + " Session=" + devSession + " StreamType=" + streamType + " CtrlType=0x" + Integer.toString(ioCtrlType, 16).toUpperCase());
        // OV-serial devices get a 30 ms pause after each write, so back-to-back commands from one
        // thread reach them at least that far apart. The calling thread is the one that sleeps.
        if (isOvSerial()) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return nRet;
    }

    /**
     * Calls every AV listener in registration order while holding the list lock. A listener
     * registering or unregistering from another thread waits until the loop ends, and the
     * callbacks run on whichever thread reports.
     */
    private void notifyAVInfoListeners(int nStatus, int arg1, int arg2) {
        synchronized (avListeners) {
            for (int i = 0; i < avListeners.size(); i++) {
                avListeners.get(i).updateAVInfo(nStatus, this, arg1, arg2);
            }
        }
    }

    /**
     * Same as notifyAVInfoListeners but calls updateAVInfo2; it is used for the remote recording
     * flag.
     */
    private void notifyAVInfoListeners2(int nStatus, int arg1, int arg2) {
        synchronized (avListeners) {
            for (int i = 0; i < avListeners.size(); i++) {
                avListeners.get(i).updateAVInfo2(nStatus, this, arg1, arg2);
            }
        }
    }

    /**
     * Hands the same Bitmap object to every listener. PlayVideoThread redraws its unscaled bitmap
     * for the next frame, so a listener that keeps the reference sees it change. A null frame is
     * ignored.
     */
    private void notifyVideoFrame(Bitmap frameBmp) {
        if (frameBmp == null) {
            return;
        }
        synchronized (avListeners) {
            for (int i = 0; i < avListeners.size(); i++) {
                avListeners.get(i).updateVFrame(frameBmp, this);
            }
        }
    }

    /**
     * Passes the same buffer reference to every listener, so a change made by one listener is
     * visible to the next. The timeout and type 18 notices reach listeners as null.
     */
    private void notifyIOCtrlListeners(int ioCtrlType, byte[] ioCtrlBuf) {
        synchronized (ioCtrlListeners) {
            for (int i = 0; i < ioCtrlListeners.size(); i++) {
                ioCtrlListeners.get(i).onRecvIOCtrlData(ioCtrlType, this, ioCtrlBuf);
            }
        }
    }

    /**
     * Stops and joins, in this order: the ZenreLin download, start, control-receive, AV-receive,
     * video, audio and download-writer threads. It runs under this object's monitor and leaves the
     * connect and intercom threads running.
     */
    private synchronized void stopAllThreads() {
        if (this.zenreLinDownloadThread != null) {
            this.zenreLinDownloadThread.stopThread();
            this.zenreLinDownloadThread = null;
        }
        if (this.startAVThread != null) {
            this.startAVThread.stopThread();
            this.startAVThread = null;
        }
        if (this.recvIOCtrlThread != null) {
            this.recvIOCtrlThread.stopThread();
            this.recvIOCtrlThread = null;
        }
        if (this.recvAVDataThread != null) {
            this.recvAVDataThread.stopThread();
            this.recvAVDataThread = null;
        }
        if (this.playVideoThread != null) {
            this.playVideoThread.stopThread();
            this.playVideoThread = null;
        }
        if (this.playAudioThread != null) {
            this.playAudioThread.stopThread();
            this.playAudioThread = null;
        }
        if (this.downloadThread != null) {
            this.downloadThread.stopThread();
            this.downloadThread = null;
        }
    }

    /**
     * Returns 1 for ZenreLin or DDV device IDs and 0 for all others. The list, download and time
     * commands use it to choose the sensor-cam message formats.
     */
    private static int getCameraTypeCode(String did) {
        return (ModelHelper.checkZenreLin(did) || ModelHelper.checkDdv(did)) ? 1 : 0;
    }

    /**
     * Runs on the main thread from downloadRespTimeoutTask; the null buffer marks the notice as a
     * timeout rather than a device response.
     */
    private void onDownloadRespTimeout() {
        notifyIOCtrlListeners(OM_RECV_DOWNLOAD_RESP_TIMEOUT, null);
    }

    /**
     * Called by the control receiver when an audio start response arrives. With retries enabled,
     * it posts code 194 so the main-thread handler cancels the audio start resend timer.
     */
    private void handleAudioStartResponse(boolean bResend) {
        DebugLog.v("JswCmd", "receiveAudioStartResponse");
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 194;
            this.handler.sendMessage(message);
        }
    }

    /**
     * With retries enabled, posts code 195 to cancel the audio stop resend timer.
     */
    private void handleAudioStopResponse(boolean bResend) {
        DebugLog.v("JswCmd", "receiveAudioStopResponse");
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 195;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Builds the camera's Wi-Fi name from ID characters 4 to 10, with a prefix chosen by device
     * family: a DDV ID with 1234567 in those positions gives RVDP1234567. The ID needs at least 11
     * characters or substring throws. Other families and a null ID give null.
     */
    public static String getCameraSsid(String devId) {
        if (devId == null) {
            return null;
        }
        if (ModelHelper.checkDdv(devId)) {
            return "RVDP" + devId.substring(4, 11);
        }
        if (ModelHelper.checkZenreLin(devId)) {
            return "ZenreLin" + devId.substring(4, 11);
        }
        return null;
    }

    /**
     * With retries enabled, posts code 192 to cancel the video start resend timer.
     */
    private void handleVideoStartResponse(boolean bResend) {
        DebugLog.v("JswCmd", "receiveVideoStartResponse");
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 192;
            this.handler.sendMessage(message);
        }
    }

    /**
     * With retries enabled, posts code 193 to cancel the video stop resend timer.
     */
    private void handleVideoStopResponse(boolean bResend) {
        DebugLog.v("JswCmd", "receiveVideoStopResponse");
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 193;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Matches the access-point name prefixes of the camera families; a null ssid throws.
     */
    public static boolean isCameraAp(String ssid) {
        return ssid.startsWith("HD-") || ssid.startsWith("ZenreLin-") || ssid.startsWith("DDV-") || ssid.startsWith("RVDP-");
    }

    /**
     * Builds an intercom ADPCM frame: stream type 3 in byte 3, bytes 4-5 set to 0 and 5, the frame
     * flag in byte 7, the codec ID's low byte in bytes 9 and 10 and its high byte in 11, and the
     * payload size little-endian in 12-15. It is encrypted regardless of bDecryptEnabled and
     * written on channel 1. A null payload returns -1 without sending.
     */
    private int sendAdpcmAudio(int devSession, byte[] audioData, int nSize, int nCodecID, byte frameFlag) {
        int nRet = -1;
        int size = nSize + 16 + 4;
        byte[] dataBuf = new byte[size];
        Arrays.fill(dataBuf, (byte) 0);
        System.arraycopy(Packet.intToByteArray_Little(nSize + 16), 0, dataBuf, 0, 4);
        dataBuf[3] = 3;
        if (audioData != null) {
            dataBuf[4] = 0;
            dataBuf[5] = 5;
            dataBuf[7] = frameFlag;
            dataBuf[10] = dataBuf[9] = (byte) (nCodecID & 255);
            dataBuf[11] = (byte) ((nCodecID & 0xff00) >>> 8);
            System.arraycopy(Packet.intToByteArray_Little(nSize), 0, dataBuf, 12, 4);
            System.arraycopy(audioData, 0, dataBuf, 20, nSize);
            encryptFrame(dataBuf, size);
            nRet = P2PApi.write(devSession, 1, dataBuf, size);
        }
        return nRet;
    }

    /**
     * Marks audio start as pending and stop as not pending, then sends once. With bResend it hands
     * the same buffer to the handler as code 3, which resends until a response or an audio stop
     * changes the flags. Only the first send's result is returned.
     */
    private int sendAudioStartCommand(byte[] bufCmd, boolean bResend) {
        DebugLog.v("JswCmd", "sendAudioStartCommand");
        this.audioStopPending = false;
        this.audioStartPending = true;
        int nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_AUDIO_START, bufCmd, bufCmd.length, 4);
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 3;
            message.obj = bufCmd;
            this.handler.sendMessage(message);
        }
        return nRet;
    }

    /**
     * Mirror of sendAudioStartCommand for audio stop; it posts code 4 for resends.
     */
    private int sendAudioStopCommand(byte[] bufCmd, boolean bResend) {
        DebugLog.v("JswCmd", "sendAudioStopCommand");
        this.audioStartPending = false;
        this.audioStopPending = true;
        int nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_AUDIO_STOP, bufCmd, bufCmd.length, 4);
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 4;
            message.obj = bufCmd;
            this.handler.sendMessage(message);
        }
        return nRet;
    }

    /**
     * Same frame layout as sendAdpcmAudio but for raw PCM: bytes 4-5 are 0xFF and 4, and the frame
     * goes out on channel 2 instead of 1. It is also encrypted unconditionally.
     */
    private int sendPcmAudio(int devSession, byte[] audioData, int nSize, int nCodecID, byte frameFlag) {
        int nRet = -1;
        int size = nSize + 16 + 4;
        byte[] dataBuf = new byte[size];
        Arrays.fill(dataBuf, (byte) 0);
        System.arraycopy(Packet.intToByteArray_Little(nSize + 16), 0, dataBuf, 0, 4);
        dataBuf[3] = 3;
        if (audioData != null) {
            dataBuf[4] = -1;
            dataBuf[5] = 4;
            dataBuf[7] = frameFlag;
            dataBuf[10] = dataBuf[9] = (byte) (nCodecID & 255);
            dataBuf[11] = (byte) ((nCodecID & 0xff00) >>> 8);
            System.arraycopy(Packet.intToByteArray_Little(nSize), 0, dataBuf, 12, 4);
            System.arraycopy(audioData, 0, dataBuf, 20, nSize);
            encryptFrame(dataBuf, size);
            nRet = P2PApi.write(devSession, 2, dataBuf, size);
        }
        return nRet;
    }

    /**
     * Framed like sendIOCtrlPacket, with the same -6000 and -6001 refusals. For OV-serial devices,
     * byte 9 is set to 1 and byte 10 to the low byte of eventType; eventType 258 puts 2 there. The
     * frame is logged before and after encryption.
     */
    private int sendZenreLinDownloadIOCtrl(int devSession, int ioCtrlType, byte[] ioCtrlBuf, int nSize, int streamType, int eventType) {
        if (nSize < 0 || ioCtrlType < 0) {
            return -6000;
        }
        if (!sessionKeyOk && streamType != 1 && streamType != 6) {
            return -6001;
        }
        int size = nSize + 16 + 4;
        byte[] dataBuf = new byte[size];
        Arrays.fill(dataBuf, (byte) 0);
        System.arraycopy(Packet.intToByteArray_Little(nSize + 16), 0, dataBuf, 0, 4);
        dataBuf[3] = (byte) streamType;
        dataBuf[4] = (byte) (ioCtrlType & 65535);
        dataBuf[5] = (byte) (ioCtrlType >>> 8);
        if (ioCtrlBuf != null) {
            dataBuf[6] = (byte) nSize;
            dataBuf[7] = (byte) (nSize >>> 8);
            System.arraycopy(ioCtrlBuf, 0, dataBuf, 20, nSize);
        }
        if (isOvSerial()) {
            dataBuf[9] = 1;
            Log.v("hsc", "sendZenreLinDownloadIOCtrl: eventType = " + eventType);
            dataBuf[10] = (byte) (eventType & 255);
        }
        String s = "";
        for (int i = 0; i < size; i++) {
            s = s + dataBuf[i] + " ";
        }
        Log.v("hsc", "sendZenreLinDownloadIOCtrl = " + s);
        if (bDecryptEnabled && streamType != 1 && streamType != 6) {
            encryptFrame(dataBuf, size);
        }
        int nRet = P2PApi.write(devSession, 0, dataBuf, size);
        Log.v("hsc", "sendZenreLinDownloadIOCtrl: nRet = " + nRet + " raw=" + Arrays.toString(dataBuf));
        if (isOvSerial()) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return nRet;
    }

    /**
     * Marks video start as pending and stop as not pending, then sends once. With bResend it
     * queues code 1 for the main-thread resend timer. Only the first send's result is returned.
     */
    private int sendVideoStartCommand(byte[] bufCmd, boolean bResend) {
        DebugLog.v("JswCmd", "sendVideoStartCommand");
        this.videoStopPending = false;
        this.videoStartPending = true;
        int nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_VIDEO_START, bufCmd, bufCmd.length, 4);
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 1;
            message.obj = bufCmd;
            this.handler.sendMessage(message);
        }
        return nRet;
    }

    /**
     * Video stop counterpart of sendVideoStartCommand; it queues code 2 for resends.
     */
    private int sendVideoStopCommand(byte[] bufCmd, boolean bResend) {
        DebugLog.v("JswCmd", "sendVideoStopCommand");
        this.videoStartPending = false;
        this.videoStopPending = true;
        int nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_VIDEO_STOP, bufCmd, bufCmd.length, 4);
        if (bResend) {
            Message message = this.handler.obtainMessage();
            message.what = 2;
            message.obj = bufCmd;
            this.handler.sendMessage(message);
        }
        return nRet;
    }

    /**
     * Does nothing without a session. Otherwise it joins the worker threads before force-closing
     * the handle and setting it to -1. Unlike stopConn, it sends no stop commands and leaves
     * connectActive and the connect thread as they are, so a ConnectThread2 still watching can see
     * the -1 handle and connect again.
     */
    @Override
    public synchronized void abnormalDisconn() {
        System.out.println("   abnormalDisconn() 1, DID=" + this.m_devID + ",m_handleSession=" + this.sessionHandle + ",m_bSessionKeyOk=" + this.sessionKeyOk);
        if (this.sessionHandle < 0) {
            return;
        }
        stopAllThreads();
        P2PApi.forceClose(this.sessionHandle);
        this.sessionHandle = -1;
        System.out.println("   abnormalDisconn() 2, m_bSessionKeyOk=" + this.sessionKeyOk);
    }

    /**
     * Sends control type 222 with no payload. handleAuth calls it after a successful
     * authentication on OV-serial devices.
     */
    public void appLinkReq() {
        sendIOCtrl_outer(222, new byte[0]);
    }

    /**
     * Returns -6000 without a session or network. It clears queued audio and starts the play
     * thread before asking the device for audio, so the first frames arrive in an empty FIFO with
     * a reader ready. The command is resent for ZenreLin and DDV devices.
     */
    @Override
    public int audioStart() {
        if (this.sessionHandle < 0 || !ms_bNetworkAvailable) {
            return -6000;
        }
        synchronized (this) {
            this.audioFifo.clearAll();
            if (this.playAudioThread == null) {
                this.playAudioThread = new PlayAudioThread();
                this.playAudioThread.start();
            }
        }
        Ex_IOCTRLAVStream streamStruct = new Ex_IOCTRLAVStream(this.m_nCurCamIndex);
        return sendAudioStartCommand(streamStruct.getBytes(), isAvCommandRetrySupported());
    }

    /**
     * Sends audio stop first (resent for ZenreLin and DDV devices), then joins the play thread
     * under the monitor and drops queued audio. The command goes out even when no play thread
     * exists.
     */
    @Override
    public int audioStop() {
        if (this.sessionHandle < 0) {
            return -6000;
        }
        byte[] cmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
        int nRet = sendAudioStopCommand(cmdBuffer, isAvCommandRetrySupported());
        synchronized (this) {
            if (this.playAudioThread != null) {
                this.playAudioThread.stopThread();
                this.playAudioThread = null;
            }
        }
        this.audioFifo.clearAll();
        return nRet;
    }

    /**
     * ZenreLin and DDV devices get local calendar fields packed by Ex_DayTime_t. Other devices get
     * epoch seconds as a little-endian long.
     */
    public int changeDateTime() {
        int typeCode = getCameraTypeCode(getDev_id1());
        int nRet;
        if (typeCode != 0) {
            if (typeCode != 1) {
                nRet = -1;
            } else {
                // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH,
                // HOUR_OF_DAY, MINUTE and SECOND. MONTH counts from 0, hence the +1.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(1);
                int month = calendar.get(2) + 1;
                int day = calendar.get(5);
                int hour = calendar.get(11);
                int minute = calendar.get(12);
                int second = calendar.get(13);
                DebugLog.v("JswTest", "changeDateTime(OV788) = " + year + " " + month + " " + day + "  " + hour + " " + minute + " " + second);
                nRet = sendIOCtrl_outer(IOCTRL_TYPE_PUSH_APP_UTC_TIME, Ex_DayTime_t.parseContentZenreLin(year, month, day, hour, minute, second));
            }
        } else {
            // getTimeInMillis does not depend on the calendar's zone, so the value is plain epoch
            // seconds; for example, 90000 ms gives 90.
            nRet = sendIOCtrl_outer(IOCTRL_TYPE_PUSH_APP_UTC_TIME, Packet.longToByteArray_Little(Calendar.getInstance(TimeZone.getTimeZone("gmt")).getTimeInMillis() / 1000L));
        }
        return nRet;
    }

    /**
     * Empties channel 1 by reading 4-byte headers and the bodies they announce, discarding the
     * data. It stops when checkBuffer reports no unread bytes or when failed reads exceed
     * maxErrors. With maxErrors 2, the third failure ends it after the current pass, and each pass
     * can count two failures.
     */
    public void clearChannel(int maxErrors) {
        int[] sizeHolder = new int[1];
        byte[] buffer = new byte[524288];
        AVStreamIOHead head = new AVStreamIOHead();
        int[] writeSize = new int[1];
        int[] readSize = new int[1];
        int checkBuffer = P2PApi.checkBuffer(this.sessionHandle, 1, writeSize, readSize);
        Log.v("hsc", "before clearChannel: PPPP_Check_Buffer ReadSize[0]=" + readSize[0] + "WriteSize[0]=" + writeSize[0] + ", ret=" + checkBuffer);
        int errorCount = 0;
        while (errorCount <= maxErrors && readSize[0] != 0) {
            // Each frame starts with a 4-byte stream header. Its data size gives the length of the
            // body, which is read next into the same buffer.
            sizeHolder[0] = 4;
            if (readChannelData(this.sessionHandle, (byte) 1, buffer, sizeHolder, 500) < 0) {
                errorCount++;
            }
            if (sizeHolder[0] > 0) {
                head.setData(buffer);
                sizeHolder[0] = head.getDataSize();
                if (readChannelData(this.sessionHandle, (byte) 1, buffer, sizeHolder, 500) < 0) {
                    errorCount++;
                }
            }
            P2PApi.checkBuffer(this.sessionHandle, 1, writeSize, readSize);
        }
        P2PApi.checkBuffer(this.sessionHandle, 1, writeSize, readSize);
    }

    /**
     * Returns a new array holding first and then second; lengths 12 and 12 give 24. Neither
     * argument may be null.
     */
    public byte[] combinedByteArrays(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    public void doorOpen() {
        sendIOCtrl_outer(208, new byte[0]);
    }

    public void doorOpenWithoutPower() {
        sendIOCtrl_outer(210, new byte[0]);
    }

    /**
     * Reads until dataSize[0] bytes are gathered or a read returns a negative status, copying each
     * piece into dataBuf at the running offset. dataSize[0] is not changed, and the result is the
     * last read's status. A piece that would overrun dataBuf makes it return at once. Each call
     * allocates a 512 KiB scratch buffer.
     */
    int readChannelData(int sid, byte channel, byte[] dataBuf, int[] dataSize, int timeoutMs) {
        int[] readSize = new int[1];
        byte[] tmpBuffer = new byte[524288];
        int nRet = -1;
        int totalSize = 0;
        while (totalSize < dataSize[0]) {
            readSize[0] = dataSize[0] - totalSize;
            nRet = P2PApi.read(sid, channel, tmpBuffer, readSize, timeoutMs);
            try {
                System.arraycopy(tmpBuffer, 0, dataBuf, totalSize, readSize[0]);
            } catch (Exception e) {
                Log.e("read AV data", "out of buffer size");
                return nRet;
            }
            totalSize += readSize[0];
            if (nRet < 0) {
                break;
            }
        }
        return nRet;
    }

    /**
     * Maps the model-name prefix to a DEV_MODE value and sets enableIntercom and enablePTZ along
     * the way. Longer prefixes are tested before shorter ones that would also match, such as
     * GMAPP3 before GMAPP and GMPT2 before GMPT, so GMAPP3X gives 8 rather than 4. An empty name
     * gives 0. Any exception, such as from a null modelName, is caught and gives 0.
     */
    @Override
    public int getDevMode() {
        int mode = 0;
        try {
            if (modelName.length() == 0) {
                return 0;
            }
            // DWS and DWH3 names, and IDs starting with PREFIX_DWS_AS, give 1. The ID is only
            // looked up when the name alone does not decide.
            if (!modelName.startsWith("DWS") && !modelName.startsWith("DWH3") && !getDev_id1().startsWith(P2PDev.PREFIX_DWS_AS)) {
                if (modelName.startsWith("DWH5")) {
                    return 2;
                }
                if (modelName.startsWith("WAPP")) {
                    return 3;
                }
                if (modelName.startsWith("GMAPP3")) {
                    enableIntercom = true;
                    return 8;
                }
                if (modelName.startsWith("GMAPP2")) {
                    enableIntercom = true;
                    return 6;
                }
                if (modelName.startsWith("GMAPP5")) {
                    enableIntercom = true;
                    return 11;
                }
                if (modelName.startsWith("GMAPP4")) {
                    return 10;
                }
                if (modelName.startsWith("GMAPP")) {
                    return 4;
                }
                if (modelName.startsWith("GMPT2")) {
                    enableIntercom = true;
                    enablePTZ = true;
                    return 7;
                }
                if (modelName.startsWith("GMPT3")) {
                    enableIntercom = true;
                    enablePTZ = true;
                    return 9;
                }
                if (modelName.startsWith("GMPT")) {
                    enablePTZ = true;
                    return 5;
                }
                // OV788 and RVDP-OC names give 26, other OV-serial devices give 16, and anything
                // else gives 0. The two OV branches turn intercom on and PTZ off.
                if (!modelName.startsWith("OV788") && !modelName.startsWith("RVDP-OC")) {
                    if (isOvSerial()) {
                        enableIntercom = true;
                        enablePTZ = false;
                        mode = 16;
                    }
                    return mode;
                }
                enableIntercom = true;
                enablePTZ = false;
                return 26;
            }
            return 1;
        } catch (Exception e) {
            Log.e("getDeviceModel", "crash");
            return 0;
        }
    }

    /**
     * Returns height over width of the last decoded frame; 1280x720 gives 0.5625. Before any frame
     * it falls back to 0.55 for ZenreLin and DDV devices and 0.75 otherwise.
     */
    public float getFrameAspectRatio() {
        if (this.frameHeight > 0 && this.frameWidth > 0) {
            return (float) this.frameHeight / this.frameWidth;
        }
        if (isZenreLin() || isDDV()) {
            return 0.55f;
        }
        return 0.75f;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    /**
     * Like getDevMode, but OV-serial is checked first (16), any DWH prefix maps to 2, and every
     * GMAPP variant except GMAPP4 maps to 4. The feature flags are left untouched.
     */
    public int getProductType() {
        if (isOvSerial()) {
            return 16;
        }
        if (getDev_id1().startsWith(P2PDev.PREFIX_DWS_AS)) {
            return 1;
        }
        if (modelName.length() == 0) {
            return 0;
        }
        if (modelName.startsWith("DWS")) {
            return 1;
        }
        if (modelName.startsWith("DWH")) {
            return 2;
        }
        if (modelName.startsWith("WAPP")) {
            return 3;
        }
        if (modelName.startsWith("GMAPP4")) {
            return 10;
        }
        if (modelName.startsWith("GMAPP")) {
            return 4;
        }
        return 0;
    }

    /**
     * The field is read once into a local because the receive thread sets it to null when it
     * exits. Returns 0 when no receiver runs.
     */
    @Override
    public long getTotalReceiveAvData() {
        RecvAVDataThread thread = this.recvAVDataThread;
        if (thread != null) {
            return thread.totalBytes;
        }
        return 0L;
    }

    /**
     * Modes 4 through 11 give 1; every other mode gives 2. Each getDevMode call parses the model
     * name again.
     */
    public int getVideoQualityChangeMode() {
        if (getDevMode() == 4 || getDevMode() == 10 || getDevMode() == 6 || getDevMode() == 11 || getDevMode() == 5 || getDevMode() == 7 || getDevMode() == 9 || getDevMode() == 8) {
            return 1;
        }
        return 2;
    }

    /**
     * First step of the two-step intercom: sends speaker start while no intercom thread exists,
     * without starting capture; intercomZenreLinStart then starts the capture thread. Returns
     * -6000 when the session, network or thread state does not allow it.
     */
    public int intercomZenreLinPrepare() {
        int nRet = -6000;
        if (this.sessionHandle >= 0 && ms_bNetworkAvailable && this.m_threadIntercom == null) {
            byte[] cmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
            nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_SPEAKER_START, cmdBuffer, cmdBuffer.length, 4);
        }
        return nRet;
    }

    /**
     * Second step: starts capture if it is not already running and returns 1 in both cases. It
     * does not check that speaker start was sent.
     */
    public int intercomZenreLinStart() {
        if (this.sessionHandle >= 0 && ms_bNetworkAvailable) {
            if (this.m_threadIntercom == null) {
                this.m_threadIntercom = new IntercomThread();
                this.m_threadIntercom.start();
            }
            return 1;
        }
        return -6000;
    }

    /**
     * One-step intercom. Returns -6004 while an earlier capture thread is still alive. Otherwise
     * it sends speaker start and starts capture only when that write returned a non-negative
     * result.
     */
    public int intercomStart() {
        if (this.sessionHandle < 0 || !ms_bNetworkAvailable) {
            return -6000;
        }
        Thread intercomThread = this.m_threadIntercom;
        boolean bIntercomThreadAlive;
        if (intercomThread == null) {
            bIntercomThreadAlive = false;
        } else {
            bIntercomThreadAlive = intercomThread.isAlive();
        }
        if (bIntercomThreadAlive) {
            DebugLog.d(this.logTag, "sendIOCtrl_intercomStart, isBusy=" + bIntercomThreadAlive + " @ " + this.m_threadIntercom);
            return -6004;
        }
        byte[] cmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
        int nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_SPEAKER_START, cmdBuffer, cmdBuffer.length, 4);
        if (nRet >= 0) {
            this.m_threadIntercom = new IntercomThread();
            this.m_threadIntercom.start();
        }
        return nRet;
    }

    /**
     * Stops and joins capture before sending speaker stop. The capture thread is stopped even
     * without a session, in which case -6000 is returned.
     */
    public int intercomStop() {
        if (this.m_threadIntercom != null) {
            this.m_threadIntercom.stopThread();
            this.m_threadIntercom = null;
        }
        if (this.sessionHandle < 0) {
            return -6000;
        }
        byte[] cmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
        return sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_SPEAKER_STOP, cmdBuffer, cmdBuffer.length, 4);
    }

    /**
     * True for modes 3 through 11 and for ZenreLin or DDV devices.
     */
    public boolean isAdvancedSettingSupported() {
        return getDevMode() == 3 || getDevMode() == 4 || getDevMode() == 6 || getDevMode() == 10 || getDevMode() == 11
                || getDevMode() == 5 || getDevMode() == 7 || getDevMode() == 9 || getDevMode() == 8 || isZenreLin()
                || isDDV();
    }

    /**
     * Decides whether AV start and stop commands are resent by the main-thread handler until the
     * device answers.
     */
    public boolean isAvCommandRetrySupported() {
        return isZenreLin() || isDDV();
    }

    /**
     * False for modes 0, 1 and 2 and for one fixed device ID.
     */
    public boolean isChangePasswordSupported() {
        return getDevMode() != 2 && getDevMode() != 1 && getDevMode() != 0
                && !getDev_id1().equalsIgnoreCase("AHUA-000099-DGCEX");
    }

    public boolean isCustomizeTipsWifiSetting() {
        return getDevMode() == 8;
    }

    /**
     * True only for DDV devices whose model is RVDP-GSO or RVDP-OCSRO, compared without regard to
     * case.
     */
    public boolean isDoorOpenSupported() {
        boolean supported = false;
        if (isDDV()) {
            String model = this.modelName;
            if (model != null && (model.equalsIgnoreCase("RVDP-GSO") || this.modelName.equalsIgnoreCase("RVDP-OCSRO"))) {
                supported = true;
            }
        }
        return supported;
    }

    public boolean isDoorOpenWithoutPowerSupported() {
        if (isDDV()) {
            String model = this.modelName;
            if (model != null && model.equalsIgnoreCase("RVDP-GSO")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the field to a local because DownloadThread clears it on exit.
     */
    @Override
    public boolean isDownload() {
        DownloadThread thread = this.downloadThread;
        return thread != null && thread.running;
    }

    /**
     * False for modes 0 to 3, true for all others.
     */
    public boolean isDownloadFileSupported() {
        return getDevMode() != 2 && getDevMode() != 1 && getDevMode() != 3 && getDevMode() != 0;
    }

    /**
     * True for modes 2 through 11; false for 0, 1, 16 and 26.
     */
    public boolean isEmailSupported() {
        return getDevMode() == 2 || getDevMode() == 3 || getDevMode() == 4 || getDevMode() == 6 || getDevMode() == 10
                || getDevMode() == 11 || getDevMode() == 5 || getDevMode() == 7 || getDevMode() == 9
                || getDevMode() == 8;
    }

    public boolean isEventListSupported() {
        return getDevMode() != 0;
    }

    /**
     * True for DDV devices with model RVDP-BS, and for ZenreLin devices whose firmware number from
     * the device info response is at least 639.
     */
    public boolean isFirmwareUpdateSupported() {
        if (isDDV()) {
            String model = this.modelName;
            if (model != null && model.equalsIgnoreCase("RVDP-BS")) {
                return true;
            }
        }
        return isZenreLin() && fwVersionInt >= 639;
    }

    /**
     * Reports the flag getDevMode sets from the model. Unlike isIntercomSupported, it also becomes
     * true after getDevMode returns 16 or 26.
     */
    public boolean isIntercom() {
        return enableIntercom;
    }

    /**
     * True for modes 6 to 9 and 11, plus DDV devices.
     */
    public boolean isIntercomSupported() {
        return getDevMode() == 6 || getDevMode() == 11 || getDevMode() == 7 || getDevMode() == 9 || getDevMode() == 8
                || isDDV();
    }

    /**
     * False for modes 0, 1 and 2.
     */
    public boolean isManualRecordSupported() {
        return getDevMode() != 1 && getDevMode() != 2 && getDevMode() != 0;
    }

    /**
     * True only for modes 1 and 2.
     */
    public boolean isMultipleChannelSupported() {
        return getDevMode() == 2 || getDevMode() == 1;
    }

    public boolean isPTZ() {
        return enablePTZ;
    }

    public boolean isPhotoRecordSupported() {
        return isZenreLin() || isDDV();
    }

    /**
     * True for modes 5, 7 and 9, the GMPT family.
     */
    public boolean isPtzZeroSupported() {
        return getDevMode() == 5 || getDevMode() == 7 || getDevMode() == 9;
    }

    /**
     * False for modes 0 and 1.
     */
    public boolean isRecordSupported() {
        return getDevMode() != 1 && getDevMode() != 0;
    }

    public boolean isRingSupported() {
        return isDDV();
    }

    @Override
    public boolean isSetupWizardSupported() {
        return isZenreLin() || isDDV();
    }

    public boolean isSnapshotSupported() {
        return getDevMode() != 1 && getDevMode() != 0;
    }

    /**
     * Reports connectActive, which ConnectThread2 sets when it starts and stopConn clears.
     */
    public boolean isStartAV() {
        return connectActive;
    }

    /**
     * 0: the device accepted the password and a session key exists. 1: the device answered but
     * there is no key. -1: key set but handshake not finished, seen only briefly because
     * handleAuth sets sessionKeyOk just before authDone. -2: still waiting for the device.
     */
    @Override
    public int isViewPwdOK() {
        if (this.authDone) {
            return this.sessionKeyOk ? 0 : 1;
        }
        return this.sessionKeyOk ? -1 : -2;
    }

    /**
     * Returns -6000 without a session or network. OV-serial devices get control type 180 with an
     * empty payload (the 4-byte buffer is sent with size 0). Other devices get the manual record
     * start command with the camera index structure.
     */
    @Override
    public int manuRecStart() {
        int nRet;
        if (this.sessionHandle < 0 || !ms_bNetworkAvailable) {
            return -6000;
        }
        Ex_IOCTRLAVStream streamStruct = new Ex_IOCTRLAVStream(this.m_nCurCamIndex);
        if (isOvSerial()) {
            byte[] cmdBuffer = new byte[4];
            nRet = sendIOCtrlPacket(this.sessionHandle, 180, cmdBuffer, 0, 4);
        } else {
            byte[] cmdBuffer = streamStruct.getBytes();
            nRet = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_MANU_REC_START, cmdBuffer, cmdBuffer.length, 4);
        }
        return nRet;
    }

    /**
     * Returns -6000 without a session or network. There is no OV-serial variant, so those devices
     * also receive the camera index structure.
     */
    @Override
    public int manuRecStop() {
        if (this.sessionHandle < 0 || !ms_bNetworkAvailable) {
            return -6000;
        }
        byte[] cmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
        return sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_MANU_REC_STOP, cmdBuffer, cmdBuffer.length, 4);
    }

    /**
     * With cancel, first asks the device to cancel (command 19), which is sent only while the
     * download channel is 4. Running flags are cleared before any join, so all threads wind down
     * in parallel; then the joins run under the monitor and leftover download data is discarded.
     * DownloadThread keeps writing queued chunks after its flag drops, so its join waits for the
     * FIFO to drain unless the connection ends.
     */
    @Override
    public void manual_stopDownload(boolean cancel) {
        if (cancel) {
            int nRet = sendIOCtrl_download(19);
            System.out.println("ThreadDownload: Download stop, sendIOCtrl_download(download cancel)=" + nRet);
        }
        if (this.recvAVDataThread != null) {
            this.recvAVDataThread.running = false;
        }
        if (this.downloadThread != null) {
            this.downloadThread.running = false;
        }
        if (this.zenreLinDownloadThread != null) {
            this.zenreLinDownloadThread.running = false;
        }
        System.out.println(getDev_id1() + ": stopDownload, m_handleSession=" + this.sessionHandle + "Manual Cancel=" + cancel);
        synchronized (this) {
            if (this.zenreLinDownloadThread != null) {
                this.zenreLinDownloadThread.stopThread();
                this.zenreLinDownloadThread = null;
            }
            if (this.startAVThread != null) {
                this.startAVThread.stopThread();
                this.startAVThread = null;
            }
            if (this.recvAVDataThread != null) {
                this.recvAVDataThread.stopThread();
                this.recvAVDataThread = null;
            }
            if (this.downloadThread != null) {
                this.downloadThread.stopThread();
                this.downloadThread = null;
            }
            this.downloadFifo.clearAll();
        }
    }

    /**
     * Ignores null and listeners already registered (checked with equals). New listeners go last,
     * which sets the notification order.
     */
    @Override
    public void regAVListener(IAVListener listener) {
        synchronized (avListeners) {
            if (listener != null && !avListeners.contains(listener)) {
                avListeners.addLast(listener);
            }
        }
    }

    @Override
    public void regRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        synchronized (ioCtrlListeners) {
            if (listener != null && !ioCtrlListeners.contains(listener)) {
                ioCtrlListeners.addLast(listener);
            }
        }
    }

    /**
     * Sensor cams (ZenreLin or DDV IDs) get a type-188 request plus a 5 s timeout task on the
     * handler, cancelled by the response. Other devices start download channel 4 through startAV,
     * and 0 is returned before that thread has done anything.
     */
    public int requestDownloadEvent(int cameraIndex, long utcTime, int type, int photoNum) {
        DebugLog.d("JswEvent", "requestDownloadEvent: cameraIndex = " + cameraIndex + ", utcTime = " + utcTime);
        Log.d(this.logTag, "event, startDownload utc time=" + utcTime + " type=" + type + " photoNum=" + photoNum);
        int typeCode = getCameraTypeCode(getDev_id1());
        if (typeCode != 0) {
            if (typeCode != 1) {
                return -1;
            }
            byte[] cmdBuffer = Ex_IOCTRLPlayRecord.parseSensorContent(cameraIndex, utcTime, type, photoNum);
            this.handler.postDelayed(this.downloadRespTimeoutTask, 5000L);
            return sendIOCtrl_outer(188, cmdBuffer);
        }
        startAV(3, cameraIndex, utcTime);
        return 0;
    }

    /**
     * Sensor cams store the range and send only the stop time, as local calendar fields including
     * DAY_OF_WEEK; the list handler then walks back hour by hour. Other devices send camera, range
     * and event type in one request. The return value is the first send's result only.
     */
    public int requestListEvent(long startTime, long stopTime, int eventType, int camIndex) {
        DebugLog.d("JswEvent", "requestListEvent: startTime = " + startTime + ", stopTime = " + stopTime + ", eventType = " + eventType + ", camIndex = " + camIndex);
        int typeCode = getCameraTypeCode(getDev_id1());
        byte[] cmdBuffer;
        if (typeCode != 0) {
            if (typeCode != 1) {
                return -1;
            }
            this.listStartTime = startTime;
            this.listStopTime = stopTime;
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(stopTime);
            cmdBuffer = Ex_DayTime_t.parseContent(calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(7),
                    calendar.get(11), calendar.get(12), calendar.get(13));
        } else {
            cmdBuffer = Ex_IOCTRLListEventReq.parseContent(camIndex, startTime, stopTime, (byte) 0, (byte) eventType);
        }
        return sendIOCtrl_outer(IOCTRL_TYPE_LISTEVENT_REQ, cmdBuffer);
    }

    public int requestSetPassword(byte[] data) {
        return sendIOCtrl_outer(IOCTRL_TYPE_SETPASSWORD_REQ, data);
    }

    public int sendIOCtrl_PTAction(int action) {
        return sendIOCtrl_PTAction(action, 0);
    }

    /**
     * Does nothing without an authenticated session or when the index is unchanged. Otherwise it
     * stops video (and audio when needIntercom) on the old camera, then starts them on the new
     * one, 10 ms apart. A negative new index only stops the old camera and leaves m_nCurCamIndex
     * unchanged.
     */
    @Override
    public void sendIOCtrl_chgCamIndex(int camIndexNew, boolean needIntercom) {
        if (this.sessionHandle >= 0 && this.sessionKeyOk) {
            System.out.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex=" + this.m_nCurCamIndex + ",camIndexNew=" + camIndexNew);
            if (this.m_nCurCamIndex != camIndexNew) {
                if (this.m_nCurCamIndex >= 0) {
                    byte[] pCmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
                    sendVideoStopCommand(pCmdBuffer, isAvCommandRetrySupported());
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (needIntercom) {
                        sendAudioStopCommand(pCmdBuffer, isAvCommandRetrySupported());
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                if (camIndexNew >= 0) {
                    this.m_nCurCamIndex = camIndexNew;
                    byte[] pCmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
                    sendVideoStartCommand(pCmdBuffer, isAvCommandRetrySupported());
                    if (needIntercom) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }
                        sendAudioStartCommand(pCmdBuffer, isAvCommandRetrySupported());
                    }
                }
                System.out.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex=" + this.m_nCurCamIndex);
            }
        }
    }

    /**
     * Sends a play-record control while the AV channel is 4 (download), otherwise returns -6000.
     * The structure carries the camera index twice and m_playbackUTCTime. StartAVThread sends
     * command 16 and manual_stopDownload sends 19.
     */
    public int sendIOCtrl_download(int cmd) {
        if (this.sessionHandle >= 0 && this.sessionKeyOk && this.m_nAVDataChannel == 4) {
            int camIndex = this.m_nCurCamIndex;
            byte[] cmdBuffer = Ex_IOCTRLPlayRecord.parseContent(camIndex, camIndex, cmd, this.m_playbackUTCTime);
            return sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ, cmdBuffer, cmdBuffer.length, 4);
        }
        return -6000;
    }

    /**
     * With fetch, sends an empty request for the on/off values, which the device answers with type
     * 18. Otherwise two 4-byte requests carry firstValue and secondValue, 4 ms apart. The results
     * are ANDed bitwise, so the sign bit survives only when both are negative: -1 & 28 gives 28.
     */
    public int sendIOCtrl_on_off(boolean fetch, byte firstValue, byte secondValue) {
        if (this.sessionHandle >= 0 && this.sessionKeyOk) {
            if (fetch) {
                return sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ, null, 0, 4);
            }
            byte[] cmdBuffer = new byte[4];
            Arrays.fill(cmdBuffer, (byte) 0);
            cmdBuffer[0] = firstValue;
            int nRet1 = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_EMAIL_ON_OFF_REQ, cmdBuffer, 4, 4);
            try {
                Thread.sleep(4L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Arrays.fill(cmdBuffer, (byte) 0);
            cmdBuffer[0] = secondValue;
            int nRet2 = sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ, cmdBuffer, 4, 4);
            System.out.println(" sendIOCtrl_on_off(set, .) nRet1=" + nRet1 + ", nRet2=" + nRet2);
            return nRet2 & nRet1;
        }
        return -6000;
    }

    /**
     * Playback-channel counterpart of sendIOCtrl_download, valid only on channel 3. StartAVThread
     * sends command 0 and stopAV sends command 3.
     */
    @Override
    public int sendIOCtrl_playback(int cmd) {
        if (this.sessionHandle >= 0 && this.sessionKeyOk && this.m_nAVDataChannel == 3) {
            int camIndex = this.m_nCurCamIndex;
            byte[] cmdBuffer = Ex_IOCTRLPlayRecord.parseContent(camIndex, camIndex, cmd, this.m_playbackUTCTime);
            return sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ, cmdBuffer, cmdBuffer.length, 4);
        }
        return -6000;
    }

    /**
     * Sends the two strings, in the platform default charset, as separate type-176 and type-178
     * payloads 100 ms apart. If the first write fails, its result is returned and the second is
     * not sent.
     */
    public int sendIOCtrl_setRouterToOv(String first, String second) {
        byte[] firstBytes = first.getBytes();
        int nRet = sendIOCtrlPacket(this.sessionHandle, 176, firstBytes, firstBytes.length, 4);
        if (nRet < 0) {
            return nRet;
        }
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] secondBytes = second.getBytes();
        return sendIOCtrlPacket(this.sessionHandle, 178, secondBytes, secondBytes.length, 4);
    }

    /**
     * Stops video, and audio when needIntercom, for the current camera with 10 ms gaps.
     * m_nCurCamIndex is kept, so the same index can be restarted later.
     */
    public void sendIOCtrl_stopCurCam(boolean needIntercom) {
        if (this.sessionHandle >= 0 && this.sessionKeyOk) {
            if (this.m_nCurCamIndex >= 0) {
                byte[] pCmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
                sendVideoStopCommand(pCmdBuffer, isAvCommandRetrySupported());
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (needIntercom) {
                    sendAudioStopCommand(pCmdBuffer, isAvCommandRetrySupported());
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            System.out.println(" sendIOCtrl_stopCurCam, m_nCurCamIndex=" + this.m_nCurCamIndex);
        }
    }

    /**
     * Sends the download control with no payload; the OV-serial bytes added by
     * sendZenreLinDownloadIOCtrl carry eventType.
     */
    public int sendZenreLinDownloadIOCtrl_outer(int ioCtrlType, int eventType) {
        if (this.sessionHandle < 0 || !this.sessionKeyOk) {
            return -6000;
        }
        return sendZenreLinDownloadIOCtrl(this.sessionHandle, ioCtrlType, null, 0, 4, eventType);
    }

    /**
     * One-byte payload: 1 when bound, 0 when not.
     */
    public void setCloudBinded(boolean bBinded) {
        sendIOCtrl_outer(252, new byte[]{bBinded ? (byte) 1 : (byte) 0});
    }

    public void setContext(Context context) {
        Log.d("JswP2P", "Set Context");
    }

    /**
     * True marks playback as ended. PlayVideoThread then reports 5211 and exits once the video
     * FIFO is empty on channel 3, and the AV receiver stops at its fourth consecutive read
     * timeout.
     */
    @Override
    public void setPlaybackEnd(boolean end) {
        this.bPlayback = end;
    }

    /**
     * True pauses playback: both play threads leave queued frames alone while the AV channel is 3.
     * stopAV resets it.
     */
    @Override
    public void setPlaybackPause(boolean pause) {
        this.stopRequested = pause;
    }

    /**
     * Starts with a sub-type of 0, passed on to StartAVThread.
     */
    public void startAV(int avchannel, int nCamIndex, long playbackUTCTime) {
        startAV(avchannel, nCamIndex, playbackUTCTime, 0);
    }

    /**
     * Starts ConnectThread2 once; while it exists, later calls set retryNow, which cuts its
     * current retry wait short. delaySecond is stored after the thread starts and goes straight to
     * Thread.sleep, which counts milliseconds. Returns false without a device ID or network.
     */
    @Override
    public boolean startConn(int delaySecond) {
        if (isEmptyString(this.m_devID) || !ms_bNetworkAvailable) {
            return false;
        }
        if (this.connectThread == null) {
            this.connectThread = new ConnectThread2();
            this.connectThread.start();
        } else {
            this.connectThread.retryNow = true;
        }
        this.connectThread.retryDelay = delaySecond;
        return true;
    }

    /**
     * Fetches one live picture. Returns -1 for modes 0 to 2 or while a fetch is pending, and -2
     * without an authenticated session or when the start command fails. It forces camera 0 on live
     * channel 1 and starts only the receiver and video threads. The receiver stops after the first
     * frame with flag 0; the video thread gives up after about 6 s (301 waits of 20 ms) and
     * reports 5214.
     */
    @Override
    public int startGetOnePicFromRealStream() {
        System.out.println("  startGetOnePicFromRealStream, 1, m_bGetRealPic=" + this.getOnePicPending + ", m_handleSession=" + this.sessionHandle + ", m_bSessionKeyOk=" + this.sessionKeyOk + ", getDevMode()=" + getDevMode());
        if (getDevMode() == 1 || getDevMode() == 2 || getDevMode() == 0 || this.getOnePicPending) {
            return -1;
        }
        if (this.sessionHandle < 0 || !this.sessionKeyOk) {
            return -2;
        }
        byte[] pCmdBuffer = new Ex_IOCTRLAVStream(0).getBytes();
        this.videoStopPending = false;
        if (sendVideoStartCommand(pCmdBuffer, isAvCommandRetrySupported()) < 0) {
            return -2;
        }
        this.m_nCurCamIndex = 0;
        this.m_nAVDataChannel = 1;
        this.m_playbackUTCTime = 0L;
        this.getOnePicPending = true;
        synchronized (this) {
            if (this.recvAVDataThread == null) {
                this.recvAVDataThread = new RecvAVDataThread();
                this.recvAVDataThread.start();
            }
            if (this.playVideoThread == null) {
                this.playVideoThread = new PlayVideoThread();
                this.playVideoThread.start();
            }
        }
        System.out.println("  startGetOnePicFromRealStream, 2");
        return 0;
    }

    /**
     * downloadTotal and eventType are overwritten on every call, even while a download runs.
     * Camera index, live channel 1 and time are set only when a new thread starts. downloadTotal
     * must be positive, because the progress percentage divides by it.
     */
    public void startZenreLinDownload(int nCamIndex, long playbackUTCTime, int fileKind, int total, int eventType) {
        synchronized (this) {
            this.downloadTotal = total;
            this.eventType = eventType;
            if (this.zenreLinDownloadThread == null) {
                this.m_nCurCamIndex = nCamIndex;
                this.m_nAVDataChannel = 1;
                this.m_playbackUTCTime = playbackUTCTime;
                this.zenreLinDownloadThread = new ZenreLinDownloadThread(fileKind);
                this.zenreLinDownloadThread.start();
            }
        }
    }

    /**
     * Clears running flags first so the receive loops stop pulling data. It then sends playback
     * stop (command 3) on channel 3, and video and audio stop only for threads that exist, 4 ms
     * apart. Finally it joins every AV thread under the monitor and empties the three FIFOs.
     * Returns the last stop command's result, or -6000 when none was sent; stopRequested is
     * cleared so a later start is not paused.
     */
    @Override
    public int stopAV() {
        int nRet = -6000;
        this.stopRequested = false;
        if (this.sessionHandle < 0) {
            return -6000;
        }
        if (this.playAudioThread != null) {
            this.playAudioThread.running = false;
        }
        if (this.recvAVDataThread != null) {
            this.recvAVDataThread.running = false;
        }
        if (this.downloadThread != null) {
            this.downloadThread.running = false;
        }
        if (this.m_nAVDataChannel == 3) {
            int nRet2 = sendIOCtrl_playback(3);
            System.out.println("ThreadStartAV: playback stop, sendIOCtrl_playback(...)=" + nRet2);
        }
        byte[] pCmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
        if (this.playVideoThread != null) {
            nRet = sendVideoStopCommand(pCmdBuffer, isAvCommandRetrySupported());
        }
        try {
            Thread.sleep(4L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.playAudioThread != null) {
            nRet = sendAudioStopCommand(pCmdBuffer, isAvCommandRetrySupported());
        }
        synchronized (this) {
            if (this.zenreLinDownloadThread != null) {
                this.zenreLinDownloadThread.stopThread();
                this.zenreLinDownloadThread = null;
            }
            if (this.startAVThread != null) {
                this.startAVThread.stopThread();
                this.startAVThread = null;
            }
            if (this.recvAVDataThread != null) {
                this.recvAVDataThread.stopThread();
                this.recvAVDataThread = null;
            }
            if (this.downloadThread != null) {
                this.downloadThread.stopThread();
                this.downloadThread = null;
            }
            if (this.playVideoThread != null) {
                this.playVideoThread.stopThread();
                this.playVideoThread = null;
            }
            if (this.playAudioThread != null) {
                this.playAudioThread.stopThread();
                this.playAudioThread = null;
            }
            this.videoFifo.clearAll();
            this.audioFifo.clearAll();
            this.downloadFifo.clearAll();
        }
        return nRet;
    }

    /**
     * connectActive is cleared first. Every worker loop tests it, so threads start leaving while
     * the stop commands go out. The session is closed (force-closed on request) and set to -1
     * before any join. The connect thread gets a 50 ms join and its reference is dropped even if
     * it is still alive; stopAllThreads joins the rest.
     */
    @Override
    public int stopConn(boolean bForceClose) {
        this.connectActive = false;
        System.out.println(" stopConn, 1 m_nCurCamIndex=" + this.m_nCurCamIndex + ", m_bRunning=" + this.connectActive + ", bForceClose=" + bForceClose);
        int nRet;
        if (this.sessionHandle >= 0) {
            byte[] cmdBuffer = new Ex_IOCTRLAVStream(this.m_nCurCamIndex).getBytes();
            if (this.playAudioThread != null) {
                sendAudioStopCommand(cmdBuffer, isAvCommandRetrySupported());
            }
            sendVideoStopCommand(cmdBuffer, isAvCommandRetrySupported());
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nRet = bForceClose ? P2PApi.forceClose(this.sessionHandle) : P2PApi.close(this.sessionHandle);
            this.sessionHandle = -1;
        } else {
            nRet = -6000;
        }
        try {
            Thread connectThread = this.connectThread;
            if (connectThread != null && connectThread.isAlive()) {
                try {
                    this.connectThread.join(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
        }
        this.connectThread = null;
        stopAllThreads();
        System.out.println("   stopConn() end");
        return nRet;
    }

    /**
     * Undoes startGetOnePicFromRealStream, but only when a fetch is pending and the session is
     * authenticated. It stops the receiver, sends video stop for camera 0, joins both threads and
     * drops queued video. Without an authenticated session, getOnePicPending stays set.
     */
    @Override
    public void stopGetOnePicFromRealStream() {
        System.out.println("  stopGetOnePicFromRealStream, 1");
        if (!this.getOnePicPending) {
            return;
        }
        if (this.sessionHandle < 0 || !this.sessionKeyOk) {
            return;
        }
        if (this.recvAVDataThread != null) {
            this.recvAVDataThread.running = false;
        }
        sendVideoStopCommand(new Ex_IOCTRLAVStream(0).getBytes(), isAvCommandRetrySupported());
        synchronized (this) {
            if (this.recvAVDataThread != null) {
                this.recvAVDataThread.stopThread();
                this.recvAVDataThread = null;
            }
            if (this.playVideoThread != null) {
                this.playVideoThread.stopThread();
                this.playVideoThread = null;
            }
            this.videoFifo.clearAll();
        }
        this.getOnePicPending = false;
        System.out.println("  stopGetOnePicFromRealStream, 2");
    }

    /**
     * Removes the first entry that is the same object (==) as the argument; null and an empty list
     * are ignored.
     */
    @Override
    public void unregAVListener(IAVListener listener) {
        synchronized (avListeners) {
            if (listener != null && !avListeners.isEmpty()) {
                for (int i = 0; i < avListeners.size(); i++) {
                    if (avListeners.get(i) == listener) {
                        avListeners.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first I/O-control listener that is the same object (==) as the argument.
     */
    @Override
    public void unregRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        synchronized (ioCtrlListeners) {
            if (listener != null && !ioCtrlListeners.isEmpty()) {
                for (int i = 0; i < ioCtrlListeners.size(); i++) {
                    if (ioCtrlListeners.get(i) == listener) {
                        ioCtrlListeners.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Byte 0 holds the action and byte 1 the parameter, both truncated to a byte; the rest is
     * zero. Listeners see the buffer as type 9 before the send, even if the send then fails.
     */
    @Override
    public int sendIOCtrl_PTAction(int action, int param) {
        byte[] cmdBuffer = new byte[8];
        Arrays.fill(cmdBuffer, (byte) 0);
        cmdBuffer[0] = (byte) action;
        cmdBuffer[1] = (byte) param;
        notifyIOCtrlListeners(9, cmdBuffer);
        return sendIOCtrlPacket(this.sessionHandle, IOCTRL_TYPE_PTZ_COMMAND, cmdBuffer, 8, 4);
    }

    /**
     * Ignored while a StartAVThread exists. The FIFOs are cleared and any one-picture fetch is
     * stopped with a 1 s pause, all under the monitor. avchannel 1 selects live channel 1 with
     * time 0, 2 selects playback channel 3, and 3 selects download channel 4, the last two with
     * the given time. Any other value returns after the FIFOs are cleared; subType reaches
     * StartAVThread's constructor.
     */
    public void startAV(int avchannel, int nCamIndex, long playbackUTCTime, int subType) {
        System.out.println("P2PDev, startAV, camIndexFistStart=" + nCamIndex);
        synchronized (this) {
            if (this.startAVThread == null) {
                this.videoFifo.clearAll();
                this.audioFifo.clearAll();
                this.downloadFifo.clearAll();
                if (this.getOnePicPending) {
                    stopGetOnePicFromRealStream();
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (avchannel == 1) {
                    System.out.println("  startAV(..), m_bGetRealPic=" + this.getOnePicPending);
                    this.m_nCurCamIndex = nCamIndex;
                    this.m_nAVDataChannel = 1;
                    this.m_playbackUTCTime = 0L;
                } else if (avchannel == 2) {
                    this.m_nCurCamIndex = nCamIndex;
                    this.m_nAVDataChannel = 3;
                    this.m_playbackUTCTime = playbackUTCTime;
                } else if (avchannel != 3) {
                    return;
                } else {
                    this.m_nCurCamIndex = nCamIndex;
                    this.m_nAVDataChannel = 4;
                    this.m_playbackUTCTime = playbackUTCTime;
                }
                this.startAVThread = new StartAVThread(subType);
                this.startAVThread.start();
            }
        }
    }

    /**
     * Captures microphone audio during an intercom and sends it: ADPCM in batches of at least 768
     * bytes for OV-serial devices, raw PCM per read for others.
     */
    class IntercomThread extends Thread {
        volatile boolean running = true;
        int minBufferSize = 0;
        int readBytes = 0;
        byte frameFlag = 2;
        /**
         * Collects encoded bytes between sends; reset at thread start and after each send.
         */
        byte[] adpcmBuffer = new byte[1024];
        int adpcmBufferedSize = 0;
        AudioRecord recorder = null;

        // Limits loud 16-bit PCM to an average amplitude of 10000
        private void applyGainPcm(byte[] pcm, int length, int bitsPerSample) {
            if (16 == bitsPerSample) {
                double sum = 0.0;
                for (int i = 0; i < length; i += 2) {
                    // Samples are little-endian and signed: the low byte is masked, and the high
                    // byte keeps its sign through the shift.
                    sum += Math.abs((long) (pcm[i] & 0xff | pcm[i + 1] << 8));
                }
                // With a mean absolute sample of 20000, every sample is scaled by 0.5; quieter
                // buffers pass unchanged. With length 0 the average is NaN, the comparison fails,
                // and nothing changes.
                double avg = sum / (length / 2);
                Log.e("hsc", "avg = " + avg);
                if (avg > 10000.0) {
                    for (int i = 0; i < length; i += 2) {
                        int low = pcm[i] & 0xff;
                        int next = i + 1;
                        int scaled = (int) ((low | pcm[next] << 8) * 10000.0 / avg);
                        pcm[i] = (byte) (scaled & 0xff);
                        pcm[next] = (byte) (scaled >> 8 & 0xff);
                    }
                }
            }
        }

        /**
         * Returns the recorder's audio session, or -1 before recording starts and after release.
         * PlayAudioThread builds its track on this session when it is not -1.
         */
        int getAudioSessionId() {
            AudioRecord record = this.recorder;
            if (record != null) {
                return record.getAudioSessionId();
            }
            return -1;
        }

        /**
         * Resets dropAudioData so PlayAudioThread plays incoming audio again, then joins. The
         * thread itself releases the recorder when its loop ends.
         */
        public void stopThread() {
            P2PDevSDK.this.dropAudioData = false;
            this.running = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e2) {
            }
            System.out.println("===ThreadIntercom stopThread");
        }

        /**
         * Sets up capture, then reads, optionally amplifies, encodes and sends a buffer every 20
         * ms until the connection or the thread stops. At the end it releases the recorder and the
         * encoder.
         */
        @Override
        public void run() {
            AudioGainCtrl.reset();
            // -19 is the platform's urgent-audio thread priority.
            android.os.Process.setThreadPriority(-19);
            if (P2PDevSDK.this.isOvSerial()) {
                // Incoming audio is dropped during capture when the device does not support
                // bidirectional intercom.
                P2PDevSDK.this.dropAudioData = !P2PDevSDK.this.isBiDirectionalIntercomSupported();
            } else {
                P2PDevSDK.this.dropAudioData = !P2PDevSDK.this.mParam.isSupportBiDirectionalIntercom();
            }
            // OV-serial devices use 16 kHz, others 8 kHz, both mono 16-bit.
            int sampleRate = P2PDevSDK.this.isOvSerial() ? 16000 : 8000;
            this.adpcmBufferedSize = 0;
            ImaAdpcmCodec.initEncoder();
            // Arguments 16 and 2 are CHANNEL_IN_MONO and ENCODING_PCM_16BIT. Any minimum below
            // 2048 bytes, negative error results included, is replaced by 4096.
            this.minBufferSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
            if (this.minBufferSize < 2048) {
                this.minBufferSize = 4096;
            }
            // The recorder exists only if connectActive was true at startup; the capture loop
            // tests the same flag.
            if (P2PDevSDK.this.connectActive) {
                // Source 7 is VOICE_COMMUNICATION and 1 is MIC; OV-serial devices take the source
                // from the shared record parameters.
                int recordMode = P2PDevSDK.this.isOvSerial() ? P2PDev.audioRecordPara.getRecordMode()
                        : P2PDevSDK.this.mParam.isSupportBiDirectionalIntercom() ? 7 : 1;
                this.recorder = new AudioRecord(recordMode, sampleRate, 16, 2, this.minBufferSize);
                this.recorder.startRecording();
                P2PDevSDK.this.setupAudioEffects(this.recorder.getAudioSessionId());
            }
            byte[] buffer;
            byte[] encodedData;
            // OV-serial reads are 1024 bytes: 512 samples, or 32 ms at 16 kHz. Other devices read
            // 640 bytes: 320 samples, or 40 ms at 8 kHz.
            if (P2PDevSDK.this.isOvSerial()) {
                buffer = new byte[1024];
                encodedData = new byte[1024];
            } else {
                buffer = new byte[640];
                encodedData = new byte[160];
            }
            while (P2PDevSDK.this.connectActive && this.running) {
                this.readBytes = this.recorder.read(buffer, 0, buffer.length);
                // Gain runs only on bidirectional devices. Output mode 0 uses AudioGainCtrl with
                // the configured boost and ceiling; mode 1 uses the local average limiter.
                if (P2PDevSDK.this.isBiDirectionalIntercomSupported() || P2PDevSDK.this.mParam.isSupportBiDirectionalIntercom()) {
                    double maxAmp = P2PDevSDK.this.getIntercomAmpfyMaxDb(P2PDevSDK.this.getIntercomAmp());
                    int audioOutputMode = P2PDevSDK.this.audioOutputMode;
                    if (audioOutputMode == 0) {
                        AudioGainCtrl.CaptureAmplifyPcmData(buffer, this.readBytes, P2PDevSDK.this.getIntercomAmpfyPlusDb(P2PDevSDK.this.getIntercomAmp()), maxAmp);
                    } else if (audioOutputMode == 1) {
                        applyGainPcm(buffer, this.readBytes, 16);
                    }
                    Log.v("hsc", "intercomAmp = " + P2PDevSDK.this.getIntercomAmp() + " max db=" + maxAmp);
                }
                if (this.readBytes > 0) {
                    System.out.println(" recorder.read(..) nReadBytes=" + this.readBytes);
                    if (P2PDevSDK.this.isOvSerial()) {
                        // The encoder reports the bytes it produced in retInfo[0] and the
                        // unencoded input left over in retInfo[1]. The leftover is moved to the
                        // front of buffer and encoded on the next pass, until none remains.
                        while (this.readBytes > 0) {
                            int[] retInfo = {0, 0};
                            ImaAdpcmCodec.encode(buffer, this.readBytes, encodedData, retInfo);
                            int encodedSize = retInfo[0];
                            System.arraycopy(buffer, this.readBytes - retInfo[1], buffer, 0, retInfo[1]);
                            this.readBytes = retInfo[1];
                            if (encodedSize > 0) {
                                System.arraycopy(encodedData, 0, this.adpcmBuffer, this.adpcmBufferedSize, encodedSize);
                                this.adpcmBufferedSize += encodedSize;
                                // Encoded bytes are batched and sent once at least 768 have
                                // gathered, with codec ID 0 and the thread's frame flag.
                                if (this.adpcmBufferedSize >= 768) {
                                    P2PDevSDK.this.sendAdpcmAudio(P2PDevSDK.this.sessionHandle, this.adpcmBuffer, this.adpcmBufferedSize, 0, this.frameFlag);
                                    Log.d("JswP2P", "Send Audio ADPCM size=" + this.adpcmBufferedSize);
                                    this.adpcmBufferedSize = 0;
                                }
                            }
                        }
                    } else {
                        // Other devices get each read as raw PCM on channel 2.
                        P2PDevSDK.this.sendPcmAudio(P2PDevSDK.this.sessionHandle, buffer, this.readBytes, 0, this.frameFlag);
                    }
                }
                if (!this.running) {
                    break;
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // This cleanup runs whether the loop ended through stopThread or because the
            // connection closed.
            P2PDevSDK.this.releaseAudioEffects();
            if (this.recorder != null) {
                this.recorder.stop();
                this.recorder.release();
                this.recorder = null;
            }
            System.out.println("===ThreadIntercom exit.");
            ImaAdpcmCodec.deinitEncoder();
        }
    }

    /**
     * Writes the download stream to a temporary file and keeps it only when the device reported
     * the end of the download and the size matches.
     */
    class DownloadThread extends Thread {
        volatile boolean running = true;
        /**
         * Size announced by the device's download start response, set by the control receiver and
         * compared with bytesWritten at the end.
         */
        volatile long expectedFileSize = 0L;
        long bytesWritten = 0L;

        /**
         * Joins the thread, then drops whatever the writer left in the download FIFO.
         */
        public void stopThread() {
            this.running = false;
            System.out.println("===ThreadDownload, 1, stopThread()");
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("===ThreadDownload, 2, stopThread()");
            } catch (NullPointerException e2) {
            }
            if (!P2PDevSDK.this.downloadFifo.isEmpty()) {
                P2PDevSDK.this.downloadFifo.clearAll();
            }
        }

        /**
         * Writes download FIFO chunks to a .tmp file named after the playback time. At the end it
         * renames the file to the final extension when audioRunning is set (by the download end
         * response) and the bytes written equal the announced size; otherwise it deletes it. It
         * clears its own reference on exit.
         */
        @Override
        public void run() {
            File downloadDir = new File(getEventFolderPath());
            if (!downloadDir.exists()) {
                try {
                    downloadDir.mkdirs();
                } catch (SecurityException e) {
                    return;
                }
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(P2PDevSDK.this.m_playbackUTCTime);
            SimpleDateFormat sdf = new SimpleDateFormat(Ex_DayTime_t.EVENT_DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getDefault());
            String outDir = downloadDir.getAbsoluteFile().toString() + "/";
            String tempName = "video_" + sdf.format(c.getTime()) + ".tmp";
            String realName = "video_" + sdf.format(c.getTime()) + getFilenameExtension();
            System.out.println("----ThreadDownload  wait 0.5s ...");
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            System.out.println("----ThreadDownload  Going ...");
            FileOutputStream m_FileOutput = null;
            try {
                // When the file cannot be opened, the thread clears its flag and its reference and
                // exits; queued chunks stay in the FIFO.
                m_FileOutput = new FileOutputStream(outDir + tempName);
                System.out.println(tempName + " Created  ThreadDownload, FILE_num=" + P2PDevSDK.this.downloadFifo.getNum());
            } catch (FileNotFoundException e) {
                System.out.println("ThreadDownload  " + tempName + "FileNoteFound:" + e.toString());
                e.printStackTrace();
                this.running = false;
                P2PDevSDK.this.downloadThread = null;
                return;
            }
            // Keeps draining after running drops, so chunks queued before a stop are still
            // written; only the end of the connection stops it with data left over. Chunks are
            // taken only while m_playbackUTCTime is non-zero; otherwise it waits in 10 ms steps.
            while (P2PDevSDK.this.connectActive && (this.running || P2PDevSDK.this.downloadFifo.getNum() > 0)) {
                if (P2PDevSDK.this.downloadFifo.getNum() > 0 && P2PDevSDK.this.m_playbackUTCTime != 0L) {
                    byte[] writeData = P2PDevSDK.this.downloadFifo.removeHead();
                    if (writeData != null) {
                        try {
                            m_FileOutput.write(writeData);
                            // A failed write drops the chunk and leaves bytesWritten short, so the
                            // size check at the end deletes the file.
                            this.bytesWritten += writeData.length;
                        } catch (IOException e4) {
                            System.out.println("ThreadDownload  m_FileOutput.write fail");
                            e4.printStackTrace();
                        }
                    }
                    continue;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
            }
            try {
                m_FileOutput.close();
                System.out.println(tempName + " Close ThreadDownload, FILE_num=" + P2PDevSDK.this.downloadFifo.getNum());
            } catch (IOException e5) {
                System.out.println(tempName + " Close ThreadDownload Fail:" + e5.toString());
                e5.printStackTrace();
            }
            File oldFile = new File(downloadDir, tempName);
            File newFile = new File(downloadDir, realName);
            System.out.println("Check the file completed finalVIdeoData=" + P2PDevSDK.this.audioRunning);
            // With an announced size of 100000 and 99840 bytes written, the file is deleted even
            // after a normal end response.
            if (P2PDevSDK.this.audioRunning && this.bytesWritten == this.expectedFileSize) {
                boolean renameOK = oldFile.renameTo(newFile);
                System.out.println(tempName + " rename to " + realName + " renameOK=" + renameOK);
            } else {
                boolean completed = oldFile.delete();
                System.out.println(tempName + " Delete completed=" + completed);
            }
            P2PDevSDK.this.downloadThread = null;
            System.out.println("===ThreadDownload exit. ===");
        }
    }

    /**
     * Plays frames from the audio FIFO. For non-OV devices it buffers first; it builds the output
     * track from the first frame's header and decodes raw PCM or ADPCM.
     */
    class PlayAudioThread extends Thread {
        /**
         * Number of frames non-OV devices wait for before playing: 8 for RVDP models, 25 for
         * others.
         */
        private final int bufferThreshold = P2PDevSDK.this.mParam.isRVDP() ? 8 : 25;
        /**
         * Holds decoded ADPCM output. Each 160-byte block gives 640 bytes of PCM, so 4200 bytes
         * hold six blocks (3840) and 2048 hold three (1920).
         */
        private final int bufferSize = P2PDevSDK.this.mParam.isRVDP() ? 2048 : 4200;
        byte[] pcmOutBuffer = new byte[bufferSize];
        byte[] decodedPcm = new byte[640];
        AVFrameHead frameHead = new AVFrameHead();
        volatile boolean running = true;

        /**
         * Scales 16-bit samples by prop and clips them to the signed 16-bit range: 20000 × 2.0 =
         * 40000 is stored as 32767. Other sample sizes are left alone, and the result is always 0.
         */
        private int applyVolume(byte[] sourceData, int PCMSize, int iSampleBit, float prop) {
            if (16 == iSampleBit) {
                for (int i = 0; i < PCMSize; i += 2) {
                    int low = sourceData[i] & 0xff;
                    int next = i + 1;
                    long sample = (long) ((long) (low | sourceData[next] << 8) * prop);
                    if (sample > 32767L) {
                        sample = 32767L;
                    }
                    if (sample < -32768L) {
                        sample = -32768L;
                    }
                    sourceData[i] = (byte) (sample & 0xffL);
                    sourceData[next] = (byte) (sample >> 8 & 0xffL);
                }
            }
            return 0;
        }

        /**
         * Codec 1279 is written to the track as is, after volume adjustment on bidirectional
         * devices. Codec 1280 is decoded as ADPCM in 160-byte blocks. Any other codec is dropped.
         */
        private void decodeAndPlay(int _playSession, int codecID, long nDevTimeStamp, byte[] audioStream, int nLeng) {
            if (codecID != 1279) {
                if (codecID == 1280) {
                    int ioffset = 0;
                    // Each pass after the first shifts the data left by 160 so the next block
                    // starts at offset 0. A 480-byte frame gives three blocks and 1920 bytes of
                    // PCM; a tail shorter than 160 bytes is ignored.
                    for (int i = 0; i < nLeng / 160; i++) {
                        int offset = i == 0 ? 0 : 160;
                        System.arraycopy(audioStream, offset, audioStream, 0, nLeng - offset);
                        AdpcmCodec.decode(audioStream, 160, this.decodedPcm);
                        System.arraycopy(this.decodedPcm, 0, this.pcmOutBuffer, ioffset, 640);
                        ioffset += 640;
                    }
                    P2PDevSDK.this.m_AudioTrack.write(this.pcmOutBuffer, 0, ioffset);
                }
            } else {
                // The one-way gain applies when the record parameters are disabled and no capture
                // thread runs; otherwise the two-way gain applies.
                if (P2PDevSDK.this.isBiDirectionalIntercomSupported()) {
                    if (!P2PDev.audioRecordPara.isEnabled() && P2PDevSDK.this.m_threadIntercom == null) {
                        applyVolume(audioStream, nLeng, 16, P2PDev.audioRecordPara.getAmpDtoAOneWay());
                    } else {
                        applyVolume(audioStream, nLeng, 16, P2PDev.audioRecordPara.getAmpDtoA());
                    }
                }
                P2PDevSDK.this.m_AudioTrack.write(audioStream, 0, nLeng);
            }
        }

        /**
         * Stops (3 is PLAYSTATE_PLAYING), flushes and releases the track. If stop throws, it
         * returns with the track unreleased and m_bInitAudio still set.
         */
        public synchronized void releaseAudioTrack() {
            if (P2PDevSDK.this.m_bInitAudio) {
                if (P2PDevSDK.this.m_AudioTrack != null) {
                    if (P2PDevSDK.this.m_AudioTrack.getPlayState() == 3) {
                        try {
                            P2PDevSDK.this.m_AudioTrack.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                        P2PDevSDK.this.m_AudioTrack.flush();
                    }
                    P2PDevSDK.this.m_AudioTrack.release();
                    P2PDevSDK.this.m_AudioTrack = null;
                }
                P2PDevSDK.this.m_bInitAudio = false;
            }
        }

        /**
         * Returns false if a track is already built or the format is rejected. Channel value 1
         * maps to 3 and any other to 2 (the stereo and mono channel configurations). Sample-bit
         * value 1 maps to 2 (ENCODING_PCM_16BIT) and any other to 3 (ENCODING_PCM_8BIT).
         */
        public synchronized boolean initAudioTrack(int nCurBdRate, int nCurBdChannel, int iSampleBit) {
            if (P2PDevSDK.this.m_bInitAudio) {
                return false;
            }
            // 3 is STREAM_MUSIC; OV-serial devices with bidirectional intercom take the stream
            // type from the record parameters instead.
            int playbackMode = 3;
            int BdCh;
            if (nCurBdChannel == 1) {
                BdCh = 3;
            } else {
                BdCh = 2;
            }
            int BdRate;
            if (iSampleBit == 1) {
                BdRate = 2;
            } else {
                BdRate = 3;
            }
            int miniBufSize = AudioTrack.getMinBufferSize(nCurBdRate, BdCh, BdRate);
            // -2 and -1 are the ERROR_BAD_VALUE and ERROR results of getMinBufferSize.
            if (miniBufSize == -2 || miniBufSize == -1) {
                return false;
            }
            try {
                if (P2PDevSDK.this.isOvSerial()) {
                    if (P2PDevSDK.this.isBiDirectionalIntercomSupported()) {
                        playbackMode = P2PDev.audioRecordPara.getAudioMode();
                    }
                } else {
                    P2PDevSDK.this.mParam.isSupportBiDirectionalIntercom();
                }
                // While a capture thread is recording, the track is built on its audio session.
                // The argument 1 is MODE_STREAM.
                IntercomThread intercomThread = P2PDevSDK.this.m_threadIntercom;
                int audioSessionId = intercomThread == null ? -1 : intercomThread.getAudioSessionId();
                if (audioSessionId != -1) {
                    P2PDevSDK.this.m_AudioTrack = new AudioTrack(playbackMode, nCurBdRate, BdCh, BdRate, miniBufSize, 1, audioSessionId);
                } else {
                    P2PDevSDK.this.m_AudioTrack = new AudioTrack(playbackMode, nCurBdRate, BdCh, BdRate, miniBufSize, 1);
                }
                System.out.println("Initial AudioTrack sampleRate:" + nCurBdRate + " channel:" + BdCh + " audioFomat:" + BdRate + " miniBufSize:" + miniBufSize);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            P2PDevSDK.this.m_bInitAudio = true;
            return true;
        }

        /**
         * Joins, then empties the audio FIFO so the next play thread starts with no old frames.
         */
        public void stopThread() {
            this.running = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e2) {
            }
            while (!P2PDevSDK.this.audioFifo.isEmpty()) {
                P2PDevSDK.this.audioFifo.removeHead();
            }
        }

        /**
         * Loops while connected and running. The track is built on the first frame and at the end
         * is stopped and flushed but not released, so the next thread's first frame frees it
         * through releaseAudioTrack.
         */
        @Override
        public void run() {
            int nIAudioPlayInterval = this.bufferThreshold;
            System.out.println("----ThreadPlayAudio going...");
            boolean bFirstInit = true;
            while (P2PDevSDK.this.connectActive && this.running) {
                // During a capture on a device without bidirectional intercom, every queued frame
                // is discarded.
                if (P2PDevSDK.this.dropAudioData) {
                    P2PDevSDK.this.audioFifo.clearAll();
                    continue;
                }
                int nCurFifoLen = P2PDevSDK.this.audioFifo.getNum();
                // Non-OV devices wait until bufferThreshold frames are queued, then drop the
                // threshold to 1 and play frames as they come; when the FIFO empties, the
                // threshold goes back up. Each waiting pass sleeps 4 ms and writes 640 bytes of
                // silence to a playing track. With a threshold of 25, nothing plays until 25
                // frames arrive, then frames play until the queue is empty.
                if (!P2PDevSDK.this.isOvSerial()) {
                    if (nCurFifoLen < nIAudioPlayInterval) {
                        if (nIAudioPlayInterval == 1) {
                            nIAudioPlayInterval = this.bufferThreshold;
                        }
                        try {
                            Thread.sleep(4L);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        Arrays.fill(this.decodedPcm, (byte) 0);
                        if (P2PDevSDK.this.m_AudioTrack != null && P2PDevSDK.this.m_AudioTrack.getPlayState() == 3) {
                            P2PDevSDK.this.m_AudioTrack.write(this.decodedPcm, 0, this.decodedPcm.length);
                        }
                        continue;
                    }
                    nIAudioPlayInterval = 1;
                }
                // A paused playback leaves frames queued and checks again every 6 ms.
                if (P2PDevSDK.this.stopRequested && P2PDevSDK.this.m_nAVDataChannel == 3) {
                    try {
                        Thread.sleep(6L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    continue;
                }
                byte[] data = P2PDevSDK.this.audioFifo.removeHead();
                if (data != null) {
                    this.frameHead.setData(data, 0);
                    // The track is built on the first frame so the ADPCM decoder can be seeded
                    // from that frame's pre-sample and index. OV-serial uses 16 kHz and others 8
                    // kHz; models 11 and 41 pass the header's pre-sample as the channel argument.
                    if (bFirstInit) {
                        releaseAudioTrack();
                        boolean bRet;
                        if (P2PDevSDK.this.isOvSerial()) {
                            bRet = initAudioTrack(16000, 0, 1);
                        } else if (P2PDevSDK.this.mParam.getModel() != 11 && P2PDevSDK.this.mParam.getModel() != 41) {
                            bRet = initAudioTrack(8000, 0, 1);
                        } else {
                            bRet = initAudioTrack(8000, this.frameHead.getAdpcmPreSample(), 1);
                        }
                        if (bRet) {
                            P2PDevSDK.this.m_AudioTrack.play();
                        }
                        System.out.println("--initAudioDev(.)=" + bRet + ",AdpcmPreSample=" + this.frameHead.getAdpcmPreSample() + ",AudioIndex=" + this.frameHead.getAdpcmAudioIndex());
                        AdpcmCodec.resetDecoder(this.frameHead.getAdpcmPreSample(), this.frameHead.getAdpcmAudioIndex());
                        bFirstInit = false;
                    }
                    // Drops the 16-byte frame header by moving the payload to offset 0.
                    int len = data.length - 16;
                    System.arraycopy(data, 16, data, 0, len);
                    long nDevTimeStamp = this.frameHead.getTimeStamp();
                    decodeAndPlay(P2PDevSDK.this.sessionHandle, this.frameHead.getCodecID(), nDevTimeStamp, data, len);
                }
            }
            System.out.println("===ThreadPlayAudio exit. 3");
            // 3 is PLAYSTATE_PLAYING; if stop throws, the thread returns without flushing.
            if (P2PDevSDK.this.m_AudioTrack != null && P2PDevSDK.this.m_AudioTrack.getPlayState() == 3) {
                try {
                    P2PDevSDK.this.m_AudioTrack.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
                P2PDevSDK.this.m_AudioTrack.flush();
            }
            System.out.println("===ThreadPlayAudio exit. 4");
        }
    }

    /**
     * Decodes H.264 frames from the video FIFO into an RGB565 bitmap and hands each picture to the
     * AV listeners. It also reports status and handles playback end and the one-picture timeout.
     */
    class PlayVideoThread extends Thread {
        volatile boolean running = true;
        long lastStatusTime = 0L;
        AVFrameHead frameHead = new AVFrameHead();
        boolean firstFrame = true;
        byte[] frameBuffer;
        int frameWidth;
        int frameHeight;
        int frameByteCount;
        Bitmap bitmap;
        ByteBuffer byteBuffer;
        long lastTimeStamp;
        int waitCount;

        PlayVideoThread() {
            int session = P2PDevSDK.this.sessionHandle;
            // 1843200 bytes is 1280 × 720 × 2, one RGB565 frame of that size. The bitmap starts at
            // 640x480 until the decoder reports a size.
            this.frameBuffer = new byte[1843200];
            this.frameWidth = 0;
            this.frameHeight = 0;
            this.frameByteCount = 0;
            this.bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
            this.byteBuffer = ByteBuffer.wrap(this.frameBuffer);
            this.lastTimeStamp = 0L;
            this.waitCount = 0;
        }

        /**
         * Parses the frame header, reports status, applies the frame-dropping rules, then feeds
         * the payload to the decoder until all of it is consumed.
         */
        private void decodeVideoFrame(int session, byte[] avStream) {
            this.frameHead.setData(avStream, 0);
            long nNowTime = System.currentTimeMillis();
            // On the first frame and then at most every 3 s, it reports 5111 with the online count
            // and connection mode, and 5112 with the size last decoded, which is also copied to
            // the outer fields. It also sends 5114 through updateAVInfo2 with the remote recording
            // flag.
            if (nNowTime - this.lastStatusTime > 3000L || this.firstFrame) {
                this.lastStatusTime = nNowTime;
                P2PDevSDK.this.notifyAVInfoListeners(5111, this.frameHead.getOnlineNum(), P2PDevSDK.this.m_nConnMode);
                P2PDevSDK.this.frameWidth = this.frameWidth;
                P2PDevSDK.this.frameHeight = this.frameHeight;
                P2PDevSDK.this.notifyAVInfoListeners(5112, this.frameWidth, this.frameHeight);
                P2PDevSDK.this.notifyAVInfoListeners2(5114, 0, this.frameHead.isRemoteRecording());
            }
            // Only codec 3 frames are decoded, and none before the first frame with flag 0. Frames
            // before that one are skipped and firstFrame stays set.
            if (this.frameHead.getCodecID() == 3 && (!this.firstFrame || this.frameHead.getFlag() == 0)) {
                this.firstFrame = false;
                // OV-serial devices start dropping when more than 30 frames are queued and stop
                // when fewer than 15 are. Both switches happen only on a flag-0 frame, so decoding
                // resumes at such a frame.
                if (!P2PDevSDK.this.needDropPFrame && P2PDevSDK.this.isOvSerial() && P2PDevSDK.this.videoFifo.getNum() > 30 && this.frameHead.getFlag() == 0) {
                    P2PDevSDK.this.needDropPFrame = true;
                    Log.d("JswTest", "Start DropFrame VideoFifo=" + P2PDevSDK.this.videoFifo.getNum());
                }
                if (P2PDevSDK.this.needDropPFrame && P2PDevSDK.this.isOvSerial() && P2PDevSDK.this.videoFifo.getNum() < 15 && this.frameHead.getFlag() == 0) {
                    P2PDevSDK.this.needDropPFrame = false;
                    Log.d("JswTest", "Stop DropFrame VideoFifo=" + P2PDevSDK.this.videoFifo.getNum());
                }
                if (P2PDevSDK.this.needDropPFrame && this.frameHead.getFlag() != 0) {
                    return;
                }
                int nLeng = this.frameHead.getDataSize();
                this.frameHead.getFlag();
                // Moves the payload over the 16-byte header; nLeng from the header is the payload
                // size.
                System.arraycopy(avStream, 16, avStream, 0, avStream.length - 16);
                // The decoder may consume only part of the input; its return value is the number
                // of bytes consumed. The rest is shifted to the front and decoded again, and a
                // negative return drops the remainder of the frame.
                while (nLeng > 0) {
                    int[] mDecInfo = new int[4];
                    mDecInfo[0] = P2PDevSDK.this.sessionHandle;
                    mDecInfo[1] = 0;
                    mDecInfo[2] = 0;
                    mDecInfo[3] = 0;
                    int nLen = P2PDevSDK.this.h264Decoder.H264Decode(P2PDevSDK.this.m_devID, 0, this.frameBuffer, avStream, nLeng, mDecInfo);
                    if (nLen < 0) {
                        Log.w(P2PDevSDK.this.logTag, "decodeFrame error, ret=" + nLen);
                        return;
                    }
                    if (P2PDevSDK.this.h264Decoder.getConsumeByte() > 0) {
                        // A new width rebuilds the bitmap at the decoder's size and reports it
                        // with 5112. frameByteCount is width × height × 2, so 1280x720 gives
                        // 1843200, the whole frameBuffer.
                        if (P2PDevSDK.this.h264Decoder.getWidth() > 0 && P2PDevSDK.this.h264Decoder.getWidth() != this.frameWidth) {
                            this.frameWidth = P2PDevSDK.this.h264Decoder.getWidth();
                            this.frameHeight = P2PDevSDK.this.h264Decoder.getHeight();
                            this.frameByteCount = this.frameWidth * this.frameHeight * 2;
                            this.bitmap = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.RGB_565);
                            P2PDevSDK.this.notifyAVInfoListeners(5112, this.frameWidth, this.frameHeight);
                        }
                        this.byteBuffer = ByteBuffer.wrap(this.frameBuffer, 0, this.frameByteCount);
                        this.bitmap.copyPixelsFromBuffer(this.byteBuffer);
                        // The picture is stretched to 854x480 when mConsumedRVDPAudioNotification
                        // is 1, or when a device with mode above 3 sends 640x480; otherwise the
                        // bitmap itself goes out. 5115 follows every delivered picture.
                        if ((P2PDevSDK.this.getDevMode() <= 3 || this.frameWidth != 640 || this.frameHeight != 480)
                                && P2PDevSDK.this.mConsumedRVDPAudioNotification != 1) {
                            P2PDevSDK.this.notifyVideoFrame(this.bitmap);
                        } else {
                            P2PDevSDK.this.notifyVideoFrame(SynchronizedH264Decoder.zoomImg(this.bitmap, 854, 480));
                        }
                        P2PDevSDK.this.notifyAVInfoListeners(5115, 0, 0);
                    } else {
                        Log.e(P2PDevSDK.this.logTag, "myDoVideoData FrmFlag=" + this.frameHead.getFlag() + ",Dec_Fail nCurDevTimeStamp=" + this.frameHead.getTimeStamp() + ",nDiffCurDevTimeStamp=" + (this.frameHead.getTimeStamp() - this.lastTimeStamp) + ", getNum=" + P2PDevSDK.this.videoFifo.getNum());
                    }
                    nLeng -= nLen;
                    if (nLeng > 0) {
                        System.arraycopy(avStream, nLen, avStream, 0, nLeng);
                    }
                    // Checked after each decode pass, so a stop ends a long frame early.
                    if (!P2PDevSDK.this.connectActive || !this.running) {
                        return;
                    }
                }
            }
        }

        /**
         * Skips the join when called from this thread, as when run ends a one-picture fetch
         * through stopGetOnePicFromRealStream, then empties the video FIFO.
         */
        public void stopThread() {
            this.running = false;
            System.out.println(" ThreadPlayVideo, 1, stopThread()");
            try {
                if (isAlive() && this != Thread.currentThread()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadPlayVideo, 2, stopThread()");
            } catch (NullPointerException e2) {
            }
            while (!P2PDevSDK.this.videoFifo.isEmpty()) {
                P2PDevSDK.this.videoFifo.removeHead();
            }
        }

        /**
         * Decodes while frames are queued. With an empty FIFO it ends on playback end, polls every
         * 4 ms in normal use, or counts 20 ms waits during a one-picture fetch.
         */
        @Override
        public void run() {
            super.run();
            System.out.println("----ThreadPlayVideo going...");
            // Holds the shared lock for the whole loop, so a second play thread started meanwhile
            // waits until this one exits.
            synchronized (P2PDevSDK.this.lock) {
                ((Buffer) this.byteBuffer).clear();
                while (P2PDevSDK.this.connectActive && this.running) {
                    if (!P2PDevSDK.this.videoFifo.isEmpty()) {
                        this.waitCount = 0;
                        // While paused on playback channel 3, frames stay queued and lastTimeStamp
                        // is reset.
                        if (P2PDevSDK.this.stopRequested && P2PDevSDK.this.m_nAVDataChannel == 3) {
                            this.lastTimeStamp = 0L;
                            try {
                                Thread.sleep(6L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if (this.lastStatusTime == 0L) {
                            this.lastStatusTime = System.currentTimeMillis();
                        }
                        byte[] avStream = P2PDevSDK.this.videoFifo.removeHead();
                        if (avStream != null) {
                            decodeVideoFrame(P2PDevSDK.this.sessionHandle, avStream);
                        }
                        continue;
                    }
                    // With the FIFO empty after playback end on channel 3, it reports 5211 and the
                    // thread ends.
                    if (P2PDevSDK.this.bPlayback && P2PDevSDK.this.m_nAVDataChannel == 3) {
                        P2PDevSDK.this.notifyAVInfoListeners(5211, 0, 0);
                        break;
                    }
                    if (!P2PDevSDK.this.getOnePicPending) {
                        try {
                            Thread.sleep(4L);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        continue;
                    }
                    // waitCount resets whenever a frame arrives, so the timeout measures a gap of
                    // about 6 s without frames.
                    if (this.waitCount <= 300) {
                        this.waitCount++;
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }
                        continue;
                    }
                    Log.d(P2PDevSDK.this.logTag, "P2PDevSDK ThreadPlayVIdeo, Get One Pic Timeout(6000)");
                    // Ends the fetch from this thread (its own stopThread skips the self-join) and
                    // reports 5214.
                    P2PDevSDK.this.stopGetOnePicFromRealStream();
                    P2PDevSDK.this.notifyAVInfoListeners(5214, 0, 0);
                    break;
                }
            }
            System.out.println("===ThreadPlayVideo exit. H264Codec");
        }
    }

    /**
     * Reads packets from control channel 0 while connected. Authentication packets go to
     * handleAuth; all others are decrypted when enabled and dispatched by handleIOCtrl.
     */
    class RecvIOCtrlThread extends Thread {
        /**
         * 512000 bytes bounds every packet; run rejects larger announced sizes before reading the
         * body.
         */
        byte[] recvBuffer = new byte[512000];
        byte[] tmpBuffer = new byte[512000];
        int[] sizeHolder = new int[1];
        int streamType = 0;
        int lastResult = 0;
        int[] readSize = new int[1];
        volatile boolean running = false;
        AVStreamIOHead streamHead = new AVStreamIOHead();

        RecvIOCtrlThread() {
            new AVIOCtrlHead();
        }

        /**
         * Type 1 carries a 16-byte challenge after the 16-byte header; it is AES-128 encrypted
         * with the view password and returned as control type 2 on stream type 1, which is allowed
         * before the key exists. Type 3 carries 16 bytes that decrypt, with the same password,
         * into aesKey. Type 4 marks the password as rejected.
         */
        void handleAuth(int devSession, byte[] ioCtrlBuf) {
            Ex_AuthHead authHead = new Ex_AuthHead();
            authHead.setData(ioCtrlBuf);
            System.out.println("myDoAuth, AuthType=" + authHead.getAuthType());
            switch (authHead.getAuthType()) {
                case 1: {
                    byte[] cmdBuffer = new byte[32];
                    byte[] key = P2PDevSDK.this.getView_pwd().getBytes();
                    byte[] buffer = new byte[20];
                    Arrays.fill(cmdBuffer, (byte) 0);
                    System.arraycopy(ioCtrlBuf, 16, buffer, 0, 16);
                    if (AESCodec.AES_Encrypt(128, buffer, 16, key, key.length, cmdBuffer) > 0) {
                        P2PDevSDK.this.sendIOCtrlPacket(P2PDevSDK.this.sessionHandle, 2, cmdBuffer, 16, 1);
                    }
                    return;
                }
                case 3:
                    System.out.println("AUTH_TYPE_OK, " + P2PDevSDK.this.m_devID);
                    // Fewer than 16 data bytes leave authDone false, so StartAVThread keeps
                    // waiting.
                    if (authHead.getDataSize() >= 16) {
                        byte[] key = P2PDevSDK.this.getView_pwd().getBytes();
                        byte[] buffer = new byte[20];
                        System.arraycopy(ioCtrlBuf, 16, buffer, 0, 16);
                        if (AESCodec.AES_Decrypt(128, buffer, 16, key, key.length, P2PDevSDK.this.aesKey) > 0) {
                            // sessionKeyOk is set before authDone, so StartAVThread, which waits
                            // for authDone, finds the key already set.
                            P2PDevSDK.this.sessionKeyOk = true;
                            P2PDevSDK.this.m_nConnInfo = 5099;
                            P2PDevSDK.this.authDone = true;
                            P2PDevSDK.this.notifyAVInfoListeners(5099, P2PDevSDK.this.sessionHandle, 0);
                            // 5009 is also reported when isAuthorizeFailing is true.
                            if (P2PDevSDK.this.isAuthorizeFailing()) {
                                P2PDevSDK.this.notifyAVInfoListeners(5009, 0, 0);
                            }
                            P2PDevSDK.this.setAuthorized(1);
                            // After success it asks for the on/off values, sends the app link
                            // request on OV-serial devices and fetches device status, 8 ms apart.
                            P2PDevSDK.this.sendIOCtrl_on_off(true, (byte) 0, (byte) 0);
                            if (P2PDevSDK.this.isOvSerial()) {
                                try {
                                    Thread.sleep(8L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                P2PDevSDK.this.appLinkReq();
                            }
                            try {
                                Thread.sleep(8L);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                            P2PDevSDK.this.sendIOCtrl_fetchDeviceStatus();
                        }
                    }
                    return;
                case 4:
                    // On rejection, 5010 and 5004 are reported. authDone without sessionKeyOk
                    // makes ConnectThread2 stop watching and exit.
                    System.out.println("AUTH_TYPE_FAILED, " + P2PDevSDK.this.m_devID);
                    P2PDevSDK.this.setAuthorized(0);
                    P2PDevSDK.this.notifyAVInfoListeners(5010, 0, 0);
                    P2PDevSDK.this.m_nConnInfo = 5004;
                    P2PDevSDK.this.notifyAVInfoListeners(5004, P2PDevSDK.this.sessionHandle, 0);
                    P2PDevSDK.this.authDone = true;
                    return;
                default:
                    return;
            }
        }

        /**
         * Dispatches on the control type. The payload after the 16-byte header is copied out
         * before listeners see it, because recvBuffer is overwritten by the next packet. Many
         * types need a minimum size and are dropped without notice when shorter; types not listed
         * are ignored.
         */
        void handleIOCtrl(byte[] ioCtrlBuf) {
            AVIOCtrlHead head = new AVIOCtrlHead();
            head.setData(ioCtrlBuf, 0);
            Log.d("JswPac", "RecvIOCtrl myDoIOCtrl(..) IOCtrlType=0x" + Integer.toString(head.getIOCtrlType(), 16).toUpperCase());
            int ioCtrlType = head.getIOCtrlType();
            switch (ioCtrlType) {
                // Type 0 reports the camera index from the payload as 5113.
                case 0:
                    if (head.getDataSize() >= 4) {
                        int nCamIndex = Packet.byteArrayToInt_Little(ioCtrlBuf, 16);
                        System.out.println("AUTH_AV_IO_Proto.IOCTRL_TYPE_PUSH_CamIndex, nCamIndex=" + nCamIndex);
                        P2PDevSDK.this.notifyAVInfoListeners(5113, 0, nCamIndex);
                    }
                    return;
                // Type 1 also cancels the download response timeout, as type 173 does.
                case 1: {
                    P2PDevSDK.this.handler.removeCallbacks(P2PDevSDK.this.downloadRespTimeoutTask);
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(1, data);
                    return;
                }
                case 6:
                    // OV-serial devices update the model (reporting 5218 only when it changed),
                    // storage, recording, battery, firmware and MAC fields, may ask for door-chime
                    // info, and request extended network info. Other devices take only the model
                    // and recording flag. Listeners get the payload after the fields are set.
                    if (head.getDataSize() >= 56) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        Log.d("JswTest", "DeviceInfo size=" + head.getDataSize() + " isOvSerial=" + P2PDevSDK.this.isOvSerial());
                        if (P2PDevSDK.this.isOvSerial()) {
                            Ex_IOCTRLZenreLinDeviceInfoResp pRespInfo = new Ex_IOCTRLZenreLinDeviceInfoResp();
                            pRespInfo.setData(data, 0);
                            if (!P2PDevSDK.this.modelName.equalsIgnoreCase(pRespInfo.getModel())) {
                                P2PDevSDK.this.modelName = pRespInfo.getModel();
                                P2PDevSDK.this.mParam.parseModel(P2PDevSDK.this.modelName);
                                P2PDevSDK.this.notifyAVInfoListeners(5218, 0, 0);
                            }
                            P2PDevSDK.this.onOffValue.setAutoDelRes(pRespInfo.isSdcardOverwrite());
                            P2PDevSDK.this.onOffValue.setManualRecEnabled(pRespInfo.getTotal() > 0L);
                            P2PDevSDK.this.batteryMode = pRespInfo.getBatteryMode();
                            P2PDevSDK.this.batteryLevel = pRespInfo.getBattryLevel();
                            P2PDevSDK.this.fwVersionInt = pRespInfo.getFWVersionInt();
                            P2PDevSDK.this.mcuVersionInt = pRespInfo.getMcuVersionInt();
                            P2PDevSDK.this.lowerMac = pRespInfo.getLowerMac();
                            P2PDevSDK.this.freeSDCardCapacity = pRespInfo.getFree();
                            Log.d(P2PDevSDK.this.logTag, "DEVINFO_RESP, did=" + P2PDevSDK.this.m_devID + " model=" + P2PDevSDK.this.modelName + " batteryMode=" + P2PDevSDK.this.batteryMode + " batteryLevel=" + P2PDevSDK.this.batteryLevel + " lowerMac=" + P2PDevSDK.this.lowerMac);
                            if (P2PDevSDK.this.mParam.isSupportDoorLock1() || P2PDevSDK.this.mParam.isSupportDoorLock2()) {
                                P2PDevSDK.this.fetchDoorChimeInfo();
                            }
                            P2PDevSDK.this.sendIOCtrl_fetchNetworkExtendInfo();
                        } else {
                            Ex_IOCTRLDeviceInfoResp pRespInfo = new Ex_IOCTRLDeviceInfoResp();
                            pRespInfo.setData(data, 0);
                            P2PDevSDK.this.modelName = pRespInfo.getModel();
                            P2PDevSDK.this.mParam.parseModel(P2PDevSDK.this.modelName);
                            P2PDevSDK.this.onOffValue.setManualRecEnabled(pRespInfo.getTotal() > 0L);
                            System.out.println("IOCTRL_TYPE_DEVINFO_RESP, strModelOfDevInfo=" + P2PDevSDK.this.modelName + " dev_id=" + P2PDevSDK.this.m_devID);
                        }
                        P2PDevSDK.this.notifyIOCtrlListeners(6, data);
                    }
                    return;
                case 8:
                    System.out.println("P2PDev, IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP");
                    // Command 16 stores the announced file size in the download thread and clears
                    // audioRunning. Command 20 sets audioRunning and stops the download, so
                    // DownloadThread renames its file if the size matches; 19 stops without
                    // setting it, so after a 16 the file is deleted. Stopping joins threads from
                    // this receiver, which handles no further packets until they exit.
                    if (head.getDataSize() > 0 && head.getDataSize() >= 12) {
                        Ex_IOCTRLPlayRecordResp cmdPlayResp = new Ex_IOCTRLPlayRecordResp(ioCtrlBuf, 16);
                        int cmdtemp = cmdPlayResp.getCmd();
                        if (cmdtemp == 16) {
                            P2PDevSDK.this.audioRunning = false;
                            if (P2PDevSDK.this.downloadThread != null) {
                                P2PDevSDK.this.downloadThread.expectedFileSize = cmdPlayResp.getFileSize();
                            }
                            System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_START");
                        }
                        if (cmdtemp == 20) {
                            P2PDevSDK.this.audioRunning = true;
                            P2PDevSDK.this.manual_stopDownload(false);
                            System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_END stopDownload()");
                        }
                        if (cmdtemp == 19) {
                            P2PDevSDK.this.manual_stopDownload(false);
                            System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_CANCEL stopDownload() Download CANCEL stopThread()");
                        }
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(8, data);
                    }
                    return;
                case 11:
                    Log.d("JswTest", "IOCTRL_TYPE_LISTEVENT_RESP");
                    if (head.getDataSize() > 0 && head.getDataSize() >= 12) {
                        int nDataSize = head.getDataSize();
                        byte[] data = new byte[nDataSize];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        if (P2PDevSDK.getCameraTypeCode(P2PDevSDK.this.getDev_id1()) == 1) {
                            // Sensor cams answer per hour; collect matching events until the requested range is covered
                            if (P2PDevSDK.this.eventListBuffer.length == 0) {
                                // The first response seeds the buffer with its 12-byte header;
                                // byte 10 is reset to 0 so it counts only the entries kept.
                                byte[] listHeader = new byte[12];
                                System.arraycopy(data, 0, listHeader, 0, 12);
                                P2PDevSDK.this.eventListBuffer = P2PDevSDK.this.combinedByteArrays(P2PDevSDK.this.eventListBuffer, listHeader);
                                P2PDevSDK.this.eventListBuffer[10] = 0;
                            }
                            // A count byte of 128 or more is negative in Java, so such a response
                            // adds no entries.
                            byte eventCount = data[10];
                            if (eventCount != 0) {
                                int entriesSize = nDataSize - 12;
                                byte[] entries = new byte[entriesSize];
                                System.arraycopy(data, 12, entries, 0, entriesSize);
                                // Entries are 12 bytes, starting with an 8-byte time. The count is
                                // capped by the payload: count 5 with 36 entry bytes reads 3. Only
                                // events between listStartTime and listStopTime, compared in whole
                                // seconds, are kept.
                                int entryCount = Math.min(eventCount, entriesSize / 12);
                                for (int n = 0; n < entryCount; n++) {
                                    byte[] eventTime = new byte[8];
                                    int offset = n * 12;
                                    System.arraycopy(entries, offset, eventTime, 0, 8);
                                    long timeInMillis = new Ex_DayTime_t(eventTime).getTimeInMillis(false);
                                    long startSeconds = P2PDevSDK.this.listStartTime / 1000L;
                                    long eventSeconds = timeInMillis / 1000L;
                                    if (startSeconds <= eventSeconds && eventSeconds <= P2PDevSDK.this.listStopTime / 1000L) {
                                        byte[] entry = new byte[12];
                                        System.arraycopy(entries, offset, entry, 0, 12);
                                        P2PDevSDK.this.eventListBuffer = P2PDevSDK.this.combinedByteArrays(P2PDevSDK.this.eventListBuffer, entry);
                                        P2PDevSDK.this.eventListBuffer[10]++;
                                    }
                                }
                            }
                            // Delivers with byte 9 = 1 once start and stop fall in the same hour.
                            // Past 1200 bytes (more than 99 entries) it delivers with byte 9 = 0
                            // and sends no further request. Otherwise listStopTime moves to the
                            // last millisecond of the previous hour (10:25:00.000 becomes
                            // 09:59:59.999) and that hour is requested.
                            if (P2PDevSDK.this.listStartTime / 3600000L == P2PDevSDK.this.listStopTime / 3600000L) {
                                P2PDevSDK.this.eventListBuffer[9] = 1;
                                P2PDevSDK.this.notifyIOCtrlListeners(11, P2PDevSDK.this.eventListBuffer);
                                P2PDevSDK.this.eventListBuffer = new byte[0];
                            } else if (P2PDevSDK.this.eventListBuffer.length > 1200) {
                                P2PDevSDK.this.eventListBuffer[9] = 0;
                                P2PDevSDK.this.notifyIOCtrlListeners(11, P2PDevSDK.this.eventListBuffer);
                                P2PDevSDK.this.eventListBuffer = new byte[0];
                            } else {
                                P2PDevSDK.this.listStopTime = P2PDevSDK.this.listStopTime - (P2PDevSDK.this.listStopTime % 3600000L + 1L);
                                P2PDevSDK.this.requestListEvent(P2PDevSDK.this.listStartTime, P2PDevSDK.this.listStopTime, 0, 0);
                            }
                        } else {
                            // Other devices get the list response unchanged.
                            P2PDevSDK.this.notifyIOCtrlListeners(11, data);
                            System.out.println("LISTEVENT RESP DataSize=" + nDataSize);
                        }
                    }
                    return;
                case 12:
                    if (head.getDataSize() > 0 && head.getDataSize() >= 24) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(12, data);
                    }
                    return;
                case 18:
                    if (head.getDataSize() > 0 && head.getDataSize() >= 8) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        // onOffValue parses the flags that isEmailAlert, isEventNotify and the
                        // related getters read. Listeners get a null buffer and read the values
                        // from this object.
                        P2PDevSDK.this.onOffValue.setData(data);
                        Log.i(P2PDevSDK.this.logTag, "On/Off resp, email=" + P2PDevSDK.this.isEmailAlert() + ", event=" + P2PDevSDK.this.isEventNotify() + ", m_bAutoDelRec=" + P2PDevSDK.this.isAutoDelRec() + ", m_bSoftAP=" + P2PDevSDK.this.isConnectToApMode());
                        P2PDevSDK.this.notifyIOCtrlListeners(18, null);
                    }
                    return;
                // These types are forwarded unchanged once they carry at least 8 bytes; the cases
                // below differ only in their minimum size.
                case 22:
                case 26:
                case 34:
                case 40:
                case 50:
                case 68:
                case 84:
                case 129:
                    if (head.getDataSize() >= 8) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(ioCtrlType, data);
                    }
                    return;
                case 28:
                case 30:
                    if (head.getDataSize() >= 4) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(ioCtrlType, data);
                    }
                    return;
                case 46:
                    if (head.getDataSize() >= 264) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(46, data);
                    }
                    return;
                case 48:
                    if (head.getDataSize() > 0 && head.getDataSize() >= 8) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(48, data);
                    }
                    return;
                case 57:
                    if (head.getDataSize() >= 16) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(57, data);
                    }
                    return;
                case 72:
                    if (head.getDataSize() >= 1) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(72, data);
                    }
                    return;
                case 78:
                    if (head.getDataSize() >= 2) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(78, data);
                    }
                    return;
                case 86:
                    if (head.getDataSize() >= 40) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(86, data);
                    }
                    return;
                case 101:
                    System.out.println("P2PDev IOCTRL_TYPE_GET_ONET_DEVINFO_RESP updateRecvIOCtrl datasize=" + head.getDataSize());
                    if (head.getDataSize() > 0 && head.getDataSize() >= 32) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(101, data);
                        Ex_IOCTRLGetOnetDevInfoResp devInfoResp = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
                        System.out.println("P2PDev.IOCTRL_TYPE_GET_ONET_DEVINFO_RESP, dev_id:" + P2PDevSDK.this.getDev_id1() + "\nUser Login:" + devInfoResp.getUserLogin() + "\nUser Active:" + devInfoResp.getUserActive() + "\nSD file count:" + devInfoResp.getSdFileCount() + "\nSD overwrite count:" + devInfoResp.getSdOverwriteCount() + "\nNet Lan IP:" + devInfoResp.getNetLanIP() + "\nNet Wan IP:" + devInfoResp.getNetWanIP());
                        P2PDevSDK.this.isLiveAudio = false;
                    }
                    return;
                case 107:
                case 109:
                    if (head.getDataSize() > 0 && head.getDataSize() >= 12) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(ioCtrlType, data);
                    }
                    return;
                case 111:
                    System.out.println("IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP, datasize=" + head.getDataSize());
                    if (head.getDataSize() >= 8) {
                        byte[] data = new byte[head.getDataSize()];
                        System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                        P2PDevSDK.this.notifyIOCtrlListeners(111, data);
                    }
                    return;
                case 173: {
                    P2PDevSDK.this.handler.removeCallbacks(P2PDevSDK.this.downloadRespTimeoutTask);
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(173, data);
                    return;
                }
                // A video start response sets videoStopPending, which makes the start resend timer
                // cancel itself on its next tick. With retries it also posts 192 to cancel the
                // timer at once. The three cases below do the same for the other commands.
                case 192: {
                    P2PDevSDK.this.videoStopPending = true;
                    P2PDevSDK.this.handleVideoStartResponse(P2PDevSDK.this.isAvCommandRetrySupported());
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(192, data);
                    return;
                }
                case 193: {
                    P2PDevSDK.this.videoStartPending = true;
                    P2PDevSDK.this.handleVideoStopResponse(P2PDevSDK.this.isAvCommandRetrySupported());
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(193, data);
                    return;
                }
                case 194: {
                    P2PDevSDK.this.audioStopPending = true;
                    P2PDevSDK.this.handleAudioStartResponse(P2PDevSDK.this.isAvCommandRetrySupported());
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(194, data);
                    return;
                }
                case 195: {
                    P2PDevSDK.this.audioStartPending = true;
                    P2PDevSDK.this.handleAudioStopResponse(P2PDevSDK.this.isAvCommandRetrySupported());
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(195, data);
                    return;
                }
                case 196:
                case 204: {
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(ioCtrlType, data);
                    return;
                }
                case 225: {
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    // Byte 0 holds the battery mode, read as an unsigned value.
                    P2PDevSDK.this.batteryMode = data[0] & 0xff;
                    P2PDevSDK.this.notifyIOCtrlListeners(225, data);
                    Log.d(P2PDevSDK.this.logTag, "POWER_TYPE_RESP, batteryMode=" + P2PDevSDK.this.batteryMode + " batteryLevel=" + P2PDevSDK.this.batteryLevel);
                    return;
                }
                case 261: {
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    // The door chime info is stored before listeners are notified.
                    P2PDevSDK.this.doorChimeInfo = OptexDoorChimeInfo.setByte(data);
                    P2PDevSDK.this.notifyIOCtrlListeners(head.getIOCtrlType(), data);
                    return;
                }
                case 281: {
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    // Byte 0 is the battery mode and byte 1 the battery level, both read unsigned.
                    P2PDevSDK.this.batteryMode = data[0] & 0xff;
                    P2PDevSDK.this.batteryLevel = data[1] & 0xff;
                    P2PDevSDK.this.notifyIOCtrlListeners(head.getIOCtrlType(), data);
                    Log.d(P2PDevSDK.this.logTag, "EXT_POWER_STATUS_RESP, batteryMode=" + P2PDevSDK.this.batteryMode + " batteryLevel=" + P2PDevSDK.this.batteryLevel);
                    return;
                }
                // These types are forwarded unchanged whatever their size.
                case 70:
                case 115: case 143: case 161: case 163: case 177: case 179: case 181: case 187: case 189: case 211: case 214: case 230: case 529: case 535: case 539: case 32781: case 40448: case 40962:
                case 197:
                case 239:
                case 241:
                case 245:
                case 255:
                case 263:
                case 265:
                case 267:
                case 269:
                case 271:
                case 273:
                case 275: {
                    byte[] data = new byte[head.getDataSize()];
                    System.arraycopy(ioCtrlBuf, 16, data, 0, head.getDataSize());
                    P2PDevSDK.this.notifyIOCtrlListeners(head.getIOCtrlType(), data);
                    return;
                }
                default:
                    return;
            }
        }

        /**
         * Gathers DataSize[0] bytes into DataBuf. While running, only a timeout (-3) is retried;
         * any other result ends the call, even with bytes still missing. After running drops,
         * reads continue until two non-zero results in a row, then sizeHolder gets -2 and -3 is
         * returned.
         */
        int readDataFromRemote(int SID, byte AVChannel, byte[] DataBuf, int[] DataSize, int TimeOut_ms) {
            int nRet = -1;
            int totalSize = 0;
            int nDataNullCount = 0;
            while (totalSize < DataSize[0]) {
                this.readSize[0] = DataSize[0] - totalSize;
                nRet = P2PApi.read(SID, AVChannel, this.tmpBuffer, this.readSize, TimeOut_ms);
                System.arraycopy(this.tmpBuffer, 0, DataBuf, totalSize, this.readSize[0]);
                totalSize += this.readSize[0];
                if (this.running) {
                    if (nRet == -3) {
                        continue;
                    }
                } else {
                    if (nRet == 0) {
                        nDataNullCount = 0;
                    } else {
                        nDataNullCount++;
                    }
                    if (nDataNullCount < 2) {
                        continue;
                    }
                    this.sizeHolder[0] = -2;
                    nRet = -3;
                }
                break;
            }
            return nRet;
        }

        /**
         * Clears running and joins; readDataFromRemote then needs two consecutive non-zero results
         * before it returns.
         */
        public void stopThread() {
            this.running = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadRecvIOCtrl, stopThread()");
            } catch (NullPointerException e2) {
            }
        }

        /**
         * Each packet is a 4-byte header read followed by a body of the announced size. Results
         * -11 to -14 report 5006 and end the loop, as does an announced size above 512000. A
         * decryption failure skips the packet.
         */
        @Override
        public void run() {
            super.run();
            System.out.println("----ThreadRecvIOCtrl going..." + P2PDevSDK.this.m_devID);
            this.running = true;
            do {
                // The header gives the stream type and body size; the body then overwrites it at
                // the start of recvBuffer.
                this.sizeHolder[0] = 4;
                this.lastResult = readDataFromRemote(P2PDevSDK.this.sessionHandle, (byte) 0, this.recvBuffer, this.sizeHolder, 500);
                if (this.lastResult == -13) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + P2PDevSDK.this.m_devID);
                    break;
                }
                if (this.lastResult == -12) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + P2PDevSDK.this.m_devID);
                    break;
                }
                if (this.lastResult == -14) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
                    break;
                }
                if (this.lastResult == -11) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvAVData: invalid_session! " + this.lastResult);
                    break;
                }
                if (this.sizeHolder[0] > 0) {
                    this.streamHead.setData(this.recvBuffer);
                    this.streamType = this.streamHead.getStreamIOType();
                    this.sizeHolder[0] = this.streamHead.getDataSize();
                    if (this.sizeHolder[0] > 512000) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("====ThreadRecvIOCtrl, 1 nRecvSize>1*1024, nCurStreamIOType=" + this.streamType);
                        break;
                    }
                    this.lastResult = readDataFromRemote(P2PDevSDK.this.sessionHandle, (byte) 0, this.recvBuffer, this.sizeHolder, 500);
                    if (this.lastResult == -13) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + P2PDevSDK.this.m_devID);
                        break;
                    }
                    if (this.lastResult == -12) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + P2PDevSDK.this.m_devID);
                        break;
                    }
                    if (this.lastResult == -14) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
                        break;
                    }
                    if (this.lastResult == -11) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvAVData: invalid_session! " + this.lastResult);
                        break;
                    }
                    if (this.sizeHolder[0] > 0) {
                        if (this.sizeHolder[0] > 512000) {
                            P2PDevSDK.this.m_nConnInfo = 5006;
                            P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                            System.out.println("====ThreadRecvIOCtrl, 2 nRecvSize>1*1024, nCurStreamIOType=" + this.streamType);
                            break;
                        }
                        // Stream type 1 packets are authentication and are handled without
                        // decryption.
                        if (this.streamType == 1) {
                            handleAuth(P2PDevSDK.this.sessionHandle, this.recvBuffer);
                        } else {
                            if (P2PDevSDK.this.bDecryptEnabled) {
                                int nRet = P2PDevSDK.this.decryptFrame(this.streamType, this.recvBuffer, this.sizeHolder[0]);
                                if (nRet < 0) {
                                    System.out.println("ThreadRecvIOCtrl, DecryptPacket n=" + nRet + " receive size=" + this.sizeHolder[0]);
                                    continue;
                                }
                            }
                            handleIOCtrl(this.recvBuffer);
                        }
                    }
                }
            } while (P2PDevSDK.this.connectActive && this.running);
            // On exit the play, AV-receive and download threads are told to stop but not joined,
            // so this thread never waits for them.
            try {
                if (P2PDevSDK.this.playAudioThread != null) {
                    P2PDevSDK.this.playAudioThread.running = false;
                }
                if (P2PDevSDK.this.playVideoThread != null) {
                    P2PDevSDK.this.playVideoThread.running = false;
                }
                if (P2PDevSDK.this.recvAVDataThread != null) {
                    P2PDevSDK.this.recvAVDataThread.running = false;
                }
                if (P2PDevSDK.this.downloadThread != null) {
                    P2PDevSDK.this.downloadThread.running = false;
                }
            } catch (NullPointerException e) {
            }
            System.out.println("===ThreadRecvIOCtrl exit." + P2PDevSDK.this.m_devID);
        }
    }

    /**
     * Reads the AV channel while connected and sorts each packet by stream type: 3 into the audio
     * FIFO, 2 into the video FIFO, and 5 into the download FIFO with a progress notice.
     */
    class RecvAVDataThread extends Thread {
        /**
         * Bytes received by successful reads while running, reported by getTotalReceiveAvData.
         */
        protected long totalBytes = 0L;
        /**
         * Reset by stopThread and used only to log how long the exit took.
         */
        long lastRateTime = System.currentTimeMillis();
        volatile boolean running = false;
        byte[] recvBuffer = new byte[524288];
        byte[] readBuffer = new byte[524288];
        int[] readSize = new int[1];
        int[] readStatus = new int[1];
        int streamType = 0;
        int lastResult = 0;
        AVStreamIOHead streamHead = new AVStreamIOHead();
        long audioBytes = 0L;
        long audioRateTime = 0L;
        long videoBytes = 0L;
        long videoRateTime = 0L;

        /**
         * Works like the control receiver's reader, with three differences. A copy that would
         * overrun returns at once. In playback mode, the fourth consecutive timeout sets
         * readStatus to -1, which run treats as end of stream. Successful reads add to totalBytes.
         */
        int readDataFromRemote(int SID, byte AVChannel, byte[] DataBuf, int[] DataSize, int TimeOut_ms) {
            int totalSize = 0;
            int nDataNullCount = 0;
            int playbackTimeoutCount = 0;
            int checkRecvCount = 0;
            int nRet = -1;
            while (totalSize < DataSize[0]) {
                this.readSize[0] = DataSize[0] - totalSize;
                nRet = P2PApi.read(SID, AVChannel, this.readBuffer, this.readSize, TimeOut_ms);
                try {
                    System.arraycopy(this.readBuffer, 0, DataBuf, totalSize, this.readSize[0]);
                } catch (Exception e) {
                    Log.e("read AV data", "out of buffer size");
                    return nRet;
                }
                totalSize += this.readSize[0];
                if (this.running) {
                    if (nRet == -3) {
                        if (P2PDevSDK.this.bPlayback) {
                            if (playbackTimeoutCount >= 3) {
                                System.out.println("ThreadAVData.run()] readDataFromRemote timeout");
                                System.out.println(" playback OM_IOCTRL_RECORD_PLAY_END");
                                this.readStatus[0] = -1;
                                return nRet;
                            }
                            playbackTimeoutCount++;
                        }
                        if (P2PDevSDK.this.m_nAVDataChannel == 1) {
                            if (checkRecvCount >= 10) {
                                checkRecvCount = 0;
                            }
                            checkRecvCount++;
                        }
                        continue;
                    }
                    if (nRet < 0) {
                        Log.w(P2PDevSDK.this.logTag, "ThreadRecvAVData, readDataFromRemote nRet=" + nRet);
                    } else {
                        this.totalBytes += this.readSize[0];
                    }
                } else {
                    if (nRet == 0) {
                        nDataNullCount = 0;
                    } else {
                        nDataNullCount++;
                    }
                    if (nDataNullCount < 2) {
                        continue;
                    }
                    this.readStatus[0] = -2;
                    nRet = -3;
                }
                break;
            }
            return nRet;
        }

        public void stopThread() {
            this.running = false;
            this.lastRateTime = System.currentTimeMillis();
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadRecvAVData, 2, stopThread()");
            } catch (NullPointerException e2) {
            }
        }

        /**
         * Runs at -8, the platform's urgent-display priority. Each packet is a header then a body;
         * the body is routed by stream type, and on exit the consumer threads are told to stop.
         */
        @Override
        public void run() {
            super.run();
            System.out.println("----ThreadRecvAVData going...");
            P2PDevSDK.this.bReceAVDataThreadExit = false;
            AVFrameHead myFrmHead = new AVFrameHead();
            this.running = true;
            android.os.Process.setThreadPriority(-8);
            while (P2PDevSDK.this.connectActive && this.running) {
                // During playback, reading pauses 45 ms at a time while 70 or more video frames
                // are queued, which holds the queue near that size.
                if (P2PDevSDK.this.m_nAVDataChannel == 3 && P2PDevSDK.this.videoFifo.getNum() >= 70) {
                    try {
                        Thread.sleep(45L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                this.readStatus[0] = 4;
                this.lastResult = readDataFromRemote(P2PDevSDK.this.sessionHandle, P2PDevSDK.this.m_nAVDataChannel, this.recvBuffer, this.readStatus, 500);
                // -1 in readStatus means the playback timeout in readDataFromRemote ended the
                // stream.
                if (this.readStatus[0] == -1) {
                    break;
                }
                if (this.lastResult == -13) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvAVData: Session TimeOUT! " + this.lastResult + "," + P2PDevSDK.this.m_devID);
                    break;
                }
                if (this.lastResult == -12) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvAVData: Session Remote Close! " + this.lastResult + "," + P2PDevSDK.this.m_devID);
                    break;
                }
                if (this.lastResult == -14) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvAVData: myself called PPPP_Close! " + this.lastResult);
                    break;
                }
                if (this.lastResult == -11) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadRecvAVData: invalid_session! " + this.lastResult);
                    break;
                }
                if (this.readStatus[0] > 0) {
                    this.streamHead.setData(this.recvBuffer);
                    this.streamType = this.streamHead.getStreamIOType();
                    this.readStatus[0] = this.streamHead.getDataSize();
                    this.lastResult = readDataFromRemote(P2PDevSDK.this.sessionHandle, P2PDevSDK.this.m_nAVDataChannel, this.recvBuffer, this.readStatus, 500);
                    if (this.readStatus[0] == -1) {
                        break;
                    }
                    if (this.lastResult == -13) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvAVData: Session TimeOUT! " + P2PDevSDK.this.m_devID);
                        break;
                    }
                    if (this.lastResult == -12) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvAVData: Session Remote Close! " + P2PDevSDK.this.m_devID);
                        break;
                    }
                    if (this.lastResult == -14) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvAVData: myself called PPPP_Close!");
                        break;
                    }
                    if (this.lastResult == -11) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadRecvAVData: invalid_session! " + this.lastResult);
                        break;
                    }
                    // Bodies are used only while connected and running; decryption happens in
                    // place.
                    if (this.readStatus[0] > 0 && P2PDevSDK.this.connectActive && this.running) {
                        if (P2PDevSDK.this.bDecryptEnabled) {
                            P2PDevSDK.this.decryptFrame(this.streamType, this.recvBuffer, this.readStatus[0]);
                        }
                        if (this.readStatus[0] > 524288) {
                            P2PDevSDK.this.m_nConnInfo = 5006;
                            P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                            System.out.println("====ThreadRecvAVData, nRecvSize>256*1024, nCurStreamIOType=" + this.streamType);
                            break;
                        }
                        // Audio is queued only when bAudioEnabled. The byte rate is logged about
                        // once a second: 16000 bytes over 2000 ms logs 8000.
                        if (this.streamType == 3) {
                            if (P2PDevSDK.this.bAudioEnabled) {
                                P2PDevSDK.this.audioFifo.addData(this.streamType, this.recvBuffer, this.readStatus[0]);
                            }
                            this.audioBytes += this.readStatus[0];
                            long nRecvTime = System.currentTimeMillis();
                            long rateTime = this.audioRateTime;
                            if (rateTime != 0L && nRecvTime - rateTime > 1000L) {
                                long audio_rate = this.audioBytes * 1000L / (nRecvTime - rateTime);
                                this.audioRateTime = nRecvTime;
                                this.audioBytes = 0L;
                                Log.d("JswTest", "AVG AUDIO=" + audio_rate);
                            }
                            if (this.audioRateTime == 0L) {
                                this.audioRateTime = System.currentTimeMillis();
                            }
                        }
                        if (this.streamType == 2) {
                            P2PDevSDK.this.videoFifo.addData(this.streamType, this.recvBuffer, this.readStatus[0]);
                            // During a one-picture fetch, the loop ends after the first queued
                            // frame with flag 0, which PlayVideoThread then decodes.
                            if (P2PDevSDK.this.getOnePicPending) {
                                myFrmHead.setData(this.recvBuffer, 0);
                                if (myFrmHead.getFlag() == 0) {
                                    break;
                                }
                            }
                            this.videoBytes += this.readStatus[0];
                            long nRecvTime = System.currentTimeMillis();
                            long rateTime = this.videoRateTime;
                            if (rateTime != 0L && nRecvTime - rateTime > 1000L) {
                                long video_rate = this.videoBytes * 1000L / (nRecvTime - rateTime);
                                this.videoRateTime = nRecvTime;
                                this.videoBytes = 0L;
                                Log.d("JswTest", "AVG VIDEO=" + video_rate);
                            }
                            if (this.videoRateTime == 0L) {
                                this.videoRateTime = System.currentTimeMillis();
                            }
                        }
                        // Download chunks lose their 16-byte frame header before queuing.
                        // Listeners get a type-8 notice with byte 0 = 15 and byte 2 = the frame
                        // flag plus 1.
                        if (this.streamType == 5) {
                            myFrmHead.setData(this.recvBuffer, 0);
                            System.arraycopy(this.recvBuffer, 16, this.recvBuffer, 0, this.recvBuffer.length - 16);
                            P2PDevSDK.this.downloadFifo.addData(this.streamType, this.recvBuffer, this.readStatus[0] - 16);
                            byte[] info = new byte[12];
                            Arrays.fill(info, (byte) 0);
                            info[0] = 15;
                            info[2] = (byte) (myFrmHead.getFlag() + 1);
                            P2PDevSDK.this.notifyIOCtrlListeners(8, info);
                        }
                    }
                }
                // The loop continues while running or after a non-negative read; the span check
                // after a stop only logs. A failed read after a stop checks the buffer and ends
                // the loop.
                if (this.running || this.lastResult >= 0) {
                    if (!this.running) {
                        long nExitTickSpan = System.currentTimeMillis() - this.lastRateTime;
                        System.out.println("....ThreadRecvAVData  nExitTickSpan=" + nExitTickSpan);
                        if (nExitTickSpan >= 8000L) {
                            switch (P2PDevSDK.this.m_nAVDataChannel) {
                                case 1:
                                    System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = Realtime AV");
                                    break;
                                case 3:
                                    System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = PLAYBACK");
                                    break;
                                case 4:
                                    System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = DOWNLOAD");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    continue;
                }
                int[] writeSize = new int[1];
                int[] readSize = new int[1];
                int int_check_buffer = P2PApi.checkBuffer(P2PDevSDK.this.sessionHandle, P2PDevSDK.this.m_nAVDataChannel, writeSize, readSize);
                System.out.println("   ThreadRecvAVData: PPPP_Check_Buffer] ReadSize[0]=" + readSize[0] + ", ret=" + int_check_buffer);
                break;
            }
            // Clears its own reference first. Live and playback receivers then stop both play
            // threads. On download channel 4, or during a one-picture fetch, only the download
            // writer is stopped, so queued video still plays.
            P2PDevSDK.this.recvAVDataThread = null;
            if (!P2PDevSDK.this.getOnePicPending && P2PDevSDK.this.m_nAVDataChannel != 4) {
                try {
                    if (P2PDevSDK.this.playAudioThread != null) {
                        P2PDevSDK.this.playAudioThread.running = false;
                    }
                    if (P2PDevSDK.this.playVideoThread != null) {
                        P2PDevSDK.this.playVideoThread.running = false;
                    }
                } catch (NullPointerException e3) {
                }
            } else {
                try {
                    if (P2PDevSDK.this.downloadThread != null) {
                        P2PDevSDK.this.downloadThread.running = false;
                    }
                } catch (NullPointerException e4) {
                }
            }
            P2PDevSDK.this.bReceAVDataThreadExit = true;
            System.out.println("===ThreadRecvAVData exit." + P2PDevSDK.this.m_devID);
        }
    }

    /**
     * Waits for the session to authenticate, then starts the receiver and the consumer threads it
     * needs and sends the start command for the selected channel.
     */
    class StartAVThread extends Thread {
        /**
         * The sub-type given to startAV arrives as avParam; this field stays 0, and both go into
         * the stream request.
         */
        int subType = 0;
        int avParam = 0;
        boolean running = false;

        public StartAVThread(int param) {
            this.avParam = param;
        }

        public void stopThread() {
            this.running = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadStartAV, 2, stopThread()");
            } catch (NullPointerException e2) {
            }
        }

        @Override
        public void run() {
            super.run();
            this.running = true;
            System.out.println("----ThreadStartAV going...");
            int nCountWait = 0;
            // Wait until the session is authenticated or the connection has failed
            while (this.running) {
                if (!P2PDev.ms_bNetworkAvailable) {
                    P2PDevSDK.this.notifyAVInfoListeners(5002, 0, 0);
                    break;
                }
                if (P2PDevSDK.this.authDone) {
                    break;
                }
                // While a session handle exists, the wait skips both the sleep and the 1000-pass
                // counter, so only authDone, the network flag or stopThread end it.
                if (P2PDevSDK.this.sessionHandle >= 0) {
                    continue;
                }
                int connInfo = P2PDevSDK.this.m_nConnInfo;
                // Without a session, a connection status from 5002 to 5005 is reported and ends
                // the wait. Otherwise the wait gives up after 1000 passes of 10 ms, about 10 s.
                if (connInfo > 5001 && connInfo <= 5005) {
                    P2PDevSDK.this.notifyAVInfoListeners(connInfo, 0, 0);
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (++nCountWait >= 1000) {
                    break;
                }
            }
            // Consumer threads start only with a session key. Live view and playback get a video
            // thread. The download writer runs on download channel 4, and on playback channel 3
            // only when the file extension is .mp4.
            if (P2PDevSDK.this.sessionKeyOk) {
                synchronized (this) {
                    if (P2PDevSDK.this.recvAVDataThread == null) {
                        P2PDevSDK.this.recvAVDataThread = P2PDevSDK.this.new RecvAVDataThread();
                        P2PDevSDK.this.recvAVDataThread.start();
                    }
                    if (P2PDevSDK.this.playVideoThread == null && P2PDevSDK.this.m_nAVDataChannel != 4) {
                        P2PDevSDK.this.playVideoThread = P2PDevSDK.this.new PlayVideoThread();
                        P2PDevSDK.this.playVideoThread.start();
                    }
                    if (P2PDevSDK.this.downloadThread == null && (P2PDevSDK.this.m_nAVDataChannel == 4 || (P2PDevSDK.this.m_nAVDataChannel == 3 && ".mp4".equals(getFilenameExtension())))) {
                        P2PDevSDK.this.downloadThread = P2PDevSDK.this.new DownloadThread();
                        P2PDevSDK.this.downloadThread.start();
                    }
                }
                // Video start is sent on live channel 1, and on any channel for devices other than
                // modes 4 and 10; a failed send reports 5005. Playback then gets command 0 and
                // download gets command 16.
                if (P2PDevSDK.this.m_nAVDataChannel == 1 || (P2PDevSDK.this.getDevMode() != 4 && P2PDevSDK.this.getDevMode() != 10)) {
                    byte[] data = new Ex_IOCTRLAVStream(P2PDevSDK.this.m_nCurCamIndex, this.subType, this.avParam).getBytes();
                    P2PDevSDK.this.videoStopPending = false;
                    int ret = P2PDevSDK.this.sendVideoStartCommand(data, P2PDevSDK.this.isAvCommandRetrySupported());
                    if (ret < 0) {
                        P2PDevSDK.this.m_nConnInfo = 5005;
                        P2PDevSDK.this.notifyAVInfoListeners(5005, ret, 0);
                    }
                }
                if (P2PDevSDK.this.m_nAVDataChannel == 3) {
                    P2PDevSDK.this.sendIOCtrl_playback(0);
                }
                if (P2PDevSDK.this.m_nAVDataChannel == 4) {
                    int nRet = P2PDevSDK.this.sendIOCtrl_download(16);
                    System.out.println("ThreadStartAV: sendIOCtrl_playback(download start)=" + nRet);
                }
            } else {
                // Without a key, the status is 5001 when a session exists and 5005 when none does.
                if (P2PDevSDK.this.sessionHandle >= 0) {
                    P2PDevSDK.this.m_nConnInfo = 5001;
                } else {
                    P2PDevSDK.this.m_nConnInfo = 5005;
                }
                P2PDevSDK.this.notifyAVInfoListeners(P2PDevSDK.this.m_nConnInfo, 0, 0);
            }
            System.out.println("===ThreadStartAV exit.");
            // Clears its own reference so startAV can start a new thread.
            P2PDevSDK.this.startAVThread = null;
        }
    }

    /**
     * Opens the session and watches it. It reconnects when the handle becomes negative, and exits
     * on an authentication failure, a connect error that is not retried, or when connectActive
     * drops.
     */
    class ConnectThread2 extends Thread {
        /**
         * Pause in ms before each connect attempt, set by startConn. retryNow, set by a repeated
         * startConn, cuts the wait between failed attempts short.
         */
        volatile int retryDelay;
        volatile boolean retryNow = false;

        @Override
        public void run() {
            super.run();
            P2PDevSDK.this.connectActive = true;
            System.out.println("----ThreadConnect going..., m_handleSession=" + P2PDevSDK.this.sessionHandle);
            while (true) {
                int nCountConnect = 0;
                int waitLoops = 10;
                while (true) {
                    // With a session open, it sleeps waitLoops × 500 ms (5 s normally, 60 s after
                    // three failed connects). It keeps watching while connected and while
                    // authentication is either pending or has succeeded.
                    if (P2PDevSDK.this.sessionHandle >= 0) {
                        for (int i = 0; i < waitLoops && P2PDevSDK.this.connectActive; i++) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (P2PDevSDK.this.connectActive && (!P2PDevSDK.this.authDone || P2PDevSDK.this.sessionKeyOk)) {
                            continue;
                        }
                    } else {
                        // Without a session, it resets the key state, reports 5001, waits
                        // retryDelay and then connects.
                        P2PDevSDK.this.m_nConnInfo = 5001;
                        P2PDevSDK.this.notifyAVInfoListeners(5001, 0, 0);
                        Arrays.fill(P2PDevSDK.this.aesKey, (byte) 0);
                        P2PDevSDK.this.sessionKeyOk = false;
                        P2PDevSDK.this.authDone = false;
                        if (this.retryDelay > 0) {
                            try {
                                Thread.sleep(this.retryDelay);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                        System.out.println("ThreadConnect connecting, " + P2PDevSDK.this.m_devID);
                        P2PDevSDK.this.sessionHandle = P2PApi.connect(P2PDevSDK.this.m_devID, 1, 0);
                        nCountConnect++;
                        int handle = P2PDevSDK.this.sessionHandle;
                        // On success it records the connection mode and starts the control
                        // receiver once. OV-serial devices then get an empty stream-type-6 packet,
                        // which sendIOCtrlPacket allows before authentication.
                        if (handle >= 0) {
                            System.out.println("3, startConned " + P2PDevSDK.this.m_devID + ", m_handleSession=" + P2PDevSDK.this.sessionHandle);
                            P2PApi.SessionData sessionData = new P2PApi.SessionData();
                            if (P2PApi.check(P2PDevSDK.this.sessionHandle, sessionData) == 0) {
                                P2PDevSDK.this.m_nConnMode = sessionData.getMode();
                            }
                            synchronized (this) {
                                if (P2PDevSDK.this.recvIOCtrlThread == null) {
                                    P2PDevSDK.this.recvIOCtrlThread = P2PDevSDK.this.new RecvIOCtrlThread();
                                    P2PDevSDK.this.recvIOCtrlThread.start();
                                }
                            }
                            if (P2PDevSDK.this.isOvSerial()) {
                                Log.d("JswP2PDev", "Send sensor cam request");
                                P2PDevSDK.this.sendIOCtrlPacket(P2PDevSDK.this.sessionHandle, 0, null, 0, 6);
                            }
                            break;
                        }
                        boolean stopRetry;
                        // Results -4 and -8 report 5003 and stop retrying. Other failures report
                        // 5005 and retry, except -6 when isRestarting is false. The wait between
                        // attempts is waitLoops × 250 ms: 2.5 s after each of the first two
                        // failures, 30 s from the third.
                        if (handle != -4 && handle != -8) {
                            P2PDevSDK.this.m_nConnInfo = 5005;
                            stopRetry = !P2PDevSDK.this.isRestarting && P2PDevSDK.this.sessionHandle == -6;
                        } else {
                            P2PDevSDK.this.m_nConnInfo = 5003;
                            stopRetry = true;
                        }
                        P2PDevSDK.this.notifyAVInfoListeners(P2PDevSDK.this.m_nConnInfo, P2PDevSDK.this.sessionHandle, 0);
                        System.out.println("2, startConn " + P2PDevSDK.this.m_devID + ", nCountConnect=" + nCountConnect + ",m_handleSession=" + P2PDevSDK.this.sessionHandle);
                        if (!stopRetry) {
                            if (nCountConnect >= 3) {
                                waitLoops = 120;
                            }
                            for (int i = 0; i < waitLoops && P2PDevSDK.this.connectActive; i++) {
                                if (this.retryNow) {
                                    this.retryNow = false;
                                    break;
                                }
                                try {
                                    Thread.sleep(250L);
                                } catch (InterruptedException e3) {
                                    e3.printStackTrace();
                                }
                            }
                            if (P2PDevSDK.this.connectActive) {
                                continue;
                            }
                        }
                    }
                    // Exit clears the connect thread reference, so the next startConn creates a
                    // new one.
                    System.out.println("===ThreadConnect exit." + P2PDevSDK.this.m_devID);
                    System.out.println("ThreadConnect,nCountConnect=" + nCountConnect + ", m_handleSession=" + P2PDevSDK.this.sessionHandle);
                    System.out.println("ThreadConnect,m_bRunning=" + P2PDevSDK.this.connectActive + ", m_bAuthRespFromDev=" + P2PDevSDK.this.authDone + ", m_bSessionKeyOk=" + P2PDevSDK.this.sessionKeyOk);
                    P2PDevSDK.this.connectThread = null;
                    return;
                }
            }
        }
    }

    /**
     * Downloads an event from live channel 1 straight into a temporary file, chunk by chunk, and
     * renames the file when downloadTotal chunks have arrived.
     */
    class ZenreLinDownloadThread extends Thread {
        long startTime = System.currentTimeMillis();
        volatile boolean running = false;
        byte[] recvBuffer = new byte[524288];
        byte[] tmpBuffer = new byte[524288];
        int[] readSize = new int[1];
        int[] readStatus = new int[1];
        int streamType = 0;
        int lastResult = 0;
        AVStreamIOHead streamHead = new AVStreamIOHead();
        int chunkCount = 0;
        private int fileKind;

        public ZenreLinDownloadThread(int fileKind) {
            this.fileKind = fileKind;
        }

        /**
         * Same rules as the control receiver's reader, except that a copy that would overrun
         * returns the status at once.
         */
        int readDataFromRemote(int SID, byte AVChannel, byte[] DataBuf, int[] DataSize, int TimeOut_ms) {
            int nRet = -1;
            int totalSize = 0;
            int noDataCount = 0;
            int checkRecvCount = 0;
            while (totalSize < DataSize[0]) {
                this.readSize[0] = DataSize[0] - totalSize;
                nRet = P2PApi.read(SID, AVChannel, this.tmpBuffer, this.readSize, TimeOut_ms);
                int copied;
                try {
                    System.arraycopy(this.tmpBuffer, 0, DataBuf, totalSize, this.readSize[0]);
                    copied = this.readSize[0];
                } catch (Exception e) {
                    Log.e(P2PDevSDK.this.logTag, "Read AV data out of buffer size, nRet=" + nRet + " err msg:" + e.toString());
                    return nRet;
                }
                totalSize += copied;
                if (this.running) {
                    if (nRet == -3) {
                        if (P2PDevSDK.this.m_nAVDataChannel == 1) {
                            if (checkRecvCount >= 10) {
                                checkRecvCount = 0;
                            }
                            checkRecvCount++;
                        }
                        continue;
                    }
                } else {
                    if (nRet == 0) {
                        noDataCount = 0;
                    } else {
                        noDataCount++;
                    }
                    if (noDataCount < 2) {
                        continue;
                    }
                    this.readStatus[0] = -2;
                    nRet = -3;
                }
                break;
            }
            return nRet;
        }

        /**
         * Clears running, restarts the exit timer used for logging, and joins.
         */
        public void stopThread() {
            this.running = false;
            this.startTime = System.currentTimeMillis();
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadZenreLinDownload, 2, stopThread()");
            } catch (NullPointerException e2) {
            }
        }

        /**
         * Builds temporary and final paths from the playback time, file kind and event type, then
         * writes each video (2) or download (5) chunk without its 16-byte header. Progress is
         * chunkCount × 100 / downloadTotal, so 3 of 12 gives 25. After downloadTotal chunks, the
         * file is closed and renamed and a type-8 notice with byte 0 = 20 is sent.
         */
        @Override
        public void run() {
            super.run();
            String fileName = P2PDevSDK.this.getEventTempFilePath(P2PDevSDK.this.m_playbackUTCTime, this.fileKind, P2PDevSDK.this.eventType);
            String newName = P2PDevSDK.this.getEventFilePath(P2PDevSDK.this.m_playbackUTCTime, this.fileKind, P2PDevSDK.this.eventType);
            FileOutputStream outputStream;
            try {
                File file = new File(fileName);
                // An existing file is deleted and then recreated by the stream; otherwise parent
                // folders and the file are created first. If the file cannot be opened, the thread
                // clears its reference and exits.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                outputStream = null;
            } catch (IOException e2) {
                e2.printStackTrace();
                outputStream = null;
            }
            Log.d(P2PDevSDK.this.logTag, "Out file is null=" + (outputStream == null));
            if (outputStream == null) {
                P2PDevSDK.this.zenreLinDownloadThread = null;
                return;
            }
            this.chunkCount = 0;
            this.running = true;
            while (P2PDevSDK.this.connectActive) {
                byte channel = P2PDevSDK.this.m_nAVDataChannel;
                // On any other channel, the loop skips reading until the channel is 1 again or the
                // connection ends.
                if (channel != 1) {
                    continue;
                }
                this.readStatus[0] = 4;
                this.lastResult = readDataFromRemote(P2PDevSDK.this.sessionHandle, channel, this.recvBuffer, this.readStatus, 500);
                if (this.readStatus[0] == -1) {
                    break;
                }
                if (this.lastResult == -13) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadZenreLinDownload: Session TimeOUT! " + this.lastResult + "," + P2PDevSDK.this.m_devID);
                    break;
                }
                if (this.lastResult == -12) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadZenreLinDownload: Session Remote Close! " + this.lastResult + "," + P2PDevSDK.this.m_devID);
                    break;
                }
                if (this.lastResult == -14) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadZenreLinDownload: myself called PPPP_Close! " + this.lastResult);
                    break;
                }
                if (this.lastResult == -11) {
                    P2PDevSDK.this.m_nConnInfo = 5006;
                    P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                    System.out.println("ThreadZenreLinDownload: invalid_session! " + this.lastResult);
                    break;
                }
                if (this.readStatus[0] > 0) {
                    this.streamHead.setData(this.recvBuffer);
                    this.streamType = this.streamHead.getStreamIOType();
                    this.readStatus[0] = this.streamHead.getDataSize();
                    this.lastResult = readDataFromRemote(P2PDevSDK.this.sessionHandle, P2PDevSDK.this.m_nAVDataChannel, this.recvBuffer, this.readStatus, 500);
                    if (this.readStatus[0] == -1) {
                        break;
                    }
                    if (this.lastResult == -13) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadZenreLinDownload: Session TimeOUT! " + P2PDevSDK.this.m_devID);
                        break;
                    }
                    if (this.lastResult == -12) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadZenreLinDownload: Session Remote Close! " + P2PDevSDK.this.m_devID);
                        break;
                    }
                    if (this.lastResult == -14) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadZenreLinDownload: myself called PPPP_Close!");
                        break;
                    }
                    if (this.lastResult == -11) {
                        P2PDevSDK.this.m_nConnInfo = 5006;
                        P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                        System.out.println("ThreadZenreLinDownload: invalid_session! " + this.lastResult);
                        break;
                    }
                    if (this.readStatus[0] > 0 && P2PDevSDK.this.connectActive && this.running) {
                        if (P2PDevSDK.this.bDecryptEnabled) {
                            P2PDevSDK.this.decryptFrame(this.streamType, this.recvBuffer, this.readStatus[0]);
                        }
                        if (this.readStatus[0] > 524288) {
                            P2PDevSDK.this.m_nConnInfo = 5006;
                            P2PDevSDK.this.notifyAVInfoListeners(5006, this.lastResult, 0);
                            System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType=" + this.streamType);
                            break;
                        }
                        if (this.streamType == 2 || this.streamType == 5) {
                            System.arraycopy(this.recvBuffer, 16, this.recvBuffer, 0, this.recvBuffer.length - 16);
                            // Each chunk goes through the download FIFO and is taken back out at
                            // once. A failed write drops the chunk but it still counts toward the
                            // total.
                            P2PDevSDK.this.downloadFifo.addData(this.streamType, this.recvBuffer, this.readStatus[0] - 16);
                            this.chunkCount++;
                            byte[] info = new byte[12];
                            Arrays.fill(info, (byte) 0);
                            info[0] = 15;
                            info[2] = (byte) (this.chunkCount * 100 / P2PDevSDK.this.downloadTotal);
                            P2PDevSDK.this.notifyIOCtrlListeners(8, info);
                            byte[] writeData = P2PDevSDK.this.downloadFifo.removeHead();
                            if (writeData != null) {
                                try {
                                    outputStream.write(writeData);
                                } catch (IOException e3) {
                                    System.out.println("ThreadZenreLinDownload  m_FileOutput.write fail");
                                    e3.printStackTrace();
                                }
                            }
                            // audioRunning is set just before the check, so the file is renamed.
                            if (this.chunkCount == P2PDevSDK.this.downloadTotal) {
                                P2PDevSDK.this.audioRunning = true;
                                try {
                                    outputStream.close();
                                    System.out.println(fileName + " Close ThreadDownload, FILE_num=" + P2PDevSDK.this.downloadFifo.getNum());
                                } catch (IOException e4) {
                                    System.out.println(fileName + " Close ThreadDownload Fail:" + e4.toString());
                                }
                                File oldFile = new File(fileName);
                                File newFile = new File(newName);
                                if (P2PDevSDK.this.audioRunning) {
                                    boolean renameOK = oldFile.renameTo(newFile);
                                    System.out.println(fileName + " rename to " + newName + " renameOK=" + renameOK);
                                } else {
                                    boolean completed = oldFile.delete();
                                    System.out.println(fileName + " Delete completed=" + completed);
                                }
                                byte[] tag = new byte[12];
                                Arrays.fill(tag, (byte) 0);
                                tag[0] = 20;
                                P2PDevSDK.this.notifyIOCtrlListeners(8, tag);
                                break;
                            }
                        }
                    }
                }
                // As in the AV receiver, the loop continues while running or after a non-negative
                // read; after a stop, a failed read ends it.
                if (this.running || this.lastResult >= 0) {
                    if (!this.running) {
                        long nExitTickSpan = System.currentTimeMillis() - this.startTime;
                        System.out.println("....ThreadZenreLinDownload  nExitTickSpan=" + nExitTickSpan);
                        if (nExitTickSpan >= 8000L) {
                            switch (P2PDevSDK.this.m_nAVDataChannel) {
                                case 1:
                                    System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = Realtime AV");
                                    break;
                                case 3:
                                    System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = PLAYBACK");
                                    break;
                                case 4:
                                    System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = DOWNLOAD");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    continue;
                }
                int[] writeSize = new int[1];
                int[] readSize = new int[1];
                int int_check_buffer = P2PApi.checkBuffer(P2PDevSDK.this.sessionHandle, P2PDevSDK.this.m_nAVDataChannel, writeSize, readSize);
                System.out.println("   ThreadZenreLinDownload: PPPP_Check_Buffer] ReadSize[0]=" + readSize[0] + ", ret=" + int_check_buffer);
                break;
            }
            // The stream is closed again after the loop; a second close of a FileOutputStream has
            // no effect.
            try {
                outputStream.close();
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            P2PDevSDK.this.zenreLinDownloadThread = null;
            // On channel 1, or during a one-picture fetch, only the download writer is told to
            // stop; on other channels both play threads are.
            if (!P2PDevSDK.this.getOnePicPending && P2PDevSDK.this.m_nAVDataChannel != 1) {
                try {
                    if (P2PDevSDK.this.playAudioThread != null) {
                        P2PDevSDK.this.playAudioThread.running = false;
                    }
                    if (P2PDevSDK.this.playVideoThread != null) {
                        P2PDevSDK.this.playVideoThread.running = false;
                    }
                } catch (NullPointerException e5) {
                }
            } else {
                try {
                    if (P2PDevSDK.this.downloadThread != null) {
                        P2PDevSDK.this.downloadThread.running = false;
                    }
                } catch (NullPointerException e6) {
                }
            }
            System.out.println("===ThreadZenreLinDownload exit." + P2PDevSDK.this.m_devID);
        }
    }
}
