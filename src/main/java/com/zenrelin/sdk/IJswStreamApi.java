/*
 * Operations of a streaming device: live stream and playback onto a Surface, snapshots, recording,
 * and an event search that answers through an OnEventListListener.
 */
package com.zenrelin.sdk;

import android.view.Surface;

import java.util.Date;

/**
 * Live view, playback and event search of a streaming device.
 */
public interface IJswStreamApi {
    void changeSurface(Surface surface);

    void doSnapshot(String fileName);

    void getEventList(Date startTime, Date endTime, OnEventListListener listener);

    void setListener(OnCameraListener listener);

    void startPlayback(JswEventInfo event, Surface surface);

    void startRecord();

    void startStream(Surface surface);

    void stopPlayback();

    void stopStream();
}
