/*
 * Part of the camera stand-in (CameraProtocol): live view: siren, door locks, manual recording and what the live screens send.
 */
package standin;

public class LiveCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;

    LiveCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        return false;
    }
}
