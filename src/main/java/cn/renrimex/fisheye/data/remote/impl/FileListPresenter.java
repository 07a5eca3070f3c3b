/*
 * Loads device file listings page by page and deletes recorded files, reporting results through
 * FileCallback while ResultObserver drives the ProgressCallback view. A listing first reads the
 * camera parameters and asks for files only when the SD card state allows it. Deletion sends one
 * request per file at once and collects which replies name a file from the input list before
 * reporting. Both chains switch threads with RxSchedulers before subscribing.
 */
package cn.renrimex.fisheye.data.remote.impl;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import android.text.TextUtils;

import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.bean.RemoteDelete;
import cn.renrimex.fisheye.data.bean.RemoteFile;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.remote.ResultObserver;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.data.remote.error.ApiException;
import cn.renrimex.fisheye.data.remote.error.ServerException;
import cn.renrimex.fisheye.data.remote.error.ThrowableToFlowableMapper;
import cn.renrimex.fisheye.data.remote.contract.FileListContract;
import cn.renrimex.fisheye.data.remote.contract.ProgressCallback;
import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

public class FileListPresenter implements FileListContract {

    private static final String TAG = FileListPresenter.class.getSimpleName();

    private ProgressCallback view;
    private FileCallback callback;

    public FileListPresenter(ProgressCallback view, FileCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void getFiles(final String dir, int pageSize, int fileType, int reverse) {
        // A null start file means the first page, so the callback gets refresh true.
        getFiles(dir, null, pageSize, fileType, reverse);
    }

    @Override
    public void getFiles(final String dir, final String current, final int pageSize, final int fileType, final int reverse) {
        RemoteApi.getInstance().getParams()
                .flatMap(new Function<CameraParams, Publisher<RemoteFileGroup>>() {
                    @Override
                    public Publisher<RemoteFileGroup> apply(CameraParams params) throws Exception {
                        // Any other card state ends the chain with an error before files are
                        // requested.
                        if (params.getSdcard() == CameraParams.SDCARD_STATE_EXIST) {
                            return RemoteApi.getInstance().getFiles(dir, current, pageSize, fileType, reverse);
                        } else {
                            // Thrown inside flatMap, this becomes an error signal that passes
                            // through ThrowableToFlowableMapper together with request failures.
                            throw new ServerException(-1, R.string.api_error_no_exist);
                        }
                    }
                })
                .onErrorResumeNext(new ThrowableToFlowableMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view) {
                    @Override
                    public void onNext(Object response) {
                        handleFiles((RemoteFileGroup) response);
                    }

                    public void handleFiles(RemoteFileGroup group) {
                        if (callback != null) {
                            // refresh is true only when current is null or empty, that is, when
                            // the page starts from the beginning of the listing.
                            callback.onFiles(group, TextUtils.isEmpty(current));
                        }
                    }
                });
    }

    @Override
    public void deleteFiles(final List<RemoteFile> files, final String dir) {

        // Shared with the observer below; it fills as replies arrive and is what the callback
        // receives.
        final List<RemoteFile> deletedFiles = new ArrayList<>();
        // One-element array so the anonymous observer can set the flag; a captured local boolean
        // cannot be reassigned.
        final boolean[] hasDelete = {false};
        List<Flowable<RemoteDelete>> list = new ArrayList<>();
        for (RemoteFile file : files) {
            Flowable<RemoteDelete> flowable = RemoteApi.getInstance()
                    .delRecordFile(String.format("%s/%s", dir, file.getFileName()));
            list.add(flowable);
        }
        // merge subscribes to all requests together, so replies can come back in any order, and
        // the first failed request ends the merged stream with an error. An empty input list
        // completes at once with no requests, and onComplete then reports that empty list.
        Flowable.merge(list)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultObserver(view, true) {
                    @Override
                    public void onNext(Object response) {
                        handleDelete((RemoteDelete) response);
                    }

                    public void handleDelete(RemoteDelete delete) {
                        if (delete != null) {
                            Logger.logInfo(TAG, "onNext: ");
                            for (RemoteFile file : files) {
                                // Each reply is checked against every input file, so two entries
                                // with the same name both count as deleted from one reply; a reply
                                // with an empty name matches none.
                                if (!TextUtils.isEmpty(delete.getAbsoluteFileName()) && delete.getAbsoluteFileName().equals(String.format("%s/%s", dir, file.getFileName()))) {
                                    deletedFiles.add(file);
                                    hasDelete[0] = true;
                                }
                            }
                        }
                    }

                    @Override
                    protected void onApiError(ApiException e) {
                        Logger.logInfo(TAG, "onError: ");
                        super.onApiError(e);
                        if (callback != null) {
                            // On error only the files whose replies matched are reported as
                            // deleted; the failed request and any not yet sent deleted nothing.
                            callback.onDeleted(deletedFiles);
                        }
                    }

                    @Override
                    protected int requestCount() {
                        Logger.logInfo(TAG, "getRequestNumber: " + files.size());
                        return files.size();
                    }

                    @Override
                    public void onComplete() {
                        Logger.logInfo(TAG, "onComplete: ");

                        super.onComplete();
                        if (callback != null) {
                            // Every request succeeded here, so if no reply name matched, the whole
                            // input list is reported as deleted.
                            callback.onDeleted(hasDelete[0] ? deletedFiles : files);
                        }
                    }
                });
    }
}
