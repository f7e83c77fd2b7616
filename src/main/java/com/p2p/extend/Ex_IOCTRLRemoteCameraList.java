package com.p2p.extend;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras paired with a hub (IOCTRL_TYPE_MULTI_DEVICE_GET_LIST): count as a little-endian int in
 * bytes 0-3, then 52-byte records: channel as a little-endian int (0-3), model name (4-19) and
 * device name (20-51), NUL padded. Null or short input gives an empty list.
 */
public class Ex_IOCTRLRemoteCameraList {

    private static final int LEN_HEAD = 4;
    private static final int LEN_INFO = 52;

    private final List<MultiDeviceInfo> devices = new ArrayList<>();

    public Ex_IOCTRLRemoteCameraList(byte[] data) {
        if (data == null || data.length < LEN_HEAD) {
            return;
        }
        int count = Math.min(Packet.byteArrayToInt_Little(data, 0), (data.length - LEN_HEAD) / LEN_INFO);
        for (int i = 0; i < count; i++) {
            devices.add(new MultiDeviceInfo(data, LEN_HEAD + i * LEN_INFO));
        }
    }

    public int getCount() {
        return devices.size();
    }

    public MultiDeviceInfo getDeviceInfo(int channel) {
        for (MultiDeviceInfo info : devices) {
            if (info.channel == channel) {
                return info;
            }
        }
        return null;
    }

    public MultiDeviceInfo getDeviceInfoByIndex(int index) {
        return index >= 0 && index < devices.size() ? devices.get(index) : null;
    }

    /**
     * Null when no camera is paired on that channel.
     */
    public String getModel(int channel) {
        MultiDeviceInfo info = getDeviceInfo(channel);
        return info == null ? null : info.model;
    }

    public static class MultiDeviceInfo {
        private final int channel;
        private final String model;
        private final String deviceName;

        MultiDeviceInfo(byte[] data, int offset) {
            channel = Packet.byteArrayToInt_Little(data, offset);
            model = Packet.byteArrayToString(data, offset + 4, 16);
            deviceName = Packet.byteArrayToString(data, offset + 20, 32);
        }

        public int getChannel() {
            return channel;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public boolean isRVDP() {
            return model.startsWith("RVDP");
        }
    }
}
