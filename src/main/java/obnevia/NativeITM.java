/*
 * Java side of a native player library. It loads three native libraries, declares native playback,
 * recording and decoding calls, and exposes static CallBack_ methods that hand data in.
 * CallBack_decoderH264Data sends H.264 packets through one shared HardwareDecoder, and decoded
 * frames go back to native code through pushYuvDataToQueue; if hardware decoding fails, it
 * switches to software mode and stores that choice. The YUV callbacks pass planes to the
 * registered listeners and post playback times to the main thread. All state is static, so there
 * is one decoder and one set of listeners per process.
 */
package obnevia;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.content.SharedPreferences;

import cn.renrimex.fisheye.base.FisheyeApplication;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.logging.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeITM {
    private static final String TAG = NativeITM.class.getSimpleName();
    private static boolean save = true;
    /**
     * Created by the first H.264 callback and kept after that. MediaCodecRelease releases its
     * codec but keeps the instance, so the next packet re-initialises it.
     */
    private static HardwareDecoder mCodecUtil;
    private static int decodeCount = 0;
    private static TimeProgressListener timeProgressListener;

    static {
        // Loaded in this order when the class initialises; a missing library throws
        // UnsatisfiedLinkError at that point.
        System.loadLibrary("ffmpeg-neon");
        System.loadLibrary("obnevia");
        System.loadLibrary("NativeITM");
    }

    /**
     * Gets the planes from CallBack_UpdateYUVData, alongside copyUpdateDataInterface;
     * updateRecordDataInterface gets those from CallBack_UpdateRecordYUVData.
     */
    private static YuvDataListener updateDataInterface = null;
    private static YuvDataListener copyUpdateDataInterface = null;
    private static YuvDataListener updateRecordDataInterface = null;

    public static void setUpdateDataInterface(YuvDataListener libUpdateDataInterface) {
        updateDataInterface = libUpdateDataInterface;
    }

    public static void setCopyUpdateDataInterface(YuvDataListener libUpdateDataInterface) {
        copyUpdateDataInterface = libUpdateDataInterface;
    }

    public static void setUpdateRecordDataInterface(YuvDataListener libUpdateDataInterface) {
        updateRecordDataInterface = libUpdateDataInterface;
    }


    /**
     * Built once and reused; it forwards each decoded frame with its layout into native code.
     */
    private static HardwareDecoder.DecoderCallback onDecoderCallback;

    /**
     * Runs once per packet. initCodec costs nothing when the size is unchanged and reconfigures
     * the codec on a size change. The stream parameters travel with the packet in a FrameInfo and
     * come back with the matching decoded frame.
     */
    public static void CallBack_decoderH264Data(byte[] data, int width, int height, int streamCount,
                                                long voutParam, long voutFmt, long aoutParam, int mainChnEnabled) {
        if (mCodecUtil == null) {
            mCodecUtil = new HardwareDecoder();
        }
        if (onDecoderCallback == null) {
            onDecoderCallback = new HardwareDecoder.DecoderCallback() {
                @Override
                public void onFrameDecoded(byte[] frameData, int colorFormat,
                                           int stride, int sliceHeight, int videoWidth,
                                           int videoHeight, FrameInfo info) {
                    // Null when the decoder's info queue was empty at drain time; the stream
                    // fields are then sent as zeros.
                    if (info == null) {
                        pushYuvDataToQueue(frameData, colorFormat, videoWidth, videoHeight, stride, sliceHeight, 0,
                                0, 0, 0, 0);
                    } else {
                        pushYuvDataToQueue(frameData, colorFormat, videoWidth, videoHeight, stride, sliceHeight,
                                info.streamCount, info.voutParam,
                                info.voutFmt, info.aoutParam, info.mainFlag);
                    }
                }
            };
        }
        mCodecUtil.initCodec(width, height);
        mCodecUtil.setDecoderCallback(onDecoderCallback);
        FrameInfo frameInfo = new FrameInfo(streamCount, voutParam, voutFmt, aoutParam, mainChnEnabled);
        boolean ret = mCodecUtil.decode(data, frameInfo);
        // In the shown decoder, false comes only when it has no codec or dequeueInputBuffer
        // throws IllegalStateException.
        if (!ret) {
            // Stops draining; the decoder itself is not released here.
            mCodecUtil.cancelDrain();
            //切换为软解码,并跳出消息提够该分辨率不支持硬解码
            setDecoderMode(false);
            FisheyeApplication.showToast("不支持此分辨率的硬解，已自动切换至软解");
            // Persists hardware decoding as off under setting_hardware_key in the Fisheye_sp
            // preferences; apply writes the change asynchronously.
            SharedPreferences sp = FisheyeApplication.getContext().getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("setting_hardware_key", false);
            editor.apply();
        }
    }

    /**
     * Cleared on the first record callback, so only the first recorded frame is written to file.
     */
    private static boolean isSave = true;

    /**
     * On the first call only, writes the Y, U and V planes back to back to 1234.yuv in the app
     * storage directory, replacing any old file. Every call then passes the planes to the record
     * listener and posts the three times.
     */
    public static void CallBack_UpdateRecordYUVData(int width, int height, long voutParam, long voutFmt, long aoutParam, byte[] y, byte[] u, byte[] v) {
        if (isSave) {
            isSave = false;
            File file = new File(StorageUtils.getAppStorageDirectory() + "1234.yuv");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(y);
                fileOutputStream.write(u);
                fileOutputStream.write(v);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed whether or not the writes succeeded.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        if (updateRecordDataInterface != null) {
            updateRecordDataInterface.onRecordYuvData(width, height, y, u, v);
        }
        Logger.logDebug(TAG, "CallBack_UpdateRecordYUVData width: " + width + " ,height: " + height);
        if (timeProgressListener != null) {
            // Packs the three values into one array and delivers it on the main thread. The
            // listener is checked again there because it may be cleared before delivery.
            Flowable.just(new long[]{voutParam, voutFmt, aoutParam})
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<long[]>() {
                        @Override
                        public void accept(long[] longs) throws Exception {
                            if (timeProgressListener != null) {
                                timeProgressListener.onTimeProgress(longs[0], longs[1], longs[2]);
                            }
                        }
                    });
        }
    }

    /**
     * Passes the same planes to both listeners in turn. The progress update sends voutParam as the
     * position, 0 as the length and aoutParam as the audio time.
     */
    public static void CallBack_UpdateYUVData(int width, int height, long voutParam, long aoutParam, byte[] y, byte[] u, byte[] v) {
        if (updateDataInterface != null) {
            updateDataInterface.onRecordYuvData(width, height, y, u, v);
        }
        if (copyUpdateDataInterface != null) {
            copyUpdateDataInterface.onRecordYuvData(width, height, y, u, v);
        }
//        刷新进度条时间
        if (timeProgressListener != null) {
            Flowable.just(new long[]{voutParam, aoutParam})
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<long[]>() {
                        @Override
                        public void accept(long[] longs) throws Exception {
                            if (timeProgressListener != null) {
                                timeProgressListener.onTimeProgress(longs[0], 0, longs[1]);
                            }
                        }
                    });
        }
    }


    /**
     * Releases only the hardware codec; the decoder instance and its callback stay in place.
     */
    public static void MediaCodecRelease() {
        if (mCodecUtil != null) {
            mCodecUtil.release();
        }
    }


    public static native boolean initJni();

    public static native void Release();

    public static native boolean IsPlay();

    public static native void StartPlay();

    public static native void StopPlay();

    public static native boolean IsPlayRecord();

    public static native void StartPlayRecord();

    public static native void StopPlayRecord();

    public static native void PausePlayRecord();

    public static native void RestorePlayRecord();

    public static native void StartPlayAudio();

    public static native void openPlayAudio(boolean flag);

    public static native void StartPlayRecordAudio();

    public static native void openPlayRecordAudio(boolean flag);

    public static native boolean IsDecoder();

    public static native void StartDecoder();

    public static native void StopDecoder();

    public static native void StartDecoderRecord(String folder, int durationTimeInSecond, int discardCount);

    public static native void StopDecoderRecord(int discardCount);

    public static native boolean IsRecording();

    public static native boolean StartRecord(String filePath);

    public static native void StopRecord();

    public static native boolean Snapshot(String filePath);

    public static native boolean setDevice(int port, int width, int height, int negoParam, int sdpFlag);

    /**
     * Called with false here after a hardware decoding failure.
     */
    public static native void setDecoderMode(boolean flag);

    /**
     * Gets frames from the hardware decoder callback: sWidth and sHeight are the visible size,
     * strideWidth and strideHeight the buffer layout, and colorFormat is 0 for planar or 1 for
     * semi-planar.
     */
    public static native void pushYuvDataToQueue(byte[] data, int colorFormat,
                                                 int sWidth, int sHeight, int strideWidth, int strideHeight,
                                                 int streamCount, long voutParam, long voutFmt, long aoutParam, int mainFlag
    );

    public static void setOnTimeProgressListener(TimeProgressListener listener) {
        NativeITM.timeProgressListener = listener;
    }

    //    YUV 回调函数
    public interface YuvDataListener {
        /**
         * Called with the frame size and separate Y, U and V arrays by both YUV callbacks.
         */
        void onRecordYuvData(int width, int height, byte[] y, byte[] u, byte[] v);
    }

    //    进度条刷新
    public interface TimeProgressListener {
        /**
         * The record callback fills all three values from its native arguments; the live callback
         * passes 0 for lengthMs.
         */
        void onTimeProgress(long positionMs, long lengthMs, long audioTimeMs);
    }

}
