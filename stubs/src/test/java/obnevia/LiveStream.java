/*
 * Stand-in for outside code, part of ShadowNativeITM (the native libraries behind
 * obnevia.NativeITM): the camera's live stream. While it plays, a frame (4:2:0 planes, a moving
 * grey ramp) of the size the device was set to is made every 40 ms and handed to the app through
 * NativeITM's own CallBack_UpdateYUVData with the stream time in ms. The last frame is kept for
 * snapshots, and a running recording counts the frames it takes.
 */
package obnevia;

import java.awt.image.BufferedImage;
import java.util.Arrays;

final class LiveStream {
    static final int FRAME_MS = 40;

    private static final Object lock = new Object();
    /** Raised by every start and stop; a loop runs only while it holds the latest value. */
    private static int generation;
    private static byte[][] lastFrame;
    private static int lastWidth;
    private static int lastHeight;
    private static int recordedFrames;

    private LiveStream() {
    }

    /** Plays on the calling thread (the app's play thread) until stop() or a newer play(). */
    static void play() {
        int mine;
        synchronized (lock) {
            mine = ++generation;
        }
        long start = System.currentTimeMillis();
        for (int n = 0; ; n++) {
            int width = ShadowNativeITM.getDeviceWidth();
            int height = ShadowNativeITM.getDeviceHeight();
            byte[] y = new byte[width * height];
            byte[] u = new byte[(width / 2) * (height / 2)];
            byte[] v = new byte[u.length];
            for (int row = 0; row < height; row++) {
                Arrays.fill(y, row * width, (row + 1) * width, (byte) (row + n * 4));
            }
            Arrays.fill(u, (byte) 128);
            Arrays.fill(v, (byte) (128 + n % 64));
            synchronized (lock) {
                if (generation != mine) {
                    return;
                }
                lastFrame = new byte[][]{y, u, v};
                lastWidth = width;
                lastHeight = height;
                recordedFrames++;
            }
            long time = System.currentTimeMillis() - start;
            NativeITM.CallBack_UpdateYUVData(width, height, time, time, y, u, v);
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void stop() {
        synchronized (lock) {
            generation++;
            lastFrame = null;
        }
    }

    /** Starts counting the frames a recording takes. */
    static void countFrames() {
        synchronized (lock) {
            recordedFrames = 0;
        }
    }

    static int countedFrames() {
        synchronized (lock) {
            return recordedFrames;
        }
    }

    /** The current frame as a picture, or null while no frame has been made. */
    static BufferedImage picture() {
        byte[][] f;
        int w;
        int h;
        synchronized (lock) {
            f = lastFrame;
            w = lastWidth;
            h = lastHeight;
        }
        if (f == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = (row / 2) * (w / 2) + col / 2;
                int luma = f[0][row * w + col] & 0xFF;
                int cb = (f[1][c] & 0xFF) - 128;
                int cr = (f[2][c] & 0xFF) - 128;
                int r = clamp(luma + (int) (1.402 * cr));
                int g = clamp(luma - (int) (0.344 * cb + 0.714 * cr));
                int b = clamp(luma + (int) (1.772 * cb));
                image.setRGB(col, row, (r << 16) | (g << 8) | b);
            }
        }
        return image;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
