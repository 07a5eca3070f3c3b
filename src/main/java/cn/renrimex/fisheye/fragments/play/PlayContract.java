/*
 * Model-view-presenter contract for the playback screen. The presenter receives surface texture
 * and size callbacks, view start and stop, and the play, pause, seek, audio and full-screen
 * actions, and saves and restores its state through a Bundle. It drives the view by setting the
 * video size, play state, progress value and duration, and by choosing which controls, record
 * group and layout orientation are shown.
 */
package cn.renrimex.fisheye.fragments.play;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import cn.renrimex.fisheye.base.BaseContract;

public interface PlayContract {
    interface PlayView extends BaseContract.BaseView {
        void setVideoSize(int width, int height);

        void setPlaying(boolean playing);

        void setPauseVisible(boolean visible);

        void setProgressValue(int value);

        void showProgress(long durationMs);

        void setRecordVisible(boolean visible);

        void setAudioEnabled(boolean enabled);

        void setFullScreenVisible(boolean visible);

        void setHorizontalMode(boolean horizontal);

        void setControlsVisible(boolean visible);
    }

    interface PlayPresenter extends BaseContract.BasePresenter<PlayView> {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        void onSurfaceTextureSizeChanged(int width, int height);

        void onSurfaceSizeChanged(int width, int height);

        void onResumePlayback();

        void onPausePlayback();

        void startPlayback();

        void stopPlayback();

        void seekToProgress(int progress);

        void toggleAudio();

        void toggleFullScreen();

        void setFullScreenMode(boolean horizontal);

        void onStartView();

        void onStopView();

        void saveState(Bundle outState);

        void restoreState(Bundle inState);
    }
}
