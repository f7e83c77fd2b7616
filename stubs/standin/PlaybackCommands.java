/*
 * Part of the camera stand-in (CameraProtocol): events and playback: timeline, event removal, SD playback and downloads.
 */
package standin;

public class PlaybackCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;

    PlaybackCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        return false;
    }
}
