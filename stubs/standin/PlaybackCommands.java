/*
 * Part of the camera stand-in (CameraProtocol): events and playback: timeline, event removal, SD playback and downloads.
 * An event's recording is RECORDING frames of the camera's H.264 stream (a picture of it, on an OV device, for a photo
 * event: type 1); its file is those frames one after the other (the picture's JPEG).
 *  - LISTEVENT_TIMELINE_REQ: the number of events held in each 10-minute slot of the 7 days that end at the
 *    request's end (1008 bytes).
 *  - REMOVE_EVENT_REQ (on an OV device laid out as Ex_IOCTRLPlayRecord.parseSensorContent, its batch delete) and
 *    REMOVE_EVENTLIST_REQ remove the event at that time, or those in that range, from camera.events.
 *  - RECORD_PLAYCONTROL (Ex_IOCTRLPlayRecord): start plays the recording's frames on the playback channel (3) at 25
 *    frames a second (a camera that records .mp4 files sends the recording's file as file data, each part followed
 *    by a DOWNLOAD_UPDATE_STATE reply with the bytes sent), pause / resume hold and go on, stop ends it, and at its
 *    end the camera says PLAY_END; download start sends the file as file-data frames (percent - 1 in the frame flag)
 *    on the download channel (4), then DOWNLOAD_END; cancel stops it. A time without an event is answered VOID_FILE.
 *  - The OV download request (188, the number of GET_ARM_REQ but with the event, local wall time): the number of
 *    chunks of the file (0 without such an event); the app's go-ahead (173) sends them as file-data frames on the
 *    live channel.
 * controls holds the play-control commands received, in order.
 */
package standin;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Packet;
import com.velvalia.model.ModelHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaybackCommands implements CameraProtocol.Commands {
    /** Frames of a recording: three seconds. */
    public static final int RECORDING = 75;
    private static final int OV_DOWNLOAD_REQ = 188;
    private static final int OV_DOWNLOAD_GO = 173;
    private static final int CHUNK = 1024;
    private static final long SLOT = 600000L;
    private static final int SLOTS = 7 * 144;

    public final List<Integer> controls = new CopyOnWriteArrayList<>();
    private final CameraProtocol camera;
    /** What each session plays or downloads now. */
    private final Map<CameraProtocol.Link, Transfer> transfers = new ConcurrentHashMap<>();
    /** The file of the event that each OV session asked for. */
    private final Map<CameraProtocol.Link, byte[]> ovFiles = new ConcurrentHashMap<>();

    PlaybackCommands(CameraProtocol camera) {
        this.camera = camera;
    }

    @Override
    public boolean handle(CameraProtocol.Link link, int type, byte[] data) {
        switch (type) {
            case IOCTRL_TYPE_LISTEVENT_TIMELINE_REQ:
                link.reply(IOCTRL_TYPE_LISTEVENT_TIMELINE_RESP, timeline(data));
                return true;
            case IOCTRL_TYPE_REMOVE_EVENT_REQ: {
                long time = camera.ov ? new Ex_DayTime_t(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis(false)
                        : new Ex_DayTime_t(Arrays.copyOfRange(data, 8, 16)).getTimeInMillis(true);
                link.reply(IOCTRL_TYPE_REMOVE_EVENT_RESP, removed(remove(time, time)));
                return true;
            }
            case IOCTRL_TYPE_REMOVE_EVENTLIST_REQ:
                link.reply(IOCTRL_TYPE_REMOVE_EVENTLIST_RESP, removed(remove(
                        new Ex_DayTime_t(Arrays.copyOfRange(data, 8, 16)).getTimeInMillis(true),
                        new Ex_DayTime_t(Arrays.copyOfRange(data, 16, 24)).getTimeInMillis(true))));
                return true;
            case IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ:
                playControl(link, Packet.byteArrayToInt_Little(data, 4),
                        new Ex_DayTime_t(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis(true));
                return true;
            case OV_DOWNLOAD_REQ: {
                if (!camera.ov || data.length < 24) {
                    return false;
                }
                CameraProtocol.Event event = find(new Ex_DayTime_t(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis(false));
                byte[] file = event == null ? new byte[0] : file(event);
                ovFiles.put(link, file);
                int chunks = (file.length + CHUNK - 1) / CHUNK;
                link.reply(IOCTRL_TYPE_DOWNLOAD_EVENT_RESP, new byte[]{0, (byte) chunks, (byte) (chunks >> 8), 0});
                return true;
            }
            case OV_DOWNLOAD_GO: {
                byte[] file = ovFiles.remove(link);
                for (int at = 0; file != null && at < file.length; at += CHUNK) {
                    link.sendFrame(1, SIO_TYPE_FILE, 0, 0, Arrays.copyOfRange(file, at, Math.min(at + CHUNK, file.length)), 0);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The frames of an event's recording. */
    public byte[][] recording(CameraProtocol.Event event) {
        if (camera.ov && event.type == 1) {
            return new byte[][]{camera.jpeg()};
        }
        byte[][] frames = new byte[RECORDING][];
        for (int n = 0; n < RECORDING; n++) {
            frames[n] = CameraProtocol.h264Frame(n % 25 == 0, n + (int) (event.utcTime / 1000L % 7));
        }
        return frames;
    }

    /** The file of an event: its recording's frames one after the other. */
    public byte[] file(CameraProtocol.Event event) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : recording(event)) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    private CameraProtocol.Event find(long time) {
        for (CameraProtocol.Event event : camera.events) {
            if (event.utcTime == time) {
                return event;
            }
        }
        return null;
    }

    private int remove(long from, long to) {
        int count = 0;
        for (CameraProtocol.Event event : camera.events) {
            if (event.utcTime >= from && event.utcTime <= to && camera.events.remove(event)) {
                count++;
            }
        }
        return count;
    }

    /** Ex_IOCTRLRemoveEventResp: result (0 done, 1 nothing there), files removed, folders removed. */
    private static byte[] removed(int count) {
        byte[] reply = new byte[16];
        System.arraycopy(Packet.intToByteArray_Little(count > 0 ? 0 : 1), 0, reply, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(count), 0, reply, 4, 4);
        return reply;
    }

    private byte[] timeline(byte[] request) {
        long start = new Ex_DayTime_t(Arrays.copyOfRange(request, 16, 24)).getTimeInMillis(true) + 1000L - SLOTS * SLOT;
        byte[] slots = new byte[SLOTS];
        for (CameraProtocol.Event event : camera.events) {
            long slot = Math.floorDiv(event.utcTime - start, SLOT);
            if (slot >= 0 && slot < SLOTS && slots[(int) slot] != (byte) 0xFF) {
                slots[(int) slot]++;
            }
        }
        return slots;
    }

    private void playControl(CameraProtocol.Link link, int cmd, long time) {
        controls.add(cmd);
        Transfer current = transfers.get(link);
        switch (cmd) {
            case IOCTRL_RECORD_PLAY_START:
            case IOCTRL_RECORD_DOWNLOAD_START: {
                CameraProtocol.Event event = find(time);
                if (event == null) {
                    link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, control(IOCTRL_RECORD_PLAY_VOID_FILE, 0, 0));
                    return;
                }
                if (current != null) {
                    current.running = false;
                }
                Transfer transfer = new Transfer(link, event, cmd == IOCTRL_RECORD_DOWNLOAD_START);
                transfers.put(link, transfer);
                new Thread(transfer, "PlaybackCommands-" + (transfer.download ? "download" : "play")).start();
                return;
            }
            case IOCTRL_RECORD_PLAY_PAUSE:
            case IOCTRL_RECORD_PLAY_RESUME:
                if (current != null) {
                    current.paused = cmd == IOCTRL_RECORD_PLAY_PAUSE;
                }
                link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, control(cmd, 0, 0));
                return;
            case IOCTRL_RECORD_PLAY_STOP:
            case IOCTRL_RECORD_DOWNLOAD_CANCEL:
                if (current != null) {
                    current.running = false;
                }
                if (cmd == IOCTRL_RECORD_DOWNLOAD_CANCEL) {
                    link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, control(cmd, 0, 0));
                }
                return;
            default:
                return;
        }
    }

    /** Ex_IOCTRLPlayRecordResp: command, percentage, result, packets of the file, file size. */
    private static byte[] control(int cmd, int packets, int size) {
        byte[] reply = new byte[12];
        reply[0] = (byte) cmd;
        reply[1] = (byte) (cmd >> 8);
        reply[6] = (byte) packets;
        reply[7] = (byte) (packets >> 8);
        System.arraycopy(Packet.intToByteArray_Little(size), 0, reply, 8, 4);
        return reply;
    }

    /** One recording played (frames on the playback channel) or downloaded (its file on the download channel). */
    private class Transfer implements Runnable {
        final CameraProtocol.Link link;
        final CameraProtocol.Event event;
        final boolean download;
        /** A camera that records .mp4 files plays a recording as its file (progress in DOWNLOAD_UPDATE_STATE replies). */
        final boolean mp4;
        volatile boolean running = true;
        volatile boolean paused = false;

        Transfer(CameraProtocol.Link link, CameraProtocol.Event event, boolean download) {
            this.link = link;
            this.event = event;
            this.download = download;
            this.mp4 = ".mp4".equals(new ModelHelper(null, camera.device.model).getVideoSubName());
        }

        @Override
        public void run() {
            byte[][] frames = recording(event);
            int size = Arrays.stream(frames).mapToInt(frame -> frame.length).sum();
            int sent = 0;
            link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, control(download ? IOCTRL_RECORD_DOWNLOAD_START : IOCTRL_RECORD_PLAY_START, frames.length, size));
            for (int n = 0; n < frames.length && running && link.session.isOpen(); n++) {
                while (paused && running && link.session.isOpen()) {
                    CameraProtocol.pause(20);
                }
                int percent = (n + 1) * 100 / frames.length;
                if (download) {
                    link.sendFrame(4, SIO_TYPE_FILE, CODECID_V_H264, percent - 1, frames[n], n * 40L);
                    CameraProtocol.pause(10);
                } else if (mp4) {
                    link.sendFrame(3, SIO_TYPE_FILE, CODECID_V_H264, percent - 1, frames[n], n * 40L);
                    sent += frames[n].length;
                    link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, new Ex_IOCTRLPlayRecordResp(percent, sent).getByte());
                    CameraProtocol.pause(40);
                } else {
                    link.sendFrame(3, SIO_TYPE_VIDEO, CODECID_V_H264, n % 25 == 0 ? VFRAME_FLAG_I : VFRAME_FLAG_P, frames[n], n * 40L);
                    CameraProtocol.pause(40);
                }
            }
            if (running) {
                // the end is told once the app has had the time to take the last frames in
                CameraProtocol.pause(300);
                if (mp4 && !download) {
                    link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, new Ex_IOCTRLPlayRecordResp(100, sent).getByte());
                }
                link.reply(IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP, control(download ? IOCTRL_RECORD_DOWNLOAD_END : IOCTRL_RECORD_PLAY_END, frames.length, size));
            }
            transfers.remove(link, this);
        }
    }
}
