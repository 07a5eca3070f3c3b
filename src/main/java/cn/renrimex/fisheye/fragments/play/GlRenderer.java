/*
 * Renders YUV video frames through the NativeFisheye native library. setYuvFrame stores the three
 * plane arrays and the frame size. Each later drawFrame call passes them to the native texture
 * draw and then sleeps so the call lasts about 40 ms. drawFrame returns true only when the native
 * draw gave a positive mark, the native stream status is 64 and enableDrawing has been called;
 * disableDrawing clears that flag again.
 */
package cn.renrimex.fisheye.fragments.play;

import com.jzfish.NativeFisheye;

import cn.renrimex.fisheye.logging.Logger;

public class GlRenderer implements PlayRenderer {
    private static final String TAG = GlRenderer.class.getSimpleName();

    /**
     * The plane arrays are kept by reference, not copied, so a caller that refills them changes
     * what the next drawFrame draws.
     */
    protected byte[] yuvY;
    protected byte[] yuvU;
    protected byte[] yuvV;
    protected int frameWidth;
    protected int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean drawEnabled;

    @Override
    public void releaseWaterMark() {
        NativeFisheye.nativeReleaseWaterMark();
    }

    @Override
    public void setupGraphics(int width, int height) {
        NativeFisheye.nativeSetupGraphics(width, height);
    }

    @Override
    public void setYuvFrame(int frameWidth, int frameHeight, byte[] yuvY, byte[] yuvU, byte[] yuvV) {
        this.yuvY = yuvY;
        this.yuvU = yuvU;
        this.yuvV = yuvV;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    @Override
    public void updateSurfaceSize(int width, int height) {
        Logger.logInfo(TAG, "updateSurfaceWH,  surfaceWidth: " + this.surfaceWidth + " ,surfaceHeight: " + this.surfaceHeight + " ,mSurfaceWidth: " + width + " ,mSurfaceHeight: " + height);

        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public boolean drawFrame() {
        boolean shouldDraw = false;

        long startMs = System.currentTimeMillis();

        // Until all three planes have been set, drawFrame returns false at once, with no native
        // call and no pacing sleep.
        if (yuvY != null && yuvU != null && yuvV != null) {
            int mark = NativeFisheye.nativeDrawTexture(yuvY, yuvU, yuvV, frameWidth, frameHeight);

            if (mark <= 0) {
                Logger.logInfo(TAG, "mark :" + mark);
            }

            long stopMs = System.currentTimeMillis();
            long costTime = stopMs - startMs;

            int status = NativeFisheye.nativeGetStreamStatus();
            if (status != 64) {
                if (mark < 0) {
                    Logger.logInfo(TAG, "status != 64 && mark < 0  status: " + status + "  mark:" + mark);
                }
            }

            // Throttle to roughly one frame every 40 ms
            if (costTime < 40) {
                // Example: a draw taking 15 ms sleeps 25 ms, and a draw of 40 ms or more does not
                // sleep. Time spent in nativeGetStreamStatus is not counted in costTime.
                try {
                    Thread.sleep(40 - costTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With drawing disabled, the native draw and the sleep still happen; only the returned
            // value becomes false.
            if (status == 64 && mark > 0 && drawEnabled) {
                shouldDraw = true;
            }
        }

        return shouldDraw;
    }

    @Override
    public void enableDrawing() {
        drawEnabled = true;
    }

    @Override
    public void disableDrawing() {
        drawEnabled = false;
    }

    @Override
    public void reset() {
    }
}
