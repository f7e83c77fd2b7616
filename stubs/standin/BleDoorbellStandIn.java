/*
 * Stands in for a video doorbell in its Bluetooth setup mode, as BleDeviceWizardActivity reaches it through
 * BluetoothLeService (worked from those callers and BleGattAttributes):
 *  - it advertises service data "86710851" and a 0 byte for the 16-bit service UUID 0x110C, and its name;
 *  - its setup service BleGattAttributes.DEVICE_INFO has the session key (SESSION_KEY, read as it is), its UID
 *    (DEVICE_ID, read as an IOCTRL packet under that key, AESCodec.IoctrlEnc) and one characteristic per Wi-Fi
 *    network it sees (WIFI_LIST_PREFIX + N, read the same way as that network's Ex_SWifiAp entry);
 *  - what the app writes is an IOCTRL packet under the session key: on DEVICE_ID a password change (21: the old
 *    password in bytes 0-31, the new one in 32-63; a wrong old password is refused with a GATT error) and the end
 *    of setup (79: the doorbell restarts to join the router and sends no write response); on a network's
 *    characteristic the router Wi-Fi (29, Ex_IOCTRLSetWifiReq), which it keeps: that network's entry then reads
 *    with status 1 (connected).
 * Robolectric's BluetoothGatt shadow answers a read with the characteristic's value and a write with success, calling
 * the app's callback itself; link(appCallback) is the callback to set there instead, so that the doorbell takes each
 * write and answers each read first.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;
import com.syrevio.util.AESCodec;
import com.velvalia.wizard.BleGattAttributes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleDoorbellStandIn {
    private static final int CHANGE_PASSWORD = 21;
    private static final int SET_WIFI = 29;
    private static final int END_SETUP = 79;

    public final String name;
    public final String uid;
    private final List<Ex_SWifiAp> networks = new ArrayList<>();
    private final byte[] sessionKey = new byte[16];
    private final BluetoothGattService service =
            new BluetoothGattService(UUID.fromString(BleGattAttributes.DEVICE_INFO), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private volatile String password;
    private volatile String routerSsid;
    private volatile String routerPassword;
    private volatile boolean restarted;

    /** The networks as the doorbell sees them (SSID, enctype, mode, status 0, signal). */
    public BleDoorbellStandIn(String name, String uid, String password, Ex_SWifiAp... networks) {
        this.name = name;
        this.uid = uid;
        this.password = password;
        this.networks.addAll(Arrays.asList(networks));
        new SecureRandom().nextBytes(sessionKey);
        add(BleGattAttributes.SESSION_KEY, BluetoothGattCharacteristic.PROPERTY_READ);
        add(BleGattAttributes.DEVICE_ID, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        for (int i = 0; i < networks.length; i++) {
            add(BleGattAttributes.WIFI_LIST_PREFIX + Integer.toHexString(i) + "-0000-1000-8000-00805f9b34fb",
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        }
    }

    private void add(String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        c.setValue(answer(c));
    }

    /** The advertisement: flags, the service data, the complete local name. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{2, 0x01, 0x06});
        byte[] data = "86710851\0".getBytes(StandardCharsets.US_ASCII);
        out.write(3 + data.length);
        out.writeBytes(new byte[]{0x16, 0x0C, 0x11});
        out.writeBytes(data);
        byte[] local = name.getBytes(StandardCharsets.UTF_8);
        out.write(1 + local.length);
        out.write(0x09);
        out.writeBytes(local);
        return out.toByteArray();
    }

    public BluetoothGattService service() {
        return service;
    }

    public String password() {
        return password;
    }

    public String routerSsid() {
        return routerSsid;
    }

    public String routerPassword() {
        return routerPassword;
    }

    /** True once the app ended the setup (79). */
    public boolean isRestarted() {
        return restarted;
    }

    /** The app's GATT callback behind the doorbell: its writes go to the doorbell, its reads get its answers. */
    public BluetoothGattCallback link(BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                c.setValue(answer(c));
                app.onCharacteristicRead(gatt, c, c.getValue(), status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                int result = take(c);
                if (result >= 0) {
                    app.onCharacteristicWrite(gatt, c, result);
                }
            }
        };
    }

    /** What a read of c gives now. */
    private byte[] answer(BluetoothGattCharacteristic c) {
        String uuid = c.getUuid().toString();
        if (uuid.equals(BleGattAttributes.SESSION_KEY)) {
            return sessionKey.clone();
        } else if (uuid.equals(BleGattAttributes.DEVICE_ID)) {
            return encrypt(0, uid.getBytes(StandardCharsets.US_ASCII));
        }
        Ex_SWifiAp ap = networks.get(networkIndex(c));
        boolean joined = routerSsid != null && routerSsid.equals(ap.getStringOfSSID(0));
        byte[] entry = new byte[Ex_SWifiAp.getTotalSize()];
        System.arraycopy(ap.ssid, 0, entry, 0, Math.min(ap.ssid.length, 32));
        entry[32] = ap.enctype;
        entry[33] = ap.mode;
        entry[34] = (byte) (joined ? 1 : ap.status);
        entry[35] = (byte) ap.signal;
        return encrypt(0, entry);
    }

    /** Takes the packet written to c; the GATT status of the write response, or -1 for none. */
    private int take(BluetoothGattCharacteristic c) {
        byte[] packet = c.getValue().clone();
        int size = AESCodec.IoctrlDec(sessionKey, packet, 0);
        if (size < 0) {
            return BluetoothGatt.GATT_FAILURE;
        }
        int type = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
        byte[] data = Arrays.copyOfRange(packet, 16, 16 + size);
        boolean deviceId = c.getUuid().toString().equals(BleGattAttributes.DEVICE_ID);
        if (deviceId && type == CHANGE_PASSWORD && size >= 64) {
            if (!Packet.byteArrayToString(data, 0, 32).equals(password)) {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            }
            password = Packet.byteArrayToString(data, 32, 32);
            return BluetoothGatt.GATT_SUCCESS;
        } else if (deviceId && type == END_SETUP) {
            restarted = true;
            return -1;
        } else if (!deviceId && type == SET_WIFI && size >= 100) {
            // Ex_IOCTRLSetWifiReq: SSID at 0, password at 32
            routerSsid = Packet.byteArrayToString(data, 0, 32);
            routerPassword = Packet.byteArrayToString(data, 32, 64);
            return BluetoothGatt.GATT_SUCCESS;
        }
        return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
    }

    private int networkIndex(BluetoothGattCharacteristic c) {
        return Integer.parseInt(c.getUuid().toString().substring(BleGattAttributes.WIFI_LIST_PREFIX.length(), 8), 16);
    }

    private byte[] encrypt(int type, byte[] data) {
        byte[] packet = new byte[16 + data.length];
        AESCodec.IoctrlEnc(sessionKey, type, data, packet);
        return packet;
    }
}
