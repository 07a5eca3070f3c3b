/*
 * Stand-in for outside code: the fisheye renderer SDK (com.jzfish.NativeFisheye, a native library
 * that draws the dewarped fisheye picture with OpenGL). This plain Java version keeps only the
 * members GlRenderer calls. It keeps the surface size, takes the Y, U and V planes of each frame,
 * checks them, and reports a drawn frame and the stream status the way GlRenderer reads them. It
 * draws nothing.
 */
package com.jzfish;

public class NativeFisheye {
    /** Stream status of a stream whose last frame was drawn. */
    private static final int STREAM_STATUS_OK = 64;
    /** No frame drawn yet, or the last one could not be drawn. */
    private static final int STREAM_STATUS_NONE = 0;

    private static int surfaceWidth;
    private static int surfaceHeight;
    private static int drawnFrames;
    private static int streamStatus = STREAM_STATUS_NONE;

    private NativeFisheye() {
    }

    /**
     * Sets up drawing for a surface of the given size; a new call replaces the size.
     */
    public static synchronized void nativeSetupGraphics(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * The SDK drops its watermark texture here; this stand-in draws none, so there is nothing to
     * free.
     */
    public static void nativeReleaseWaterMark() {
    }

    /**
     * Takes one 4:2:0 frame. Returns the count of frames drawn so far (positive) for a frame
     * whose planes fit its size, 0 for planes too small for that size, and -1 while no surface
     * has been set up.
     */
    public static synchronized int nativeDrawTexture(byte[] y, byte[] u, byte[] v, int width, int height) {
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            streamStatus = STREAM_STATUS_NONE;
            return -1;
        }
        int lumaSize = width * height;
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        if (width <= 0 || height <= 0 || y == null || u == null || v == null
                || y.length < lumaSize || u.length < chromaSize || v.length < chromaSize) {
            streamStatus = STREAM_STATUS_NONE;
            return 0;
        }
        drawnFrames++;
        if (drawnFrames <= 0) {
            // keeps the mark positive after an overflow
            drawnFrames = 1;
        }
        streamStatus = STREAM_STATUS_OK;
        return drawnFrames;
    }

    public static synchronized int nativeGetStreamStatus() {
        return streamStatus;
    }
}
