/*
 * Part of the camera stand-in (CameraProtocol): the OV settings and Wi-Fi, firmware upload and the RF sensor table.
 */
package standin;

public class DeviceCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;

    DeviceCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        return false;
    }
}
