/*
 * Part of the camera stand-in (CameraProtocol): the add-device wizards: the router Wi-Fi that the camera is given.
 * IOCTRL_TYPE_SETWIFI_REQ (Ex_IOCTRLSetWifiReq: SSID, password, mode, enctype) is kept and answered with
 * IOCTRL_TYPE_SETWIFI_RESP (result 0); the network of that SSID in the camera's list is then the connected one.
 * What it was given is read back with routerSsid(), routerPassword().
 */
package standin;

import static com.p2p.extend.AUTH_AV_IO_Proto.IOCTRL_TYPE_SETWIFI_REQ;
import static com.p2p.extend.AUTH_AV_IO_Proto.IOCTRL_TYPE_SETWIFI_RESP;

import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;

public class WizardCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;
    private volatile String routerSsid;
    private volatile String routerPassword;

    WizardCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    /** The router network the camera was told to join, null before it was. */
    public String routerSsid() {
        return routerSsid;
    }

    public String routerPassword() {
        return routerPassword;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        if (type != IOCTRL_TYPE_SETWIFI_REQ || data.length < 98) {
            return false;
        }
        routerSsid = Packet.byteArrayToString(data, 0, 32);
        routerPassword = Packet.byteArrayToString(data, 32, 64);
        for (Ex_SWifiAp ap : camera.networks) {
            ap.status = ap.getStringOfSSID(0).equals(routerSsid) ? 1 : 0;
        }
        link.reply(IOCTRL_TYPE_SETWIFI_RESP, new byte[8]);
        return true;
    }
}
