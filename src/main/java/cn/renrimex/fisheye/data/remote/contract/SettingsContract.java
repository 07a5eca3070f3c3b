/*
 * Declares the camera settings operations: reading and writing parameters, starting and stopping
 * recording per channel, and pushing the phone's time zone, each reporting through its own
 * callback.
 */
package cn.renrimex.fisheye.data.remote.contract;

import cn.renrimex.fisheye.data.bean.CameraParams;

import java.util.Map;

public interface SettingsContract {

    interface ParamsCallback {
        void onParams(CameraParams params);
    }

    interface ParamsSetCallback {
        void onResult(boolean reboot);
    }

    interface RecordCallback {
        void onResult(boolean record);

        void onError();
    }

    void getParams(ParamsCallback callback);

    void setParams(Map<String, String> params, ParamsSetCallback callback);

    void stopRecord(int channel, RecordCallback callback);

    void syncTimeZone();

    void startRecord(int channel, RecordCallback callback);
}
