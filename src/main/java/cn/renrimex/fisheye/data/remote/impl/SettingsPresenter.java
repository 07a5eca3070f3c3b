/*
 * Carries out the settings commands against the camera and turns each result into a
 * SettingsContract callback. Every method takes the shared RemoteApi call, moves it onto
 * RxSchedulers threads and subscribes a ResultObserver bound to the view. The showLoading flag
 * chosen at construction goes to the observers of parameter reads, writes and time sync, while
 * start and stop recording always pass true. Record commands report the new recording state, and
 * their API errors reach the callback before the observer's own handling.
 */
package cn.renrimex.fisheye.data.remote.impl;

import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.bean.Reboot;
import cn.renrimex.fisheye.data.bean.ResponseBean;
import cn.renrimex.fisheye.data.remote.ResultObserver;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.data.remote.error.ApiException;
import cn.renrimex.fisheye.data.remote.contract.ProgressCallback;
import cn.renrimex.fisheye.data.remote.contract.SettingsContract;
import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SettingsPresenter implements SettingsContract {

    private static final String TAG = SettingsPresenter.class.getSimpleName();

    private ProgressCallback view;
    private boolean showLoading = false;

    public SettingsPresenter(ProgressCallback view, boolean showLoading) {
        this.view = view;
        this.showLoading = showLoading;
    }

    @Override
    public void getParams(ParamsCallback callback) {
        RemoteApi.getInstance().getParams().compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view, showLoading) {
                    @Override
                    public void onNext(Object response) {
                        handleParams((CameraParams) response);
                    }

                    public void handleParams(CameraParams params) {
                        if (callback != null)
                            callback.onParams(params);
                    }
                });
    }

    @Override
    public void setParams(Map<String, String> params, ParamsSetCallback callback) {
        // params must not be null: toString here would throw before any request is made.
        Logger.logInfo(TAG, params.toString());
        Logger.logInfo(TAG, String.valueOf(params.isEmpty()));

        RemoteApi.getInstance().setParams(params).compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view, showLoading) {
                    @Override
                    public void onNext(Object response) {
                        handleReboot((Reboot) response);
                    }

                    public void handleReboot(Reboot reboot) {
                        // The callback gets only the reboot flag from the device's reply.
                        if (callback != null)
                            callback.onResult(reboot.isReboot());
                    }
                });
    }

    @Override
    public void stopRecord(int channel, RecordCallback callback) {
        RemoteApi.getInstance().stopRecord(channel).compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view, true) {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((ResponseBean) response);
                    }

                    public void handleResponse(ResponseBean response) {
                        // The reply carries no state, so success means recording stopped and the
                        // callback receives false.
                        if (callback != null)
                            callback.onResult(false);
                    }


                    @Override
                    protected void onApiError(ApiException e) {
                        // The callback hears of the error before ResultObserver's own error
                        // handling runs.
                        if (callback != null) {
                            callback.onError();
                        }
                        super.onApiError(e);
                    }
                });
    }

    @Override
    public void syncTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Standard-time short name; daylight saving is ignored even while it is in effect.
        String zoneName = zone.getDisplayName(false, TimeZone.SHORT);
        // The sign of the GMT offset is inverted before it is sent to the device
        if (zoneName.contains("+")) {
            // Only plus signs are flipped in this branch, so GMT+08:00 is sent as GMT-08:00.
            zoneName = zoneName.replace("+", "-");
        } else {
            // Otherwise every minus becomes a plus, so GMT-05:00 is sent as GMT+05:00; a name with
            // neither sign, such as an abbreviation, is sent unchanged.
            zoneName = zoneName.replace("-", "+");
        }
        Logger.logInfo(TAG, "TimeZone: " + zone.getDisplayName(false, TimeZone.SHORT) + " ,zone: " + zoneName);
        // Locale.US keeps the digits ASCII; the time is formatted in the default zone, the same
        // zone whose name is sent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.US);
        String date = format.format(new Date());
        // No callback here: the reply is handled only by ResultObserver.
        RemoteApi.getInstance().setDate(zoneName, date).compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view, showLoading));
    }

    @Override
    public void startRecord(int channel, RecordCallback callback) {
        RemoteApi.getInstance().startRecord(channel).compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view, true) {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((ResponseBean) response);
                    }

                    public void handleResponse(ResponseBean response) {
                        // Success of start_record is reported as recording true.
                        if (callback != null)
                            callback.onResult(true);
                    }

                    @Override
                    protected void onApiError(ApiException e) {
                        if (callback != null) {
                            callback.onError();
                        }
                        super.onApiError(e);
                    }
                });
    }
}
