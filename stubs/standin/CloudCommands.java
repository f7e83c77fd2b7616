/*
 * Part of the camera stand-in (CameraProtocol): the cloud binding and the push token that the app sends.
 *  - 252 (P2PDevSDK.setCloudBinded): one byte, 1 when the camera is bound to the logged-in web account.
 *  - IOCTRL_TYPE_APNS_SET_TOKENID_REQ (P2PDev.sendIOCtrl_GcmToken): the app ID in 64 bytes, the push token in
 *    256; answered with IOCTRL_TYPE_APNS_SET_TOKENID_RESP.
 * Both are kept: cloudBinding() and pushToken() / pushAppId() read them back.
 */
package standin;

import static com.p2p.extend.AUTH_AV_IO_Proto.IOCTRL_TYPE_APNS_SET_TOKENID_REQ;
import static com.p2p.extend.AUTH_AV_IO_Proto.IOCTRL_TYPE_APNS_SET_TOKENID_RESP;

import com.p2p.extend.Packet;

public class CloudCommands implements CameraProtocol.Commands {
    static final int SET_CLOUD_BINDING = 252;

    private final CameraProtocol camera;
    private volatile Boolean cloudBinding;
    private volatile String pushAppId;
    private volatile String pushToken;

    CloudCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    /** The binding the app sent last, null before it sent one. */
    public Boolean cloudBinding() {
        return cloudBinding;
    }

    /** The push token the app sent last, null before it sent one. */
    public String pushToken() {
        return pushToken;
    }

    public String pushAppId() {
        return pushAppId;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        switch (type) {
            case SET_CLOUD_BINDING:
                cloudBinding = data.length > 0 && data[0] != 0;
                return true;
            case IOCTRL_TYPE_APNS_SET_TOKENID_REQ:
                pushAppId = Packet.byteArrayToString(data, 0, 64);
                pushToken = Packet.byteArrayToString(data, 64, 256);
                link.reply(IOCTRL_TYPE_APNS_SET_TOKENID_RESP, new byte[4]);
                return true;
            default:
                return false;
        }
    }
}
