/*
 * Presenter for the preview screen that keeps two recording flags: a local one changed through the
 * camera API on the scheduler from applySchedulers, and a remote one changed through settings
 * commands. startPlayback asks for camera params, and onParams stores them and reports the remote
 * state to the view. setRecord and switchRemoteRecord only show a failure message until those
 * params have arrived. Only the local flag goes into the Bundle. Remote results come back through
 * onResult and onError, which update the view's remote indicator.
 */
package cn.renrimex.fisheye.preview;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.os.Bundle;

import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.camera.CameraApi;
import cn.renrimex.fisheye.data.camera.CameraApiFactory;
import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.data.remote.contract.SettingsContract;
import cn.renrimex.fisheye.data.remote.impl.SettingsPresenter;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.logging.PermissionUtils;
import cn.renrimex.fisheye.lsx.R;

public class PreviewPresenter extends BasePresenter<PreviewContract.PreviewViewContract> implements
        SettingsContract.ParamsCallback, SettingsContract.RecordCallback, PreviewContract.PreviewPresenterContract {

    /**
     * Only this flag is saved in the Bundle; recordState is rebuilt from camera params after
     * startPlayback.
     */
    private boolean recording = false; //本地录像
    private boolean recordState = false;//是否远程录像

    /**
     * Null until the first onParams; while it is null, both record toggles show a failure message
     * and make no call.
     */
    private CameraParams recordParams;

    private SettingsContract remoteCommands;
    private CameraApi cameraApi;

    public PreviewPresenter(PreviewContract.PreviewViewContract view) {
        super(view);
        cameraApi = CameraApiFactory.getInstance();
        // This presenter is passed in as the receiver for both params and record callbacks from
        // the command object.
        remoteCommands = new SettingsPresenter(this, false);
    }

    private void applyRecordState() {
        // Passes false as the second argument, unlike the success path in setRecord, which passes
        // true.
        view.setRecordState(recording, false);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Falls back to the current value when the "record" key is absent.
            recording = savedInstanceState.getBoolean("record", recording);
            Logger.logInfo("saveInstanceState", "saveInstanceState2  " + recording);
        }
        // Runs even without saved state, so the view gets the current local flag in every case.
        applyRecordState();
    }

    @Override
    public void saveState(Bundle outState) {
        Logger.logInfo("saveInstanceState", "saveInstanceState1  " + recording);
        outState.putBoolean("record", recording);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void pausePlayback() {
        // Resets the flag and the view indicator without going through the camera API.
        recording = false;
        view.setRecordState(recording, false);
    }

    public void setRecord(boolean record, boolean tips) {
        if (null == recordParams) {
            showMessage(R.string.preview_record_fail);
        } else {
            // Nothing happens when the requested state already matches the flag.
            if (recording != record) {
                Flowable.just(record)
                        .map(new Function<Boolean, Boolean>() {
                            @Override
                            public Boolean apply(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // The Boolean returned by the camera API is taken as the
                                    // success flag for both start and stop.
                                    return cameraApi.startVideoRecord();
                                } else {
                                    return cameraApi.stopVideoRecord();
                                }
                            }
                        }).compose(RxSchedulers.<Boolean>applySchedulers())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                // The flag changes only on success; on failure it keeps its old
                                // value and a message is shown.
                                if (result) {
                                    if (null != view) {
                                        if (record) {
                                            recording = true;
                                            view.setRecordState(recording, true);
                                        } else {
                                            recording = false;
                                            view.setRecordState(recording, true);
                                        }
                                    }
                                } else {
                                    showMessage(R.string.preview_record_fail);
                                }
                            }
                        });
            }
        }

    }

    @Override
    public void startPlayback() {
        // The reply arrives later in onParams.
        remoteCommands.getParams(this);
    }

    @Override
    public void takeSnapshot() {
        // The capture runs only inside onGranted, after the view's permission request succeeds.
        view.requestPermission(8, new PermissionUtils.OnPermissionGrantedListener() {
            @Override
            public void onGranted(int requestcode) {
                Flowable.create(new FlowableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                        // The capture call runs on the scheduler from applySchedulers, and the
                        // emitter sends exactly one value and then completes.
                        Boolean result = cameraApi.captureSnapshot();
                        e.onNext(result);
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).compose(RxSchedulers.<Boolean>applySchedulers())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // The screen may be gone by the time the capture ends.
                                    if (null != view) {
                                        view.onSnapshotSuccess();
                                    }
                                } else {
                                    showMessage(R.string.preview_snapshot_fail);
                                }
                            }
                        });
            }
        });

    }

    @Override
    public void onParams(CameraParams params) {
        recordParams = params;
        // For example, recordstate 1 gives true, and any other value, such as 0 or 2, gives false.
        recordState = params.getRecordstate() == 1;
        if (null != view) {
            view.setRemoteRecordState(recordState, false);
        }
    }


    /**
     * 切换远程录像
     */
    public void switchRemoteRecord(boolean record, boolean tips) {
        if (null == recordParams) {
            showMessage(R.string.preview_record_fail);
        } else {
            // A command is sent only when the wanted state differs; the view is updated later in
            // onResult or onError.
            if (recordState != record) {
                if (record) {
                    remoteCommands.startRecord(0, this);
                } else {
                    remoteCommands.stopRecord(0, this);
                }
            }
        }
    }

    @Override
    public void onResult(boolean result) {
        // The callback's boolean becomes recordState as is, for both start and stop requests.
        recordState = result;
        if (null != view) {
            view.setRemoteRecordState(recordState, true);
        }
    }

    @Override
    public void toggleRecording() {
        // Flips the current local flag; for example, recording false requests true.
        setRecord(!recording, true);
    }

    @Override
    public void toggleRemoteRecording() {
        switchRemoteRecord(!recordState, true);
    }

    @Override
    public void openSettings() {
        view.openSettings();
    }

    @Override
    public void openRemoteFiles() {
        view.openFileList();
    }

    @Override
    public void onError() {
        // Re-sends the unchanged remote state with false as the second argument.
        if (null != view) {
            view.setRemoteRecordState(recordState, false);
        }
    }
}
