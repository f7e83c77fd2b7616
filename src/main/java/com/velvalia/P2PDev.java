package com.velvalia;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.lorsatec.ipcamapi.R;
import com.p2p.device.ConnectStatus;
import com.p2p.device.P2PBase;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.EX_IOCTRLApnsServerPush;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLLighting;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventListReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventReq;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Ex_IOCTRLSetWifiReq;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.p2p.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.OptexDoorChimeInfo;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.P2PApi;
import com.syrevio.util.AESCodec;
import com.syrevio.util.SynchronizedH264Decoder;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.intercom.AudioRecordPara;
import com.velvalia.model.ModelHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A camera that the app talks to over P2P. It holds what the device's session shares: identity,
 * session state, the listeners, the AV FIFOs and what the device has reported. Statuses
 * (ConnectStatus codes 5001-5099) and AV events go to the registered IAVListeners, IOCTRL replies
 * to the IRecvIOCtrlListeners; P2PDevHelper forwards both to the app's Handlers. Every command is
 * one IOCTRL packet built as the com.p2p.extend classes lay it out and sent by P2PBase.sendIOCtrl.
 * The connection, the receiving threads and the AV players are P2PDevSDK's.
 */
public class P2PDev extends P2PBase {
    private static final String logTag = "P2PDev";

    /** DIDs with this prefix are DWS devices, whatever model they report. */
    public static final String PREFIX_DWS_AS = "DWSAS";
    /** Held by this device's video player while it decodes: an older player ends before a newer one starts. */
    public final Object lock = new Object();
    public static final AudioRecordPara audioRecordPara = new AudioRecordPara();
    public static volatile boolean ms_bNetworkAvailable = true;

    /** A DID: prefix letters, serial number and check code, e.g. "HD-00112233-XXXXX". */
    private static final Pattern DID_PATTERN = Pattern.compile("[A-Za-z]{1,8}-[0-9]{6,9}-[A-Za-z]{5}");
    private static final Pattern DID_PARTS = Pattern.compile("([A-Za-z]{1,8})-?([0-9]{6,9})-?([A-Za-z]{5})");
    private static final int FIFO_LIMIT = 200;
    /** Intercom amplification, a factor on the microphone's samples. */
    private static final float AMP_RANGE_MIN = 1.0f;
    private static final float AMP_DEFAULT = 2.0f;
    private static final float AMP_RANGE_MAX = 4.0f;
    private static final int LEN_NICKNAME = 32;
    private static final int LEN_PASSWORD = 32;
    private static String initParams = "";

    protected Context mContext;
    public String m_devID = "";
    private String camName = "";
    private String viewPwd = "";
    private String adminPwd = "";
    /** The view password last sent to the device, kept once the device takes it (SETPASSWORD_RESP 0). */
    private volatile String sentViewPwd = null;
    private long dbIndex = -1;
    /** 1 authorised, 0 not (yet, or refused): the database keeps it between runs. */
    private int authorization = 0;

    public volatile int sessionHandle = -1;
    public volatile int m_nConnInfo = ConnectStatus.UNKNOWN.getCode();
    public int m_nConnMode = -1;
    public int m_nCurCamIndex = 0;
    public byte m_nAVDataChannel = 1;
    public long m_playbackUTCTime = 0L;
    public boolean m_bEnterLiveView = false;
    public boolean bSendTokenToDevice = false;
    protected volatile boolean connectActive = false;
    protected volatile boolean authDone = false;
    protected volatile boolean sessionKeyOk = false;
    protected volatile boolean getOnePicPending = false;
    protected volatile boolean stopRequested = false;
    protected volatile boolean bPlayback = false;
    protected volatile boolean bReceAVDataThreadExit = true;
    protected volatile boolean audioRunning = false;
    protected volatile boolean bAudioEnabled = false;
    protected boolean isLiveAudio = true;
    protected boolean isRestarting = false;
    /** Every packet after the authorisation is encrypted with the session key (aesKey). */
    protected boolean bDecryptEnabled = true;
    protected final byte[] aesKey = new byte[16];
    protected int audioOutputMode = 0;
    protected int mConsumedRVDPAudioNotification = 0;

    protected final LinkedList<IAVListener> avListeners = new LinkedList<>();
    protected final LinkedList<IRecvIOCtrlListener> ioCtrlListeners = new LinkedList<>();
    protected final AVFrameFifo videoFifo;
    protected final AVFrameFifo audioFifo = new AVFrameFifo(FIFO_LIMIT);
    protected final AVFrameFifo downloadFifo = new AVFrameFifo(FIFO_LIMIT);
    protected final SynchronizedH264Decoder h264Decoder = SynchronizedH264Decoder.getInstance();
    protected final ModelHelper mParam;
    protected final OnOffValue onOffValue = new OnOffValue();

    // what the device reports
    protected String modelName = "";
    protected int batteryMode = 0;
    protected int batteryLevel = 0;
    protected int fwVersionInt = 0;
    protected int mcuVersionInt = 0;
    protected String lowerMac = "";
    protected long freeSDCardCapacity = 0L;
    protected OptexDoorChimeInfo doorChimeInfo = null;
    private String cameraFw = "";
    private String nickname = "";
    /** -1 until the device tells, then 1 armed or 0 disarmed. */
    private int armStatus = -1;
    /** -1 until the device tells, then 1 push notification on or 0 off. */
    private int gcmStatus = -1;
    /** The switch last sent, which the device's set reply puts in force. */
    private int gcmStatusSent = -1;
    private int notificationLanguage = 0;
    /** Whether the device has answered with an event timeline or an event snapshot. */
    private boolean snapshotRealtime = false;

    private float intercomAmp = AMP_DEFAULT;
    private boolean useHWDecoder = false;
    private Object surface = null;
    private boolean fcmRegistered = false;
    private boolean visibleOnScreen = true;
    private boolean parallelConnect = false;
    private boolean forceRelay = false;
    private long avStartTime = 0L;
    private volatile byte[] lastIFrame = null;
    private Bitmap snapshot = null;
    private Bitmap offlineSnapshot = null;
    private AudioEffect[] audioEffects = new AudioEffect[0];

    /** Keeps what the device reports in its replies; it is the first listener, so screens read it updated. */
    private final IRecvIOCtrlListener deviceState = (type, obj, data) -> onDeviceState(type, data);

    public P2PDev(Context context) {
        this.mContext = context;
        this.mParam = new ModelHelper(context);
        this.mIsEnabledAES = bDecryptEnabled;
        this.videoFifo = new AVFrameFifo(FIFO_LIMIT) {
            @Override
            public void addData(int type, byte[] data, int size) {
                super.addData(type, data, size);
                onVideoFrameQueued(data, size);
            }
        };
        ioCtrlListeners.addLast(deviceState);
    }

    public static P2PDev getInstance(Context context, String did) {
        // The SDK class serves every kind of device; it tells OV devices by their DID. A DID not
        // yet known (ActivitySetting before the typed one is read) leaves it empty.
        P2PDev dev = new P2PDevSDK(context);
        dev.setDev_id1(did == null ? "" : did);
        return dev;
    }

    /* ****************** P2P library ****************** */

    /**
     * Initialises the P2P library with its encoded server parameters; initAll() uses the last ones
     * again after a deinitAll.
     */
    public static int initAll(String params) {
        initParams = params;
        int ret = P2PApi.initialize(params);
        AESCodec.AES_Init();
        Log.i(logTag, "initAll, P2P API " + P2PApi.getApiVersion() + " ret=" + ret);
        return ret;
    }

    public static int initAll() {
        return initAll(initParams);
    }

    public static void deinitAll() {
        P2PApi.deinitialize();
        AESCodec.AES_Deinit();
    }

    public static String getApiVersion() {
        return P2PApi.getApiVersion();
    }

    public static String getNetInfo() {
        P2PApi.NetInfoData info = new P2PApi.NetInfoData();
        return P2PApi.detectNetwork(info, 0) == 0 ? info.toString() : "";
    }

    public static boolean internetReachable() {
        P2PApi.NetInfoData info = new P2PApi.NetInfoData();
        return P2PApi.detectNetwork(info, 0) == 0 && info.internetReachable();
    }

    public static boolean isNetworkAvailable() {
        return ms_bNetworkAvailable;
    }

    public static void setNetworkAvailable(boolean available) {
        ms_bNetworkAvailable = available;
    }

    /* ****************** device IDs and QR codes ****************** */

    public static boolean checkDidPattern(String did) {
        return did != null && DID_PATTERN.matcher(did).matches();
    }

    /** A DID typed without its dashes or in lower case, e.g. "hd00112233xxxxx", written as a DID. */
    public static String getFormatedDevId(String did) {
        Matcher m = DID_PARTS.matcher(did.trim());
        return m.matches() ? (m.group(1) + "-" + m.group(2) + "-" + m.group(3)).toUpperCase(Locale.US) : did;
    }

    /** The first DID in a text such as a QR code or a server reply, or null. */
    public static String findDidInStringArrays(String text) {
        Matcher m = DID_PATTERN.matcher(text == null ? "" : text);
        return m.find() ? m.group() : null;
    }

    public static boolean findDidInStringArrays(String text, String did) {
        Matcher m = DID_PATTERN.matcher(text == null ? "" : text);
        while (m.find()) {
            if (m.group().equalsIgnoreCase(did)) {
                return true;
            }
        }
        return false;
    }

    /** Version 3 QR codes read "DID,MODEL". */
    public static boolean isQrCodeV3(String code) {
        String[] parts = code.split(",");
        return parts.length == 2 && checkDidPattern(parts[0]) && parts[1].trim().length() > 0;
    }

    public static boolean isBase64(String text) {
        return text.length() % 4 == 0 && text.matches("[A-Za-z0-9+/]+={0,2}");
    }

    /* ****************** storage ****************** */

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean checkFolderExistAndMake(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Where this camera's recordings are downloaded to (the download thread writes there). */
    public String getEventFolderPath() {
        return getStorageRoot() + File.separator + "record" + File.separator + m_devID;
    }

    /** The folder of the event snapshots, made when it is not there yet (the snapshots are written into it). */
    public String getEventSnapshotFolderPath() {
        String path = getStorageRoot() + File.separator + "record" + File.separator + "snapshot" + File.separator + m_devID;
        checkFolderExistAndMake(path);
        return path;
    }

    public String getCloudFolderPath() {
        return getEventFolderPath() + File.separator + "cloud";
    }

    public String getFilenameExtension() {
        return mParam.getVideoSubName();
    }

    /** The file of an event recording; a photo event (type 1) has several pictures, numbered. */
    public String getEventFilePath(long utcTime, int eventType, int photoNumber) {
        return getEventFolderPath() + File.separator + Ex_DayTime_t.getVideoFileName(utcTime)
                + (eventType == 1 ? "-" + photoNumber + ".jpg" : getFilenameExtension());
    }

    public String getEventTempFilePath(long utcTime, int eventType, int photoNumber) {
        return getEventFilePath(utcTime, eventType, photoNumber) + ".tmp";
    }

    /** The file that a download in progress writes, named as the download thread names it. */
    public String getDownloadVideoTempName() {
        SimpleDateFormat format = new SimpleDateFormat(Ex_DayTime_t.EVENT_DATE_FORMAT);
        format.setTimeZone(TimeZone.getDefault());
        return "video_" + format.format(m_playbackUTCTime) + ".tmp";
    }

    public void deleteDownloadVideoAll() {
        File[] files = new File(getEventFolderPath()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && file.getName().startsWith("video_")) {
                Log.d(logTag, "deleteDownloadVideoAll, " + file.getName() + " deleted=" + file.delete());
            }
        }
    }

    /* ****************** firmware ****************** */

    public String getFirmwareFolderPath() {
        return getStorageRoot() + File.separator + mContext.getString(R.string.app_name) + File.separator + "firmware";
    }

    public String getFirmwareFilePath() {
        return getFirmwareFolderPath() + File.separator + modelName + ".bin";
    }

    public String getFirmwareVersionFilePath() {
        return getFirmwareFolderPath() + File.separator + modelName + ".xml";
    }

    /**
     * The firmware host keeps, per model, version.xml:
     * &lt;firmware&gt;&lt;version&gt;0640&lt;/version&gt;&lt;file&gt;image name&lt;/file&gt;&lt;md5&gt;MD5 file name&lt;/md5&gt;&lt;/firmware&gt;
     */
    public String getFirmwareVersionFileUrl() {
        return mContext.getString(R.string.firmware_server_url) + modelName + "/version.xml";
    }

    public String getFirmwareFileUrl(File versionFile) {
        return mContext.getString(R.string.firmware_server_url) + modelName + "/" + readFirmwareInfo(versionFile, "file");
    }

    public String getFirmwareMD5FileUrl(File versionFile) {
        return mContext.getString(R.string.firmware_server_url) + modelName + "/" + readFirmwareInfo(versionFile, "md5");
    }

    public String getVersionCodeFromFile(File versionFile) {
        String version = readFirmwareInfo(versionFile, "version");
        return version == null ? "" : version;
    }

    /** Whether the version file names a firmware newer than the device's (its digits read as a number). */
    public boolean isFileVersionGreater(File versionFile) {
        String digits = getVersionCodeFromFile(versionFile).replaceAll("[^0-9]", "");
        return digits.length() > 0 && Long.parseLong(digits) > fwVersionInt;
    }

    private static String readFirmwareInfo(File versionFile, String tag) {
        try (InputStream in = new FileInputStream(versionFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    return parser.nextText().trim();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            Log.w(logTag, "readFirmwareInfo, " + versionFile + ": " + e);
        }
        return null;
    }

    /**
     * Sends block index of a firmware image, then waits up to timeoutMs for the session to take it
     * all, so that the image goes no faster than the link.
     */
    public int sendFirmwareFile(int index, byte[] buffer, int length, int timeoutMs) {
        byte[] data = new byte[8 + length];
        System.arraycopy(Packet.intToByteArray_Little(index), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(length), 0, data, 4, 4);
        System.arraycopy(buffer, 0, data, 8, length);
        int ret = sendIOCtrl_outer(IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_REQ, data);
        int[] writeSize = new int[1];
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (ret >= 0 && P2PApi.checkBuffer(sessionHandle, 0, writeSize, new int[1]) >= 0 && writeSize[0] > 0
                && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }
        return ret;
    }

    /* ****************** identity ****************** */

    public String getDev_id1() {
        return m_devID;
    }

    public void setDev_id1(String devId) {
        this.m_devID = devId;
    }

    /** Writes the DID as a DID once the screens have set it from typed or scanned text. */
    public void assembleUID() {
        m_devID = getFormatedDevId(m_devID);
    }

    public String getCam_name() {
        return camName;
    }

    public void setCam_name(String name) {
        this.camName = name;
    }

    public String getView_pwd() {
        return viewPwd;
    }

    public void setView_pwd(String pwd) {
        this.viewPwd = pwd;
    }

    public String getAdmin_pwd() {
        return adminPwd;
    }

    public void setAdmin_pwd(String pwd) {
        this.adminPwd = pwd;
    }

    public long get_id() {
        return dbIndex;
    }

    public void set_id(long id) {
        this.dbIndex = id;
    }

    public String getTAG() {
        return TAG + "[" + m_devID + "]";
    }

    public int getAuthorization() {
        return authorization;
    }

    public void setAuthorized(int authorization) {
        this.authorization = authorization;
    }

    public boolean isAuthorizeFailing() {
        return authorization == 0;
    }

    @Override
    public boolean isAuthorized() {
        return sessionKeyOk;
    }

    @Override
    public boolean isOvSerial() {
        return ModelHelper.checkOvSerial(m_devID);
    }

    public boolean isZenreLin() {
        return ModelHelper.checkZenreLin(m_devID);
    }

    public boolean isDDV() {
        return ModelHelper.checkDdv(m_devID);
    }

    public ModelHelper getParams() {
        return mParam;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelOfDevInfo(String model) {
        modelName = model == null ? "" : model;
        mParam.parseModel(modelName);
    }

    public String getNickname() {
        return nickname;
    }

    public String getCameraFw() {
        return cameraFw;
    }

    public boolean isAudioSupported() {
        return mParam.isSupportAudio();
    }

    public boolean isCloudSupported() {
        return mParam.isSupportCloud();
    }

    /** OV devices on battery, charging or full; 1 is mains power. */
    public boolean isBatterySupported() {
        return isOvSerial() && batteryMode != Ex_IOCTRLZenreLinDeviceInfoResp.DC_MODE;
    }

    /** OV devices whose model talks both ways at once. */
    public boolean isBiDirectionalIntercomSupported() {
        return isOvSerial() && mParam.isSupportBiDirectionalIntercom();
    }

    public boolean isFcmRegistered() {
        return fcmRegistered;
    }

    public void setFcmRegisterStatus(boolean registered) {
        fcmRegistered = registered;
    }

    public boolean isVisibleOnScreen() {
        return visibleOnScreen;
    }

    public void setVisibleOnScreen(boolean visible) {
        visibleOnScreen = visible;
    }

    public void setParallelConnect(boolean parallel, boolean forceRelay) {
        this.parallelConnect = parallel;
        this.forceRelay = forceRelay;
    }

    /* ****************** device settings that the device reports ****************** */

    public int getAmarmStatus() {
        return armStatus;
    }

    public boolean isArmed() {
        return armStatus == 1;
    }

    public int getGCMStatus() {
        return gcmStatus;
    }

    public boolean isGcmEnabled() {
        return gcmStatus == 1;
    }

    /** The language of the device's push notifications. */
    public int getNotificationLocal() {
        return notificationLanguage;
    }

    public boolean isEmailAlert() {
        return onOffValue.emailAlert;
    }

    public boolean isEventNotify() {
        return onOffValue.eventNotify;
    }

    public boolean isAutoDelRec() {
        return onOffValue.autoDelRec;
    }

    public boolean isConnectToApMode() {
        return onOffValue.apMode;
    }

    public boolean isManualRecable() {
        return onOffValue.manualRecEnabled;
    }

    /** Event lists with their timeline and snapshots; known once the device has sent one. */
    public boolean isSnapshotRealtime() {
        return snapshotRealtime;
    }

    private void onDeviceState(int type, byte[] data) {
        if (data == null) {
            return;
        }
        switch (type) {
            case IOCTRL_TYPE_DEVINFO_RESP:
                Ex_IOCTRLDeviceInfoResp info = isOvSerial() ? new Ex_IOCTRLZenreLinDeviceInfoResp() : new Ex_IOCTRLDeviceInfoResp();
                info.setData(data, 0);
                cameraFw = info.getFWVersion();
                break;
            case IOCTRL_TYPE_SET_ARM_RESP:
            case IOCTRL_TYPE_GET_ARM_RESP:
                if (data.length >= 2) {
                    Ex_IOCTRLArmSetting arm = new Ex_IOCTRLArmSetting();
                    arm.setData(data);
                    armStatus = arm.getEnable() ? 1 : 0;
                }
                break;
            case IOCTRL_TYPE_SET_APNS_SERVER_PUSH_RESP:
                if (data.length >= 1 && data[0] == 0) {
                    gcmStatus = gcmStatusSent;
                }
                break;
            case IOCTRL_TYPE_GET_APNS_SERVER_PUSH_RESP:
                if (data.length >= 2) {
                    EX_IOCTRLApnsServerPush push = new EX_IOCTRLApnsServerPush();
                    push.setData(data);
                    gcmStatus = push.getNotifyEnable() ? 1 : 0;
                    notificationLanguage = push.getNotificationLanguage();
                }
                break;
            case IOCTRL_TYPE_SETPASSWORD_RESP:
                if (data[0] == 0 && sentViewPwd != null) {
                    setView_pwd(sentViewPwd);
                    DatabaseHelper.updateCameraViewPassword(mContext, sentViewPwd, get_id());
                }
                break;
            case IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_RESP:
                nickname = Packet.byteArrayToString(data, 0, LEN_NICKNAME);
                break;
            case IOCTRL_TYPE_LISTEVENT_TIMELINE_RESP:
            case IOCTRL_TYPE_LISTEVENT_SNAPSHOT_RESP:
                snapshotRealtime = true;
                break;
            default:
                break;
        }
    }

    /**
     * The device's switches (GET_ON_OFF_VALUE_RESP, 8 bytes): email alert in byte 0, event
     * notification in byte 1, deleting the oldest recordings when the card is full in byte 2,
     * soft-AP mode in byte 3. Manual recording needs a storage card, which the device info tells.
     */
    public static class OnOffValue {
        volatile boolean emailAlert = false;
        volatile boolean eventNotify = false;
        volatile boolean autoDelRec = false;
        volatile boolean apMode = false;
        volatile boolean manualRecEnabled = false;

        public void setData(byte[] data) {
            emailAlert = data[0] != 0;
            eventNotify = data[1] != 0;
            autoDelRec = data[2] != 0;
            apMode = data[3] != 0;
        }

        public void setAutoDelRes(boolean enabled) {
            autoDelRec = enabled;
        }

        public void setManualRecEnabled(boolean enabled) {
            manualRecEnabled = enabled;
        }
    }

    /* ****************** connection ****************** */
    // A P2PDev on its own has no session (ActivitySetting's blank device before it is saved):
    // it does not connect, and its commands fail as for an unconnected device. P2PDevSDK, which
    // getInstance makes for every camera, is the connected device and overrides these.

    public boolean startConn(int delayMs) {
        return false;
    }

    public int stopConn(boolean bForceClose) {
        return 0;
    }

    public void abnormalDisconn() {
    }

    /** 0 authorised, 1 refused, -1/-2 not answered yet. */
    public int isViewPwdOK() {
        return -1;
    }

    /**
     * Stops the connection, counts waitMs down (CONNECT_COUNTDOWN each second, arg1 the seconds
     * left) while the device changes its network, then connects again.
     */
    public void reConnect(final int waitMs) {
        new Thread(() -> {
            stopConn(false);
            for (int left = waitMs; left > 0; left -= 1000) {
                m_nConnInfo = ConnectStatus.CONNECT_COUNTDOWN.getCode();
                notifyAVInfo(m_nConnInfo, (left + 999) / 1000, 0);
                try {
                    Thread.sleep(Math.min(left, 1000));
                } catch (InterruptedException e) {
                    return;
                }
            }
            startConn(0);
        }, "reConnect-" + m_devID).start();
    }

    public boolean isStartConnecting() {
        return connectActive;
    }

    /** The IOCTRL receiver runs until the session ends (SESSION_CLOSED) or the connection stops. */
    public boolean isRecvIOCtrlAlive() {
        return connectActive && sessionHandle >= 0 && m_nConnInfo != ConnectStatus.SESSION_CLOSED.getCode();
    }

    public boolean isRecvAVDataExit() {
        return bReceAVDataThreadExit;
    }

    public String getRemoteNetInfo() {
        P2PApi.SessionData data = getP2PSessionData();
        return data == null ? "" : "\n" + data;
    }

    public void regAVListener(IAVListener listener) {
        synchronized (avListeners) {
            if (!avListeners.contains(listener)) {
                avListeners.addLast(listener);
            }
        }
    }

    public void unregAVListener(IAVListener listener) {
        synchronized (avListeners) {
            avListeners.remove(listener);
        }
    }

    public void regRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        synchronized (ioCtrlListeners) {
            if (!ioCtrlListeners.contains(listener)) {
                ioCtrlListeners.addLast(listener);
            }
        }
    }

    public void unregRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        synchronized (ioCtrlListeners) {
            ioCtrlListeners.remove(listener);
        }
    }

    private void notifyAVInfo(int codeInfo, int arg1, int arg2) {
        synchronized (avListeners) {
            for (int i = 0; i < avListeners.size(); i++) {
                avListeners.get(i).updateAVInfo(codeInfo, this, arg1, arg2);
            }
        }
    }

    /* ****************** session crypto ****************** */

    @Override
    protected P2PApi.SessionData getP2PSessionData() {
        mHandleSession = sessionHandle;
        return super.getP2PSessionData();
    }

    /**
     * Encrypts a packet as it goes out (stream IO head first): an IOCTRL payload is XORed with a
     * key byte that the head carries (byte 4 of the 16-byte head), an audio payload goes with key
     * 0, then the 16-byte head is AES-encrypted with the session key.
     */
    public void encryptFrame(byte[] frame, int size) {
        if (size < 20) {
            return;
        }
        boolean ioctrl = (frame[3] & 0xFF) == SIO_TYPE_IOCTRL;
        int length = ioctrl ? (frame[6] & 0xFF) | (frame[7] & 0xFF) << 8 : Packet.byteArrayToInt_Little(frame, 12);
        frame[8] = ioctrl ? (byte) (frame[4] + length) : 0;
        for (int i = 20; i < Math.min(size, 20 + length); i++) {
            frame[i] ^= frame[8];
        }
        byte[] head = Arrays.copyOfRange(frame, 4, 20);
        byte[] out = new byte[16];
        if (AESCodec.AES_Encrypt(128, head, 16, aesKey, aesKey.length, out) > 0) {
            System.arraycopy(out, 0, frame, 4, 16);
        }
    }

    /**
     * Decrypts a received packet in place (its 16-byte head first, size bytes in all). Returns the
     * payload size, or a negative value when the head does not announce a payload that fits, as a
     * wrong key gives.
     */
    public int decryptFrame(int streamType, byte[] data, int size) {
        if (size < 16) {
            return -1;
        }
        byte[] head = Arrays.copyOf(data, 16);
        if (AESCodec.AES_Decrypt(128, head, 16, aesKey, aesKey.length, data) <= 0) {
            return -1;
        }
        int length = streamType == SIO_TYPE_IOCTRL ? (data[2] & 0xFF) | (data[3] & 0xFF) << 8
                : Packet.byteArrayToInt_Little(data, 8);
        if (length < 0 || 16 + length > size) {
            return -2;
        }
        for (int i = 16; i < 16 + length; i++) {
            data[i] ^= data[4];
        }
        return length;
    }

    @Override
    protected void encryptPacket(byte[] data, int length) {
        encryptFrame(data, length);
    }

    @Override
    protected int decryptPacket(int session, byte[] data, int start) {
        return AESCodec.IoctrlDec(aesKey, data, start);
    }

    /* ****************** IOCTRL commands ****************** */

    /** The one sender of the commands: an IOCTRL packet on channel 0, encrypted once authorised. */
    public int sendIOCtrl_outer(int type, byte[] data) {
        return sendIOCtrl(sessionHandle, type, data, data == null ? 0 : data.length, SIO_TYPE_IOCTRL);
    }

    public int sendIOCtrl_outer(int type) {
        return sendIOCtrl_outer(type, null);
    }

    private static byte[] field(byte[] value, int length) {
        return Arrays.copyOf(value, length);
    }

    private static byte[] twoFields(byte[] first, byte[] second) {
        byte[] data = new byte[2 * LEN_PASSWORD];
        System.arraycopy(first, 0, data, 0, Math.min(first.length, LEN_PASSWORD));
        System.arraycopy(second, 0, data, LEN_PASSWORD, Math.min(second.length, LEN_PASSWORD));
        return data;
    }

    /** A 4-byte flag or index followed by a 32-byte password. */
    private static byte[] valueAndPassword(int value, byte[] password) {
        byte[] data = new byte[4 + LEN_PASSWORD];
        data[0] = (byte) value;
        System.arraycopy(password, 0, data, 4, Math.min(password.length, LEN_PASSWORD));
        return data;
    }

    private static byte[] flag(boolean on) {
        return new byte[]{(byte) (on ? 1 : 0), 0, 0, 0};
    }

    /** Device info and the custom info that carries the nickname. */
    public void sendIOCtrl_fetchDeviceStatus() {
        sendIOCtrl_outer(IOCTRL_TYPE_DEVINFO_REQ, new byte[4]);
        sendIOCtrl_outer(IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ, new byte[4]);
    }

    public void sendIOCtrl_NickName(String name) {
        sendIOCtrl_outer(IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_REQ, field(name.getBytes(StandardCharsets.UTF_8), LEN_NICKNAME));
    }

    public void sendIOCtrl_setAppTime(long utcSeconds) {
        sendIOCtrl_outer(IOCTRL_TYPE_PUSH_APP_UTC_TIME, Packet.longToByteArray_Little(utcSeconds));
    }

    public void sendIOCtrl_fetchFunctionStatus() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ);
    }

    public void sendIOCtrl_setEmailAlert(boolean on) {
        sendIOCtrl_outer(IOCTRL_TYPE_EMAIL_ON_OFF_REQ, flag(on));
    }

    public void sendIOCtrl_setEventNotify(boolean on) {
        sendIOCtrl_outer(IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ, flag(on));
    }

    public void sendIOCtrl_fetchArmSetting() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_ARM_REQ);
    }

    /** The device checks the admin password and answers SET_ARM_RESP (Ex_IOCTRLArmSetting). */
    public int sendIOCtrl_ArmSetting(boolean arm, String adminPassword) {
        return sendIOCtrl_outer(IOCTRL_TYPE_SET_ARM_REQ, valueAndPassword(arm ? 1 : 0, adminPassword.getBytes(StandardCharsets.UTF_8)));
    }

    public int sendIOCtrl_loginAdmin(byte[] password) {
        return sendIOCtrl_outer(IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_REQ, field(password, LEN_PASSWORD));
    }

    /** Gives up the admin session that the login holds, so other users may log in. */
    public void sendIOCtrl_logoutAdmin() {
        sendIOCtrl_outer(IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_REQ);
    }

    public void sendIOCtrl_changePassword(byte[] oldPassword, byte[] newPassword) {
        sentViewPwd = new String(newPassword, StandardCharsets.UTF_8);
        sendIOCtrl_outer(IOCTRL_TYPE_SETPASSWORD_REQ, twoFields(oldPassword, newPassword));
    }

    public void sendIOCtrl_changeAdminPassword(byte[] oldPassword, byte[] newPassword) {
        sendIOCtrl_outer(IOCTRL_TYPE_SET_ADMIN_PASSWORD_REQ, twoFields(oldPassword, newPassword));
    }

    public int sendIOCtrl_unlockDoor(int applianceIndex, byte[] adminPassword) {
        return sendIOCtrl_outer(IOCTRL_TYPE_SET_RVDP_GATE_DOOR_REQ, valueAndPassword(applianceIndex, adminPassword));
    }

    /** The FCM token, for the device to push its events: app ID in 64 bytes, token in 256. */
    public void sendIOCtrl_GcmToken(String appId, String token) {
        byte[] data = new byte[64 + 256];
        byte[] id = appId.getBytes(StandardCharsets.UTF_8);
        byte[] tk = token.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(id, 0, data, 0, Math.min(id.length, 64));
        System.arraycopy(tk, 0, data, 64, Math.min(tk.length, 256));
        sendIOCtrl_outer(IOCTRL_TYPE_APNS_SET_TOKENID_REQ, data);
    }

    public void sendIOCtrl_fetchEventNotifyAPNS() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ);
    }

    /** Laid out as the reply (EX_IOCTRLApnsServerPush): the switch, then the language. */
    public void sendIOCtrl_setEventNotifyAPNS(boolean on, int language) {
        gcmStatusSent = on ? 1 : 0;
        sendIOCtrl_outer(IOCTRL_TYPE_SET_APNS_SERVER_PUSH_REQ, new byte[]{(byte) (on ? 1 : 0), (byte) language, 0, 0});
    }

    public void sendIOCtrl_fetchTimeStampStatus() {
        sendIOCtrl_outer(Ex_IOCTRLTimestamp.GET_TIMESTAMP_REQ, Ex_IOCTRLTimestamp.getByteToQueryStatus());
    }

    public int sendIOCtrl_setTimeStampFeatures(boolean on, int position, int boardColor, int fontColor, int osdFormat) {
        return sendIOCtrl_outer(Ex_IOCTRLTimestamp.SET_TIMESTAMP_REQ,
                new Ex_IOCTRLTimestamp(on, position, boardColor, fontColor, osdFormat).getBytes());
    }

    public void sendIOCtrl_fetchMotionMaskStatus() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_MOTION_MASK_REQ);
    }

    /** Laid out as Ex_IOCTRLMotionMask: day mask, night mask, 8 bytes reserved. */
    public int sendIOCtrl_setMotionMaskBits(int dayMask, int nightMask) {
        byte[] data = new byte[16];
        System.arraycopy(Packet.intToByteArray_Little(dayMask), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(nightMask), 0, data, 4, 4);
        return sendIOCtrl_outer(IOCTRL_TYPE_SET_MOTION_MASK_REQ, data);
    }

    public void sendIOCtrl_fetchPrivateMaskStatus() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_REQ);
    }

    /** Laid out as Ex_IOCTRLPrivateMask: a 4-byte head, then the 40 x 24 cells. */
    public int sendIOCtrl_setPrivateMaskBits(byte head0, byte head1, byte head2, byte[] mask) {
        byte[] data = new byte[4 + mask.length];
        data[0] = head0;
        data[1] = head1;
        data[2] = head2;
        System.arraycopy(mask, 0, data, 4, mask.length);
        return sendIOCtrl_outer(IOCTRL_TYPE_SET_VIDEO_PRIVACY_MASK_REQ, data);
    }

    public void sendIOCtrl_fetchRoiCoordinateStatus() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_ROI_REQ);
    }

    public int sendIOCtrl_setRoiRectangleCoordinates(byte[] roi) {
        return sendIOCtrl_outer(IOCTRL_TYPE_SET_ROI_REQ, roi);
    }

    /** An empty request asks for the light's state (EXTERN_GPIO_CTRL_RESP, Ex_IOCTRLLightControl). */
    public int sendIOCtrl_fetchLightControlSetting() {
        return sendIOCtrl_outer(IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ);
    }

    public int sendIOCtrl_LightControl(boolean on) {
        byte[] data = new byte[8];
        data[0] = (byte) (on ? 1 : 0);
        return sendIOCtrl_outer(IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ, data);
    }

    /** The white LED lights by itself at night while on. */
    public int sendIOCtrl_LightAuto(boolean on) {
        return sendIOCtrl_outer(IOCTRL_TYPE_SET_LED_REQ, flag(on));
    }

    public int sendIOCtrl_fetchLightingSetting() {
        return sendIOCtrl_outer(Ex_IOCTRLLighting.IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ);
    }

    public void sendIOCtrl_LightingControl(byte[] lighting) {
        sendIOCtrl_outer(Ex_IOCTRLLighting.IOCTRL_TYPE_SET_LIGHTING_SETTING_REQ, lighting);
    }

    public void sendIOCtrl_fetchWkLightingSetting() {
        sendIOCtrl_outer(IOCTRL_TYPE_GET_WK_LIGHTING_SETTING_REQ);
    }

    public void sendIOCtrl_WkLightingSetting(byte[] lighting) {
        sendIOCtrl_outer(IOCTRL_TYPE_SET_WK_LIGHTING_SETTING_REQ, lighting);
    }

    public void sendIOCtrl_fetchSirenStatus() {
        sendIOCtrl_outer(IOCTRL_TYPE_SIREN_GET_STATUS_REQ);
    }

    /** Sounds (1) or silences (0) the siren, laid out as an event notify: camera index, status. */
    public void sendIOCtrl_InstantAlarm(int status) {
        byte[] data = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(m_nCurCamIndex), 0, data, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(status), 0, data, 4, 4);
        sendIOCtrl_outer(IOCTRL_TYPE_SIREN_SING, data);
    }

    public void sendIOCtrl_fetchSensorList() {
        sendIOCtrl_outer(Ex_IOCTRLSensorSetup.GET_RF_DEVICE_LIST_REQ, Ex_IOCTRLSensorSetup.getBytesForSensorList());
    }

    public void sendIOCtrl_fetchRemoteCameraList() {
        sendIOCtrl_outer(IOCTRL_TYPE_MULTI_DEVICE_GET_LIST);
    }

    public void sendIOCtrl_fetchRemoteCameraBatteryInfo(int channel) {
        sendIOCtrl_outer(IOCTRL_TYPE_REMOTE_CAMERA_BATTERY_INFO, Packet.intToByteArray_Little(channel));
    }

    public void sendIOCtrl_fetchNetworkExtendInfo() {
        sendIOCtrl_outer(IOCTRL_TYPE_NETWORK_EXTEND_INFO);
    }

    public void fetchDoorChimeInfo() {
        sendIOCtrl_outer(IOCTRL_TYPE_OPTEX_RF_GET_DC_INFO_REQ);
    }

    /** The list of Wi-Fi networks that the device sees, else the one it is on. */
    public void sendIOCtrl_fetchWifiStatus(boolean list) {
        sendIOCtrl_outer(list ? IOCTRL_TYPE_LISTWIFIAP_REQ : IOCTRL_TYPE_GETWIFI_REQ, new byte[4]);
    }

    public void sendIOCtrl_connectWifiAp(Ex_SWifiAp ap, byte[] password) {
        sendIOCtrl_outer(IOCTRL_TYPE_SETWIFI_REQ, Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, password));
    }

    /* ****************** events ****************** */

    public int requestListEvent(long startTime, long stopTime, int eventType, int camIndex) {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int sendIOCtrl_fetchEvents(int channel, long startTime, long stopTime) {
        return requestListEvent(startTime, stopTime, 0, channel);
    }

    public void sendIOCtrl_fetchEventTimeLine(int channel, long startTime, long stopTime) {
        sendIOCtrl_outer(IOCTRL_TYPE_LISTEVENT_TIMELINE_REQ, Ex_IOCTRLListEventReq.parseContent(channel, startTime, stopTime, (byte) 0, (byte) 0));
    }

    public int sendIOCtrl_removeEventAt(int channel, long startTime, long stopTime) {
        return sendIOCtrl_outer(IOCTRL_TYPE_REMOVE_EVENTLIST_REQ,
                Ex_IOCTRLRemoveEventListReq.parseContent(channel, startTime, stopTime, (byte) 0, (byte) 0));
    }

    public void sendIOCtrl_removeEventAt(int camIndex, long utcTime) {
        sendIOCtrl_outer(IOCTRL_TYPE_REMOVE_EVENT_REQ, Ex_IOCTRLRemoveEventReq.parseContent(camIndex, utcTime, (byte) 0, 0));
    }

    /** The snapshot of the event at utcTime: camera index, then the event time (UTC fields) at 8. */
    public int sendIOCtrl_fetchSnapshot(int camIndex, long utcTime) {
        byte[] data = new byte[16];
        System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, data, 0, 4);
        System.arraycopy(Ex_DayTime_t.parseContent(utcTime), 0, data, 8, 8);
        return sendIOCtrl_outer(IOCTRL_TYPE_LISTEVENT_SNAPSHOT_REQ, data);
    }

    /* ****************** AV ****************** */

    /** avChannel 1 live, 2 playback, 3 download; P2PDevSDK's startAV runs the stream. */
    public void startAV(int avChannel, int camIndex, long playbackUTCTime, int subType) {
    }

    public int stopAV() {
        return 0;
    }

    public int audioStart() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int audioStop() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int intercomStart() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int intercomStop() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int startGetOnePicFromRealStream() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public void stopGetOnePicFromRealStream() {
    }

    public int getDevMode() {
        return 0;
    }

    public long getTotalReceiveAvData() {
        return 0;
    }

    public boolean isDownload() {
        return false;
    }

    public boolean isSetupWizardSupported() {
        return false;
    }

    public int manuRecStart() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int manuRecStop() {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public void manual_stopDownload(boolean cancel) {
    }

    public void setPlaybackEnd(boolean end) {
    }

    public void setPlaybackPause(boolean pause) {
    }

    public int sendIOCtrl_playback(int cmd) {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public int sendIOCtrl_PTAction(int action, int param) {
        return ER_ANDROID_CONNECT_FAILURE;
    }

    public void sendIOCtrl_chgCamIndex(int camIndexNew, boolean needIntercom) {
    }

    /**
     * Starts the stream of camera camIndex at the quality asked for (the stream parameter of the
     * video start command), with the device's audio when audio is set. The event type of a call
     * has no field in the start command that the SDK sends.
     */
    public void startAV(int avChannel, int quality, byte camIndex, long playbackUTCTime, int eventType, boolean audio) {
        avStartTime = System.currentTimeMillis();
        startAV(avChannel, camIndex, playbackUTCTime, quality);
        if (audio) {
            audioStart();
        }
    }

    public void startAV(int avChannel, int quality, int camIndex, long playbackUTCTime, boolean audio) {
        startAV(avChannel, quality, (byte) camIndex, playbackUTCTime, 0, audio);
    }

    public void videoStart() {
        videoStart(0);
    }

    /** Asks the stream of the current camera again, at quality. */
    public void videoStart(int quality) {
        sendIOCtrl_PlayVideo(m_nCurCamIndex, quality, 0);
    }

    public void videoStop() {
        sendIOCtrl_outer(IOCTRL_TYPE_VIDEO_STOP, new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes());
    }

    public void sendIOCtrl_PlayVideo(int camIndex, int quality, int subType) {
        sendIOCtrl_outer(IOCTRL_TYPE_VIDEO_START, new Ex_IOCTRLAVStream(camIndex, subType, quality).getBytes());
    }

    public int sendIOCtrl_intercomStart() {
        return intercomStart();
    }

    public int sendIOCtrl_intercomStop() {
        return intercomStop();
    }

    /** Plays the device's audio or not. */
    public void setSound(boolean on) {
        bAudioEnabled = on;
    }

    public boolean isGetRealPic() {
        return getOnePicPending;
    }

    public int getFifoVideo() {
        return videoFifo.getNum();
    }

    public int getFifoAudio() {
        return audioFifo.getNum();
    }

    /** Bytes per second received since the stream started. */
    public long getAvgReceiveAvDataBps() {
        long seconds = (System.currentTimeMillis() - avStartTime) / 1000L;
        return seconds > 0 ? getTotalReceiveAvData() / seconds : 0L;
    }

    public boolean isUseHWDecoder() {
        return useHWDecoder;
    }

    public void switchDecoder(boolean hardware) {
        useHWDecoder = hardware;
    }

    public void setHwDecodeEnable(boolean enable) {
        useHWDecoder = enable;
    }

    /** The surface of a hardware decoder (android.view.Surface), or null to let it go. */
    public void setSurface(Object surface) {
        this.surface = surface;
    }

    /**
     * Keeps the last I-frame as it arrives and tells the listeners (arg1 its size, arg2 its time),
     * so that they may keep a picture of the device.
     */
    private void onVideoFrameQueued(byte[] frame, int size) {
        AVFrameHead head = new AVFrameHead();
        head.setData(frame, 0);
        if (head.getCodecID() == CODECID_V_H264 && head.getFlag() == VFRAME_FLAG_I && 16 + head.getDataSize() <= size) {
            lastIFrame = Arrays.copyOfRange(frame, 16, 16 + head.getDataSize());
            notifyAVInfo(5215, size, (int) head.getTimeStamp());
        }
    }

    /** The last I-frame as a picture, which becomes the device's snapshot; null before one came. */
    public Bitmap decodeLastIFrame() {
        byte[] frame = lastIFrame;
        Bitmap bitmap = frame == null ? null : SynchronizedH264Decoder.decodeSnapshot(m_devID, 0, frame);
        if (bitmap != null) {
            snapshot = bitmap;
        }
        return bitmap;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    public Bitmap getOfflineSnapshot() {
        return offlineSnapshot;
    }

    public void setOfflineSnapshot(Bitmap snapshot) {
        this.offlineSnapshot = snapshot;
    }

    /* ****************** intercom ****************** */

    public static float getAmpRangeMax() {
        return AMP_RANGE_MAX;
    }

    public static float getAmpPangeMin() {
        return AMP_RANGE_MIN;
    }

    public float getIntercomAmp() {
        return intercomAmp;
    }

    public void setIntercomAmp(float amp) {
        intercomAmp = Math.max(AMP_RANGE_MIN, Math.min(AMP_RANGE_MAX, amp));
    }

    /** Steps the amplification default, max, min, default ... and returns the new one. */
    public float setIntercomAmpCycle() {
        intercomAmp = intercomAmp >= AMP_RANGE_MAX ? AMP_RANGE_MIN : intercomAmp >= AMP_DEFAULT ? AMP_RANGE_MAX : AMP_DEFAULT;
        return intercomAmp;
    }

    /** The talking volume bar runs 0-100 over the amplification range. */
    public int getTalkingVolumeProgress() {
        return Math.round((intercomAmp - AMP_RANGE_MIN) * 100f / (AMP_RANGE_MAX - AMP_RANGE_MIN));
    }

    public void setIntercomAmpByProgress(int progress) {
        setIntercomAmp(AMP_RANGE_MIN + progress * (AMP_RANGE_MAX - AMP_RANGE_MIN) / 100f);
    }

    /** The gain, in dB, that the amplification gives the microphone's samples. */
    public double getIntercomAmpfyPlusDb(float amp) {
        return 20.0 * Math.log10(amp);
    }

    /** The most gain, in dB, allowed: never past the top of the range. */
    public double getIntercomAmpfyMaxDb(float amp) {
        return 20.0 * Math.log10(Math.min(amp, AMP_RANGE_MAX));
    }

    /** Echo cancelling and noise suppression on the intercom's recording, where the phone has them. */
    public void setupAudioEffects(int audioSessionId) {
        releaseAudioEffects();
        LinkedList<AudioEffect> effects = new LinkedList<>();
        if (AcousticEchoCanceler.isAvailable()) {
            effects.add(AcousticEchoCanceler.create(audioSessionId));
        }
        if (NoiseSuppressor.isAvailable()) {
            effects.add(NoiseSuppressor.create(audioSessionId));
        }
        for (AudioEffect effect : effects) {
            if (effect != null) {
                effect.setEnabled(true);
            }
        }
        audioEffects = effects.toArray(new AudioEffect[0]);
    }

    public void releaseAudioEffects() {
        for (AudioEffect effect : audioEffects) {
            if (effect != null) {
                effect.release();
            }
        }
        audioEffects = new AudioEffect[0];
    }
}
