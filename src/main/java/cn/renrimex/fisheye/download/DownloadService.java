/*
 * Downloads files for tasks passed to addTask, usually by clients that reach the service through
 * DownloadBinder, and writes each response body into the task's local file through a memory-mapped
 * region. addTask rejects duplicate paths and queues the task. startDownload opens the request
 * while fewer than five are open, and its observer streams the bytes on an io thread, saving
 * progress to SharedPreferences about once per mebibyte. When a request ends, handleTaskStatus
 * settles the task's status, frees the slot and starts the next waiting task. Notifications and
 * the optional broadcasts are posted on the main thread, one notification per task id, through one
 * shared builder and RemoteViews.
 */
package cn.renrimex.fisheye.download;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import cn.renrimex.fisheye.data.remote.http.RemoteApi;
import cn.renrimex.fisheye.data.bean.TaskInfo;
import cn.renrimex.fisheye.data.remote.ResultObserver;
import cn.renrimex.fisheye.data.remote.error.ApiException;
import cn.renrimex.fisheye.data.remote.error.ThrowableToFlowableMapper;
import cn.renrimex.fisheye.data.remote.http.DownloadFileService;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.appconfig.AppConfig;
import cn.renrimex.fisheye.base.FisheyeApplication;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.record.RecordActivity;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

/**
 * Service that downloads files using HTTP Range requests, keeps each TaskInfo in taskQueue and
 * shows one notification per task id. Status values used here: 0 waiting, 1 downloading, 2 to be
 * deleted, 3 complete, 4 paused, 5 error.
 */
public class DownloadService extends Service {

    private static final String logTag = DownloadService.class.getSimpleName();
    /**
     * Pre-incremented in addTask, so the first task gets id 1; being static, ids keep growing
     * across service instances in one process, and each id doubles as the task's notification id.
     */
    private static int nextTaskId = 0; //此ID是自定义的，不是系统自动给的
    /**
     * 通知栏
     */
    private NotificationManager notificationManager;
    /**
     * One builder is shared by every task's notifications, so each show method must set what it
     * relies on, as showCompleteNotification does with setContent(null).
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * One layout is reused for all progress notifications; each update overwrites its icon, title,
     * bar and text before notify.
     */
    private RemoteViews remoteViews;
    /**
     * Counts open requests: startDownload raises it and handleTaskStatus lowers it, keeping it at
     * five or fewer.
     */
    private int runningCount = 0;
    /**
     * Holds progress records keyed by file paths; saveProgress writes them and restoreProgress
     * reads the content length back.
     */
    private SharedPreferences preferences;
    /**
     * 与service交互的广播
     */
    private boolean updateBroadcastEnabled = false;
    /**
     * Both flags stay false until setBroadcastFlags is called, so by default neither broadcast is
     * sent.
     */
    private boolean finishBroadcastEnabled = false;
    /**
     * Retrofit接口
     */
    private DownloadFileService fileService = null;
    /**
     * 下载任务表
     */
    private List<TaskInfo> taskQueue;


    /**
     * 绑定
     */
    private DownloadBinder binder;
    /**
     * Read by io threads before every read in saveResponse, so clearing it in onDestroy stops open
     * downloads at their next chunk.
     */
    private boolean running = false;

    /**
     * Hands out the binder made in onCreate, through which clients reach addTask and
     * setBroadcastFlags.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(logTag, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug(logTag, "onCreate");

        running = true;

        binder = new DownloadBinder();
        taskQueue = new ArrayList<>();

        //初始化Notification
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_layout);

        // Built once per service instance, against the base URL RemoteApi returns at this moment.
        fileService = createFileService();

        preferences = getSharedPreferences("Fisheye_sp", MODE_PRIVATE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        binder = null;
        notificationManager = null;
        notificationBuilder = null;
        remoteViews = null;
        Logger.logDebug(logTag, "onDestroy");

        // Ends the read loops of open downloads at their next check; handleTaskStatus then marks
        // those tasks PAUSE.
        running = false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(logTag, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null restart intent needs no handling here.
        return START_STICKY;
    }

    /**
     * 发送完成广播
     */
    private void sendFinishedBroadcast(boolean isSuccess) {
        // In this file it is called only from showCompleteNotification, and always with true.
        if (finishBroadcastEnabled) {
            Intent intent = new Intent("cn.renrimex.fisheye.DownloadFileService.action_finished");
            intent.putExtra("success", isSuccess);
            sendBroadcast(intent);
        }
    }

    /**
     * 创建fileService
     */
    private DownloadFileService createFileService() {
        // OkHttp applies the read timeout to each read of the body too, so a stall over four
        // seconds throws an IOException inside saveResponse and the task ends up paused.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(4, TimeUnit.SECONDS)
                .readTimeout(4, TimeUnit.SECONDS)
                .writeTimeout(4, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // The RxJava2 call adapter lets downloadRemoteFile return a Flowable; subscribing to it is
        // what sends the request.
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(RemoteApi.deviceUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(DownloadFileService.class);
    }

    /**
     * 开始下载任务，最多同时下载5个，数据分块写入本地文件
     */
    private void startDownload(TaskInfo data) {
        // When five requests are already running, the task stays in taskQueue, waiting, until
        // handleTaskStatus frees a slot.
        if (runningCount < 5) {
            // This resets rangeLength to 0 before the request is built, so the Range header below
            // is always "bytes=0-" and the file is written from its first byte.
            restoreProgress(data);
            runningCount++;
            data.setStatus(TaskInfo.RUNNING); // no longer waiting: requested once

            // Final copy so the anonymous observer can capture the task.
            final TaskInfo info = data;
            // Subscription and delivery both run on io threads, so the blocking reads and file
            // writes in saveResponse stay off the main thread.
            fileService.downloadRemoteFile(info.getFileRemotePath(), "bytes=" + info.getRangeLength() + "-")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .onErrorResumeNext(new ThrowableToFlowableMapper())
                    .subscribe(new ResultObserver() {
                        @Override
                        protected void onApiError(ApiException error) {
                            super.onApiError(error);
                            // Shows the mapped message, then marks ERROR. ERROR falls to the
                            // default case in handleTaskStatus, so the task stays in taskQueue and
                            // addTask goes on rejecting its paths.
                            FisheyeApplication.showToast(getResources().getString(error.messageResId));
                            info.setStatus(TaskInfo.ERROR); // 出错
                            handleTaskStatus(info);
                        }

                        @Override
                        public void onComplete() {
                            // Reached after saveResponse returns, also when its loop stopped early
                            // or swallowed an IOException; handleTaskStatus then chooses FINISH or
                            // PAUSE from the lengths and status.
                            super.onComplete();
                            handleTaskStatus(info);
                        }

                        public void saveResponse(ResponseBody responseData) {
                            super.onNext(responseData);
                            info.setStatus(TaskInfo.RUNNING); // 下载中
                            // The response's own length replaces the one restoreProgress loaded,
                            // and it sizes the mapped region below.
                            info.setContentLength(responseData.contentLength());
                            refreshNotification(info); // 成功连接，显示通知
                            Logger.logDebug(logTag, "addTaskInQueue contentLength = " + info.getContentLength());

                            // The buffer size is also the save threshold, so progress is stored
                            // about once per mebibyte however little each read returns.
                            byte[] buffer = new byte[1024 * 1024];
                            int sLength;
                            long loadLength = info.getRangeLength();
                            // Bytes written since the last save; reset to 0 after each save.
                            int bufferLength = 0;
                            InputStream is = null;
                            RandomAccessFile randomAccessFile = null;
                            FileChannel channelOut = null;
                            MappedByteBuffer mBuffer = null;
                            try {
                                File file = new File(info.getFileLocalSavePath());
                                // Mode "rwd" makes every change to the file's content be written
                                // to storage synchronously.
                                randomAccessFile = new RandomAccessFile(file, "rwd");
                                channelOut = randomAccessFile.getChannel();
                                // Maps contentLength bytes starting at file offset rangeLength.
                                // Buffer positions count from that offset, so the puts fill the
                                // region in order. Example: offset 0 and length 3,000,000 cover
                                // file bytes 0 to 2,999,999.
                                mBuffer = channelOut.map(
                                        FileChannel.MapMode.READ_WRITE, info.getRangeLength(), info.getContentLength());
                                is = responseData.byteStream();
                                //循环从输入流中读取数据
                                while ((info.getStatus() == TaskInfo.RUNNING) && running &&
                                        ((sLength = is.read(buffer)) != -1)) {
                                    // Status and running are checked before read, so a status
                                    // change or onDestroy stops the loop without taking more from
                                    // the stream. Example: reads of 8,192 bytes reach the
                                    // 1,048,576 threshold after 128 reads, and the values are
                                    // saved then.
                                    mBuffer.put(buffer, 0, sLength); //保存文件
                                    loadLength += sLength;
                                    bufferLength = bufferLength + sLength;
                                    if (bufferLength >= buffer.length) {
                                        Logger.logInfo(logTag, "onNext: length: " + buffer.length + " ,readSize: " + bufferLength);
                                        // rangeLength moves forward here, when the threshold is
                                        // crossed, and once more when the stream ends; it is the
                                        // value saveProgress stores.
                                        info.setRangeLength(loadLength);
                                        saveProgress(info);
                                        bufferLength = 0;
                                        // Posting the notification only at the threshold keeps
                                        // main-thread updates to about one per mebibyte.
                                        showProgressNotification(info);
                                    }
                                }
                                // Runs when the stream ends or the loop is stopped; an IOException
                                // jumps past it, leaving the value saved at the last threshold.
                                info.setRangeLength(loadLength);
                                saveProgress(info);//象征性写文件标志结束
                                // Example: 3,000,000 of 3,000,000 bytes gives FINISH. The
                                // saveProgress call just above has already removed the record,
                                // since the two lengths matched.
                                if (info.getContentLength() == loadLength)
                                    info.setStatus(TaskInfo.FINISH);//读完该切片标记为完成状态
                            } catch (IOException e) {
                                //读取中断的异常不报
                            } finally {
                                // Runs on every exit from the try, including after the swallowed
                                // IOException.
                                try {
                                    if (is != null)
                                        is.close();
                                    if (channelOut != null)
                                        channelOut.close();
                                    if (randomAccessFile != null)
                                        randomAccessFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            // Each emitted item is cast to ResponseBody and written out by
                            // saveResponse.
                            saveResponse((ResponseBody) o);
                        }
                    });
        }
    }

    /**
     * 处理任务结束后的状态
     */
    private synchronized void handleTaskStatus(TaskInfo info) {
        // Runs once per finished request, whatever the outcome, and frees one download slot for
        // the first task still waiting.
        runningCount--;
        // Matching, nonzero lengths mean FINISH whatever the status says. Zero is excluded: with
        // nothing stored and no response, both lengths are 0, and that must not count as complete.
        if (info.getContentLength() == info.getRangeLength() && info.getContentLength() != 0) {
            info.setStatus(TaskInfo.FINISH);
        }
        // RUNNING here means the stream stopped short without an API error, for example after
        // onDestroy or a read timeout, so the task is marked PAUSE. ERROR, PAUSE and other
        // statuses fall to default and stay in taskQueue.
        switch (info.getStatus()) {
            case TaskInfo.RUNNING: {
                //下载中断，标记为暂停
                info.setStatus(TaskInfo.PAUSE);
                break;
            }
            case TaskInfo.CANCELED: {
                //删除任务

                //删除本地对应文件
                File file = new File(info.getFileLocalSavePath());
                // The boolean result of delete is ignored, so the task is removed from the queue
                // even if the file could not be deleted.
                file.delete();

                //移出任务队列
                taskQueue.remove(info);
                break;
            }
            case TaskInfo.FINISH: {
                //移出任务队列
                taskQueue.remove(info);
                //通知栏
                showCompleteNotification(info);
                break;
            }
            default:
                break;
        }
        // Starts the first WAITING task in queue order. Because this runs inside a synchronized
        // method, addTask cannot change taskQueue while the loop runs, and startDownload changes
        // only the task's fields, not the list.
        for (TaskInfo waiting : taskQueue) {
            if (waiting.getStatus() == TaskInfo.WAITING) {
                startDownload(waiting);
                break;
            }
        }
    }

    /**
     * 任务持久化恢复
     */
    private void restoreProgress(TaskInfo info) {
        //恢复记录的文件长度，已下载的大小重置为0
        info.setContentLength(preferences.getLong(info.getFileRemotePath(), 0));
        // Only the content length comes back from storage. The offset that saveProgress keeps
        // under the local path key is not read, because rangeLength restarts at 0.
        info.setRangeLength(0);
    }

    /**
     * 任务持久化存储
     */
    private void saveProgress(TaskInfo info) {
        String fileRemotePath = info.getFileRemotePath();
        long contentLength = info.getContentLength();

        String fileLocalSavePath = info.getFileLocalSavePath();
        long localFileLength = info.getRangeLength();

        SharedPreferences.Editor editor = preferences.edit();
        // Example: with 3,000,000 bytes expected and 2,097,152 written, both longs are stored; at
        // 3,000,000 written, or once CANCELED, both keys are removed. Both keys live in the same
        // preferences file.
        if (info.getStatus() == TaskInfo.CANCELED ||
                info.getContentLength() == info.getRangeLength()) {
            //删除记录
            editor.remove(fileRemotePath);
            editor.remove(fileLocalSavePath);
        } else {
            //存储记录
            editor.putLong(fileRemotePath, contentLength);
            editor.putLong(fileLocalSavePath, localFileLength);
        }
        // apply commits the edits to memory at once and writes them to disk asynchronously.
        editor.apply();
    }


    /**
     * 显示下载完成通知
     */
    private void showCompleteNotification(TaskInfo info) {
        // Called from handleTaskStatus on an io thread, so the Toast and the shared builder are
        // handled on the main thread.
        Flowable
                .just(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo info) throws Exception {
                        String uri = info.getFileLocalSavePath();
                        String fileName = info.getFileName();
                        //点击通知直接进入play
                        int type = (info.getFileType() == 0 ? 1 : 2);
                        Intent playIntent = new Intent(DownloadService.this, RecordActivity.class);
                        playIntent.putExtra("playSource", type);
                        playIntent.putExtra("playPath", uri);
                        playIntent.putExtra("filename", fileName);
                        // Every completion notification uses request code 0 and an intent that
                        // differs only in its extras, so Android treats them as one PendingIntent,
                        // and FLAG_UPDATE_CURRENT gives it the extras of the most recent task.
                        PendingIntent resultIntent = PendingIntent.getActivity(
                                DownloadService.this, 0,
                                playIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // setContent(null) drops the progress RemoteViews left on the shared
                        // builder, so the standard title and text are shown.
                        notificationBuilder.setContent(null)
                                .setWhen(System.currentTimeMillis())
                                .setTicker(getString(R.string.download_finish))
                                .setSmallIcon(AppConfig.getInstance().getLogo())
                                .setContentTitle(info.getFileName())
                                .setContentIntent(resultIntent)
                                .setContentText(getString(R.string.download_finish));
                        Notification notification = notificationBuilder.build();
                        // Assigning the flags, rather than adding to them, drops
                        // FLAG_ONGOING_EVENT from the progress notification, so this one can be
                        // dismissed and is removed when tapped.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // Uses the same id as the task's progress notification, so it replaces
                        // that notification.
                        notificationManager.notify(info.getTaskId(), notification);
                        sendFinishedBroadcast(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.download_finish),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 刷新通知
     */
    private void refreshNotification(TaskInfo info) {
        showProgressNotification(info);
    }

    /**
     * 显示下载进度通知
     */
    private void showProgressNotification(TaskInfo info) {
        // Called from io threads in saveResponse, so the RemoteViews and builder updates are moved
        // to the main thread.
        Flowable
                .just(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskInfo>() {
                    @Override
                    public void accept(TaskInfo info) throws Exception {
                        Logger.logDebug(logTag, "update : FileName : " + info.getFileName()
                                + " ,ContentLength = " + info.getContentLength());
                        remoteViews.setImageViewResource(R.id.ivIcon, AppConfig.getInstance().getLogo());
                        remoteViews.setTextViewText(R.id.tv_title, info.getFileName());
                        // Values are in KiB so they fit in an int. Example: contentLength
                        // 5,242,880 and rangeLength 2,097,152 give max 5120 and progress 2048, and
                        // the text below shows "40.00%".
                        remoteViews.setProgressBar(R.id.pbProgress, (int) (info.getContentLength() / 1024),
                                (int) (info.getRangeLength() / 1024), false);
                        remoteViews.setTextViewText(R.id.tvProgress,
                                String.format(Locale.getDefault(), "%1.2f%%",
                                        (float) info.getRangeLength() / info.getContentLength() * 100));
                        notificationBuilder.setSmallIcon(AppConfig.getInstance().getLogo())
                                .setWhen(System.currentTimeMillis())
                                .setTicker(getString(R.string.download_start))
                                .setContent(remoteViews);
                        Notification notification = notificationBuilder.build();
                        // Ongoing, so the user cannot swipe it away while the download runs.
                        notification.flags = Notification.FLAG_ONGOING_EVENT;
                        notificationManager.notify(info.getTaskId(), notification);

                        sendUpdateBroadcast(info);
                    }
                });
    }

    /**
     * 发送更新广播
     */
    private void sendUpdateBroadcast(TaskInfo info) {
        if (updateBroadcastEnabled) {
            Intent intent = new Intent("cn.renrimex.fisheye.DownloadFileService.action_update");
            // Sends the byte count written so far, not a percentage, and no task id.
            intent.putExtra("progress", info.getRangeLength());
            sendBroadcast(intent);
        }
    }

    /**
     * 添加下载任务
     */
    public synchronized void addTask(TaskInfo data) {
        // Synchronized with handleTaskStatus, so the scan, id assignment and queue insert cannot
        // interleave with a slot being freed. A task whose remote path or local path matches any
        // queued task, whatever that task's status, is rejected with a Toast.
        if (taskQueue != null) {
            for (TaskInfo info : taskQueue) {
                if (info.getFileRemotePath().equals(data.getFileRemotePath()) ||
                        info.getFileLocalSavePath().equals(data.getFileLocalSavePath())) {
                    Toast.makeText(this, getString(R.string.download_task_exist)
                            + ": " + info.getFileName(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //添加到任务队列
            int taskId = ++nextTaskId;
            data.setTaskId(taskId);
            taskQueue.add(data);
            Logger.logDebug(logTag, "addTaskInQueue FileName = " + data.getFileRemotePath());

            // If five requests are open, the task stays queued with the status it arrived with,
            // and handleTaskStatus starts it later only if that status is WAITING.
            startDownload(data);
        }
    }


    /**
     * 设置与UI的交互的广播
     */
    public void setBroadcastFlags(boolean updateEnabled, boolean finishEnabled) {
        // Takes effect for the next update or finish; nothing already sent is affected.
        updateBroadcastEnabled = updateEnabled;
        finishBroadcastEnabled = finishEnabled;
    }


    /**
     * 绑定服务用的Binder
     */
    public class DownloadBinder extends Binder {
        /**
         * Lets a bound client call the service's public methods directly.
         */
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

}
