package app.render;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera parameter choices for the phone camera preview.
 */
public final class CameraParamsHelper {
    private CameraParamsHelper() {
    }

    /**
     * Sets the supported preview size that matches width x height exactly, or else the one whose
     * area is closest to it. Without a list of supported sizes the camera's own choice stays.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        List<Camera.Size> sizes = parms.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        long wanted = (long) width * height;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                best = size;
                break;
            }
            if (best == null || Math.abs((long) size.width * size.height - wanted)
                    < Math.abs((long) best.width * best.height - wanted)) {
                best = size;
            }
        }
        parms.setPreviewSize(best.width, best.height);
    }
}
