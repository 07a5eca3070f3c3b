/*
 * Wraps an Android MediaCodec H.264 decoder. initCodec creates, configures and starts it for a
 * given size. decode copies one packet into an input buffer and queues its FrameInfo, and once an
 * input buffer has been dequeued it starts a 10 ms RxJava interval if none is running. On each
 * tick, drainOutput takes one ready output buffer, copies it out and works out its row stride and
 * slice height from the output format or from its byte count. It then hands the frame to the
 * DecoderCallback with the FrameInfo polled in FIFO order. release cancels the drain, stops and
 * releases the codec, and clears the queue.
 */
package obnevia;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import cn.renrimex.fisheye.logging.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class HardwareDecoder {
    private static final String TAG = HardwareDecoder.class.getSimpleName();
    private DecoderCallback frameCallback;
    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private int width;                //视频宽
    private int height;                //视频高
    /**
     * Bytes per row and rows per plane of the last output buffer, set by updateFrameLayout and
     * handed to the callback.
     */
    private int stride;
    private int sliceHeight;
    /**
     * Non-null while the drain interval runs; drainOutput does nothing while it is null, and
     * decode schedules a drain only when it is null.
     */
    private Disposable disposable;
    // Offered on the caller's thread and polled on the drain's timer thread.
    private Queue<FrameInfo> pendingFrameInfos = new ConcurrentLinkedQueue<>();

    // 0 = planar (I420), 1 = semi-planar (NV12)
    private int yuvType(int colorFormat) {
        Logger.logDebug("showSupportedColorFormat", "getYuvType: " + colorFormat);
        // Planar and semi-planar values map directly. Any other value falls through to the codec's
        // advertised AVC formats, where the first planar or semi-planar entry wins; below API 18
        // that lookup is skipped.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return 0;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return 1;
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    int[] colorFormats = codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).colorFormats;
                    for (int format : colorFormats) {
                        switch (format) {
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                return 0;
                            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                return 1;
                        }
                    }
                }
                // no planar or semi-planar format found: treat as semi-planar
                return 1;
        }
    }

    /**
     * From Lollipop the per-index accessor is used; older APIs index the array returned by
     * getInputBuffers.
     */
    private ByteBuffer getInputBuffer(int index) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? this.codec.getInputBuffer(index) : this.codec.getInputBuffers()[index];
    }

    /**
     * Visible size comes from the crop keys when present; for example, crop-left 0 and crop-right
     * 1279 give width 1280. The bytes argument is the length of the copied output buffer and
     * drives the stride guess.
     */
    private void updateFrameLayout(MediaFormat outputFormat, int bytes) {
        this.width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        if (outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")) {
            this.width = outputFormat.getInteger("crop-right") + 1 - outputFormat.getInteger("crop-left");
        }
        this.height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        if (outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")) {
            this.height = outputFormat.getInteger("crop-bottom") + 1 - outputFormat.getInteger("crop-top");
        }
        // A decoder that reports no stride or slice height counts as 0, which the guess below fills.
        int keyStride = outputFormat.containsKey(MediaFormat.KEY_STRIDE)
                ? outputFormat.getInteger(MediaFormat.KEY_STRIDE) : 0;
        int key_slice_height = outputFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)
                ? outputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0;

        this.stride = keyStride;
        this.sliceHeight = key_slice_height;

        // The layout is guessed only when no slice height is reported.
        if (key_slice_height == 0) {
            if (this.stride == 0) {
                int alignWidth = 16;
                int alignHeight = 0;
                // Tries width alignments 16, 32, 64 and 128, and for each one height alignments
                // from 16 up to that width alignment. Each pair rounds the size up, and the search
                // stops at the first pair whose 4:2:0 size (stride*sliceHeight*3/2) equals bytes.
                // For example, 1920x1080 with 3133440 bytes matches at 16/16, giving stride 1920
                // and slice height 1088.
                search:
                while (alignWidth <= 128) {
                    for (alignHeight = 16; alignHeight <= alignWidth; alignHeight <<= 1) {
                        this.stride = ((this.width - 1) / alignWidth + 1) * alignWidth;
                        this.sliceHeight = ((this.height - 1) / alignHeight + 1) * alignHeight;
                        if (this.stride * this.sliceHeight * 3 / 2 == bytes) {
                            break search;
                        }
                    }

                    alignWidth <<= 1;
                }
            } else {
                // With a reported stride, only the height alignment is searched, from 16 to 128.
                int alignHeight = 16;
                while (alignHeight <= 128) {
                    this.sliceHeight = ((this.height - 1) / alignHeight + 1) * alignHeight;
                    if (this.stride * this.sliceHeight * 3 / 2 == bytes) {
                        break;
                    }
                    alignHeight <<= 1;
                }
            }

            // If no alignment matched, fall back to the unpadded frame size.
            if (this.stride * this.sliceHeight * 3 / 2 != bytes) {
                this.stride = this.width;
                this.sliceHeight = this.height;
            }
        }

        // A buffer exactly the size of an unpadded frame overrides any reported or guessed layout;
        // for example, 1280x720 with 1382400 bytes gives stride 1280 and slice height 720.
        if (this.width * this.height * 3 / 2 == bytes) {
            this.stride = this.width;
            this.sliceHeight = this.height;
        }
        Logger.logInfo("dequeueOutput",
                " dataSize=" + bytes +
                        "\n videoWidth=" + this.width +
                        "  ,videoHeight=" + this.height +
                        "\nkeyStride=" + keyStride +
                        "  ,keyStrideHeight=" + key_slice_height +
                        "\nalignWidth=" + this.stride +
                        "  ,alignHeight=" + this.sliceHeight
        );

    }

    /**
     * Same API split as getInputBuffer, for output buffers.
     */
    private ByteBuffer getOutputBuffer(int index) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? this.codec.getOutputBuffer(index) : this.codec.getOutputBuffers()[index];
    }

    /**
     * Takes at most one output buffer per tick, with a zero timeout, so a tick with nothing ready
     * returns at once. Negative indices, such as the try-again and format-changed signals, are
     * skipped; the format is re-read from the codec for each buffer instead.
     */
    private synchronized void drainOutput() {
        int outputBufferIndex;
        if (disposable == null || codec == null) return;
        try {
            outputBufferIndex = codec.dequeueOutputBuffer(this.bufferInfo, 0);
            if (outputBufferIndex < 0) {
                return;
            }
        } catch (Exception exception) {
            Logger.logError(TAG, "IllegalStateException dequeueOutput");
            return;
        }
        ByteBuffer byteBuffer = this.getOutputBuffer(outputBufferIndex);
        if (byteBuffer != null) {
            // Limits the buffer to the valid bytes the codec reported before copying them into a
            // fresh array.
            byteBuffer.position(this.bufferInfo.offset);
            byteBuffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
            byte[] outData = new byte[byteBuffer.remaining()];
            byteBuffer.get(outData);

            // Layout fields are recomputed before the callback reads them, so a mid-stream format
            // change is picked up on the next buffer.
            MediaFormat outputFormat = this.codec.getOutputFormat();
            this.updateFrameLayout(outputFormat, outData.length);
            int format = this.yuvType(outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT));
            // Every output takes its input's info; buffers smaller than one unpadded frame are not
            // passed on.
            FrameInfo frameInfo = pendingFrameInfos.poll();
            if (outData.length >= this.width * this.height * 3 / 2
                    && frameCallback != null) {
                frameCallback.onFrameDecoded(outData, format, stride, sliceHeight, width, height, frameInfo);
            }

            // Returned without rendering, since no surface was configured; the codec cannot reuse
            // the buffer until it is released.
            this.codec.releaseOutputBuffer(outputBufferIndex, false);
            byteBuffer.clear();
        }
    }

    /**
     * Cancels the drain first so that no tick touches the codec while it is being stopped; errors
     * from stop and release are swallowed. With the codec null, the next initCodec creates a fresh
     * decoder.
     */
    public synchronized void release() {
        if (this.codec != null) {
            this.cancelDrain();
            try {
                this.codec.stop();
            } catch (Exception e) {
            }
            try {
                this.codec.release();
            } catch (Exception e) {
            }
            this.codec = null;
            this.width = 0;
            this.height = 0;
            pendingFrameInfos.clear();
        }
    }

    /**
     * Does nothing when the size matches and a codec exists, so it can be called before every
     * packet. A new size reuses the existing codec after stop; otherwise a new AVC decoder is
     * created. If creation fails, codec stays null, configure and start then throw inside their
     * try blocks and are only logged, and decode later returns false.
     */
    public synchronized void initCodec(int w, int h) {
        if (this.width != w || this.height != h || this.codec == null) {
            if (this.codec != null) {
                // stop returns the codec to the uninitialized state, so the same instance can be
                // configured again. It drops the queued inputs, and so their infos go too.
                this.codec.stop();
                pendingFrameInfos.clear();
            } else {
                try {
                    this.codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.bufferInfo == null) {
                this.bufferInfo = new MediaCodec.BufferInfo();
            }
            this.width = w;
            this.height = h;
            Logger.logDebug(TAG, "initCodec width:" + w + "  height:" + h);
            // From Lollipop the flexible YUV 4:2:0 output is requested; older devices get the
            // decoder's default.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            }
            try {
                this.codec.configure(mediaFormat, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(TAG, "IllegalStateException configure");
            }
            try {
                this.codec.start();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(TAG, "IllegalStateException start");
            }
        }
    }


    /**
     * Read by drainOutput on the drain thread; with no callback set, frames are dropped after
     * release.
     */
    public void setDecoderCallback(DecoderCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * Waits without limit (timeout -1) for a free input buffer, so a codec that never frees one
     * blocks the caller. offset and len select the packet within frame.
     */
    public boolean decode(byte[] frame, int offset, int len, FrameInfo frameInfo) {
        int inputBufferIndex;
        ByteBuffer buffer;
        // Without a codec (its creation failed) the caller falls back to software decoding.
        if (codec == null) {
            return false;
        }
        try {
            inputBufferIndex = codec.dequeueInputBuffer(-1);
        } catch (IllegalStateException e) {
            Logger.logError(TAG, "IllegalStateException dequeueInputBuffer");
            return false;
        }
        if (inputBufferIndex >= 0) {
            buffer = this.getInputBuffer(inputBufferIndex);
            if (buffer != null) {
                buffer.clear();
                // The packet is copied to the buffer's start, so that is where the codec reads it.
                buffer.put(frame, offset, len);
                // Presentation time and flags are 0, so outputs are matched to inputs only by the
                // FIFO order of pendingFrameInfos.
                codec.queueInputBuffer(inputBufferIndex, 0, len, 0, 0);

                pendingFrameInfos.offer(frameInfo);
            }
            // Starts the drain on first use, or again after release or cancelDrain has stopped it.
            if (disposable == null) {
                scheduleDrain();
            }
        } else {
            Logger.logPrint("decode: inputBufferIndex: " + inputBufferIndex);
        }
        // Only a missing codec or an IllegalStateException from dequeue gives false; a skipped
        // buffer still returns true.
        return true;
    }

    /**
     * Decodes the whole array; frame must be non-null.
     */
    public boolean decode(byte[] frame, FrameInfo frameInfo) {
        return decode(frame, 0, frame.length, frameInfo);
    }

    /**
     * Replaces any running interval with a new one that ticks every 10 ms on RxJava's computation
     * scheduler, calling drainOutput while a codec exists.
     */
    public synchronized void scheduleDrain() {
        cancelDrain();
        disposable = Flowable.interval(10L, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return codec != null;
                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        drainOutput();
                    }
                });
    }

    /**
     * Clearing the field after dispose lets decode schedule a new drain.
     */
    public synchronized void cancelDrain() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Gets a copied frame whose layout is given by colorFormat (0 planar, 1 semi-planar), stride
     * and sliceHeight, plus the visible width and height. frameInfo is the info of the matching
     * input, or null if the queue was empty.
     */
    public interface DecoderCallback {
        void onFrameDecoded(byte[] frame, int colorFormat, int stride, int sliceHeight, int width, int height, FrameInfo frameInfo);
    }

}
