/*
 * Part of the camera stand-in (CameraProtocol): live view: siren, door locks, manual recording and what the live screens send.
 *  - Siren: SIREN_SING (camera index, status 1 sound / 0 silence) sounds or silences it; the device tells the change
 *    as an event notify (siren start / stop); the status fetch returns whether it sounds.
 *  - Door locks (SET_RVDP_GATE_DOOR_REQ: lock index, then the admin password): a lock opens only for the admin
 *    password the camera holds; the reply carries the lock and 1 (opened) or 0 (refused) in byte 2.
 *  - Manual recording: MANU_REC_START records until MANU_REC_STOP; the video frames carry the recording flag.
 *  - Talk: SPEAKER_START opens the speaker, which plays the app's audio frames (channel 2, an OV device's on channel 1)
 *    until SPEAKER_STOP; an OV device acknowledges both.
 *  - PTZ: action 13 stores the current position as point N (the first three entries of the RF table), 12 moves to it.
 * Read back with isSirenOn(), opened(), isRecording(), isListening(), isTalking(), talkBytes() and position().
 */
package standin;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class LiveCommands implements CameraProtocol.Commands {
    private final CameraProtocol camera;
    private final List<Integer> opened = new CopyOnWriteArrayList<>();
    private final AtomicLong talkBytes = new AtomicLong();
    private volatile boolean siren = false;
    private volatile boolean recording = false;
    private volatile boolean talking = false;
    private volatile int position = -1;
    /** Whether the camera sends its live audio (AUDIO_START until AUDIO_STOP). */
    volatile boolean listening = false;

    LiveCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    public boolean isSirenOn() {
        return siren;
    }

    /** The door locks opened, in order. */
    public List<Integer> opened() {
        return opened;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean isTalking() {
        return talking;
    }

    /** The bytes of the app's audio frames that the speaker played. */
    public long talkBytes() {
        return talkBytes.get();
    }

    /** The stored point the camera moved to last, -1 before any. */
    public int position() {
        return position;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        switch (type) {
            case IOCTRL_TYPE_SIREN_SING: {
                siren = Packet.byteArrayToInt_Little(data, 4) == 1;
                byte[] notify = new byte[24];
                System.arraycopy(data, 0, notify, 0, 4);
                notify[4] = siren ? IOCTRL_EVENT_SIREN_START : IOCTRL_EVENT_SIREN_STOP;
                link.reply(IOCTRL_TYPE_EVENT_NOTIFY, notify);
                return true;
            }
            case IOCTRL_TYPE_SIREN_GET_STATUS_REQ:
                link.reply(IOCTRL_TYPE_SIREN_GET_STATUS_RESP, new byte[]{(byte) (siren ? 1 : 0), 0, 0, 0});
                return true;
            case IOCTRL_TYPE_SET_RVDP_GATE_DOOR_REQ: {
                boolean ok = camera.adminPassword.equals(Packet.byteArrayToString(data, 4, 32));
                if (ok) {
                    opened.add((int) data[0]);
                }
                link.reply(IOCTRL_TYPE_SET_RVDP_GATE_DOOR_RESP, new byte[]{data[0], 0, (byte) (ok ? 1 : 0), 0});
                return true;
            }
            case IOCTRL_TYPE_MANU_REC_START:
            case IOCTRL_TYPE_MANU_REC_STOP:
                recording = type == IOCTRL_TYPE_MANU_REC_START;
                return true;
            case IOCTRL_TYPE_SPEAKER_START:
                if (!talking) {
                    talking = true;
                    new Thread(() -> playTalk(link), "LiveCommands-speaker").start();
                }
                link.acknowledge(IOCTRL_TYPE_SPEAKER_START_RESP);
                return true;
            case IOCTRL_TYPE_SPEAKER_STOP:
                talking = false;
                link.acknowledge(IOCTRL_TYPE_SPEAKER_STOP_RESP);
                return true;
            case IOCTRL_TYPE_PTZ_COMMAND:
                if (data[0] == IOCTRL_PTZ_SET_PRESET_POINT) {
                    SensorInfo point = new SensorInfo(true);
                    point.mIndex = data[1];
                    point.enablePosition(true);
                    camera.sensors.removeIf(s -> s.mIndex == point.mIndex);
                    camera.sensors.add(point);
                } else if (data[0] == IOCTRL_PTZ_PRESET_POINT) {
                    position = data[1];
                }
                return true;
            default:
                return false;
        }
    }

    /** Reads the app's audio frames (stream head, frame head, samples) while the speaker is open. */
    private void playTalk(CameraProtocol.Link link) {
        int channel = camera.ov ? 1 : 2;
        byte[] head = new byte[4];
        byte[] frame = new byte[65536];
        while (talking && link.session.isOpen()) {
            if (!read(link, channel, head, 4)) {
                continue;
            }
            int size = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16;
            if (read(link, channel, frame, size) && head[3] == SIO_TYPE_AUDIO && size > 16) {
                talkBytes.addAndGet(size - 16);
            }
        }
    }

    /** Reads n bytes of the channel; false when none came while the speaker is closed or the session ended. */
    private boolean read(CameraProtocol.Link link, int channel, byte[] buf, int n) {
        int got = 0;
        byte[] part = new byte[n];
        while (got < n && link.session.isOpen() && (talking || got > 0)) {
            int[] size = {n - got};
            link.session.read(channel, part, size, 200);
            System.arraycopy(part, 0, buf, got, size[0]);
            got += size[0];
        }
        return got == n;
    }
}
