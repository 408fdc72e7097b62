package com.evrizo.mobile.android.selfie.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks preview and picture sizes for the selfie camera: the size whose aspect ratio is closest to
 * the screen's, the larger one on a tie.
 */
public class CameraSizes {

    public static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int width, int height) {
        return closest(parameters.getSupportedPreviewSizes(), width, height);
    }

    public static Camera.Size findBestPictureSize(Camera.Parameters parameters, int width, int height) {
        return closest(parameters.getSupportedPictureSizes(), width, height);
    }

    public static boolean containsSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width == width && size.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // camera sizes are landscape; compare with the screen turned the same way
        double target = (double) Math.max(width, height) / Math.max(1, Math.min(width, height));
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - target);
            if (best == null || diff < bestDiff - 0.001
                    || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
