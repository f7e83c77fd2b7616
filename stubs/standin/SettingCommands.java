/*
 * Part of the camera stand-in (CameraProtocol): the admin password of the advanced settings, the one that
 * CameraProtocol checks and changes. The detection mode, the motion sensitivity and the motion detection level are
 * CameraProtocol's kept settings (setting(fetchType)).
 */
package standin;

public class SettingCommands {
    private final CameraProtocol camera;

    SettingCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    public String adminPassword() {
        return camera.adminPassword;
    }

    /** The admin password that the device was set up with. */
    public void setAdminPassword(String password) {
        camera.adminPassword = password;
    }
}
