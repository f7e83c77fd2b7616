/*
 * Decodes H.264 snapshot data into Android bitmaps through one shared decoder, and offers bitmap
 * helpers for rounding corners, scaling and applying transparency. decodeSnapshot takes the class
 * lock, gets the lazily created singleton and calls H264Decode. H264Decode starts the native
 * codec, restarts it when the caller's node id or the stream type changes, and writes the decoded
 * pixels into the static frameBuffer. It then records the consumed byte count and the frame size,
 * which decodeSnapshot reads back to size an RGB_565 bitmap and copy the pixels into it. The
 * static buffer and its ByteBuffer view are shared by every call, so each decode and its copy run
 * inside the same synchronized block.
 */
package com.syrevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.nio.ByteBuffer;

public class SynchronizedH264Decoder {
    /**
     * Output buffer the native decoder fills; decodeSnapshot copies only its leading
     * width*height*2 bytes.
     */
    private static byte[] frameBuffer = new byte[4147200];
    /**
     * Replaced on each successful decode by a view limited to the current frame's byte length, so
     * copyPixelsFromBuffer reads only that frame.
     */
    private static ByteBuffer frameByteBuffer = ByteBuffer.wrap(frameBuffer);
    private static SynchronizedH264Decoder instance = null;
    private static final String logTag = "SynchronizedH264";
    /**
     * Gates both the first codec init and the re-init on an owner or type change.
     */
    private boolean initPending = true;
    /**
     * Node id the codec is currently set up for; a different non-null id triggers a re-init.
     */
    private String owner = "";
    /**
     * Type passed to the last successful init; a call with a different type triggers a re-init.
     */
    private int decoderType = 1;
    /**
     * Stays negative until InitCodec succeeds; a failed init leaves it negative, so the next call
     * tries again.
     */
    private int codecHandle = -1;
    /**
     * Bytes consumed by the last decode, copied from info[0]; zero makes decodeSnapshot treat the
     * data as undecodable.
     */
    private int consumeByte = 0;
    private int width = 0;
    private int height = 0;
    public static final int TYPE_LIVE_VIEW = 0;
    public static final int TYPE_SNAPSHOT = 1;

    /**
     * Returns a copy whose corners, of radius 18, are transparent. It paints an opaque rounded
     * rectangle on a clear canvas, then draws the source with SRC_IN, so source pixels survive
     * only where that rectangle was painted.
     */
    private static Bitmap roundBitmapCorners(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, 18.0f, 18.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns null for null data, a negative decode result, zero consumed bytes or a non-positive
     * frame size; otherwise it returns a new RGB_565 bitmap of the decoded frame.
     */
    public static synchronized Bitmap decodeSnapshot(String nodeId, int seq, byte[] data) {
        Bitmap bmp;
        synchronized (SynchronizedH264Decoder.class) {
            bmp = null;
            if (data == null) {
                return null;
            }
            // info[0] carries the sequence number in; after decoding, H264Decode reads it back as
            // the consumed byte count, and info[2] and info[3] as width and height.
            int[] info = {seq, 0, 0, 0};
            System.currentTimeMillis();
            SynchronizedH264Decoder decoder = getInstance();
            if (decoder.H264Decode(nodeId, TYPE_SNAPSHOT, frameBuffer, data, data.length, info) < 0) {
                return null;
            }
            if (decoder.getConsumeByte() > 0) {
                int frameWidth = decoder.getWidth();
                int frameHeight = decoder.getHeight();
                if (frameWidth > 0 && frameHeight > 0) {
                    bmp = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                    // RGB_565 uses 2 bytes per pixel, so a 640x480 frame takes 640*480*2 = 614400
                    // bytes of frameBuffer.
                    frameByteBuffer = ByteBuffer.wrap(frameBuffer, 0, (frameWidth * frameHeight) * 2);
                }
                if (bmp == null) {
                    Log.e(logTag, "H264Decode, => decodeSnapshot() bmpLast is null");
                    return null;
                }
                bmp.copyPixelsFromBuffer(frameByteBuffer);
                // 4:3 VGA frames are stretched to 16:9
                if (frameWidth == 640 && frameHeight == 480) {
                    // The scale factors are 854/640 ≈ 1.334 horizontally and 480/480 = 1.0
                    // vertically.
                    return zoomImg(bmp, 854, 480);
                }
                return bmp;
            }
            Log.e(logTag, "Decode snapshot raw data failure....");
            return null;
        }
    }

    public static SynchronizedH264Decoder getInstance() {
        if (instance == null) {
            instance = new SynchronizedH264Decoder();
        }
        return instance;
    }

    /**
     * Returns the native decode result, or -1 if either buffer is empty or the codec init fails.
     * Every call that reaches the native decode refreshes consumeByte, width and height from info.
     */
    public int H264Decode(String nodeId, int type, byte[] outputBuffer, byte[] byteBuffer, int bufferSize, int[] info) {
        if (byteBuffer.length <= 0 || outputBuffer.length <= 0) {
            return -1;
        }
        // On the first call owner is still empty, so a non-empty nodeId also enters the
        // owner-change branch below.
        if (this.initPending && this.codecHandle < 0) {
            this.codecHandle = H264Codec.InitCodec((byte) type);
            Log.i(logTag, "H264 init codec = " + this.codecHandle);
            if (this.codecHandle < 0) {
                return -1;
            }
            this.decoderType = type;
        }
        // A null nodeId alone never counts as an owner change, but a type change still stores null
        // as the owner.
        if (type != this.decoderType || (nodeId != null && !nodeId.equals(this.owner))) {
            if (this.initPending) {
                H264Codec.UninitCodec();
                this.codecHandle = H264Codec.InitCodec((byte) type);
                Log.v(logTag, "Owner changed, " + this.owner + " -> " + nodeId + " type " + this.decoderType + " -> " + type + " init=" + this.codecHandle);
                if (this.codecHandle < 0) {
                    return -1;
                }
            }
            // Owner and type are updated only after a successful re-init; a failed one returns
            // early with the old values kept, so the next call retries.
            this.owner = nodeId;
            this.decoderType = type;
        }
        int res = H264Codec.H264Decode(outputBuffer, byteBuffer, bufferSize, info);
        this.consumeByte = info[0];
        this.width = info[2];
        this.height = info[3];
        return res;
    }

    public int getConsumeByte() {
        return this.consumeByte;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Stretches to exactly newWidth x newHeight with separate X and Y factors, so the aspect ratio
     * is not kept; filtering is on. A null bitmap gives null.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleX = ((float) newWidth) / ((float) width);
        float scaleY = ((float) newHeight) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    public static BitmapDrawable getTransparentBitmapDrawable(Context context, Bitmap sourceBitmap, int transparency) {
        if (context == null || sourceBitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), sourceBitmap);
        // Maps a 0-100 percentage to a 0-255 alpha by integer division, e.g. 50 gives 12750/100 =
        // 127; only the drawable's alpha changes, not the bitmap.
        drawable.setAlpha((transparency * 255) / 100);
        return drawable;
    }

    public static BitmapDrawable getRoundedCornerTransparentBitmapDrawable(Context context, Bitmap sourceBitmap, int transparency) {
        if (context == null || sourceBitmap == null) {
            return null;
        }
        return getTransparentBitmapDrawable(context, roundBitmapCorners(sourceBitmap), transparency);
    }

    public static Bitmap getTransparentBitmap(Bitmap sourceBitmap, int transparency) {
        if (sourceBitmap == null) {
            return null;
        }
        // Reads one int per pixel, row by row, using the bitmap width as the stride.
        int[] argb = new int[(sourceBitmap.getWidth() * sourceBitmap.getHeight())];
        sourceBitmap.getPixels(argb, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        int alpha = (transparency * 255) / 100;
        for (int i = 0; i < argb.length; i++) {
            // Keeps the low 24 colour bits and replaces the alpha byte, so any per-pixel
            // transparency in the source is overwritten by one uniform value.
            argb[i] = (argb[i] & 16777215) | (alpha << 24);
        }
        return Bitmap.createBitmap(argb, sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getRoundedCornerSnapshot(Bitmap decBitmap) {
        if (decBitmap == null) {
            return null;
        }
        return roundBitmapCorners(decBitmap);
    }

    /**
     * Rounds the corners first, then stretches the result to 1280x720; a null input yields null
     * from both steps.
     */
    public static Bitmap scaleCallingImage(Bitmap oldBitmap) {
        return zoomImg(getRoundedCornerSnapshot(oldBitmap), 1280, 720);
    }
}
