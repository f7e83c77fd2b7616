package com.velvalia.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrevio.util.SynchronizedH264Decoder;

import java.io.ByteArrayOutputStream;

/**
 * A camera row of the database. The snapshot is kept as the stored bytes (a JPEG, as the app
 * saves its snapshots) and decoded when read.
 */
public class P2PDevParam {
    private long index;
    private String camName;
    private String did;
    private String viewPassword;
    private byte[] snapshot;
    private String model;
    private int authorization;
    private float intercomAmplification;
    private String macAddress;
    private int doorChimeUnlockIndex;
    private int fourQuadViewIndex;

    /** Null for a null bitmap, so that the column is left empty. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }

    /** Null for an empty column or bytes that are no image. */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A snapshot is stored at 854x480, as P2PDevHelper stores the offline snapshot.
     */
    public static byte[] encodeSnapshot(Bitmap snapshot) {
        return bitmapToBytes(SynchronizedH264Decoder.zoomImg(snapshot, 854, 480));
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getCamName() {
        return camName;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    public String getDID() {
        return did;
    }

    public void setDID(String did) {
        this.did = did;
    }

    public String getViewPassword() {
        return viewPassword;
    }

    public void setViewPassword(String viewPassword) {
        this.viewPassword = viewPassword;
    }

    public Bitmap getSnapshot() {
        return bytesToBitmap(snapshot);
    }

    public void setSnapshot(byte[] snapshot) {
        this.snapshot = snapshot;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getAuthorization() {
        return authorization;
    }

    public void setAuthorized(int authorization) {
        this.authorization = authorization;
    }

    public float getIntercomAmplification() {
        return intercomAmplification;
    }

    public void setIntercomAmplification(float intercomAmplification) {
        this.intercomAmplification = intercomAmplification;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDoorChimeUnlockIndex(int doorChimeUnlockIndex) {
        this.doorChimeUnlockIndex = doorChimeUnlockIndex;
    }

    public void setFourQuadViewIndex(int fourQuadViewIndex) {
        this.fourQuadViewIndex = fourQuadViewIndex;
    }
}
