/*
 * Funnels camera playback commands onto one background handler thread. Public methods post message
 * codes and handleMessage turns them into native NativeITM calls. There are two pipelines, each
 * made of a decoder thread, a video thread and an audio thread, and each thread blocks inside one
 * native start call. Codes 1 to 4 drive live play and its audio, codes 5 to 8 drive playback of a
 * recorded file and its audio, and code 0 passes device dimensions. Pause, restore, video
 * recording and snapshots call native code directly on the caller's thread.
 */
package cn.renrimex.fisheye.data.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.logging.PathUtils;
import cn.renrimex.fisheye.logging.StorageUtils;

import obnevia.NativeITM;

public class CameraApiFactory implements Handler.Callback, CameraApi {

    private static final String TAG = CameraApiFactory.class.getSimpleName();

    /**
     * Created on the first getInstance call; its constructor starts the dedicated handler thread.
     */
    private static CameraApiFactory instance = null;
    /**
     * Worker thread fields are read and written only inside handleMessage, so they are touched
     * from this handler's thread alone.
     */
    private Handler handler;

    private DecoderThread decoderThread;
    private PlayThread playThread;
    private AudioPlayThread audioPlayThread;

    private DecoderRecordThread decoderRecordThread;
    private PlayRecordThread playRecordThread;
    private RecordAudioThread recordAudioThread;

    public static CameraApiFactory getInstance() {
        if (instance == null)
            instance = new CameraApiFactory();
        return instance;
    }

    private CameraApiFactory() {
        HandlerThread handlerThread = new HandlerThread("stopPlay");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public void startPlay() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void setDevice(int resolution, int hdWidth, int hdHeight, int sdWidth, int sdHeight) {
        // The five ints travel in a Bundle under fixed keys, because a Message has only two int
        // arguments. handleMessage reads them back for NativeITM.setDevice.
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("resolution", resolution);
        bundle.putInt("hdWidth", hdWidth);
        bundle.putInt("hdHeight", hdHeight);
        bundle.putInt("sdWidth", sdWidth);
        bundle.putInt("sdHeight", sdHeight);
        message.setData(bundle);
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    public void startDecoderRecord(String playPath, int playSource, int progress) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("playPath", playPath);
        bundle.putInt("playSource", playSource);
        bundle.putInt("playProgress", progress);
        message.setData(bundle);
        message.what = 5;
        // A start (5) still waiting in the queue is dropped together with any queued stop (6), so
        // only the newest start request remains. For example, three quick calls while the handler
        // is busy leave one start message.
        if (handler.hasMessages(5)) {
            handler.removeMessages(5);
            handler.removeMessages(6);
        }
        handler.sendMessage(message);
    }

    @Override
    public void stopPlay() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void stopDecoderRecord() {
        // Pending starts and stops are removed before a fresh stop is queued. A start followed by
        // a stop before the handler runs therefore leaves only the stop.
        if (handler.hasMessages(5)) {
            handler.removeMessages(5);
            handler.removeMessages(6);
        }
        handler.sendEmptyMessage(6);
    }

    @Override
    public void restorePlayRecord() {
        // Runs on the caller's thread, not through the handler.
        NativeITM.RestorePlayRecord();
    }

    @Override
    public void pausePlayRecord() {
        NativeITM.PausePlayRecord();
    }

    @Override
    public void closePlayAudio() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void openPlayAudio() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void closePlayRecordAudio() {
        handler.sendEmptyMessage(8);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                Bundle setdevicebundle = message.getData();
                if (setdevicebundle != null) {
                    NativeITM.setDevice(setdevicebundle.getInt("resolution"), setdevicebundle.getInt("hdWidth"),
                            setdevicebundle.getInt("hdHeight"), setdevicebundle.getInt("sdWidth"), setdevicebundle.getInt("sdHeight"));
                }
                break;
            case 1:
                Logger.logError(TAG, "PlayFFmpegDecode|HANDLER_START_PLAY IN");
                // A new decoder starts only when none exists or the native decoding flag is off.
                // Any old thread is joined first so its native call has returned before another
                // begins.
                if (decoderThread == null || !decoderThread.isDecoding()) {
                    if (decoderThread != null) {
                        try {
                            decoderThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    decoderThread = new DecoderThread();
                    decoderThread.start();
                }
                if (playThread == null || !playThread.isPlaying()) {
                    if (playThread != null) {
                        try {
                            playThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    playThread = new PlayThread();
                    playThread.start();

                    // The audio thread is created only alongside a newly started play thread, so
                    // whenever playThread is non-null, audioPlayThread is too.
                    if (audioPlayThread == null) {
                        audioPlayThread = new AudioPlayThread();
                        audioPlayThread.start();
                    }
                }
                break;

            case 2:
                Logger.logError(TAG, "PlayFFmpegDecode|HANDLER_STOP_PLAY IN");
                // Stopping asks native code to stop and drops the references without joining. The
                // threads end when their native start calls return.
                if (decoderThread != null) {
                    decoderThread.stopDecoder();
                    decoderThread = null;
                }

                Logger.logError(TAG, "PlayFFmpegDecode|HANDLER_STOP_PLAY ING");
                if (playThread != null) {
                    playThread.stopPlay();
                    playThread = null;

                    // Relies on audioPlayThread being set whenever playThread is. Its stopPlay
                    // issues the same NativeITM.StopPlay call.
                    audioPlayThread.stopPlay();
                    audioPlayThread = null;
                }
                Logger.logError(TAG, "PlayFFmpegDecode|HANDLER_STOP_PLAY OUT");
                break;

            case 3:
                NativeITM.openPlayAudio(true);
                break;

            case 4:
                NativeITM.openPlayAudio(false);
                break;

            case 5:

                Bundle bundle = message.getData();
                if (bundle != null) {

                    // Checks the same native decoding flag that the live decoder uses.
                    if (decoderRecordThread == null || !decoderRecordThread.isDecoding()) {
                        if (decoderRecordThread != null) {
                            try {
                                decoderRecordThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The path, source and progress come from the Bundle built in
                        // startDecoderRecord. The source is kept so the later stop can pass it
                        // back.
                        decoderRecordThread = new DecoderRecordThread(bundle.getString("playPath"),
                                bundle.getInt("playSource"), bundle.getInt("playProgress"));
                        decoderRecordThread.start();
                    }

                    // Same pattern as live play: join a finished thread, start a new one, and
                    // create the audio thread only with it.
                    if (playRecordThread == null || !playRecordThread.isPlayRecord()) {
                        if (playRecordThread != null) {
                            try {
                                playRecordThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        playRecordThread = new PlayRecordThread();
                        playRecordThread.start();

                        if (recordAudioThread == null) {
                            recordAudioThread = new RecordAudioThread();
                            recordAudioThread.start();
                        }
                    }
                }
                break;

            case 6:
                if (decoderRecordThread != null) {
                    // Stops decoding for the source given when this thread was created.
                    decoderRecordThread.stopDecoderRecord();
                    decoderRecordThread = null;
                }

                if (playRecordThread != null) {
                    playRecordThread.stopPlayRecord();
                    playRecordThread = null;
                    // Both record threads are cleared together, matching how they were created in
                    // case 5.
                    recordAudioThread.stopPlayRecord();
                    recordAudioThread = null;
                }
                break;

            case 7:
                NativeITM.openPlayRecordAudio(true);
                break;

            case 8:
                NativeITM.openPlayRecordAudio(false);
                break;
        }
        // Every code, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * Holds no state of its own. Status and stop are native queries, and run blocks in
     * NativeITM.StartDecoder until native decoding ends.
     */
    private class DecoderThread extends Thread {

        void stopDecoder() {
            NativeITM.StopDecoder();
        }

        public boolean isDecoding() {
            return NativeITM.IsDecoder();
        }

        @Override
        public void run() {
            NativeITM.StartDecoder();
        }
    }

    private class PlayThread extends Thread {

        void stopPlay() {
            NativeITM.StopPlay();
        }

        boolean isPlaying() {
            return NativeITM.IsPlay();
        }

        @Override
        public void run() {
            NativeITM.StartPlay();
        }
    }

    private class AudioPlayThread extends Thread {

        void stopPlay() {
            NativeITM.StopPlay();
        }

        @Override
        public void run() {
            NativeITM.StartPlayAudio();
        }
    }

    /**
     * Keeps the start arguments so run can pass them to native code and stopDecoderRecord can
     * reuse the source.
     */
    private class DecoderRecordThread extends Thread {

        private String path;
        private int source;
        private int progress;

        public DecoderRecordThread(String path, int source, int progress) {
            this.path = path;
            this.source = source;
            this.progress = progress;
        }

        void stopDecoderRecord() {
            NativeITM.StopDecoderRecord(source);
        }

        public boolean isDecoding() {
            return NativeITM.IsDecoder();
        }

        @Override
        public void run() {
            NativeITM.StartDecoderRecord(path, source, progress);
        }
    }

    private class PlayRecordThread extends Thread {

        void stopPlayRecord() {
            NativeITM.StopPlayRecord();
        }

        boolean isPlayRecord() {
            return NativeITM.IsPlayRecord();
        }

        @Override
        public void run() {
            NativeITM.StartPlayRecord();
        }
    }

    private class RecordAudioThread extends Thread {

        void stopPlayRecord() {
            NativeITM.StopPlayRecord();
        }

        @Override
        public void run() {
            NativeITM.StartPlayRecordAudio();
        }
    }

    @Override
    public void openPlayRecordAudio() {
        handler.sendEmptyMessage(7);
    }

    @Override
    public boolean startVideoRecord() {
        boolean success = false;
        if (isRecording()) {
            Logger.logError(TAG, "正在录制");
            success = true;
        } else if (!PathUtils.isValidPath(StorageUtils.getVideoDirectory())) {
            Logger.logError(TAG, "路径无效");
        } else {
            success = NativeITM.StartRecord(StorageUtils.createVideoPath());
        }
        return success;
    }

    @Override
    public boolean stopVideoRecord() {
        // Returns true regardless of what the native stop does.
        NativeITM.StopRecord();
        return true;
    }

    @Override
    public boolean captureSnapshot() {
        boolean success = false;
        // Returns false without a native call when the image directory is not a valid path.
        // Otherwise it returns the native snapshot result for a newly created image path.
        if (!PathUtils.isValidPath(StorageUtils.getImageDirectory())) {
            Logger.logError(TAG, "路径无效");
        } else {
            success = NativeITM.Snapshot(StorageUtils.createImagePath());
        }
        return success;
    }

    public boolean isRecording() {
        return NativeITM.IsRecording();
    }
}
