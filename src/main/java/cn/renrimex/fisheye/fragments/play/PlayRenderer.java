/*
 * Rendering operations for playback: native graphics setup, YUV frame hand-off, surface sizing,
 * per-frame drawing and drawing toggles.
 */
package cn.renrimex.fisheye.fragments.play;

public interface PlayRenderer {
    void releaseWaterMark();

    void setupGraphics(int width, int height);

    void setYuvFrame(int frameWidth, int frameHeight, byte[] yuvY, byte[] yuvU, byte[] yuvV);

    void updateSurfaceSize(int width, int height);

    boolean drawFrame();

    void enableDrawing();

    void disableDrawing();

    void reset();
}
