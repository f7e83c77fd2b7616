package com.lorsatec.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.velvalia.P2PDev;

/**
 * The surface for hardware decoding: an attached camera decodes into this view's surface from
 * when it is available until it is destroyed or the camera is detached. A player that draws into
 * the surface itself gets it through setSurfaceTextureCallback. Taps and long presses go to the
 * attach call's touch listener.
 */
public class TouchedTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final LiveStreamHelper helper;
    private SurfaceTextureCallback surfaceTextureCallback;
    private Surface surface;

    public interface SurfaceTextureCallback {
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height);
    }

    public TouchedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new LiveStreamHelper(context);
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceTextureCallback = callback;
        setSurfaceTextureListener(this);
    }

    public void attachCamera(P2PDev device, int which) {
        attachCamera(device, which, null);
    }

    /**
     * The view becomes its own surface listener again, since callers clear it when they detach.
     */
    public void attachCamera(P2PDev device, int which, LiveStreamHelper.LiveViewTouchEvent touchEvent) {
        deAttachCamera();
        helper.attach(device, which, touchEvent);
        setSurfaceTextureListener(this);
        if (isAvailable()) {
            giveSurface();
        }
    }

    public void deAttachCamera() {
        if (helper.device != null) {
            helper.device.setSurface(null);
        }
        helper.detach();
        releaseSurface();
    }

    private void giveSurface() {
        if (helper.device != null) {
            releaseSurface();
            surface = new Surface(getSurfaceTexture());
            helper.device.setSurface(surface);
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        giveSurface();
        if (surfaceTextureCallback != null) {
            surfaceTextureCallback.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (helper.device != null) {
            helper.device.setSurface(null);
        }
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return helper.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
