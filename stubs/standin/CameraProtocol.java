/*
 * Stands in for the camera / doorbell firmware on a P2P session of DeviceStandIn: the session's protocol as the app's
 * P2PDev / P2PDevSDK speak it, built with the project's own com.p2p.extend classes. Packets on channel 0 carry a
 * 4-byte stream IO head (AVStreamIOHead); AV frames go on channel 1 (the live channel).
 *  - Authentication: the device sends a 16-byte challenge (AUTH_TYPE_REQ) at once, or when an OV device (DID
 *    prefix CO / DO) is asked with an SIO_TYPE_AUTH_REQ packet. The app answers the challenge AES-encrypted with its
 *    view password (auth type 2, or 3 as the zenrelin SDK answers); on a match the device sends AUTH_TYPE_OK with a
 *    new session key encrypted the same way, else AUTH_TYPE_FAILED. After that every IOCTRL and frame head is
 *    encrypted with the session key (AESCodec: IOCTRL packets as IoctrlEnc/IoctrlDec, frame heads as one AES block).
 *  - IOCTRL: device info with the device's model (the OV layout for OV devices), the on/off switches (email, event
 *    notify), the app's time, the arm setting (checked against the admin password), admin login and passwords, an
 *    event list and event snapshots (a JPEG), the Wi-Fi networks it sees and its RF sensor table (networks,
 *    sensors). Set commands whose fetch reply has the same layout (nickname, time stamp, motion mask, privacy mask,
 *    ROI, push notification, lighting, light control, detection mode, motion sensitivity and level) are kept per
 *    fetch type, so that the fetch returns what was set.
 *  - AV: VIDEO_START starts an H.264 stream (SPS and IDR slice every 25th frame, P slices between) of a 320x240
 *    picture at 25 frames a second until VIDEO_STOP; AUDIO_START sends a 500 Hz tone as one continuous IMA ADPCM
 *    stream (ImaAdpcmCodec, 160-byte frames, 10 s of sound sent twice as fast as it plays) until AUDIO_STOP.
 * What the app set is read back with setting(fetchType), appTime(), isArmed(), password(), events and isStreaming().
 */
package standin;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLLighting;
import com.p2p.extend.Ex_IOCTRLLightingWK;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;
import com.syrevio.util.AESCodec;
import com.syrevio.util.ImaAdpcmCodec;
import com.velvalia.model.ModelHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraProtocol implements DeviceStandIn.SessionHandler {

    /** One area's IOCTRL commands: true when it answered the type. */
    interface Commands {
        boolean handle(Link link, int type, byte[] data);
    }

    /** An event the device recorded: UTC time in ms and event type. */
    public static class Event {
        public final long utcTime;
        public final int type;

        public Event(long utcTime, int type) {
            this.utcTime = utcTime / 1000L * 1000L;
            this.type = type;
        }
    }

    /**
     * Set request type and the fetch request type whose reply (fetch type + 1) returns what was set; a third number
     * is the least length of that reply (the app drops a shorter one), made up with zeros.
     */
    private static final int[][] SET_FETCH = {
            {IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_REQ, IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ},
            {Ex_IOCTRLTimestamp.SET_TIMESTAMP_REQ, Ex_IOCTRLTimestamp.GET_TIMESTAMP_REQ},
            {IOCTRL_TYPE_SET_MOTION_MASK_REQ, IOCTRL_TYPE_GET_MOTION_MASK_REQ},
            {IOCTRL_TYPE_SET_VIDEO_PRIVACY_MASK_REQ, IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_REQ},
            {IOCTRL_TYPE_SET_ROI_REQ, IOCTRL_TYPE_GET_ROI_REQ},
            {IOCTRL_TYPE_SET_APNS_SERVER_PUSH_REQ, IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ},
            {IOCTRL_TYPE_SET_LIGHTING_SETTING_REQ, IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ},
            {IOCTRL_TYPE_SET_WK_LIGHTING_SETTING_REQ, IOCTRL_TYPE_GET_WK_LIGHTING_SETTING_REQ},
            {IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ, IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ},
            {IOCTRL_TYPE_SETDETECTMODE_REQ, IOCTRL_TYPE_GETDETECTMODE_REQ, 8},
            {IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ, IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ, 8},
            {IOCTRL_TYPE_SETMOTIONDETECT_REQ, IOCTRL_TYPE_GETMOTIONDETECT_REQ, 8},
    };
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final int AUDIO_FRAME = 160;
    private static final byte[][] AUDIO = adpcmTone(250);
    private static final SecureRandom RANDOM = new SecureRandom();

    public final List<Event> events = new CopyOnWriteArrayList<>();
    /** The Wi-Fi networks that the device sees (LISTWIFIAP) and its RF sensors (GET_RF_DEVICE_LIST, by mIndex). */
    public final List<Ex_SWifiAp> networks = new CopyOnWriteArrayList<>();
    public final List<SensorInfo> sensors = new CopyOnWriteArrayList<>();
    /** The commands of each area, with what they keep. */
    public final LiveCommands live = new LiveCommands(this);
    public final PlaybackCommands playback = new PlaybackCommands(this);
    public final SettingCommands setup = new SettingCommands(this);
    public final DeviceCommands hardware = new DeviceCommands(this);
    public final CloudCommands cloud = new CloudCommands(this);
    public final WizardCommands wizard = new WizardCommands(this);
    private final Commands[] areas = {live, playback, hardware, cloud, wizard};
    final DeviceStandIn.Device device;
    final boolean ov;
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private volatile String password;
    volatile String adminPassword = "admin";
    private volatile long appTime = 0L;
    private volatile boolean armed = false;
    private volatile boolean emailAlert = false;
    private volatile boolean eventNotify = true;
    private volatile int streams = 0;
    private byte[] jpeg;

    public CameraProtocol(DeviceStandIn.Device device) {
        this.device = device;
        this.password = device.password;
        this.ov = ModelHelper.checkOvSerial(device.did);
        settings.put(IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ, Arrays.copyOf("IPCAM".getBytes(StandardCharsets.UTF_8), 32));
        settings.put(Ex_IOCTRLTimestamp.GET_TIMESTAMP_REQ, new Ex_IOCTRLTimestamp().getBytes());
        settings.put(IOCTRL_TYPE_GET_MOTION_MASK_REQ, new byte[16]);
        byte[] privacy = new byte[4 + 40 * 24];
        Arrays.fill(privacy, 4, privacy.length, (byte) '0');
        settings.put(IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_REQ, privacy);
        settings.put(IOCTRL_TYPE_GET_ROI_REQ, new byte[128]);
        settings.put(IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ, new byte[]{1, 0, 0, 0});
        Ex_IOCTRLLighting lighting = new Ex_IOCTRLLighting();
        lighting.reset();
        settings.put(IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ, lighting.getBytes());
        Ex_IOCTRLLightingWK lightingWk = new Ex_IOCTRLLightingWK();
        lightingWk.reset();
        settings.put(IOCTRL_TYPE_GET_WK_LIGHTING_SETTING_REQ, lightingWk.getBytes());
        settings.put(IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ, new byte[8]);
        // detection off, motion sensitivity 50 % by day and night, motion detection level 0 (channel, then level)
        settings.put(IOCTRL_TYPE_GETDETECTMODE_REQ, new byte[8]);
        settings.put(IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ, new byte[]{50, 50, 0, 0, 0, 0, 0, 0});
        settings.put(IOCTRL_TYPE_GETMOTIONDETECT_REQ, new byte[8]);
        long now = System.currentTimeMillis();
        for (int hours = 3; hours >= 1; hours--) {
            events.add(new Event(now - hours * 3600000L, IOCTRL_EVENT_MD));
        }
    }

    /** What the last set command left, as the fetch of that type returns it. */
    public synchronized byte[] setting(int fetchType) {
        byte[] value = settings.get(fetchType);
        return value == null ? null : value.clone();
    }

    /** The app's time in ms (UTC), 0 before the app sent one. */
    public long appTime() {
        return appTime;
    }

    public boolean isArmed() {
        return armed;
    }

    public String password() {
        return password;
    }

    /** Whether a video stream is running on a session. */
    public boolean isStreaming() {
        return streams > 0;
    }

    /** The ADPCM payloads of the audio stream, in the order they are sent. */
    public static byte[][] audioFrames() {
        return AUDIO.clone();
    }

    @Override
    public void serve(DeviceStandIn.Session session) throws Exception {
        new Link(session).run();
    }

    /** One session: its challenge, its session key and its streams. */
    class Link {
        final DeviceStandIn.Session session;
        final byte[] challenge = new byte[16];
        byte[] key = null;
        volatile boolean video = false;
        volatile boolean audio = false;

        Link(DeviceStandIn.Session session) {
            this.session = session;
        }

        void run() throws IOException {
            if (!ov) {
                sendChallenge();
            }
            byte[] head = new byte[4];
            AVStreamIOHead streamHead = new AVStreamIOHead();
            while (readFully(head, 4)) {
                streamHead.setData(head);
                byte[] data = new byte[streamHead.getDataSize()];
                if (!readFully(data, data.length)) {
                    break;
                }
                switch (streamHead.getStreamIOType()) {
                    case SIO_TYPE_AUTH_REQ:
                        sendChallenge();
                        break;
                    case SIO_TYPE_AUTH:
                        authenticate(data);
                        break;
                    case SIO_TYPE_IOCTRL:
                        if (key != null && AESCodec.IoctrlDec(key, data, 0) < 0) {
                            break;
                        }
                        int type = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
                        int size = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
                        ioctrl(type, Arrays.copyOfRange(data, 16, 16 + Math.min(size, data.length - 16)));
                        break;
                    default:
                        break;
                }
            }
            video = false;
            audio = false;
        }

        /** Reads n bytes of channel 0; false once the session has ended. */
        boolean readFully(byte[] buf, int n) {
            int[] size = new int[1];
            int got = 0;
            byte[] part = new byte[n];
            while (got < n) {
                size[0] = n - got;
                int ret = session.read(0, part, size, 200);
                System.arraycopy(part, 0, buf, got, size[0]);
                got += size[0];
                if (ret != 0 && !session.isOpen()) {
                    return false;
                }
            }
            return true;
        }

        void sendChallenge() {
            RANDOM.nextBytes(challenge);
            send(SIO_TYPE_AUTH, authHead(AUTH_TYPE_REQ, challenge));
        }

        void authenticate(byte[] data) {
            Ex_AuthHead head = new Ex_AuthHead();
            head.setData(data);
            if ((head.getAuthType() != AUTH_TYPE_RESP && head.getAuthType() != AUTH_TYPE_OK) || data.length < 32) {
                return;
            }
            byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
            byte[] expected = new byte[16];
            AESCodec.AES_Encrypt(128, challenge, 16, pwd, pwd.length, expected);
            if (!Arrays.equals(expected, Arrays.copyOfRange(data, 16, 32))) {
                send(SIO_TYPE_AUTH, authHead(AUTH_TYPE_FAILED, new byte[0]));
                return;
            }
            byte[] sessionKey = new byte[16];
            RANDOM.nextBytes(sessionKey);
            byte[] sealed = new byte[16];
            AESCodec.AES_Encrypt(128, sessionKey, 16, pwd, pwd.length, sealed);
            send(SIO_TYPE_AUTH, authHead(AUTH_TYPE_OK, sealed));
            key = sessionKey;
        }

        byte[] authHead(int authType, byte[] payload) {
            byte[] data = new byte[16 + payload.length];
            data[0] = (byte) authType;
            data[2] = (byte) payload.length;
            System.arraycopy(payload, 0, data, 16, payload.length);
            return data;
        }

        void ioctrl(int type, byte[] data) {
            if (ov && hardware.handleOv(this, type, data)) {
                return;
            }
            for (int[] pair : SET_FETCH) {
                if (type == pair[1] && (pair[0] != pair[1] || data.length == 0)) {
                    reply(type + 1, setting(type));
                    return;
                }
                if (type == pair[0]) {
                    synchronized (CameraProtocol.this) {
                        settings.put(pair[1], pair.length > 2 ? Arrays.copyOf(data, Math.max(data.length, pair[2])) : data);
                    }
                    reply(type + 1, pair[0] == pair[1] ? data : new byte[8]);
                    return;
                }
            }
            switch (type) {
                case IOCTRL_TYPE_VIDEO_START:
                    if (!video) {
                        video = true;
                        new Thread(this::streamVideo, "CameraProtocol-video").start();
                    }
                    acknowledge(IOCTRL_TYPE_VIDEO_START_RESP);
                    break;
                case IOCTRL_TYPE_VIDEO_STOP:
                    video = false;
                    acknowledge(IOCTRL_TYPE_VIDEO_STOP_RESP);
                    break;
                case IOCTRL_TYPE_AUDIO_START:
                    live.listening = true;
                    if (!audio) {
                        audio = true;
                        new Thread(this::streamAudio, "CameraProtocol-audio").start();
                    }
                    acknowledge(IOCTRL_TYPE_AUDIO_START_RESP);
                    break;
                case IOCTRL_TYPE_AUDIO_STOP:
                    audio = false;
                    live.listening = false;
                    acknowledge(IOCTRL_TYPE_AUDIO_STOP_RESP);
                    break;
                case IOCTRL_TYPE_DEVINFO_REQ:
                    reply(IOCTRL_TYPE_DEVINFO_RESP, ov ? ovDeviceInfo() : deviceInfo());
                    break;
                case IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ:
                    reply(IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP, new byte[]{(byte) (emailAlert ? 1 : 0), (byte) (eventNotify ? 1 : 0), 0, 0, 0, 0, 0, 0});
                    break;
                case IOCTRL_TYPE_EMAIL_ON_OFF_REQ:
                    emailAlert = data.length > 0 && data[0] != 0;
                    reply(IOCTRL_TYPE_EMAIL_ON_OFF_RESP, new byte[8]);
                    break;
                case IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ:
                    eventNotify = data.length > 0 && data[0] != 0;
                    reply(IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_RESP, new byte[8]);
                    break;
                case IOCTRL_TYPE_PUSH_APP_UTC_TIME:
                    // OV devices get their wall-clock fields, the others UTC seconds
                    appTime = ov ? new Ex_DayTime_t(data).getTimeInMillis(false) : Packet.byteArrayToLong_Little(data, 0) * 1000L;
                    break;
                case IOCTRL_TYPE_SET_ARM_REQ: {
                    boolean ok = adminPassword.equals(Packet.byteArrayToString(data, 4, 32));
                    if (ok) {
                        armed = data[0] != 0;
                    }
                    reply(IOCTRL_TYPE_SET_ARM_RESP, new byte[]{(byte) (ok ? 0 : 1), (byte) (armed ? 1 : 0), 0, 0});
                    break;
                }
                case IOCTRL_TYPE_GET_ARM_REQ:
                    // an OV device's event download request (0xbc too) carries the event
                    if (data.length == 0 || !playback.handle(this, type, data)) {
                        reply(IOCTRL_TYPE_GET_ARM_RESP, new byte[]{0, (byte) (armed ? 1 : 0), 0, 0});
                    }
                    break;
                case IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_REQ:
                    reply(IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP,
                            new byte[]{(byte) (adminPassword.equals(Packet.byteArrayToString(data, 0, 32)) ? 0 : 1), 0, 0, 0, 0, 0, 0, 0});
                    break;
                case IOCTRL_TYPE_SETPASSWORD_REQ:
                    reply(IOCTRL_TYPE_SETPASSWORD_RESP, new byte[]{changePassword(data, false), 0, 0, 0, 0, 0, 0, 0});
                    break;
                case IOCTRL_TYPE_SET_ADMIN_PASSWORD_REQ:
                    reply(IOCTRL_TYPE_SET_ADMIN_PASSWORD_RESP, new byte[]{changePassword(data, true), 0, 0, 0, 0, 0, 0, 0});
                    break;
                case IOCTRL_TYPE_LISTEVENT_REQ:
                    reply(IOCTRL_TYPE_LISTEVENT_RESP, eventList(data));
                    break;
                case IOCTRL_TYPE_LISTEVENT_SNAPSHOT_REQ:
                    reply(IOCTRL_TYPE_LISTEVENT_SNAPSHOT_RESP, snapshot(Arrays.copyOfRange(data, 8, 16)));
                    break;
                case IOCTRL_TYPE_LISTWIFIAP_REQ:
                    reply(IOCTRL_TYPE_LISTWIFIAP_RESP, wifiList());
                    break;
                case Ex_IOCTRLSensorSetup.GET_RF_DEVICE_LIST_REQ:
                    reply(Ex_IOCTRLSensorSetup.GET_RF_DEVICE_LIST_RESP, sensorList());
                    break;
                default:
                    for (Commands area : areas) {
                        if (area.handle(this, type, data)) {
                            break;
                        }
                    }
                    break;
            }
        }

        /** OV devices acknowledge the AV commands, which the app sends again until they do. */
        void acknowledge(int type) {
            if (ov) {
                reply(type, new byte[4]);
            }
        }

        byte changePassword(byte[] data, boolean admin) {
            String old = Packet.byteArrayToString(data, 0, 32);
            String fresh = Packet.byteArrayToString(data, 32, 32);
            if (!old.equals(admin ? adminPassword : password)) {
                return 1;
            }
            if (admin) {
                adminPassword = fresh;
            } else {
                password = fresh;
            }
            return 0;
        }

        void reply(int type, byte[] payload) {
            if (key == null) {
                return;
            }
            byte[] packet = new byte[16 + payload.length];
            AESCodec.IoctrlEnc(key, type, payload, packet);
            send(SIO_TYPE_IOCTRL, packet);
        }

        void send(int streamType, byte[] packet) {
            send(0, streamType, packet);
        }

        void send(int channel, int streamType, byte[] packet) {
            byte[] buf = new byte[4 + packet.length];
            System.arraycopy(Packet.intToByteArray_Little(packet.length), 0, buf, 0, 3);
            buf[3] = (byte) streamType;
            System.arraycopy(packet, 0, buf, 4, packet.length);
            session.write(channel, buf, buf.length);
        }

        /** A frame on the live channel: its AVFrameHead encrypted with the session key, the payload as it is. */
        void sendFrame(int streamType, int codec, int flag, byte[] payload, long time) {
            sendFrame(1, streamType, codec, flag, payload, time);
        }

        void sendFrame(int channel, int streamType, int codec, int flag, byte[] payload, long time) {
            byte[] packet = new byte[16 + payload.length];
            packet[0] = (byte) codec;
            packet[1] = (byte) (codec >> 8);
            packet[2] = 1;
            packet[3] = (byte) flag;
            packet[5] = (byte) (streamType == SIO_TYPE_VIDEO && live.isRecording() ? 1 : 0);
            System.arraycopy(Packet.intToByteArray_Little(payload.length), 0, packet, 8, 4);
            System.arraycopy(Packet.intToByteArray_Little((int) time), 0, packet, 12, 4);
            byte[] head = new byte[16];
            AESCodec.AES_Encrypt(128, Arrays.copyOf(packet, 16), 16, key, key.length, head);
            System.arraycopy(head, 0, packet, 0, 16);
            System.arraycopy(payload, 0, packet, 16, payload.length);
            send(channel, streamType, packet);
        }

        void streamVideo() {
            synchronized (CameraProtocol.this) {
                streams++;
            }
            long start = System.currentTimeMillis();
            for (int n = 0; video && session.isOpen(); n++) {
                boolean iFrame = n % 25 == 0;
                sendFrame(SIO_TYPE_VIDEO, CODECID_V_H264, iFrame ? VFRAME_FLAG_I : VFRAME_FLAG_P, h264Frame(iFrame, n),
                        System.currentTimeMillis() - start);
                pause(40);
            }
            synchronized (CameraProtocol.this) {
                streams--;
            }
        }

        void streamAudio() {
            long start = System.currentTimeMillis();
            for (int n = 0; n < AUDIO.length && audio && session.isOpen(); n++) {
                // one continuous stream: its decoder starts from the pre-sample and step index 0 that the heads carry
                sendFrame(SIO_TYPE_AUDIO, CODECID_A_ADPCM, 0, AUDIO[n], System.currentTimeMillis() - start);
                pause(20);
            }
        }
    }

    private byte[] deviceInfo() {
        byte[] info = new byte[56];
        byte[] model = device.model.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(model, 0, info, 0, Math.min(model.length, 16));
        System.arraycopy("StandIn".getBytes(StandardCharsets.UTF_8), 0, info, 16, 7);
        info[32] = 7;
        info[33] = 3;
        info[35] = 1;
        System.arraycopy(Packet.intToByteArray_Little(1), 0, info, 36, 4);
        System.arraycopy(Packet.intToByteArray_Little(16000), 0, info, 40, 4);
        System.arraycopy(Packet.intToByteArray_Little(8000), 0, info, 44, 4);
        return info;
    }

    /** The OV layout (Ex_IOCTRLZenreLinDeviceInfoResp): firmware and MCU versions as ASCII digits, the model at 281. */
    private byte[] ovDeviceInfo() {
        byte[] info = new byte[310];
        info[0] = 1;
        info[2] = 3;
        System.arraycopy(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC}, 0, info, 44, 6);
        System.arraycopy("0639".getBytes(StandardCharsets.US_ASCII), 0, info, 68, 4);
        System.arraycopy("0102".getBytes(StandardCharsets.US_ASCII), 0, info, 92, 4);
        System.arraycopy(Packet.intToByteArray_Little(16000 * 1024), 0, info, 144, 4);
        System.arraycopy(Packet.intToByteArray_Little(8000 * 1024), 0, info, 148, 4);
        info[154] = (byte) WIDTH;
        info[155] = (byte) (WIDTH >> 8);
        info[156] = (byte) HEIGHT;
        byte[] model = device.model.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(model, 0, info, 281, Math.min(model.length, 10));
        hardware.ovSettings(info);
        return info;
    }

    /**
     * The events from the start to the end of the request (Ex_IOCTRLListEventReq, UTC fields); an OV device is asked
     * hour by hour with the hour's last second as local wall time.
     */
    private byte[] eventList(byte[] request) {
        long from;
        long to;
        int channel = 0;
        if (ov) {
            to = new Ex_DayTime_t(request).getTimeInMillis(false);
            from = to - to % 3600000L;
        } else {
            channel = Packet.byteArrayToInt_Little(request, 0);
            from = new Ex_DayTime_t(Arrays.copyOfRange(request, 8, 16)).getTimeInMillis(true);
            to = new Ex_DayTime_t(Arrays.copyOfRange(request, 16, 24)).getTimeInMillis(true);
        }
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        int count = 0;
        for (Event event : events) {
            if (event.utcTime >= from && event.utcTime <= to) {
                records.write(Ex_DayTime_t.parseContent(event.utcTime), 0, 8);
                records.write(event.type);
                records.write(0);
                records.write(0);
                records.write(0);
                count++;
            }
        }
        byte[] list = new byte[12 + records.size()];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, list, 0, 4);
        list[9] = 1;
        list[10] = (byte) count;
        list[11] = 1;
        System.arraycopy(records.toByteArray(), 0, list, 12, records.size());
        return list;
    }

    /** The count, then each network as an Ex_SWifiAp entry: SSID, enctype, mode, status, signal. */
    private byte[] wifiList() {
        List<Ex_SWifiAp> list = networks;
        byte[] reply = new byte[4 + list.size() * Ex_SWifiAp.getTotalSize()];
        System.arraycopy(Packet.intToByteArray_Little(list.size()), 0, reply, 0, 4);
        for (int i = 0; i < list.size(); i++) {
            Ex_SWifiAp ap = list.get(i);
            int at = 4 + i * Ex_SWifiAp.getTotalSize();
            System.arraycopy(ap.ssid, 0, reply, at, Math.min(ap.ssid.length, 32));
            reply[at + 32] = ap.enctype;
            reply[at + 33] = ap.mode;
            reply[at + 34] = (byte) ap.status;
            reply[at + 35] = (byte) ap.signal;
        }
        return reply;
    }

    /** The sensor table: one entry per index, laid out as an add request without its index (SensorInfo). */
    private byte[] sensorList() {
        byte[] list = new byte[Ex_IOCTRLSensorSetup.LEN_LIST];
        for (SensorInfo sensor : sensors) {
            System.arraycopy(sensor.getAddDevicesSetByte(sensor.isEnable()), 4, list,
                    sensor.mIndex * Ex_IOCTRLSensorSetup.LEN_SENSOR, Ex_IOCTRLSensorSetup.LEN_SENSOR);
        }
        return list;
    }

    /** The event's time as asked, then its picture. */
    private byte[] snapshot(byte[] time) {
        byte[] jpeg = jpeg();
        byte[] reply = Arrays.copyOf(time, 8 + jpeg.length);
        System.arraycopy(jpeg, 0, reply, 8, jpeg.length);
        return reply;
    }

    /** The picture of every event. */
    synchronized byte[] jpeg() {
        if (jpeg == null) {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 160; x++) {
                    image.setRGB(x, y, (x * 255 / 160) << 16 | (y * 255 / 120) << 8 | 0x80);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            jpeg = out.toByteArray();
        }
        return jpeg;
    }

    /** Annex-B H.264: an I-frame carries the sequence parameter set (the picture size) and an IDR slice. */
    static byte[] h264Frame(boolean iFrame, int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (iFrame) {
            Bits sps = new Bits();
            sps.u(66, 8);
            sps.u(0, 8);
            sps.u(30, 8);
            sps.ue(0);
            sps.ue(0);
            sps.ue(2);
            sps.ue(1);
            sps.u(0, 1);
            sps.ue(WIDTH / 16 - 1);
            sps.ue(HEIGHT / 16 - 1);
            sps.u(1, 1);
            sps.u(1, 1);
            sps.u(0, 1);
            sps.u(0, 1);
            nal(out, 0x67, sps.rbsp());
        }
        byte[] slice = new byte[64];
        Arrays.fill(slice, (byte) (0x10 + n % 0x60));
        nal(out, iFrame ? 0x65 : 0x41, slice);
        return out.toByteArray();
    }

    /** Start code, NAL header, then the payload with emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(new byte[]{0, 0, 0, 1, (byte) header}, 0, 5);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** Writes bits MSB first, with the Exp-Golomb codes of H.264 9.1. */
    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current = 0;
        private int count = 0;

        void u(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(0, length - 1);
            u(value + 1, length);
        }

        /** With the stop bit and the zero bits up to the byte's end. */
        byte[] rbsp() {
            u(1, 1);
            while (count != 0) {
                u(0, 1);
            }
            return out.toByteArray();
        }
    }

    /** A 500 Hz tone at 8000 samples a second, IMA ADPCM encoded as one stream, in 160-byte frames. */
    private static byte[][] adpcmTone(int frames) {
        int samples = frames * AUDIO_FRAME * 2;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 500 * i / 8000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        byte[] adpcm = new byte[samples / 2];
        int[] info = new int[2];
        synchronized (ImaAdpcmCodec.class) {
            ImaAdpcmCodec.initEncoder();
            ImaAdpcmCodec.encode(pcm, pcm.length, adpcm, info);
            ImaAdpcmCodec.deinitEncoder();
        }
        byte[][] out = new byte[frames][];
        for (int i = 0; i < frames; i++) {
            out[i] = Arrays.copyOfRange(adpcm, i * AUDIO_FRAME, (i + 1) * AUDIO_FRAME);
        }
        return out;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
