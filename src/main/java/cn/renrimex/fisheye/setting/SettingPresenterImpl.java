/*
 * Connects the settings screen to the camera's remote settings API and to two phone-side
 * preferences. loadSettings shows the stored hardware-decoding and resolution preferences, then
 * asks remoteClient for the camera's parameters. onParams caches that answer in cameraParams and
 * pushes every field into the view. Each camera setter compares the user's value with the cached
 * one and, if it differs, sends a one-entry map through setParams with this presenter as the
 * callback. onResult then reloads everything and shows a message. Until the first onParams
 * arrives, every setter except setHiLight silently drops its change.
 */
package cn.renrimex.fisheye.setting;

import android.content.SharedPreferences;

import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.remote.contract.SettingsContract;
import cn.renrimex.fisheye.data.remote.impl.SettingsPresenter;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

import obnevia.NativeITM;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenterImpl extends BasePresenter<SettingContract.SettingView> implements SettingsContract.ParamsSetCallback, SettingsContract.ParamsCallback, SettingContract.SettingPresenter {

    private static final String TAG = SettingPresenterImpl.class.getSimpleName();
    /**
     * Built during field initialisation, before the constructor body runs, with this presenter
     * passed in.
     */
    private SettingsContract remoteClient = new SettingsPresenter(this, true);
    /**
     * Written only in onParams, so it stays false until the camera has answered once.
     */
    private boolean highResolution = false;
    /**
     * Last parameter snapshot from the camera and the baseline for every change check. It is not
     * edited after a send; the reload triggered by onResult replaces it with the camera's new
     * state.
     */
    private CameraParams cameraParams;

    public SettingPresenterImpl(SettingContract.SettingView view) {
        super(view);
        initPresenter();
    }

    /**
     * Uses this presenter as the result callback, so a successful set leads to onResult.
     */
    private void sendIntParam(String param, int value) {
        sendIntParamWithCallback(param, value, null);
    }

    private void sendIntParamWithCallback(String param, int value, SettingsContract.ParamsSetCallback callback) {
        sendParamWithCallback(param, String.valueOf(value), callback);
    }

    /**
     * Each request carries exactly one key, with the value as a decimal string (5 becomes "5"). A
     * null callback falls back to this presenter.
     */
    private void sendParamWithCallback(String param, String value, SettingsContract.ParamsSetCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(param, value);
        remoteClient.setParams(params, callback == null ? this : callback);
    }

    private void initPresenter() {
    }

    @Override
    public void setRecordBitrate(int bitrate) {
        // Sends only real changes: if the cached recordbitrate is 2 and the user picks 2 again,
        // nothing goes to the camera.
        if (cameraParams != null && cameraParams.getRecordbitrate() != bitrate) {
            sendIntParam("recordbitrate", bitrate);
        }
    }

    @Override
    public void onParams(CameraParams p) {
        Logger.logInfo(TAG, p.toString());
        // Parameters that arrive after the view is gone are neither cached nor shown.
        if (view != null) {
            cameraParams = p;
            // The width decides the flag: an hdwidth of 1920 gives true and 1280 gives false.
            highResolution = p.getHdwidth() >= 1520;
            view.setSdcard(p.getSdcard());
            view.setFlipMirror(p.getFlipmirror());
            view.setGSensor(p.getGsensor());
            view.setAecomp(p.getAecomp());
            view.setFisheyeMode(p.getFisheyemode() == 1);
            view.setOsdEnable(p.getOsdenable() == 1);
            view.setAudioMute(p.getAudiomute() == 1);
            view.setPlayWelcome(p.getPlaywelcome() == 1);
            view.setLoopRecording(p.getLooprecording() == 1);
            view.setFileDuration(p.getFileduration());
            view.setRecordChannel(p.getRecordchannel());
            view.setRecordMode(p.getRecordmode());
            view.setRecordAudio(p.getRecordaudio() == 1);
            view.setRecordBitrate(p.getRecordbitrate());
            view.setFirmwareVersion(p.getFwver());
        }
    }

    @Override
    public void onResult(boolean reboot) {
        // Reloading refreshes cameraParams, so later setters compare against the camera's new
        // state rather than the old snapshot.
        loadSettings();
        // A result that arrives after the screen is gone shows nothing.
        if (view != null) {
            if (reboot) {
                view.showMessageRes(R.string.setting_restart_camera);
            } else {
                view.showMessageRes(R.string.api_success);
            }
        }
    }

    @Override
    public void setHardwareKey(boolean enable) {
        // Stored under the same key that loadSettings reads, and handed to
        // NativeITM.setDecoderMode immediately. onResult(false) then reloads and shows the success
        // message.
        SharedPreferences.Editor editor = view.getSharedPrefs().edit();
        editor.putBoolean("setting_hardware_key", enable);
        editor.apply();
        NativeITM.setDecoderMode(enable);
        onResult(false);
    }

    @Override
    public void loadSettings() {
        if (view != null) {
            // A missing preference defaults to 1, so the view gets setResolution(false). Only a
            // stored 0 means high.
            int resolution = view.getIntPref("setting_resolution_key", 1);
            boolean hardware = view.getBoolPref("setting_hardware_key", false);
            view.setHardwareKey(hardware);
            view.setResolution(resolution == 0);
            // Asynchronous; the answer comes back through onParams.
            remoteClient.getParams(this);
        }
    }

    @Override
    public void setFileDuration(int duration) {
        if (cameraParams != null && cameraParams.getFileduration() != duration) {
            sendIntParam("fileduration", duration);
        }
    }

    @Override
    public void setResolution(boolean high) {
        SharedPreferences.Editor editor = view.getSharedPrefs().edit();
        // Encodes high as 0 and low as 1, matching the resolution == 0 test in loadSettings.
        editor.putInt("setting_resolution_key", high ? 0 : 1);
        editor.apply();
        onResult(false);
    }

    @Override
    public void setRecordChannel(int channel) {
        if (cameraParams != null && cameraParams.getRecordchannel() != channel) {
            sendIntParam("recordchannel", channel);
        }
    }

    @Override
    public void setFisheyeMode(boolean fisheyemode) {
        // Booleans travel to the camera as 1 for on and 0 for off, the same encoding onParams
        // reads back.
        int fisheye = fisheyemode ? 1 : 0;
        if (cameraParams != null && cameraParams.getFisheyemode() != fisheye) {
            sendIntParam("fisheyemode", fisheye);
        }
    }

    @Override
    public boolean isHighResolution() {
        // Reflects the camera's reported width from the last onParams, not the locally stored
        // resolution preference.
        return highResolution;
    }

    @Override
    public void setRecordMode(int mode) {
        if (cameraParams != null && cameraParams.getRecordmode() != mode) {
            sendIntParam("recordmode", mode);
        }
    }

    @Override
    public void setOsdEnable(boolean value) {
        int enable = value ? 1 : 0;
        if (cameraParams != null && cameraParams.getOsdenable() != enable) {
            sendIntParam("osdenable", enable);
        }
    }

    @Override
    public void setFlipMirror(int mode) {
        if (cameraParams != null && cameraParams.getFlipmirror() != mode) {
            sendIntParam("flipmirror", mode);
        }
    }

    @Override
    public void setGSensor(int progress) {
        if (cameraParams != null && cameraParams.getGsensor() != progress) {
            sendIntParam("gsensor", progress);
        }
    }

    @Override
    public void setAudioMute(boolean audiomute) {
        int mute = audiomute ? 1 : 0;
        if (cameraParams != null && cameraParams.getAudiomute() != mute) {
            sendIntParam("audiomute", mute);
        }
    }

    @Override
    public void setAecomp(int aecomp) {
        if (cameraParams != null && cameraParams.getAecomp() != aecomp) {
            sendIntParam("aecomp", aecomp);
        }
    }

    @Override
    public void setPlayWelcome(boolean playwelcome) {
        int welcome = playwelcome ? 1 : 0;
        if (cameraParams != null && cameraParams.getPlaywelcome() != welcome) {
            sendIntParam("playwelcome", welcome);
        }
    }

    @Override
    public void setHiLight(int progress) {
        // Unlike the other camera setters, this one has no cached-value comparison and no null
        // check, so it sends on every call, even before parameters are loaded.
        sendIntParam("hilight", progress);
    }

    @Override
    public void setLoopRecording(boolean looprecording) {
        int looping = looprecording ? 1 : 0;
        if (cameraParams != null && cameraParams.getLooprecording() != looping) {
            sendIntParam("looprecording", looping);
        }
    }

    @Override
    public void setRecordAudio(boolean recordaudio) {
        int record = recordaudio ? 1 : 0;
        if (cameraParams != null && cameraParams.getRecordaudio() != record) {
            sendIntParam("recordaudio", record);
        }
    }

}
