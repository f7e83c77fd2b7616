/*
 * Part of the camera stand-in (CameraProtocol): the add-device wizards: the router Wi-Fi that the camera is given.
 */
package standin;

public class WizardCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;

    WizardCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        return false;
    }
}
