/*
 * Butter Knife view binding for PlayFragment. The constructor looks up each layout view by id and
 * stores it in a field of the fragment, failing with an error if a required view is missing or has
 * the wrong type. Each clickable button gets a debouncing listener that forwards to the fragment's
 * single onClick(View) method. unbind clears every fragment field and then removes those
 * listeners, using the private View fields the constructor kept for that purpose.
 */
package cn.renrimex.fisheye.fragments.play;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import cn.renrimex.fisheye.base.BaseFragment_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

public class PlayFragment_ViewBinding<T extends PlayFragment> extends BaseFragment_ViewBinding<T> {
    /**
     * The fourteen clickable views are kept here as well as in the fragment, so unbind can still
     * reach them to detach listeners after it has nulled the fragment's own fields.
     */
    private View btnFisheyeView;
    private View btn1RView;
    private View btnCylinderView;
    private View btn2RView;
    private View btn4RView;
    private View btnBowlView;
    private View btnCruiseView;
    private View btnSideView;
    private View btnPauseView;
    private View btnPauseHorizontalView;
    private View btnAudioView;
    private View btnAudioHorizontalView;
    private View btnFullScreenView;
    private View btnFullScreenHorizontalView;

    /**
     * super(target, source) runs first, so the base class binds its own fields before the
     * play-screen views are looked up in source.
     */
    public PlayFragment_ViewBinding(final T target, View source) {
        super(target, source);

        // findRequiredViewAsType fails with an exception naming the quoted field if the id is
        // absent from source or the view is not a RelativeLayout, so layout changes surface here
        // at bind time.
        target.playGroup = Utils.findRequiredViewAsType(source, R.id.group_play, "field 'playGroup'", RelativeLayout.class);
        target.layoutVertical = Utils.findRequiredViewAsType(source, R.id.layout_vertical, "field 'layoutVertical'", ViewGroup.class);
        target.groupFullScreen = Utils.findRequiredViewAsType(source, R.id.group_full_screen, "field 'groupFullScreen'", ViewGroup.class);
        target.layoutHorizontal = Utils.findRequiredViewAsType(source, R.id.layout_horizontal, "field 'layoutHorizontal'", ViewGroup.class);
        // dot and dotHorizontal are bound as plain Views, with no cast, because only View methods
        // are needed on them.
        target.dot = Utils.findRequiredView(source, R.id.dot, "field 'dot'");
        target.dotHorizontal = Utils.findRequiredView(source, R.id.dot_horizontal, "field 'dotHorizontal'");
        target.tvOsd = Utils.findRequiredViewAsType(source, R.id.tv_osd, "field 'tvOsd'", TextView.class);
        // Clickable buttons are found as a plain View first, because the same view is used for the
        // fragment field, the private field and the listener; the description mentions both the
        // field and onClick.
        View btnFisheye = Utils.findRequiredView(source, R.id.btn_fisheye, "field 'btnFisheye' and method 'onClick'");
        // castView checks that the view is an ImageView and fails with the field name in the
        // message if it is not.
        target.btnFisheye = Utils.castView(btnFisheye, R.id.btn_fisheye, "field 'btnFisheye'", ImageView.class);
        btnFisheyeView = btnFisheye;
        // DebouncingOnClickListener ignores rapid repeated clicks, so a quick double tap reaches
        // target.onClick only once.
        btnFisheye.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Every button forwards to the same target.onClick, which must tell the buttons
                // apart by the view it is given.
                target.onClick(view);
            }
        });
        // The remaining view-mode buttons (1R, cylinder, 2R, 4R, bowl, cruise, side) follow the
        // same find, cast, store and listen steps as the fisheye button.
        View btn1r = Utils.findRequiredView(source, R.id.btn_1r, "field 'btn1R' and method 'onClick'");
        target.btn1R = Utils.castView(btn1r, R.id.btn_1r, "field 'btn1R'", ImageView.class);
        btn1RView = btn1r;
        btn1r.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnCylinder = Utils.findRequiredView(source, R.id.btn_cylinder, "field 'btnCylinder' and method 'onClick'");
        target.btnCylinder = Utils.castView(btnCylinder, R.id.btn_cylinder, "field 'btnCylinder'", ImageView.class);
        btnCylinderView = btnCylinder;
        btnCylinder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btn2r = Utils.findRequiredView(source, R.id.btn_2r, "field 'btn2R' and method 'onClick'");
        target.btn2R = Utils.castView(btn2r, R.id.btn_2r, "field 'btn2R'", ImageView.class);
        btn2RView = btn2r;
        btn2r.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btn4r = Utils.findRequiredView(source, R.id.btn_4r, "field 'btn4R' and method 'onClick'");
        target.btn4R = Utils.castView(btn4r, R.id.btn_4r, "field 'btn4R'", ImageView.class);
        btn4RView = btn4r;
        btn4r.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnBowl = Utils.findRequiredView(source, R.id.btn_bowl, "field 'btnBowl' and method 'onClick'");
        target.btnBowl = Utils.castView(btnBowl, R.id.btn_bowl, "field 'btnBowl'", ImageView.class);
        btnBowlView = btnBowl;
        btnBowl.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnCruise = Utils.findRequiredView(source, R.id.btn_cruise, "field 'btnCruise' and method 'onClick'");
        target.btnCruise = Utils.castView(btnCruise, R.id.btn_cruise, "field 'btnCruise'", ImageView.class);
        btnCruiseView = btnCruise;
        btnCruise.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnSide = Utils.findRequiredView(source, R.id.btn_side, "field 'btnSide' and method 'onClick'");
        target.btnSide = Utils.castView(btnSide, R.id.btn_side, "field 'btnSide'", ImageView.class);
        btnSideView = btnSide;
        btnSide.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The duration and current-time labels come in vertical and horizontal pairs, one for each
        // layout, and both members of each pair are required.
        target.tvFileDuration = Utils.findRequiredViewAsType(source, R.id.tv_file_duration, "field 'tvFileDuration'", TextView.class);
        target.tvFileDurationHorizontal = Utils.findRequiredViewAsType(source, R.id.tv_file_duration_horizontal, "field 'tvFileDurationHorizontal'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
        target.tvCurrentTimeHorizontal = Utils.findRequiredViewAsType(source, R.id.tv_current_time_horizontal, "field 'tvCurrentTimeHorizontal'", TextView.class);
        // Pause, audio and full-screen buttons exist in both layouts, and each copy gets its own
        // listener calling the same onClick.
        View btnPause = Utils.findRequiredView(source, R.id.btn_pause, "field 'btnPause' and method 'onClick'");
        target.btnPause = Utils.castView(btnPause, R.id.btn_pause, "field 'btnPause'", ImageView.class);
        btnPauseView = btnPause;
        btnPause.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnPauseHorizontal = Utils.findRequiredView(source, R.id.btn_pause_horizontal, "field 'btnPauseHorizontal' and method 'onClick'");
        target.btnPauseHorizontal = Utils.castView(btnPauseHorizontal, R.id.btn_pause_horizontal, "field 'btnPauseHorizontal'", ImageView.class);
        btnPauseHorizontalView = btnPauseHorizontal;
        btnPauseHorizontal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The two seek bars are only bound here; no listener is attached to them in this class.
        target.seekRecord = Utils.findRequiredViewAsType(source, R.id.seek_record, "field 'seekRecord'", SeekBar.class);
        target.seekRecordHorizontal = Utils.findRequiredViewAsType(source, R.id.seek_record_horizontal, "field 'seekRecordHorizontal'", SeekBar.class);
        target.groupRecord = Utils.findRequiredViewAsType(source, R.id.group_record, "field 'groupRecord'", ViewGroup.class);
        target.groupRecordHorizontal = Utils.findRequiredViewAsType(source, R.id.group_record_horizontal, "field 'groupRecordHorizontal'", ViewGroup.class);
        View btnAudio = Utils.findRequiredView(source, R.id.btn_audio, "field 'btnAudio' and method 'onClick'");
        target.btnAudio = Utils.castView(btnAudio, R.id.btn_audio, "field 'btnAudio'", ImageView.class);
        btnAudioView = btnAudio;
        btnAudio.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnAudioHorizontal = Utils.findRequiredView(source, R.id.btn_audio_horizontal, "field 'btnAudioHorizontal' and method 'onClick'");
        target.btnAudioHorizontal = Utils.castView(btnAudioHorizontal, R.id.btn_audio_horizontal, "field 'btnAudioHorizontal'", ImageView.class);
        btnAudioHorizontalView = btnAudioHorizontal;
        btnAudioHorizontal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // btnFullScreen and btnFullScreenHorizontal are the last clickable views bound, matching
        // the last two listener removals in unbind.
        View btnFullScreen = Utils.findRequiredView(source, R.id.btn_full_screen, "field 'btnFullScreen' and method 'onClick'");
        target.btnFullScreen = Utils.castView(btnFullScreen, R.id.btn_full_screen, "field 'btnFullScreen'", ImageView.class);
        btnFullScreenView = btnFullScreen;
        btnFullScreen.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View btnFullScreenHorizontal = Utils.findRequiredView(source, R.id.btn_full_screen_horizontal, "field 'btnFullScreenHorizontal' and method 'onClick'");
        target.btnFullScreenHorizontal = Utils.castView(btnFullScreenHorizontal, R.id.btn_full_screen_horizontal, "field 'btnFullScreenHorizontal'", ImageView.class);
        btnFullScreenHorizontalView = btnFullScreenHorizontal;
        btnFullScreenHorizontal.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // groupFullMenu is bound last and has no listener.
        target.groupFullMenu = Utils.findRequiredViewAsType(source, R.id.group_full_menu, "field 'groupFullMenu'", ViewGroup.class);
    }

    /**
     * unbind nulls the fragment fields first and then detaches listeners, because each listener
     * holds a reference to the fragment through target.
     */
    @Override
    public void unbind() {
        // target is read into a local before super.unbind() runs, so the field clearing below
        // works on that copy whatever the base unbind does to its own state.
        PlayFragment target = (PlayFragment) this.target;
        super.unbind();
        // Clearing these fields lets the fragment drop its view references when its view is
        // destroyed.
        target.playGroup = null;
        target.layoutVertical = null;
        target.groupFullScreen = null;
        target.layoutHorizontal = null;
        target.dot = null;
        target.dotHorizontal = null;
        target.tvOsd = null;
        target.btnFisheye = null;
        target.btn1R = null;
        target.btnCylinder = null;
        target.btn2R = null;
        target.btn4R = null;
        target.btnBowl = null;
        target.btnCruise = null;
        target.btnSide = null;
        target.tvFileDuration = null;
        target.tvFileDurationHorizontal = null;
        target.tvCurrentTime = null;
        target.tvCurrentTimeHorizontal = null;
        target.btnPause = null;
        target.btnPauseHorizontal = null;
        target.seekRecord = null;
        target.seekRecordHorizontal = null;
        target.groupRecord = null;
        target.groupRecordHorizontal = null;
        target.btnAudio = null;
        target.btnAudioHorizontal = null;
        target.btnFullScreen = null;
        target.btnFullScreenHorizontal = null;
        target.groupFullMenu = null;

        // Setting each listener to null removes the captured fragment reference from the view.
        // Nulling the private field afterwards means unbind runs once per binding.
        btnFisheyeView.setOnClickListener(null);
        btnFisheyeView = null;
        btn1RView.setOnClickListener(null);
        btn1RView = null;
        btnCylinderView.setOnClickListener(null);
        btnCylinderView = null;
        btn2RView.setOnClickListener(null);
        btn2RView = null;
        btn4RView.setOnClickListener(null);
        btn4RView = null;
        btnBowlView.setOnClickListener(null);
        btnBowlView = null;
        btnCruiseView.setOnClickListener(null);
        btnCruiseView = null;
        btnSideView.setOnClickListener(null);
        btnSideView = null;
        btnPauseView.setOnClickListener(null);
        btnPauseView = null;
        btnPauseHorizontalView.setOnClickListener(null);
        btnPauseHorizontalView = null;
        btnAudioView.setOnClickListener(null);
        btnAudioView = null;
        btnAudioHorizontalView.setOnClickListener(null);
        btnAudioHorizontalView = null;
        btnFullScreenView.setOnClickListener(null);
        btnFullScreenView = null;
        btnFullScreenHorizontalView.setOnClickListener(null);
        btnFullScreenHorizontalView = null;
    }
}
