package com.p2p.extend;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ex_IOCTRLSensorSetup {
    public static final int GET_RF_DEVICE_LIST_REQ = 180;
    public static final int GET_RF_DEVICE_LIST_RESP = 181;
    public static final int SET_RF_PAIRING_REQ = 176;
    public static final int SET_RF_PAIRING_RESP = 177;
    public static final int SET_RF_ADD_DEVICE_REQ = 178;
    public static final int SET_RF_ADD_DEVICE_RESP = 179;
    public static final int LEN_LIST = 336;
    public static final int LEN_PAIRRING_RESP = 16;
    public static final int INDEX_MAX = 23;
    public static final int INDEX_MIN = 3;
    public static final int LEN_SENSOR = 28;
    public static final int SENSOR_QUANTITIES = 20;
    public static final int LEN_SENSOR_ADD = 32;
    private int sensorIndex = 0;
    private byte enable;
    private byte position;
    private byte sensorType;
    private byte[] idBytes = new byte[4];
    private byte armState;
    private byte nodeId;
    private byte miscFlags;
    private byte[] nameBytes = new byte[18];
    private String name = "";
    private int powerSwitchCount = 0;
    private int indoorSirenCount = 0;
    private int smokeDetectorCount = 0;
    private int remoterCount = 0;
    private int maxPowerSwitchQuantities = 1;
    private int maxIndoorSirenQuantities = 1;
    private int maxSmokeDetectorQuantities = 1;
    private int maxRemoterQuantities = 2;

    public Ex_IOCTRLSensorSetup() {
        this.resetFields();
    }

    private void resetFields() {
        this.sensorIndex = 0;
        this.enable = 0;
        this.position = 0;
        this.sensorType = 0;
        Arrays.fill(this.idBytes, (byte) 0);

        this.armState = 0;
        this.nodeId = 0;
        this.miscFlags = 0;
        Arrays.fill(this.nameBytes, (byte) 0);

        this.name = "";
    }

    private void resetQuantities() {
        this.powerSwitchCount = 0;
        this.indoorSirenCount = 0;
        this.smokeDetectorCount = 0;
        this.remoterCount = 0;
    }

    public int getMaxIndoorSirenQuantities() {
        return this.maxIndoorSirenQuantities;
    }

    public int getMaxPowerSwitchQuantities() {
        return this.maxPowerSwitchQuantities;
    }

    public int getMaxRemoterQuantities() {
        return this.maxRemoterQuantities;
    }

    public int getMaxSmokeDetectorQuantities() {
        return this.maxSmokeDetectorQuantities;
    }

    public SensorInfo getSensorInfo(byte[] data, int offset) {
        this.setSensorData(data, offset);
        return this.getSensorInfo();
    }

    public List<SensorInfo> getSensorList(byte[] data) {
        this.resetQuantities();
        List<SensorInfo> sensors = new ArrayList<>();
        this.sensorIndex = 0;
        if (data.length >= 28) {
            int offset = 0;

            do {
                SensorInfo sensorInfo = this.getSensorInfo(data, offset);
                ++this.sensorIndex;
                // the first three entries are stored positions, not sensors
                if (sensorInfo.isEnable() && this.sensorIndex > 3) {
                    sensors.add(sensorInfo);
                    this.countQuantity(sensorInfo.mType);
                }

                offset += 28;
            } while (offset < data.length);

            return sensors;
        } else {
            return sensors;
        }
    }

    private void countQuantity(byte type) {
        if (type == SensorInfo.RF_POWER_SWITCH) {
            ++this.powerSwitchCount;
        } else if (type == SensorInfo.RF_INDOOR_SIREN) {
            ++this.indoorSirenCount;
        } else if (type == SensorInfo.RF_SMOKE_DETECTOR) {
            ++this.smokeDetectorCount;
        } else if (type == SensorInfo.RF_REMOTER || type == SensorInfo.RF_NEW_REMOTER) {
            ++this.remoterCount;
        }
    }

    public List<SensorInfo> getStoredPositionList(byte[] data) {
        List<SensorInfo> positions = new ArrayList<>();
        this.sensorIndex = 0;
        if (data.length >= 28) {
            int offset = 0;

            do {
                SensorInfo sensorInfo = this.getSensorInfo(data, offset);
                ++this.sensorIndex;
                positions.add(sensorInfo);
                offset += 28;
            } while (offset < data.length && this.sensorIndex < 3);

            return positions;
        } else {
            return positions;
        }
    }

    public boolean isMaxIndoorSirenQuantitiesReached() {
        return this.indoorSirenCount >= this.maxIndoorSirenQuantities;
    }

    public boolean isMaxPowerSwitchQuantitiesReached() {
        return this.powerSwitchCount >= this.maxPowerSwitchQuantities;
    }

    public boolean isMaxRemoterQuantitiesReached() {
        return this.remoterCount >= this.maxRemoterQuantities;
    }

    public boolean isMaxSmokeDetectorQuantitiesReached() {
        return this.smokeDetectorCount >= this.maxSmokeDetectorQuantities;
    }

    public int setSensorData(byte[] data, int offset) {
        int pos = offset;
        if (data == null) {
            this.resetFields();
            Log.e("Ex_IOCTRLSensorSetup", "setSensorData error, ");
            return offset;
        } else {
            System.arraycopy(data, offset + 0, this.idBytes, 0, 4);
            pos = offset + 4;
            this.enable = (byte) (data[pos] & 0xFF);

            int next = pos + 1;
            this.sensorType = (byte) (data[next] & 0xFF);
            pos = next + 1;
            this.armState = (byte) (data[pos] & 0xFF);
            next = pos + 1;
            this.nodeId = (byte) (data[next] & 0xFF);
            pos = next + 1;
            this.miscFlags = (byte) (data[pos] & 0xFF);
            next = pos + 1;
            this.position = (byte) (data[next] & 0xFF);
            next = next + 1;
            pos = next;
            System.arraycopy(data, next, this.nameBytes, 0, this.nameBytes.length);
            try {
                this.name = new String(data, next, 18, "UTF-8").replace("\u0000", "");
            } catch (UnsupportedEncodingException e) {
                Log.e("TAG", "Sensor Parse error:" + e.toString());
                e.printStackTrace();
            }

            StringBuilder builder = new StringBuilder();
            builder = builder.append("index=").append(this.sensorIndex).append(" enable=");
            boolean enabled;
            if (this.enable == 1) {
                enabled = true;
            } else {
                enabled = false;
            }

            builder = builder.append(enabled).append(" pos:").append(this.position).append(" type:").append(this.sensorType).append(" id:").append(Packet.byteArrayToInt_Little(this.idBytes)).append(" arm:").append(this.armState).append(" node:").append(this.nodeId).append(" misc:").append(this.miscFlags).append(" name:").append(this.name);
            Log.v("Ex_IOCTRLSensorSetup", builder.toString());
            return pos;
        }
    }

    public SensorInfo getSensorInfo() {
        return new SensorInfo(this.sensorIndex, this.idBytes, this.enable, this.sensorType, this.armState, this.nodeId, this.miscFlags, this.position, this.name);
    }

    public static byte[] getBytesForSensorList() {
        return new byte[8];
    }

    public static byte[] getBytesForSensorPairing(byte wakeUpEnable) {
        byte[] bytes = new byte[8];
        bytes[5] = wakeUpEnable;
        return bytes;
    }
}
