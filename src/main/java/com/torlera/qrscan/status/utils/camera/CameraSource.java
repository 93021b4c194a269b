/*
 * Opens a camera of the chosen facing through the old Camera API and picks the preview size and
 * fps range closest to the request. It sets the focus mode only when the camera supports it. Each
 * NV21 preview frame is wrapped in a vision Frame and passed to the detector. start opens the
 * camera and stop frees it, so a stop/start pair can repeat. release also frees the detector, so
 * the object cannot be used after it.
 */
package com.torlera.qrscan.status.utils.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera: shows its preview on a surface and hands every NV21 preview frame to
 * the detector. Built with CameraSource.Builder.
 */
public class CameraSource {
    private final Detector<?> detector;
    /**
     * These defaults apply when the Builder leaves a setting unset; a focusMode left null is never
     * applied.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private float requestedFps = 30.0f;
    private String focusMode;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private Camera camera;

    /**
     * Private so that instances come only from the Builder.
     */
    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /**
     * Each setter writes straight into the one CameraSource made in the constructor. The Context
     * argument is not used.
     */
    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        /**
         * Returns the same instance each time, so two build calls share one camera.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera of the requested facing and starts its preview on the holder's surface.
     * Does nothing if it is already running.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, even if it is given a different
        // holder.
        if (camera != null) return this;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first camera whose facing matches.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId == -1; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) cameraId = i;
        }
        if (cameraId == -1) throw new IOException("Could not find requested camera.");
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        // Parameters are set before the preview starts, because they describe the frames the
        // callback will receive.
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) parameters.setPreviewSize(size.width, size.height);
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        // The preview callback labels every frame as NV21, so the format is forced here to match.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The size is read back from the camera instead of the requested size, because
                // closestSize may have picked a different one.
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                        .build());
            }
        });
        // The display must be attached before startPreview, or there is no surface to draw the
        // preview on.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    /**
     * Stops the preview and frees the camera; start may be called again.
     */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so that no further frames reach the detector.
            camera.setPreviewCallback(null);
            camera.release();
            // Resetting to null lets start open the camera again.
            camera = null;
        }
    }

    /**
     * Stops the camera and releases the detector for good.
     */
    public void release() {
        stop();
        // The detector is released for good, so start must not be called after this.
        detector.release();
    }

    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        // Does nothing while the camera is closed. Both callbacks are called without a null check
        // once the camera fires them.
        if (camera == null) return;
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                shutter.onShutter();
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                jpeg.onPictureTaken(data);
            }
        });
    }

    public void setFlashMode(String mode) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        // Applies the mode as given; unlike the focus mode, it is not checked against the
        // supported list.
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) return null;
        for (Camera.Size size : sizes) {
            // Distance is the sum of the width and height gaps. For a request of 1024 x 768: 1280
            // x 720 gives 256 + 48 = 304, and 960 x 720 gives 64 + 48 = 112, so 960 x 720 wins. On
            // a tie the earlier size is kept, because the test is strictly less.
            int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Camera fps ranges are in thousandths, so 30 fps becomes 30000. A range [15000, 30000]
        // scores 15000 + 0 = 15000, and [30000, 30000] scores 0, so the fixed 30 fps range wins.
        int fps = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges == null) return null;
        for (int[] range : ranges) {
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }
}
