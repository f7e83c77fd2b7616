/*
 * Stands in for the native fisheye renderer com.AVS360.Avisonic.player.SphericalVideoPlayer, which
 * dewarps a fisheye camera's frames on a GL render thread. This one shows the frames plainly: the
 * decode surface that it hands out draws straight onto this view's own texture, without dewarping.
 * The lens parameters (setParameter) are read but not applied, and the frames keep the view's size.
 */
package com.AVS360.Avisonic.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SphericalVideoPlayer extends TextureView {
    private final Properties parameters = new Properties();
    private SurfaceTexture surfaceTexture;
    private Surface decodeSurface;
    private float ratio;

    public SphericalVideoPlayer(Context context) {
        super(context);
    }

    public SphericalVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the lens settings (a java.util.Properties file: center_x, center_y, radius, fov). */
    public void setParameter(InputStream in) throws IOException {
        try (InputStream stream = in) {
            parameters.load(stream);
        }
    }

    /**
     * Makes the surface that the decoder draws into and tells the handler (message 1) that it is
     * ready.
     */
    public void initRenderThread(SurfaceTexture surfaceTexture, int width, int height, Handler handler) {
        this.surfaceTexture = surfaceTexture;
        decodeSurface = new Surface(surfaceTexture);
        handler.sendEmptyMessage(1);
    }

    public Surface getVideoDecodeSurface() {
        return decodeSurface;
    }

    /** Releases the decode surface and the view's texture (its listener leaves that to the player). */
    public void releaseResources() {
        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /** A tap on the player sends the handler message what with arg1. */
    public void attachCamera(Handler handler, int what, int arg1) {
        setOnClickListener(view -> handler.obtainMessage(what, arg1, 0).sendToTarget());
    }

    /** The size to project the dewarped view to; plain frames just fill the view. */
    public void setPreviewScreenResolution(int width, int height) {
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getRatio() {
        return (int) ratio;
    }
}
