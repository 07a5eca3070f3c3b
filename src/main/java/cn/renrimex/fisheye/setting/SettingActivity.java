/*
 * Settings screen for a camera. On every resume it asks the presenter to load the settings, and
 * the presenter pushes each value back through the SettingView setters, which move the switches,
 * spinners and text rows. User changes go the other way: onChecked and OnItemSelected call
 * presenter setters, and paired helpers turn spinner positions into device values for bitrate,
 * exposure compensation and file duration. Echoes are avoided in two ways: switches forward a
 * change only while the button is pressed, and spinners skip their first layout event and any
 * position last set from the camera's value. The SD card row opens SDCardActivity, and the version
 * row shows the app version until a firmware version arrives.
 */
package cn.renrimex.fisheye.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.sdcard.SDCardActivity;
import cn.renrimex.fisheye.setting.SettingContract.SettingPresenter;
import cn.renrimex.fisheye.setting.SettingContract.SettingView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingActivity extends BaseViewActivity<SettingPresenter> implements SettingView {
    @BindView(R.id.switch_hardware)
    SwitchCompat switchHardware;            //硬件开关
    @BindView(R.id.switch_preview_hd)
    SwitchCompat switchPreviewHD;           //高清预览开关
    @BindView(R.id.switch_fisheye_mode)
    SwitchCompat switchFisheyeMode;         //鱼眼模式开关
    /**
     * This class only writes to this field, and no listener in the binding reads it, so its text
     * just mirrors the last reported bitrate.
     */
    @BindView(R.id.edit_bitrate)
    EditText editBitrate;                   //码流
    /**
     * Item positions map to bitrates through bitrateToPosition and positionToBitrate, and the step
     * size depends on presenter.isHighResolution().
     */
    @BindView(R.id.sp_bitrate)
    AppCompatSpinner spBitrate;             //码流列表
    /**
     * Position 2 stands for the value 128, and each item away from it adds or subtracts
     * aecompStep.
     */
    @BindView(R.id.sp_aecomp)
    AppCompatSpinner spAecomp;              //曝光补偿
    @BindView(R.id.switch_hlc)
    SwitchCompat switchHLC;                 //HLC
    /**
     * The flip position is passed to and from the presenter unchanged, as are the channel, mode
     * and sensitivity positions.
     */
    @BindView(R.id.sp_flip)
    AppCompatSpinner spFlip;                //图像翻转
    @BindView(R.id.switch_show_time)
    SwitchCompat switchTime;                //显示时间戳
    @BindView(R.id.switch_audio_mute)
    SwitchCompat switchAudioMute;           //静音
    @BindView(R.id.switch_play_welcome)
    SwitchCompat switchPlayWelcome;         //语音提醒开关
    @BindView(R.id.switch_remote_record)
    SwitchCompat switchRemoteRecord;        //远程录像开关
    /**
     * Item n stands for a duration of 2n+1 (see positionToFileDuration).
     */
    @BindView(R.id.sp_remote_record_file_duration)
    AppCompatSpinner spFileDuration;        //每段录像时长
    @BindView(R.id.sp_remote_record_channel)
    AppCompatSpinner spRemoteRecordChannel; //录像通道
    @BindView(R.id.sp_remote_record_mode)
    AppCompatSpinner spRemoteRecordMode;    //录像模式
    @BindView(R.id.switch_remote_record_audio)
    SwitchCompat switchRemoteRecordAudio;  //录像音频
    @BindView(R.id.sp_impact_sensitivity)
    AppCompatSpinner spImpactSensitivity;   //碰撞灵敏度
    @BindView(R.id.format_sdcard)
    TextView tvFormatSdcard;                //SD卡显示和格式化
    @BindView(R.id.version)
    TextView tvVersion;                     //程序和固件版本
    // 记录已完成首次（初始化）选择的下拉框，首次选择不下发设置
    private Set<Integer> firstSelectedIds;
    /**
     * The position each spinner was last moved to for the camera's own value. Its selection event
     * is not sent back, so a value that lies between two items keeps its real value on the camera.
     */
    private Map<Integer, Integer> cameraPositions = new HashMap<>();
    /**
     * Value change per exposure spinner item, used by both aecomp conversions; with 10, position 4
     * means 148 and position 0 means 108.
     */
    private int aecompStep = 10;
    /**
     * Opens the screen with a plain intent and no extras; all values are loaded from the presenter
     * in onResume.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Delegates to newPresenter, so a subclass can supply another SettingPresenter by overriding
     * that one method.
     */
    @Override
    protected SettingPresenter providePresenter() {
        return newPresenter();
    }

    protected SettingPresenter newPresenter() {
        return new SettingPresenterImpl(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        setToolbarTitleRes(R.string.setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the set already exists if a spinner callback reaches
        // OnItemSelected while the base class builds the screen; each new instance gets a fresh
        // set and swallows its spinners' first events again.
        firstSelectedIds = new HashSet<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the screen is reread each time the user
        // comes back to it.
        presenter.loadSettings();

    }

    @Override
    protected void onPresenterReady() {

        // Fills the version row with the app version alone; setFirmwareVersion replaces it once a
        // non-empty firmware version is reported.
        showAppVersion();
    }

    /**
     * 码流值转换为码流列表位置
     */
    private int bitrateToPosition(int bitrate) {
        // Example: in high resolution 12288 gives (12-6)/2-1 = 2, which positionToBitrate maps
        // back to 12288; 11264 truncates to 1, an item meaning 10240. Out-of-range results are
        // clamped by setRecordBitrate, not here.
        if(presenter.isHighResolution()){
            return ((bitrate / 1024) - 6) / 2 - 1;
        }
        // Normal mode example: 10240 gives 10-6 = 4.
        return (bitrate / 1024) - 6;
    }

    /**
     * Inverse of bitrateToPosition: normal mode starts at 6×1024 and adds 1024 per item, while
     * high resolution starts at 8×1024 and adds 2048, so position 3 gives 9216 or 14336.
     */
    private int positionToBitrate(int position) {
        if(presenter.isHighResolution()){
            return ((position + 1) * 2 + 6) * 1024;
        }
        return (position + 6) * 1024;

    }

    private int fileDurationToPosition(int fileDuration) {
        // Rounds down onto the odd-valued items: 5 gives 2, an even 4 gives 1 (the item for 3),
        // and 0 gives 0 because Java truncates -1/2 to 0.
        int position = (fileDuration - 1) / 2;
        if (position < 0) position = 0;
        if (position >= spFileDuration.getCount()) {
            position = spFileDuration.getCount() - 1;
        }
        return position;
    }

    /** Notes the position that shows the camera's value on the spinner, and returns it. */
    private int cameraPosition(AppCompatSpinner spinner, int position) {
        // Keyed by view id, so a later camera value for the same spinner replaces the earlier one.
        cameraPositions.put(spinner.getId(), position);
        return position;
    }

    private int positionToFileDuration(int position) {
        // Only odd durations can be sent: position 0 gives 1, and position 3 gives 7.
        return 2 * position + 1;
    }

    private int aecompToPosition(int aecomp) {
        // Example: 148 gives 20/10+2 = 4; 100 gives -28/10, truncated to -2, so 0; 50 gives -5,
        // which is below zero and falls back to 2, the item for 128.
        int position = (aecomp - 128) / aecompStep + 2;
        if (position < 0) position = 2;
        // Values above the last item are clamped to it.
        if (position >= spAecomp.getCount()) {
            position = spAecomp.getCount() - 1;
        }
        return position;
    }

    private int positionToAecomp(int position) {
        // Position 2 maps to 128; with a step of 10, position 0 gives 108 and position 5 gives
        // 158.
        return 128 + (position - 2) * aecompStep;
    }

    private void openSdcard() {
        SDCardActivity.start(this);
    }

    private void showAppVersion() {
        try {
            // Flags of 0 request no extra package data, and only versionName is read. If the
            // lookup fails, the exception is just printed and the row keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = "app_v" + pInfo.versionName;
            tvVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.format_sdcard})
    void onClickView(View v) {
        // Only the SD card row is wired here, and the binding wraps its click in a
        // DebouncingOnClickListener.
        switch (v.getId()) {
            case R.id.format_sdcard:
                openSdcard();
                break;
        }
    }

    @OnItemSelected({
            R.id.sp_bitrate, R.id.sp_aecomp, R.id.sp_flip, R.id.sp_remote_record_file_duration, R.id.sp_remote_record_channel, R.id.sp_remote_record_mode, R.id.sp_impact_sensitivity})
    public void OnItemSelected(AdapterView<?> parent, int position) {
        switch (parent.getId()) {
            case R.id.sp_bitrate:
                Logger.logInfo("trtwetwet", "sp_bitrate  "+position);
                break;
            case R.id.sp_aecomp:
                Logger.logInfo("trtwetwet", "sp_aecomp  "+position);
                break;
            case R.id.sp_flip:
                Logger.logInfo("trtwetwet", "sp_flip  "+position);
                break;
            case R.id.sp_remote_record_file_duration:
                Logger.logInfo("trtwetwet", "sp_remote_record_file_duration  "+position);
                break;
            case R.id.sp_remote_record_channel:
                Logger.logInfo("trtwetwet", "sp_remote_record_channel  "+position);
                break;
            case R.id.sp_remote_record_mode:
                Logger.logInfo("trtwetwet", "sp_remote_record_mode  "+position);
                break;
            case R.id.sp_impact_sensitivity:
                Logger.logInfo("trtwetwet", "sp_impact_sensitivity  "+position);
                break;

        }
        // Spinners report their initial item when first laid out, and that event is swallowed so
        // opening the screen sends nothing. Later events are forwarded, except those caused by the
        // setters below when a reported value moves the selection.
        if (!firstSelectedIds.contains(parent.getId())) {
            // Keyed by view id, so each spinner is skipped exactly once per activity instance.
            firstSelectedIds.add(parent.getId());
            return;
        }
        // Integer.valueOf compares safely with a null from get when no camera value has arrived
        // yet. Example: a camera duration of 4 stores position 1, and the event for 1 is dropped,
        // so the camera keeps 4 instead of receiving 3.
        if (Integer.valueOf(position).equals(cameraPositions.get(parent.getId()))) {
            return;
        }
        Logger.logInfo("trtwetwet", "switch  "+position);

        // Positions are turned back into device values here: bitrate, aecomp and file duration go
        // through their helpers, and the rest are sent as the raw index.
        switch (parent.getId()) {
            case R.id.sp_bitrate:
                // Uses the presenter's current resolution flag, so the same position sends a
                // different bitrate when that flag differs.
                presenter.setRecordBitrate(positionToBitrate(position));
                break;
            case R.id.sp_aecomp:
                presenter.setAecomp(positionToAecomp(position));
                break;
            case R.id.sp_flip:
                presenter.setFlipMirror(position);
                break;
            case R.id.sp_remote_record_file_duration:
                presenter.setFileDuration(positionToFileDuration(position));
                break;
            case R.id.sp_remote_record_channel:
                presenter.setRecordChannel(position);
                break;
            case R.id.sp_remote_record_mode:
                presenter.setRecordMode(position);
                break;
            case R.id.sp_impact_sensitivity:
                presenter.setGSensor(position);//碰撞灵敏度
                break;


        }


    }

    @OnCheckedChanged({R.id.switch_hardware,R.id.switch_preview_hd, R.id.switch_fisheye_mode, R.id.switch_hlc,  R.id.switch_show_time, R.id.switch_audio_mute,R.id.switch_play_welcome, R.id.switch_remote_record,R.id.switch_remote_record_audio})
    public void onChecked(CompoundButton button, boolean isChecked) {
        // Checks made from code, such as the setters below, happen while the button is not
        // pressed, so they are not sent back to the camera.
        if (button.isPressed()) {
            switch (button.getId()) {
                case R.id.switch_hardware://硬解开关
                    presenter.setHardwareKey(isChecked);
                    break;
                case R.id.switch_preview_hd:
                    presenter.setResolution(isChecked);
                    break;
                case R.id.switch_fisheye_mode:
                    presenter.setFisheyeMode(isChecked);
                    break;
                case R.id.switch_hlc:
                    // HLC is sent as the integer 8 when on and 0 when off, not as a boolean.
                    presenter.setHiLight(isChecked ? 8 : 0);
                    break;
                case R.id.switch_show_time:
                    presenter.setOsdEnable(isChecked);
                    break;
                case R.id.switch_audio_mute:
                    presenter.setAudioMute(isChecked);
                    break;
                case R.id.switch_play_welcome:
                    presenter.setPlayWelcome(isChecked);
                    break;
                case R.id.switch_remote_record:
                    presenter.setLoopRecording(isChecked);
                    break;
                case R.id.switch_remote_record_audio:
                    presenter.setRecordAudio(isChecked);
                    break;
            }
        }
    }

    @Override
    public void setHardwareKey(boolean isOn) {
        // This fires onChecked, which ignores it because the switch is not pressed.
        switchHardware.setChecked(isOn);
    }

    @Override
    public void setResolution(boolean high) {
        switchPreviewHD.setChecked(high);
    }


    @Override
    public void setFisheyeMode(boolean isFisheyeMode) {
        switchFisheyeMode.setChecked(isFisheyeMode);
    }

    @Override
    public void setRecordBitrate(int bps) {
        // The text field keeps the exact value, even when the spinner can only show a nearby item.
        editBitrate.setText(String.valueOf(bps));
        // The position is clamped into 0..count-1 (for example, 40960 in normal mode gives 34,
        // which is cut down to the last item) and recorded, so the resulting selection event is
        // not sent back.
        spBitrate.setSelection(cameraPosition(spBitrate, Math.max(0, Math.min(spBitrate.getCount() - 1, bitrateToPosition(bps)))));
    }

    @Override
    public void setAecomp(int aecomp) {
        // aecompToPosition already clamps, so no extra bounds check is needed here.
        spAecomp.setSelection(cameraPosition(spAecomp, aecompToPosition(aecomp)));
    }

    @Override
    public void setOsdEnable(boolean isOn) {
        switchTime.setChecked(isOn);
    }

    @Override
    public void setAudioMute(boolean isMute) {
        switchAudioMute.setChecked(isMute);
    }

    @Override
    public void setPlayWelcome(boolean isPlay) {
        switchPlayWelcome.setChecked(isPlay);
    }

    @Override
    public void setLoopRecording(boolean isLoopRecording) {
        switchRemoteRecord.setChecked(isLoopRecording);
    }

    @Override
    public void setFlipMirror(int value) {
        // The value is used as an index without clamping, so it must already be a valid item
        // position; the same holds for channel and sensitivity.
        spFlip.setSelection(cameraPosition(spFlip, value));
    }

    @Override
    public void setRecordAudio(boolean isRecordAudio) {
        switchRemoteRecordAudio.setChecked(isRecordAudio);
    }

    @Override
    public void setFileDuration(int duration) {
        spFileDuration.setSelection(cameraPosition(spFileDuration, fileDurationToPosition(duration)));
    }

    @Override
    public void setRecordChannel(int channel) {
        spRemoteRecordChannel.setSelection(cameraPosition(spRemoteRecordChannel, channel));
    }

    @Override
    public void setRecordMode(int mode) {
        // The extra true animates the change; the position is recorded before setSelection, as in
        // the other setters.
        spRemoteRecordMode.setSelection(cameraPosition(spRemoteRecordMode, mode), true);
    }

    @Override
    public void setGSensor(int sensitivity) {
        spImpactSensitivity.setSelection(cameraPosition(spImpactSensitivity, sensitivity));
    }

    @Override
    public void setSdcard(int status) {
        // Enabled first, and disabled again only in the no-card branch, so the row can be tapped
        // in every other state.
        tvFormatSdcard.setEnabled(true);
        // Bit 0 wins over the other flags: 0x101 shows the normal SD card text, not the formatting
        // text.
        if ((status & 1) != 0) {//SD卡可用
            tvFormatSdcard.setText(R.string.setting_sdcard);
        } else if (status != 0 && (status & 1) == 0) {
            // Formatting is tested before full, so 0x300 shows the formatting text.
            if ((status & 0x100) != 0) {//格式化中
                tvFormatSdcard.setText(R.string.setting_sdcard_state_formatting);
            } else if ((status & 0x200) != 0) {//SD卡容量已满
                tvFormatSdcard.setText(R.string.sdcard_state_full);
            } else {//SD卡异常操作
                tvFormatSdcard.setText(R.string.sdcard_abnormal_operation);
            }
        } else {//无SD卡存在
            // Only status 0 reaches here; the row is disabled, so onClickView cannot open
            // SDCardActivity.
            tvFormatSdcard.setEnabled(false);
            tvFormatSdcard.setText(R.string.sdcard_state_nonentity);
        }
    }

    @Override
    public void setFirmwareVersion(String firmwareVer) {
        // A null or empty version leaves whatever the row already shows.
        if (!TextUtils.isEmpty(firmwareVer)) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                // Two lines: the firmware label and value, then the app version with an upper-case
                // V, unlike the app_v prefix used by showAppVersion.
                String verText = getResources().getString(R.string.setting_fwver) + ": " + firmwareVer + "\n" + "APP: " + "V"+pInfo.versionName;
                tvVersion.setText(verText);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
