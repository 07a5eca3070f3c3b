/*
 * Runs the player page and turns each user action into a presenter call, while the presenter
 * drives the page back through the PlayView setters. initData builds the TextureView in code and
 * passes its surface events and the play group's size changes to the presenter, which answers with
 * setVideoSize. The lifecycle steps pair up: onStart and onStop attach and detach the stream
 * listeners, onResume and onPause start and stop playback, and the saved Bundle goes to the
 * presenter. Most controls exist twice, once per layout, and the setters update both twins so a
 * mode switch shows the same state.
 */
package cn.renrimex.fisheye.fragments.play;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renrimex.fisheye.base.BaseFragment;
import cn.renrimex.fisheye.lsx.R;

import java.util.Locale;

/**
 * Shows one stream: the camera's live view (playSource 0) or a file (1 local video, 2 local photo,
 * 3 remote video, 4 remote photo, playPath naming it). The picture is drawn by the presenter's
 * renderer on a TextureView inside playGroup. Portrait controls sit in layoutVertical; full screen
 * turns the screen to landscape and shows layoutHorizontal over the picture.
 */
public class PlayFragment extends BaseFragment<PlayContract.PlayPresenter> implements PlayContract.PlayView {
    @BindView(R.id.group_play)
    RelativeLayout playGroup;
    @BindView(R.id.layout_vertical)
    ViewGroup layoutVertical;
    @BindView(R.id.group_full_screen)
    ViewGroup groupFullScreen;
    @BindView(R.id.layout_horizontal)
    ViewGroup layoutHorizontal;
    @BindView(R.id.dot)
    View dot;
    @BindView(R.id.dot_horizontal)
    View dotHorizontal;
    @BindView(R.id.tv_osd)
    TextView tvOsd;
    @BindView(R.id.btn_fisheye)
    ImageView btnFisheye;
    @BindView(R.id.btn_1r)
    ImageView btn1R;
    @BindView(R.id.btn_cylinder)
    ImageView btnCylinder;
    @BindView(R.id.btn_2r)
    ImageView btn2R;
    @BindView(R.id.btn_4r)
    ImageView btn4R;
    @BindView(R.id.btn_bowl)
    ImageView btnBowl;
    @BindView(R.id.btn_cruise)
    ImageView btnCruise;
    @BindView(R.id.btn_side)
    ImageView btnSide;
    @BindView(R.id.tv_file_duration)
    TextView tvFileDuration;
    @BindView(R.id.tv_file_duration_horizontal)
    TextView tvFileDurationHorizontal;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_current_time_horizontal)
    TextView tvCurrentTimeHorizontal;
    @BindView(R.id.btn_pause)
    ImageView btnPause;
    @BindView(R.id.btn_pause_horizontal)
    ImageView btnPauseHorizontal;
    @BindView(R.id.seek_record)
    SeekBar seekRecord;
    @BindView(R.id.seek_record_horizontal)
    SeekBar seekRecordHorizontal;
    @BindView(R.id.group_record)
    ViewGroup groupRecord;
    @BindView(R.id.group_record_horizontal)
    ViewGroup groupRecordHorizontal;
    @BindView(R.id.btn_audio)
    ImageView btnAudio;
    @BindView(R.id.btn_audio_horizontal)
    ImageView btnAudioHorizontal;
    @BindView(R.id.btn_full_screen)
    ImageView btnFullScreen;
    @BindView(R.id.btn_full_screen_horizontal)
    ImageView btnFullScreenHorizontal;
    @BindView(R.id.group_full_menu)
    ViewGroup groupFullMenu;

    /**
     * Created in initData rather than in the layout file; setVideoSize later resizes it to the
     * frame's aspect.
     */
    private TextureView textureView;
    /**
     * Set by the host at any time, also before the views exist; applied once they do.
     */
    private boolean dotBlinking = false;
    /**
     * Mirrors the playing state last reported through setPlaying; the pause buttons read it to
     * choose between pausing and resuming.
     */
    private boolean playing = true;
    /**
     * Local copy of the full-screen flag, changed only in setHorizontalMode; taps on the picture
     * and exitFullScreen depend on it.
     */
    private boolean horizontal = false;
    /**
     * Kept apart from horizontal because layoutHorizontal is shown only when both flags are set.
     */
    private boolean controlsVisible = true;
    /**
     * While the user drags a seek bar, progress reports from the stream do not move it.
     */
    private boolean seeking = false;

    /**
     * playSource 0 plays the live view and needs no path.
     */
    public static PlayFragment newInstance(int playSource, String playPath) {
        // The values go into the arguments rather than fields because the system re-creates a
        // fragment from its arguments, for example after a rotation.
        Bundle bundle = new Bundle();
        bundle.putInt("playSource", playSource);
        bundle.putString("playPath", playPath);
        PlayFragment fragment = new PlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public PlayContract.PlayPresenter createPresenter() {
        // Reads back what newInstance stored, so the fragment must be built through newInstance or
        // getArguments returns null.
        Bundle args = getArguments();
        return new PlayPresenterImpl(this, args.getInt("playSource"), args.getString("playPath"));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        textureView = new TextureView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 keeps the OSD text above the picture.
        playGroup.addView(textureView, 0, params);
        // The presenter starts its GL render thread when the surface becomes available and resizes
        // it on size changes. Returning true lets the TextureView release the SurfaceTexture
        // itself.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                presenter.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                presenter.onSurfaceTextureSizeChanged(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Reports the room for the picture only when its width or height really changes, so
        // re-layouts at the same size do not refit the picture. Turning from portrait to landscape
        // changes both and triggers a refit.
        playGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
                    presenter.onSurfaceSizeChanged(width, height);
                }
            }
        });
        // In full screen a tap on the picture shows or hides the controls lying over it.
        playGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (horizontal) {
                    setControlsVisible(!controlsVisible);
                }
            }
        });
        // One listener serves both seek bars. During a drag the time label follows the thumb and
        // setProgressValue leaves the bars alone. Only on release is the position, in seconds,
        // sent to the presenter, so a drag restarts the decoder once and not at every step.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates made by code in setProgressValue already set the label themselves.
                if (fromUser) {
                    showCurrentTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                presenter.seekToProgress(seekBar.getProgress());
            }
        };
        seekRecord.setOnSeekBarChangeListener(seekListener);
        seekRecordHorizontal.setOnSeekBarChangeListener(seekListener);
        // Fisheye starts as the marked display mode.
        selectMode(btnFisheye);
        // Applies a blink state the host may have set before the views were bound.
        applyDotBlinking();
        // Last step, because restoreState calls back into the view setters, and these need the
        // bound views.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop attach and detach the frame listeners, while onResume and onPause
        // open and close the stream.
        presenter.onStartView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.startPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here ends the stream whenever the page leaves the foreground. onResume opens it
        // again, and a file reopens at the position the presenter kept.
        presenter.stopPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStopView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter comes with the view and is released, not cleared, when the view goes; it
        // still holds the state then. Before the first view there is none.
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    /**
     * Called through the binding for every button; the twins of the two layouts act alike.
     */
    @OnClick({R.id.btn_fisheye, R.id.btn_1r, R.id.btn_cylinder, R.id.btn_2r, R.id.btn_4r, R.id.btn_bowl,
            R.id.btn_cruise, R.id.btn_side, R.id.btn_pause, R.id.btn_pause_horizontal, R.id.btn_audio,
            R.id.btn_audio_horizontal, R.id.btn_full_screen, R.id.btn_full_screen_horizontal})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fisheye:
            case R.id.btn_1r:
            case R.id.btn_cylinder:
            case R.id.btn_2r:
            case R.id.btn_4r:
            case R.id.btn_bowl:
            case R.id.btn_cruise:
            case R.id.btn_side:
                selectMode(view);
                break;
            case R.id.btn_pause:
            case R.id.btn_pause_horizontal:
                // playing mirrors the presenter, so the same button pauses or resumes.
                if (playing) {
                    presenter.onPausePlayback();
                } else {
                    presenter.onResumePlayback();
                }
                break;
            case R.id.btn_audio:
            case R.id.btn_audio_horizontal:
                presenter.toggleAudio();
                break;
            case R.id.btn_full_screen:
            case R.id.btn_full_screen_horizontal:
                presenter.toggleFullScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves full screen; returns false when the fragment was not in full screen.
     */
    public boolean exitFullScreen() {
        // Without a presenter there is nothing to switch, and the call reports that the fragment
        // was not in full screen. Otherwise the presenter calls setHorizontalMode(false), which
        // clears horizontal.
        if (horizontal && presenter != null) {
            presenter.setFullScreenMode(false);
            return true;
        }
        return false;
    }

    /**
     * The recording dot blinks in both layouts while blinking is set, and is hidden otherwise.
     */
    public void setDotBlinking(boolean blinking) {
        dotBlinking = blinking;
        applyDotBlinking();
    }

    /**
     * Does nothing until both dots are bound; initData calls it again then. Each pass clears a
     * running animation first, so repeated calls never stack blinks.
     */
    private void applyDotBlinking() {
        if (dot == null || dotHorizontal == null) {
            return;
        }
        for (View v : new View[]{dot, dotHorizontal}) {
            v.clearAnimation();
            if (dotBlinking) {
                v.setVisibility(View.VISIBLE);
                // Fades from opaque to clear in 500 ms and back again, without end, so one blink
                // cycle lasts one second.
                Animation blink = new AlphaAnimation(1f, 0f);
                blink.setDuration(500);
                blink.setRepeatMode(Animation.REVERSE);
                blink.setRepeatCount(Animation.INFINITE);
                v.startAnimation(blink);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void selectMode(View selected) {
        // Only the passed button ends up selected; a view outside the eight would leave all of
        // them unselected.
        for (View v : new View[]{btnFisheye, btn1R, btnCylinder, btn2R, btn4R, btnBowl, btnCruise, btnSide}) {
            v.setSelected(v == selected);
        }
    }

    private void showCurrentTime(int seconds) {
        String text = formatTime(seconds);
        // Both labels are set so either layout is current when the mode switches.
        tvCurrentTime.setText(text);
        tvCurrentTimeHorizontal.setText(text);
    }

    /**
     * mm:ss, or h:mm:ss from one hour on.
     */
    private static String formatTime(long seconds) {
        // For 3725 seconds: h = 1, m = 62 % 60 = 2, s = 5, giving 1:02:05. For 125 seconds h is 0,
        // giving 02:05. Locale.US keeps ASCII digits in any device language.
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    private static void setVisible(View view, boolean visible) {
        // GONE also frees the view's space in the layout, unlike the INVISIBLE used for the record
        // groups.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // Params are set only on a real change, because each setLayoutParams asks for a new layout
        // pass.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            textureView.setLayoutParams(params);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        // A selected pause button marks the playing state in both layouts.
        btnPause.setSelected(playing);
        btnPauseHorizontal.setSelected(playing);
    }

    @Override
    public void setPauseVisible(boolean visible) {
        setVisible(btnPause, visible);
        setVisible(btnPauseHorizontal, visible);
    }

    /**
     * value is the position in seconds.
     */
    @Override
    public void setProgressValue(int value) {
        // A drag in progress takes priority over stream reports; the position after release comes
        // through seekToProgress.
        if (seeking) {
            return;
        }
        seekRecord.setProgress(value);
        seekRecordHorizontal.setProgress(value);
        showCurrentTime(value);
    }

    @Override
    public void showProgress(long durationMs) {
        // Truncates to whole seconds so the bar's units match setProgressValue: 90500 ms gives a
        // maximum of 90 and the label 01:30.
        int seconds = (int) (durationMs / 1000);
        seekRecord.setMax(seconds);
        seekRecordHorizontal.setMax(seconds);
        String text = formatTime(seconds);
        tvFileDuration.setText(text);
        tvFileDurationHorizontal.setText(text);
    }

    @Override
    public void setRecordVisible(boolean visible) {
        // The group keeps its room in the bar when hidden, so the buttons stay in place.
        groupRecord.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        groupRecordHorizontal.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        btnAudio.setSelected(enabled);
        btnAudioHorizontal.setSelected(enabled);
    }

    @Override
    public void setFullScreenVisible(boolean visible) {
        setVisible(btnFullScreen, visible);
        setVisible(btnFullScreenHorizontal, visible);
    }

    /**
     * Horizontal is full screen: landscape, the host's bars hidden, the controls over the picture.
     */
    @Override
    public void setHorizontalMode(boolean horizontal) {
        // The host's screen changes only on a change of mode, so a first vertical call leaves it
        // alone.
        boolean changed = this.horizontal != horizontal;
        // layoutVertical hides in full screen, while layoutHorizontal shows only if the controls
        // are also meant to be visible.
        this.horizontal = horizontal;
        setVisible(layoutVertical, !horizontal);
        setVisible(layoutHorizontal, horizontal && controlsVisible);
        // SENSOR_LANDSCAPE lets the sensor choose either landscape side; UNSPECIFIED hands
        // orientation back to the system instead of forcing portrait. With no attached activity
        // the host is left as it is.
        if (changed && activity != null) {
            if (horizontal) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.enterFullScreen();
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                activity.exitFullScreen();
            }
        }
    }

    /**
     * The display mode menu, and in full screen the controls lying over the picture.
     */
    @Override
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        // The mode menu follows visible in both modes, but in portrait layoutHorizontal stays
        // hidden whatever visible is.
        setVisible(groupFullMenu, visible);
        setVisible(layoutHorizontal, horizontal && visible);
    }
}
