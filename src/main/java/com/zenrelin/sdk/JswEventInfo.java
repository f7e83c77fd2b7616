/*
 * Value object for one event of a device's event list. Type, name, location, message and time are
 * fixed at construction; camera index, status and type start at zero and are set afterwards
 * through the setters.
 */
package com.zenrelin.sdk;

import java.util.Date;

/**
 * One event of a device's event list.
 */
public class JswEventInfo {

    private final JswSubDeviceModelEnum type;
    private final String name;
    private final String location;
    private final String message;
    /**
     * The Date is kept and returned as given, so a caller that changes it changes this event's
     * time.
     */
    private final Date time;
    /**
     * Stays 0 until setCamIndex is called.
     */
    private int camIndex = 0;
    /**
     * Status and type are kept as raw bytes, with no range check in the setters.
     */
    private byte eventStatus = 0;
    private byte eventType = 0;

    public JswEventInfo(JswSubDeviceModelEnum type, String name, String location, String message, Date time) {
        this.type = type;
        this.name = name;
        this.location = location;
        this.message = message;
        this.time = time;
    }

    public int getCamIndex() {
        return camIndex;
    }

    public byte getEventStatus() {
        return eventStatus;
    }

    public byte getEventType() {
        return eventType;
    }

    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public Date getTime() {
        return time;
    }

    public JswSubDeviceModelEnum getType() {
        return type;
    }

    public void setCamIndex(int camIndex) {
        this.camIndex = camIndex;
    }

    public void setEventStatus(byte eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventType(byte eventType) {
        this.eventType = eventType;
    }
}
