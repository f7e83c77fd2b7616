/*
 * Part of the camera stand-in (CameraProtocol): the advanced settings: detection mode, passwords and the other settings screens.
 * It keeps the detection mode with its IPD sensitivity (SETDETECTMODE, fetched by GETDETECTMODE), the day and night
 * motion sensitivity and the motion detection level (channel, then level), each as its 8-byte fetch reply, so that
 * a fetch returns what was set. The admin password is the one that CameraProtocol checks and changes.
 */
package standin;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SettingCommands implements CameraProtocol.Commands {
    /** Set request type and the fetch request type whose reply (fetch type + 1) returns what was set. */
    private static final int[][] SET_FETCH = {
            {IOCTRL_TYPE_SETDETECTMODE_REQ, IOCTRL_TYPE_GETDETECTMODE_REQ},
            {IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ, IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ},
            {IOCTRL_TYPE_SETMOTIONDETECT_REQ, IOCTRL_TYPE_GETMOTIONDETECT_REQ},
    };
    private final CameraProtocol camera;
    private final Map<Integer, byte[]> settings = new HashMap<>();

    SettingCommands(CameraProtocol camera) {
        this.camera = camera;
        // detection off, motion sensitivity 50 % by day and night, motion detection level 0
        settings.put(IOCTRL_TYPE_GETDETECTMODE_REQ, new byte[8]);
        settings.put(IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ, new byte[]{50, 50, 0, 0, 0, 0, 0, 0});
        settings.put(IOCTRL_TYPE_GETMOTIONDETECT_REQ, new byte[8]);
    }

    /** What the last set command left, as the fetch of that type returns it. */
    public synchronized byte[] setting(int fetchType) {
        byte[] value = settings.get(fetchType);
        return value == null ? null : value.clone();
    }

    public String adminPassword() {
        return camera.adminPassword;
    }

    /** The admin password that the device was set up with. */
    public void setAdminPassword(String password) {
        camera.adminPassword = password;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        for (int[] pair : SET_FETCH) {
            if (type == pair[0]) {
                synchronized (this) {
                    settings.put(pair[1], Arrays.copyOf(data, 8));
                }
                link.reply(type + 1, new byte[8]);
                return true;
            }
            if (type == pair[1]) {
                link.reply(type + 1, setting(type));
                return true;
            }
        }
        return false;
    }
}
