/*
 * Part of the camera stand-in (CameraProtocol): the cloud binding and the push token that the app sends.
 */
package standin;

public class CloudCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;

    CloudCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        return false;
    }
}
