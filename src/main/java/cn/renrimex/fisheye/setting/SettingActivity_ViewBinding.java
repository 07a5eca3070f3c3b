/*
 * Connects SettingActivity's fields and handlers to the laid-out views. The constructor looks up
 * each id and casts the view to the field's type, and for interactive views it installs a listener
 * that forwards to onChecked, OnItemSelected or onClickView. Each view given a listener is also
 * kept in a private field, which unbind uses to clear the activity's fields and then detach each
 * listener. The superclass runs first in both the constructor and unbind, so the base activity's
 * bindings share the same lifetime. A required id missing from the layout fails at construction,
 * and the error quotes the field and method names.
 */
package cn.renrimex.fisheye.setting;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

/**
 * Generic over T, so the binding also accepts subclasses of SettingActivity.
 */
public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseViewActivity_ViewBinding<T> {
    /**
     * These references exist only so unbind can remove listeners; they point at the same views as
     * the activity's widget fields, which unbind clears separately.
     */
    private View viewSwitchHardware;
    private View viewSwitchPreviewHd;
    private View viewSwitchFisheyeMode;
    private View viewSpBitrate;
    private View viewSpAecomp;
    private View viewSwitchHlc;
    private View viewSpFlip;
    private View viewSwitchShowTime;
    private View viewSwitchAudioMute;
    private View viewSwitchPlayWelcome;
    private View viewSwitchRemoteRecord;
    private View viewSpFileDuration;
    private View viewSpRemoteRecordChannel;
    private View viewSpRemoteRecordMode;
    private View viewSwitchRemoteRecordAudio;
    private View viewSpImpactSensitivity;
    /**
     * The only one of these given a click listener instead of a checked or item-selected listener.
     */
    private View viewFormatSdcard;

    /**
     * Each block repeats three steps: find the required view by id, cast it into the activity
     * field, then attach a listener that calls back into the activity.
     */
    public SettingActivity_ViewBinding(final T target, View source) {
        // Java runs the base binding first, so the inherited fields are bound before the settings
        // widgets.
        super(target, source);
        // tvVersion gets no listener, so it is looked up and cast in one call, and no view
        // reference is kept for unbind.
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'tvVersion'", TextView.class);
        // Reused by every block that needs the uncast View, both for the cast and for attaching
        // its listener.
        View view;
        // The description string names both the field and the handler, and it appears in the error
        // if the id is missing.
        view = Utils.findRequiredView(source, R.id.switch_hardware, "field 'switchHardware' and method 'onChecked'");
        target.switchHardware = Utils.castView(view, R.id.switch_hardware, "field 'switchHardware'", SwitchCompat.class);
        // Kept so unbind can detach the listener after the activity field has been cleared.
        viewSwitchHardware = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires on every checked change, including those made by setChecked in the activity's
            // setters; onChecked filters those out with isPressed.
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_preview_hd, "field 'switchPreviewHD' and method 'onChecked'");
        target.switchPreviewHD = Utils.castView(view, R.id.switch_preview_hd, "field 'switchPreviewHD'", SwitchCompat.class);
        viewSwitchPreviewHd = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Same body as the hardware switch; onChecked tells the sources apart by
                // button.getId().
                target.onChecked(button, isChecked);
            }
        });

        // Same pattern; a pressed toggle here reaches presenter.setFisheyeMode.
        view = Utils.findRequiredView(source, R.id.switch_fisheye_mode, "field 'switchFisheyeMode' and method 'onChecked'");
        target.switchFisheyeMode = Utils.castView(view, R.id.switch_fisheye_mode, "field 'switchFisheyeMode'", SwitchCompat.class);
        viewSwitchFisheyeMode = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Bound with no listener, so editing this field triggers nothing in the activity.
        target.editBitrate = Utils.findRequiredViewAsType(source, R.id.edit_bitrate, "field 'editBitrate'", EditText.class);
        view = Utils.findRequiredView(source, R.id.sp_bitrate, "field 'spBitrate' and method 'OnItemSelected'");
        target.spBitrate = Utils.castView(view, R.id.sp_bitrate, "field 'spBitrate'", AppCompatSpinner.class);
        viewSpBitrate = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also fires when the spinner first lays out its initial item, and when a setter calls
            // setSelection; the activity's firstSelectedIds and cameraPositions checks drop those
            // calls.
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            // Nothing-selected events are ignored, because the activity reacts only to concrete
            // positions.
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same spinner pattern; OnItemSelected converts this position with positionToAecomp before
        // sending it.
        view = Utils.findRequiredView(source, R.id.sp_aecomp, "field 'spAecomp' and method 'OnItemSelected'");
        target.spAecomp = Utils.castView(view, R.id.sp_aecomp, "field 'spAecomp'", AppCompatSpinner.class);
        viewSpAecomp = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same switch pattern; the activity turns this switch's state into an integer for
        // setHiLight.
        view = Utils.findRequiredView(source, R.id.switch_hlc, "field 'switchHLC' and method 'onChecked'");
        target.switchHLC = Utils.castView(view, R.id.switch_hlc, "field 'switchHLC'", SwitchCompat.class);
        viewSwitchHlc = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Same spinner pattern; the flip position is sent unchanged.
        view = Utils.findRequiredView(source, R.id.sp_flip, "field 'spFlip' and method 'OnItemSelected'");
        target.spFlip = Utils.castView(view, R.id.sp_flip, "field 'spFlip'", AppCompatSpinner.class);
        viewSpFlip = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The field name switchTime differs from the id switch_show_time, and the description
        // string uses the field name.
        view = Utils.findRequiredView(source, R.id.switch_show_time, "field 'switchTime' and method 'onChecked'");
        target.switchTime = Utils.castView(view, R.id.switch_show_time, "field 'switchTime'", SwitchCompat.class);
        viewSwitchShowTime = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Same switch pattern; a pressed toggle reaches presenter.setAudioMute.
        view = Utils.findRequiredView(source, R.id.switch_audio_mute, "field 'switchAudioMute' and method 'onChecked'");
        target.switchAudioMute = Utils.castView(view, R.id.switch_audio_mute, "field 'switchAudioMute'", SwitchCompat.class);
        viewSwitchAudioMute = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Same switch pattern; a pressed toggle reaches presenter.setPlayWelcome.
        view = Utils.findRequiredView(source, R.id.switch_play_welcome, "field 'switchPlayWelcome' and method 'onChecked'");
        target.switchPlayWelcome = Utils.castView(view, R.id.switch_play_welcome, "field 'switchPlayWelcome'", SwitchCompat.class);
        viewSwitchPlayWelcome = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Same switch pattern, but the activity forwards this switch to
        // presenter.setLoopRecording.
        view = Utils.findRequiredView(source, R.id.switch_remote_record, "field 'switchRemoteRecord' and method 'onChecked'");
        target.switchRemoteRecord = Utils.castView(view, R.id.switch_remote_record, "field 'switchRemoteRecord'", SwitchCompat.class);
        viewSwitchRemoteRecord = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Same spinner pattern; the activity maps these positions to odd durations.
        view = Utils.findRequiredView(source, R.id.sp_remote_record_file_duration, "field 'spFileDuration' and method 'OnItemSelected'");
        target.spFileDuration = Utils.castView(view, R.id.sp_remote_record_file_duration, "field 'spFileDuration'", AppCompatSpinner.class);
        viewSpFileDuration = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same spinner pattern; the channel position is sent unchanged.
        view = Utils.findRequiredView(source, R.id.sp_remote_record_channel, "field 'spRemoteRecordChannel' and method 'OnItemSelected'");
        target.spRemoteRecordChannel = Utils.castView(view, R.id.sp_remote_record_channel, "field 'spRemoteRecordChannel'", AppCompatSpinner.class);
        viewSpRemoteRecordChannel = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same spinner pattern; the animated setSelection in setRecordMode still reaches this
        // listener and is filtered there.
        view = Utils.findRequiredView(source, R.id.sp_remote_record_mode, "field 'spRemoteRecordMode' and method 'OnItemSelected'");
        target.spRemoteRecordMode = Utils.castView(view, R.id.sp_remote_record_mode, "field 'spRemoteRecordMode'", AppCompatSpinner.class);
        viewSpRemoteRecordMode = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same switch pattern; a pressed toggle reaches presenter.setRecordAudio.
        view = Utils.findRequiredView(source, R.id.switch_remote_record_audio, "field 'switchRemoteRecordAudio' and method 'onChecked'");
        target.switchRemoteRecordAudio = Utils.castView(view, R.id.switch_remote_record_audio, "field 'switchRemoteRecordAudio'", SwitchCompat.class);
        viewSwitchRemoteRecordAudio = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(button, isChecked);
            }
        });

        // Same spinner pattern; the sensitivity position is passed to presenter.setGSensor
        // unchanged.
        view = Utils.findRequiredView(source, R.id.sp_impact_sensitivity, "field 'spImpactSensitivity' and method 'OnItemSelected'");
        target.spImpactSensitivity = Utils.castView(view, R.id.sp_impact_sensitivity, "field 'spImpactSensitivity'", AppCompatSpinner.class);
        viewSpImpactSensitivity = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemSelected(parent, position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        view = Utils.findRequiredView(source, R.id.format_sdcard, "field 'tvFormatSdcard' and method 'onClickView'");
        target.tvFormatSdcard = Utils.castView(view, R.id.format_sdcard, "field 'tvFormatSdcard'", TextView.class);
        viewFormatSdcard = view;
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // handled, so a quick double tap opens SDCardActivity only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
    }

    /**
     * Must run only once: afterwards the view fields are null, so a second call would throw when
     * it dereferences them, unless super.unbind stops it first.
     */
    public void unbind() {
        // The reference is taken before super.unbind() runs, and everything below uses only
        // this local.
        T target = this.target;

        super.unbind();

        // After this the SettingView setters would hit null fields, so nothing may push values to
        // the activity once unbind has run.
        target.tvVersion = null;
        target.switchHardware = null;
        target.switchPreviewHD = null;
        target.switchFisheyeMode = null;
        target.editBitrate = null;
        target.spBitrate = null;
        target.spAecomp = null;
        target.switchHLC = null;
        target.spFlip = null;
        target.switchTime = null;
        target.switchAudioMute = null;
        target.switchPlayWelcome = null;
        target.switchRemoteRecord = null;
        target.spFileDuration = null;
        target.spRemoteRecordChannel = null;
        target.spRemoteRecordMode = null;
        target.switchRemoteRecordAudio = null;
        target.spImpactSensitivity = null;
        target.tvFormatSdcard = null;

        ((CompoundButton) viewSwitchHardware).setOnCheckedChangeListener(null);
        // Each listener is removed before its reference is dropped, so no callback can reach the
        // cleared activity fields; every pair below follows this order.
        viewSwitchHardware = null;
        ((CompoundButton) viewSwitchPreviewHd).setOnCheckedChangeListener(null);
        viewSwitchPreviewHd = null;
        ((CompoundButton) viewSwitchFisheyeMode).setOnCheckedChangeListener(null);
        viewSwitchFisheyeMode = null;
        ((AdapterView<?>) viewSpBitrate).setOnItemSelectedListener(null);
        // Spinner listeners are cleared through AdapterView the same way, so no OnItemSelected
        // call reaches the activity after unbind.
        viewSpBitrate = null;
        ((AdapterView<?>) viewSpAecomp).setOnItemSelectedListener(null);
        viewSpAecomp = null;
        ((CompoundButton) viewSwitchHlc).setOnCheckedChangeListener(null);
        viewSwitchHlc = null;
        ((AdapterView<?>) viewSpFlip).setOnItemSelectedListener(null);
        viewSpFlip = null;
        ((CompoundButton) viewSwitchShowTime).setOnCheckedChangeListener(null);
        viewSwitchShowTime = null;
        ((CompoundButton) viewSwitchAudioMute).setOnCheckedChangeListener(null);
        viewSwitchAudioMute = null;
        ((CompoundButton) viewSwitchPlayWelcome).setOnCheckedChangeListener(null);
        viewSwitchPlayWelcome = null;
        ((CompoundButton) viewSwitchRemoteRecord).setOnCheckedChangeListener(null);
        viewSwitchRemoteRecord = null;
        ((AdapterView<?>) viewSpFileDuration).setOnItemSelectedListener(null);
        viewSpFileDuration = null;
        ((AdapterView<?>) viewSpRemoteRecordChannel).setOnItemSelectedListener(null);
        viewSpRemoteRecordChannel = null;
        ((AdapterView<?>) viewSpRemoteRecordMode).setOnItemSelectedListener(null);
        viewSpRemoteRecordMode = null;
        ((CompoundButton) viewSwitchRemoteRecordAudio).setOnCheckedChangeListener(null);
        viewSwitchRemoteRecordAudio = null;
        ((AdapterView<?>) viewSpImpactSensitivity).setOnItemSelectedListener(null);
        viewSpImpactSensitivity = null;
        // The click listener is cleared on the plain View, because setOnClickListener needs no
        // cast.
        viewFormatSdcard.setOnClickListener(null);
        viewFormatSdcard = null;
    }
}
