package com.p2p.extend;

/**
 * One record of an event list reply. Two records are the same event when time, type and status
 * match.
 */
public class EventInfo {

    public final byte EventType;
    public final int EventStatus;
    public final long utcTime;
    public boolean bSelected = false;

    public EventInfo(int channel, byte eventType, long utcTime, byte eventStatus) {
        this.EventType = eventType;
        this.EventStatus = eventStatus;
        this.utcTime = utcTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventInfo)) {
            return false;
        }
        EventInfo other = (EventInfo) o;
        return utcTime == other.utcTime && EventType == other.EventType && EventStatus == other.EventStatus;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(utcTime) * 31 + EventType;
    }
}
