/*
 * Presenter that reads SD card status from camera params and drives formatting. The sdcard status
 * word is a bit field: 0x100 marks a format in progress, capacity is shown when bit 1 is set, and
 * bit 2 marks failure, with bits 8 to 0x80 logged as specific causes. formatSdcard sends a format
 * setting, then queryFormatPercent polls the remote API once a second. Two filters catch failures
 * and detect the start and end of formatting by comparing each result with formatStatus. Only
 * in-progress results reach the view as progress.
 */
package cn.renrimex.fisheye.sdcard;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.data.bean.CameraParams;
import cn.renrimex.fisheye.data.bean.FormatPercent;
import cn.renrimex.fisheye.data.remote.ResultObserver;
import cn.renrimex.fisheye.data.remote.RxSchedulers;
import cn.renrimex.fisheye.data.remote.contract.SettingsContract;
import cn.renrimex.fisheye.data.remote.error.ApiException;
import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.data.remote.impl.SettingsPresenter;
import cn.renrimex.fisheye.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class SDCardPresenter extends BasePresenter<SDCardContract.SDCardViewContract> implements SDCardContract.SDCardPresenterContract, SettingsContract.ParamsCallback {

    /**
     * Held so a new poll or any stop condition can cancel the running interval; assigned in
     * onSubscribe.
     */
    private Subscription queryFormatSubscription;
    private SettingsContract remoteCommands;
    /**
     * Last sdcard word seen; the second filter compares each poll result with it to detect the
     * 0x100 bit changing.
     */
    private int formatStatus;

    SDCardPresenter(SDCardContract.SDCardViewContract view) {
        super(view);
        remoteCommands = new SettingsPresenter(this, true);
    }

    @Override
    public void onParams(CameraParams params) {
        if (null != view) {
            formatStatus = params.getSdcard();
            // A format already in progress resumes polling instead of showing capacity.
            if ((params.getSdcard() & 0x100) != 0) {
                queryFormatPercent();
            } else if ((params.getSdcard() & 1) != 0) {
                view.updateCapacity(params.getSdtotalsize(), params.getSdfreesize());
            }
        }

    }

    @Override
    public void registerListener() {
        // Each call triggers one params fetch; the activity calls it when ready and again two
        // seconds after a format completes.
        remoteCommands.getParams(this);
    }

    @Override
    public void formatSdcard() {
        Map<String, String> params = new HashMap<>();
        // Sends format=1 as a string map entry.
        params.put("format", String.valueOf(1));
        // Polling starts whatever the reboot flag is. Failures then surface through the error
        // bits in the polled results.
        remoteCommands.setParams(params, new SettingsContract.ParamsSetCallback() {
            @Override
            public void onResult(boolean reboot) {
                if (null != view) {
                    view.onFormatPreparing();
                }
                queryFormatPercent();
            }
        });
    }

    /**
     * 开始查询格式化进度。并且随时监听格式化出错情况。
     */
    private void queryFormatPercent() {
        // Cancels any earlier poll so only one interval runs at a time.
        if (null != queryFormatSubscription) {
            queryFormatSubscription.cancel();
        }
        // Ticks immediately and then every second; flatMap merges one request per tick, so a slow
        // reply can overlap the next one.
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .flatMap(new Function<Long, Publisher<FormatPercent>>() {
                    @Override
                    public Publisher<FormatPercent> apply(Long aLong) throws Exception {
                        return RemoteApi.getInstance().queryFormatPercent();
                    }
                })
                .compose(RxSchedulers.<FormatPercent>applySchedulers())
                .filter(new Predicate<FormatPercent>() {
                    @Override
                    public boolean test(FormatPercent percent) throws Exception {
                        // A null view stops polling and lets nothing through.
                        if (null == view) {
                            queryFormatSubscription.cancel();
                            return false;
                        }
                        // For example, 0x102, a running format with bit 2 set, is stopped here and
                        // reported as a failure even though 0x100 is set.
                        if ((percent.getSdcard() & 2) != 0) {
                            Logger.logInfo("startQueryFormatPercent", "test: 过滤异常");
                            formatStatus = percent.getSdcard();
                            if (null != queryFormatSubscription) {
                                queryFormatSubscription.cancel();
                            }
                            //格式化错误。
                            if ((percent.getSdcard() & 8) != 0) {
                                Logger.logError("startQueryFormatPercent", "test: 格式化错误");
                            }
                            //分区失败;
                            if ((percent.getSdcard() & 0x10) != 0) {
                                Logger.logError("startQueryFormatPercent", "test: 分区失败");
                            }
                            //创建文件失败
                            if ((percent.getSdcard() & 0x20) != 0) {
                                Logger.logError("startQueryFormatPercent", "test: 创建文件失败");
                            }
                            //卸载失败
                            if ((percent.getSdcard() & 0x40) != 0) {
                                Logger.logError("startQueryFormatPercent", "test: 卸载失败");
                            }
                            //装载失败
                            if ((percent.getSdcard() & 0x80) != 0) {
                                Logger.logError("startQueryFormatPercent", "test: 装载失败");
                            }
                            // The view gets one failure call however many detail bits are set.
                            view.onFormatFailed();
                            return false;
                        }
                        return true;
                    }
                })
                .filter(new Predicate<FormatPercent>() {
                    @Override
                    public boolean test(FormatPercent percent) throws Exception {
                        // For example, formatStatus 0x001 and a result of 0x101 trigger
                        // onFormatStarted; formatStatus 0x101 and a result of 0x001 trigger
                        // onFormatCompleted and cancel polling.
                        if ((formatStatus & 0x100) == 0 &&
                                (percent.getSdcard() & 0x100) != 0) {
                            if (null != view) {
                                view.onFormatStarted();
                            }
                        }
                        if ((formatStatus & 0x100) != 0 &&
                                (percent.getSdcard() & 0x100) == 0) {
                            if (null != queryFormatSubscription) {
                                queryFormatSubscription.cancel();
                            }
                            if (null != view) {
                                view.onFormatCompleted();
                            }
                        }
                        // Updated before returning, so the next poll is compared with this one.
                        formatStatus = percent.getSdcard();
                        // Only in-progress results reach the subscriber; after formatSdcard, polls
                        // with 0x100 still clear are dropped until formatting starts.
                        return (percent.getSdcard() & 0x100) != 0;
                    }
                })
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onApiError(ApiException e) {
                        super.onApiError(e);
                        // An API error ends polling, and the view shows the format as failed.
                        if (null != queryFormatSubscription) {
                            queryFormatSubscription.cancel();
                        }
                        if (null != view) {
                            view.onFormatFailed();
                        }
                    }

                    @Override
                    public void onSubscribe(Subscription s) {
                        super.onSubscribe(s);
                        // Stores the subscription so the filters and callbacks can cancel it.
                        queryFormatSubscription = s;
                    }

                    @Override
                    protected int requestCount() {
                        return Integer.MAX_VALUE;
                    }

                    public void handlePercent(FormatPercent percent) {
                        Logger.logInfo("startQueryFormatPercent", "test: " + percent.getSdcard() + "  " + percent.getSdformatpercent());
                        if (null == view) {
                            queryFormatSubscription.cancel();
                            return;
                        }
                        // For example, sdformatpercent 37 becomes 0.37 for the view.
                        if ((percent.getSdcard() & 0x100) != 0) {
                            view.updateFormatPercent(percent.getSdformatpercent() / 100.0f);
                        }
                    }

                    @Override
                    public void onNext(Object value) {
                        // The cast holds because the stream only carries FormatPercent.
                        handlePercent((FormatPercent) value);
                    }
                });
    }
}
