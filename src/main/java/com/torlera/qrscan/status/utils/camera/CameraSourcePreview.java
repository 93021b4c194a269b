/*
 * Links a CameraSource to a full-size SurfaceView it owns. Both the surface callback and start
 * call startIfReady, and the camera starts only once the surface exists and a source has been
 * given. The call order therefore does not matter.
 */
package com.torlera.qrscan.status.utils.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the SurfaceView that shows the camera preview. The camera source starts once both it and
 * the surface are there.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    private final SurfaceView surfaceView;
    /**
     * Follows the surface's life through the holder callback, because start may be called before
     * the surface is created.
     */
    private boolean surfaceAvailable;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    // Errors are logged, not thrown, because the holder callback cannot throw
                    // IOException.
                    startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared; the camera keeps running until stop is called.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    /**
     * If the surface is not ready yet, the source is only kept, and surfaceCreated starts it
     * later.
     */
    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (surfaceAvailable && cameraSource != null) {
            // CameraSource.start returns at once if its camera is already open, so the second of
            // the two triggers has no effect.
            cameraSource.start(surfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The one child fills this view, so the preview is stretched to whatever size the parent
        // gives.
        surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
