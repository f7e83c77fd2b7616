/*
 * Part of the camera stand-in (CameraProtocol): the advanced settings: detection mode, passwords and the other settings screens.
 */
package standin;

public class SettingCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;

    SettingCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        return false;
    }
}
