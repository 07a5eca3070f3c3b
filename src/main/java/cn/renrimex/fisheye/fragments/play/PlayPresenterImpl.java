/*
 * Drives one player page: it turns the fragment's lifecycle and button calls into CameraApi
 * commands and pushes the resulting state back through PlayView. A live view first asks the camera
 * for its stream sizes through SettingsPresenter, and only the onParams reply opens the stream; a
 * file opens directly at the kept position. Decoded frames arrive on the decoder's thread in
 * onRecordYuvData and go to the PlayRenderer, which a private RenderThread draws with its own EGL
 * context on the view's SurfaceTexture. For files, positions come through onTimeProgress. The
 * full-screen flag, audio choice, position and length survive re-creation through saveState and
 * restoreState.
 */
package cn.renrimex.fisheye.fragments.play;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Bundle;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.camera.CameraApi;
import cn.renrimex.fisheye.data.camera.CameraApiFactory;
import cn.renrimex.fisheye.data.remote.contract.SettingsContract;
import cn.renrimex.fisheye.data.remote.impl.SettingsPresenter;
import cn.renrimex.fisheye.logging.Logger;

import obnevia.NativeITM;

/**
 * Plays the live view (playSource 0) or one file (1 local video, 2 local photo, 3 remote video,
 * 4 remote photo) through CameraApi. Decoded frames come from NativeITM as Y, U and V planes and
 * are drawn by a PlayRenderer on a GL thread bound to the view's SurfaceTexture.
 */
public class PlayPresenterImpl extends BasePresenter<PlayContract.PlayView> implements PlayContract.PlayPresenter,
        SettingsContract.ParamsCallback, NativeITM.YuvDataListener, NativeITM.TimeProgressListener {
    private static final String TAG = PlayPresenterImpl.class.getSimpleName();

    private final int playSource;
    private final String playPath;
    /**
     * Obtained from CameraApiFactory.getInstance; every stream command of this page goes through
     * it.
     */
    private final CameraApi cameraApi;
    /**
     * Built with this presenter as its callback, and used here only to ask for the camera's
     * parameters.
     */
    private final SettingsContract remoteCommands;
    /**
     * Used from three threads: the decoder thread hands it frames, the render thread draws them,
     * and the main thread enables, disables, resizes and resets it.
     */
    private final PlayRenderer renderer;
    /**
     * Replaced on each new surface; null before the first surface and after stopRenderThread.
     */
    private RenderThread renderThread;

    private boolean horizontal = false;
    private boolean audioEnabled = true;
    /**
     * Between startPlayback and stopPlayback.
     */
    private boolean started = false;
    /**
     * Position of a played file in seconds; playback starts there.
     */
    private int progress = 0;
    /**
     * Length of the played file in ms, 0 until the first report. It is saved and shown again after
     * re-creation.
     */
    private long durationMs = 0;
    /**
     * The played file reached its length; play then starts it again from its beginning.
     */
    private boolean ended = false;
    /**
     * Size of the last decoded frame. It is written on the decoder thread and read by fitVideo on
     * the main thread, hence volatile.
     */
    private volatile int frameWidth;
    private volatile int frameHeight;
    /**
     * Size of the fragment's play group as last reported. It is 0 until the first layout, and
     * fitVideo does nothing until both values are positive.
     */
    private int containerWidth;
    private int containerHeight;

    public PlayPresenterImpl(PlayContract.PlayView view, int playSource, String playPath) {
        super(view);
        this.playSource = playSource;
        this.playPath = playPath;
        cameraApi = CameraApiFactory.getInstance();
        remoteCommands = new SettingsPresenter(this, false);
        renderer = new GlRenderer();
    }

    private boolean isLive() {
        return playSource == 0;
    }

    private boolean isVideoFile() {
        return playSource == 1 || playSource == 3;
    }

    @Override
    public void restoreState(Bundle inState) {
        if (inState != null) {
            // Keys missing from the Bundle keep the current field values.
            horizontal = inState.getBoolean("play_horizontal", horizontal);
            audioEnabled = inState.getBoolean("play_audio", audioEnabled);
            progress = inState.getInt("play_progress", progress);
            durationMs = inState.getLong("play_duration", durationMs);
        }
        if (view == null) {
            return;
        }
        // Only a video file has a position to show, to seek in and to pause.
        view.setRecordVisible(isVideoFile());
        view.setPauseVisible(isVideoFile());
        view.setFullScreenVisible(true);
        view.setAudioEnabled(audioEnabled);
        // The view starts in the playing state, matching startPlayback, which opens the stream
        // playing.
        view.setPlaying(true);
        view.setControlsVisible(true);
        // The view changes the host's screen only when this differs from its own flag, so full
        // screen restored after re-creation turns to landscape again.
        view.setHorizontalMode(horizontal);
        // The maximum is set before the progress so the restored value is not clipped to an older
        // maximum.
        if (durationMs > 0) {
            view.showProgress(durationMs);
        }
        view.setProgressValue(progress);
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean("play_horizontal", horizontal);
        outState.putBoolean("play_audio", audioEnabled);
        outState.putInt("play_progress", progress);
        outState.putLong("play_duration", durationMs);
    }

    @Override
    public void onStartView() {
        if (isLive()) {
            // The live stream and file playback use separate native listener slots. Only the slot
            // for this source is set, and onStopView clears the same one.
            NativeITM.setUpdateDataInterface(this);
        } else {
            NativeITM.setUpdateRecordDataInterface(this);
            NativeITM.setOnTimeProgressListener(this);
        }
        renderer.enableDrawing();
    }

    @Override
    public void onStopView() {
        if (isLive()) {
            NativeITM.setUpdateDataInterface(null);
        } else {
            NativeITM.setUpdateRecordDataInterface(null);
            NativeITM.setOnTimeProgressListener(null);
        }
        renderer.disableDrawing();
    }

    /**
     * The live view first reads the camera's stream sizes; onParams then opens the stream. A file
     * plays from the kept position.
     */
    @Override
    public void startPlayback() {
        // Set before the request, so an onParams reply that arrives later knows playback is still
        // wanted.
        started = true;
        if (isLive()) {
            remoteCommands.getParams(this);
        } else {
            // progress is the kept position in seconds: 0 on first play, or the value restoreState
            // brought back.
            cameraApi.startDecoderRecord(playPath, playSource, progress);
            applyAudio();
            if (view != null) {
                view.setPlaying(true);
            }
        }
    }

    @Override
    public void onParams(CameraParams params) {
        // An answer that arrives after stopPlayback opens nothing.
        if (!started || !isLive()) {
            return;
        }
        // Stored as 0 for high and 1 for low resolution; low when nothing is saved.
        int resolution = view != null ? view.getIntPref("setting_resolution_key", 1) : 1;
        cameraApi.setDevice(resolution, params.getHdwidth(), params.getHdheight(),
                params.getSdwidth(), params.getSdheight());
        cameraApi.startPlay();
        // Every new stream follows the user's last audio choice.
        applyAudio();
    }

    @Override
    public void stopPlayback() {
        started = false;
        if (isLive()) {
            cameraApi.stopPlay();
        } else {
            cameraApi.stopDecoderRecord();
        }
        // The renderer is reset along with the stream; the render thread keeps running until the
        // surface changes or the presenter is released.
        renderer.reset();
    }

    /**
     * Live and file playback have separate audio commands, and the pair for this source is used.
     */
    private void applyAudio() {
        if (isLive()) {
            if (audioEnabled) {
                cameraApi.openPlayAudio();
            } else {
                cameraApi.closePlayAudio();
            }
        } else {
            if (audioEnabled) {
                cameraApi.openPlayRecordAudio();
            } else {
                cameraApi.closePlayRecordAudio();
            }
        }
    }

    @Override
    public void onResumePlayback() {
        if (isLive()) {
            return;
        }
        // After the end, play restarts the file from 0 through seekToProgress. For example, a 90 s
        // file that reported 90 s is reopened at second 0 instead of being resumed.
        if (ended) {
            seekToProgress(0);
            return;
        }
        cameraApi.restorePlayRecord();
        if (view != null) {
            view.setPlaying(true);
        }
    }

    @Override
    public void onPausePlayback() {
        if (isLive()) {
            return;
        }
        cameraApi.pausePlayRecord();
        if (view != null) {
            view.setPlaying(false);
        }
    }

    /**
     * progress is in seconds. A playing file starts again from there.
     */
    @Override
    public void seekToProgress(int progress) {
        // Only video files have a position; photos and the live view ignore a seek.
        if (!isVideoFile()) {
            return;
        }
        this.progress = progress;
        ended = false;
        // While stopped, only the position is stored, and startPlayback opens the file there
        // later. While playing, the decoder is closed and reopened at the new second, for example
        // 45 after a drag to 00:45.
        if (started) {
            cameraApi.stopDecoderRecord();
            cameraApi.startDecoderRecord(playPath, playSource, progress);
            if (view != null) {
                view.setPlaying(true);
            }
        }
        // Moves the bars unless the user is still dragging one.
        if (view != null) {
            view.setProgressValue(progress);
        }
    }

    @Override
    public void toggleAudio() {
        // The choice is stored even while stopped, and applyAudio applies it on the next start.
        audioEnabled = !audioEnabled;
        if (started) {
            applyAudio();
        }
        if (view != null) {
            view.setAudioEnabled(audioEnabled);
        }
    }

    @Override
    public void toggleFullScreen() {
        setFullScreenMode(!horizontal);
    }

    @Override
    public void setFullScreenMode(boolean horizontal) {
        // Controls are shown first, because setHorizontalMode shows the full-screen overlay only
        // when the controls are visible.
        this.horizontal = horizontal;
        if (view != null) {
            view.setControlsVisible(true);
            view.setHorizontalMode(horizontal);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Any earlier thread is stopped first, so only one thread holds an EGL context on a
        // surface. The renderer gets the size before the new thread sets up graphics.
        renderer.updateSurfaceSize(width, height);
        stopRenderThread();
        renderThread = new RenderThread(surface, width, height);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        renderer.updateSurfaceSize(width, height);
        if (renderThread != null) {
            // The thread picks up the new size before its next frame and redoes the graphics setup
            // on its own thread, where the context is current.
            renderThread.resize(width, height);
        }
    }

    /**
     * The room for the picture changed; the picture is fitted into it again.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        containerWidth = width;
        containerHeight = height;
        fitVideo();
    }

    /**
     * The largest size of the frame's aspect that fits the room, or the whole room before the
     * first frame.
     */
    private void fitVideo() {
        // With no view or no room yet there is nothing to fit; a later size report calls again.
        if (view == null || containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        int width = containerWidth;
        int height = containerHeight;
        int fw = frameWidth;
        int fh = frameHeight;
        if (fw > 0 && fh > 0) {
            // Compares the aspects without division. For a 1920x1080 frame in a 1080x1920 room,
            // 1920*1920 > 1080*1080, so width stays 1080 and height = 1080*1080/1920 = 607. The
            // long products keep large sizes from overflowing int.
            if ((long) fw * containerHeight > (long) fh * containerWidth) {
                height = (int) ((long) containerWidth * fh / fw);
            } else {
                width = (int) ((long) containerHeight * fw / fh);
            }
        }
        view.setVideoSize(width, height);
    }

    /**
     * Called on the decoder's thread for every frame, live or of a file.
     */
    @Override
    public void onRecordYuvData(int width, int height, byte[] y, byte[] u, byte[] v) {
        renderer.setYuvFrame(width, height, y, u, v);
        // Only a change of frame size triggers a refit. The frame itself is handled on this
        // thread, but fitVideo touches the view, so it runs on the main thread.
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            // The emitted value is not used; the stream only carries the call to fitVideo over to
            // the main thread.
            Flowable.just(width)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            fitVideo();
                        }
                    });
        }
    }

    /**
     * A played file reports its position and its length, both in milliseconds; the audio clock
     * is not shown. At the length the file has ended, and the paused state shows.
     */
    @Override
    public void onTimeProgress(long positionMs, long lengthMs, long audioTimeMs) {
        // Reports for photos or the live view, and any that arrive without a view, are dropped.
        if (!isVideoFile() || view == null) {
            return;
        }
        if (lengthMs > 0 && lengthMs != durationMs) {
            durationMs = lengthMs;
            view.showProgress(durationMs);
        }
        // Truncated to whole seconds: 45999 ms gives 45.
        progress = (int) (positionMs / 1000);
        view.setProgressValue(progress);
        // Example: with a length of 90000 ms, a report of 90000 ms sets ended, so the next play
        // press restarts from 0 through onResumePlayback.
        if (durationMs > 0 && positionMs >= durationMs) {
            ended = true;
            view.setPlaying(false);
        }
    }

    @Override
    public void release() {
        // The render thread is stopped first, then the base class's release runs.
        stopRenderThread();
        super.release();
    }

    private void stopRenderThread() {
        if (renderThread != null) {
            // quit only clears the loop flag. join then waits at most 500 ms for the loop to leave
            // and free EGL, so the main thread is not blocked longer. The reference is dropped
            // even if the thread is still running.
            renderThread.quit();
            try {
                renderThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }
    }

    /**
     * Owns an EGL context on the SurfaceTexture and draws frames until quit, or until the surface
     * is gone.
     */
    private class RenderThread extends Thread {
        private final SurfaceTexture surface;
        /**
         * Written by the main thread and read by the loop, hence volatile.
         */
        private volatile boolean running = true;
        private volatile boolean resized = false;
        private volatile int width;
        private volatile int height;

        RenderThread(SurfaceTexture surface, int width, int height) {
            super("PlayRender");
            this.surface = surface;
            this.width = width;
            this.height = height;
        }

        /**
         * The size is written before the flag, so once the loop sees resized as true it also sees
         * the new width and height.
         */
        void resize(int width, int height) {
            this.width = width;
            this.height = height;
            resized = true;
        }

        void quit() {
            running = false;
        }

        @Override
        public void run() {
            // All EGL objects are created, used and destroyed on this thread, because a context is
            // current on one thread at a time.
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // version receives the major and minor EGL version in its two slots.
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                Logger.logError(TAG, "eglInitialize failed");
                return;
            }
            // Asks for RGBA with 8 bits per channel and OpenGL ES 2.0 support; the first matching
            // config is taken.
            int[] configAttribs = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCount = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, configCount, 0)
                    || configCount[0] == 0) {
                Logger.logError(TAG, "eglChooseConfig failed");
                EGL14.eglTerminate(display);
                return;
            }
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            // An ES 2 context that shares no objects with another context.
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                    new int[]{EGL14.EGL_NONE}, 0);
            if (context == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                Logger.logError(TAG, "EGL setup failed: " + EGL14.eglGetError());
                releaseEgl(display, context, eglSurface);
                return;
            }
            // Graphics setup runs here, after eglMakeCurrent, because it needs the context current
            // on this thread.
            renderer.setupGraphics(width, height);
            while (running) {
                if (resized) {
                    // The flag is cleared before the setup, so a resize that arrives during the
                    // setup triggers one more.
                    resized = false;
                    renderer.setupGraphics(width, height);
                }
                // Buffers are swapped only when drawFrame reports that it drew.
                if (renderer.drawFrame()) {
                    if (!EGL14.eglSwapBuffers(display, eglSurface)) {
                        // The SurfaceTexture was released under the thread.
                        Logger.logError(TAG, "eglSwapBuffers failed: " + EGL14.eglGetError());
                        break;
                    }
                } else {
                    // No frame to show yet: wait a little instead of spinning.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Cleanup runs on every way out of the loop (quit, failed swap or interrupt) while the
            // context is still current.
            renderer.releaseWaterMark();
            releaseEgl(display, context, eglSurface);
        }

        private void releaseEgl(EGLDisplay display, EGLContext context, EGLSurface eglSurface) {
            // Unbinds the context before destroying anything. Because it also runs after a partial
            // setup, each object is destroyed only if it was created.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
    }
}
