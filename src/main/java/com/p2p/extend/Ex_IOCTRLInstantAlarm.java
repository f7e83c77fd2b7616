/*
 * Tracks a camera's alarm state from two inputs: setData takes a state byte directly, and
 * setData_BeNotified decodes a notification whose event type switches the state on or off.
 */
package com.p2p.extend;

public class Ex_IOCTRLInstantAlarm {
    public static final int LEN_HEAD = 24;

    private int camIndex = 0;
    private int eventType = 0;
    private int alarming;

    public int getCamIndex() {
        return this.camIndex;
    }

    public int getEventType() {
        return this.eventType;
    }

    public boolean isActivated() {
        switch (this.eventType) {
            case 65:
            case 66:
                return true;
            default:
                return false;
        }
    }

    public boolean isAlarming() {
        return this.alarming == 1;
    }

    /**
     * Clears only the alarm state; camera index and event type remain.
     */
    public void reset() {
        this.alarming = 0;
    }

    public void setData(byte[] data) {
        this.alarming = data[0];
    }

    /**
     * Event 65 turns alarming on and 66 turns it off; any other type updates camIndex and
     * eventType but leaves the state.
     */
    public void setData_BeNotified(byte[] data) {
        this.camIndex = Packet.byteArrayToInt_Little(data, 0);
        this.eventType = Packet.byteArrayToInt_Little(data, 4);
        if (this.eventType == 65) {
            this.alarming = 1;
        } else if (this.eventType == 66) {
            this.alarming = 0;
        }
    }

    /**
     * Returns 1, the value isAlarming reads as on; setStop returns the off value 0.
     */
    public int setStart() {
        return 1;
    }

    public int setStop() {
        return 0;
    }
}
