/*
 * Part of the camera stand-in (CameraProtocol): the OV settings and Wi-Fi, firmware upload and the RF sensor table.
 *  - OV devices (ActivityScSettingAdvanced): each one-byte setting (motion, white light, brightness, power saving,
 *    frame rate, record cycle and mode, resolution, SD overwrite, ring) is kept and written into the device info
 *    (Ex_IOCTRLZenreLinDeviceInfoResp layout) with the router's SSID and password that 176 / 178 set; the event
 *    notify is the kept push setting (69). 79 reboots (counted).
 *  - Firmware upload: 238 (name, size) answers 239; the blocks (index, length, data) are kept in order; when the
 *    image is complete a CO device answers 245 (1 = upgraded), a DO device once the app sends 244.
 *  - RF sensors (non-OV): pairing (176, the type at byte 5) answers 177 with a new sensor of that type; add (178,
 *    SensorInfo's add layout) keeps the sensor at its index in CameraProtocol.sensors, or takes it out when it is
 *    disabled (delete), and answers 179.
 * What was set is read back with ovSetting(type), ssid, wifiPassword, reboots(), firmware() and firmwareName().
 */
package standin;

import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DeviceCommands implements CameraProtocol.Commands {
    /** OV one-byte set commands and where the device info carries them. */
    private static final int[][] OV_FIELDS = {
            {31, 3},     // motion detection
            {186, 5},    // white light
            {184, 152},  // power-saving minutes
            {130, 167},  // brightness
            {166, 169},  // record cycle
            {164, 171},  // record mode
            {64, 183},   // SD card overwrite
            {190, 184},  // ring
    };
    private static final int OV_FRAMERATE = 150;
    private static final int OV_RESOLUTION = 148;
    private static final int OV_SSID = 176;
    private static final int OV_PASSWORD = 178;
    private static final int OV_REBOOT = 79;
    private static final int UPLOAD_START = 238;
    private static final int UPLOAD_BLOCK = 240;
    private static final int UPGRADE_START = 244;
    private static final int UPGRADE_DONE = 245;

    private final CameraProtocol camera;
    private final Map<Integer, Byte> ovValues = new HashMap<>();
    /** The router that an OV device has joined. */
    public volatile String ssid = "HomeRouter";
    public volatile String wifiPassword = "router123";
    private int reboots = 0;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private String imageName = null;
    private int imageSize = 0;
    private int nextBlock = 0;
    private int nextSensorId = 0x5000;

    DeviceCommands(CameraProtocol camera) {
        this.camera = camera;
        ovValues.put(31, (byte) 1);
        ovValues.put(186, (byte) 1);
        ovValues.put(184, (byte) 90);
        ovValues.put(130, (byte) 128);
        ovValues.put(166, (byte) 5);
        ovValues.put(190, (byte) 1);
        ovValues.put(OV_FRAMERATE, (byte) 2);
        ovValues.put(OV_RESOLUTION, (byte) 1);
    }

    /** The value that an OV set command left. */
    public synchronized Byte ovSetting(int type) {
        return ovValues.get(type);
    }

    public synchronized int reboots() {
        return reboots;
    }

    /** The image uploaded so far, and the name its header gave. */
    public synchronized byte[] firmware() {
        return image.toByteArray();
    }

    public synchronized String firmwareName() {
        return imageName;
    }

    /** The OV commands, answered before any other area's (some numbers mean other things on other devices). */
    boolean handleOv(CameraProtocol.Link link, int type, byte[] data) {
        for (int[] field : OV_FIELDS) {
            if (type == field[0]) {
                return keep(type, data);
            }
        }
        switch (type) {
            case OV_FRAMERATE:
            case OV_RESOLUTION:
                return keep(type, data);
            case OV_SSID:
                ssid = new String(data, StandardCharsets.UTF_8);
                link.reply(OV_SSID + 1, new byte[4]);
                return true;
            case OV_PASSWORD:
                wifiPassword = new String(data, StandardCharsets.UTF_8);
                link.reply(OV_PASSWORD + 1, new byte[4]);
                return true;
            case OV_REBOOT:
                synchronized (this) {
                    reboots++;
                }
                return true;
            case UPLOAD_START:
                synchronized (this) {
                    image.reset();
                    imageName = Packet.byteArrayToString(data, 0, 32);
                    imageSize = Packet.byteArrayToInt_Little(data, 32);
                    nextBlock = 0;
                }
                link.reply(UPLOAD_START + 1, new byte[4]);
                return true;
            case UPLOAD_BLOCK:
                if (receiveBlock(data) && !camera.device.did.startsWith("DO")) {
                    link.reply(UPGRADE_DONE, new byte[]{1, 0, 0, 0});
                }
                return true;
            case UPGRADE_START:
                link.reply(UPGRADE_DONE, new byte[]{(byte) (isImageComplete() ? 1 : 0), 0, 0, 0});
                return true;
            default:
                return false;
        }
    }

    private synchronized boolean keep(int type, byte[] data) {
        if (data.length > 0) {
            ovValues.put(type, data[0]);
        }
        return true;
    }

    /** Keeps the block that comes next; true when it completed the image. */
    private synchronized boolean receiveBlock(byte[] data) {
        int index = Packet.byteArrayToInt_Little(data, 0);
        int length = Packet.byteArrayToInt_Little(data, 4);
        if (imageName == null || index != nextBlock || length < 0 || 8 + length > data.length) {
            return false;
        }
        image.write(data, 8, length);
        nextBlock++;
        return isImageComplete();
    }

    private synchronized boolean isImageComplete() {
        return imageName != null && image.size() == imageSize;
    }

    /** Writes the kept settings and the router into an OV device info (offsets of its payload). */
    synchronized void ovSettings(byte[] info) {
        for (int[] field : OV_FIELDS) {
            Byte value = ovValues.get(field[0]);
            if (value != null) {
                info[field[1]] = value;
            }
        }
        // the frame rate codes 0, 1, 2 and 5 stand for 5, 10, 15 and 30 frames a second
        int code = ovValues.get(OV_FRAMERATE);
        info[162] = (byte) (code == 0 ? 5 : code == 1 ? 10 : code == 2 ? 15 : 30);
        if (ovValues.get(OV_RESOLUTION) == 0) {
            System.arraycopy(Packet.intToByteArray_Little(640), 0, info, 154, 2);
            System.arraycopy(Packet.intToByteArray_Little(480), 0, info, 156, 2);
        }
        byte[] push = camera.setting(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ);
        info[182] = push == null || push.length == 0 ? 1 : push[0];
        byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, info, 185, Math.min(name.length, 32));
        byte[] password = wifiPassword.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(password, 0, info, 217, Math.min(password.length, 64));
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        if (camera.ov) {
            return false;
        }
        switch (type) {
            case Ex_IOCTRLSensorSetup.SET_RF_PAIRING_REQ: {
                // a new sensor of the asked type answers at once: its ID, node, type, misc, 0 = found
                byte[] found = new byte[Ex_IOCTRLSensorSetup.LEN_PAIRRING_RESP];
                synchronized (this) {
                    System.arraycopy(Packet.intToByteArray_Little(nextSensorId++), 0, found, 0, 4);
                }
                found[5] = data.length > 5 ? data[5] : 0;
                link.reply(Ex_IOCTRLSensorSetup.SET_RF_PAIRING_RESP, found);
                return true;
            }
            case Ex_IOCTRLSensorSetup.SET_RF_ADD_DEVICE_REQ: {
                byte[] entry = Arrays.copyOf(data, Ex_IOCTRLSensorSetup.LEN_SENSOR_ADD);
                int index = Packet.byteArrayToInt_Little(entry, 0);
                SensorInfo sensor = new SensorInfo(index, Arrays.copyOfRange(entry, 4, 8), entry[8], entry[9], entry[10],
                        entry[11], entry[12], entry[13], Packet.byteArrayToString(entry, 14, 18));
                boolean fits = index >= 0 && (index + 1) * Ex_IOCTRLSensorSetup.LEN_SENSOR <= Ex_IOCTRLSensorSetup.LEN_LIST;
                if (fits) {
                    synchronized (camera.sensors) {
                        camera.sensors.removeIf(kept -> kept.mIndex == index);
                        if (sensor.isEnable()) {
                            camera.sensors.add(sensor);
                        }
                    }
                }
                byte[] reply = new byte[Ex_IOCTRLSensorSetup.LEN_SENSOR_ADD];
                System.arraycopy(entry, 4, reply, 0, 4);
                reply[4] = sensor.mNodeId;
                reply[5] = sensor.mType;
                reply[6] = sensor.mMisc;
                reply[7] = (byte) (fits ? 0 : 1);
                link.reply(Ex_IOCTRLSensorSetup.SET_RF_ADD_DEVICE_RESP, reply);
                return true;
            }
            default:
                return false;
        }
    }
}
