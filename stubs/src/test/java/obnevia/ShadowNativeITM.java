/*
 * Stand-in for outside code: the native libraries behind obnevia.NativeITM (ffmpeg-neon, obnevia
 * and NativeITM: the camera's stream, decoder and recorder). A Robolectric shadow, registered for
 * every run in src/test/resources/robolectric.properties. Its static initializer replaces the
 * System.loadLibrary calls, and each native method keeps the state the app reads back: start and
 * stop calls, decoder mode, audio flags and the device size. Snapshot and StartRecord write real
 * files. A decoded frame pushed to the queue comes back through NativeITM's own CallBack_ methods.
 * While StartPlay runs, LiveStream hands live frames to CallBack_UpdateYUVData.
 * StartDecoderRecord plays a file through FilePlayback until StopDecoderRecord.
 */
package obnevia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

@Implements(NativeITM.class)
public class ShadowNativeITM {
    private static volatile boolean hardwareDecoder;
    private static volatile boolean playing;
    private static volatile boolean decoding;
    private static volatile boolean playingRecord;
    private static volatile boolean recordPaused;
    private static volatile boolean playAudioOpen;
    private static volatile boolean recordAudioOpen;
    private static volatile String recordingPath;
    private static volatile long recordingStart;
    private static volatile int deviceWidth;
    private static volatile int deviceHeight;

    /**
     * Replaces the class's static initializer: no library is loaded. The initializer of the real
     * class also sets its own fields, so the two that do not start at their default are set here.
     */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(NativeITM.class, "save", true);
        ReflectionHelpers.setStaticField(NativeITM.class, "isSave", true);
    }

    @Implementation
    protected static boolean initJni() {
        reset();
        return true;
    }

    @Implementation
    protected static boolean IsPlay() {
        return playing;
    }

    /**
     * Runs the live stream on the calling thread (the app's play thread) until StopPlay.
     */
    @Implementation
    protected static void StartPlay() {
        playing = true;
        LiveStream.play();
    }

    /**
     * Ends the stream, and with it a recording of it.
     */
    @Implementation
    protected static void StopPlay() {
        playing = false;
        LiveStream.stop();
        StopRecord();
    }

    @Implementation
    protected static boolean IsPlayRecord() {
        return playingRecord;
    }

    @Implementation
    protected static void StartPlayRecord() {
        playingRecord = true;
        recordPaused = false;
    }

    @Implementation
    protected static void StopPlayRecord() {
        playingRecord = false;
        recordPaused = false;
    }

    @Implementation
    protected static void PausePlayRecord() {
        recordPaused = true;
    }

    @Implementation
    protected static void RestorePlayRecord() {
        recordPaused = false;
    }

    /**
     * The audio loop of the live stream; it runs while the stream plays, nothing to keep here.
     */
    @Implementation
    protected static void StartPlayAudio() {
    }

    @Implementation
    protected static void openPlayAudio(boolean flag) {
        playAudioOpen = flag;
    }

    /**
     * The audio loop of a played file; it runs while the file plays, nothing to keep here.
     */
    @Implementation
    protected static void StartPlayRecordAudio() {
    }

    @Implementation
    protected static void openPlayRecordAudio(boolean flag) {
        recordAudioOpen = flag;
    }

    @Implementation
    protected static boolean IsDecoder() {
        return decoding || FilePlayback.isDecoding();
    }

    @Implementation
    protected static void StartDecoder() {
        decoding = true;
    }

    @Implementation
    protected static void StopDecoder() {
        decoding = false;
    }

    @Implementation
    protected static void StartDecoderRecord(String path, int source, int progressSeconds) {
        FilePlayback.play(path, source, progressSeconds);
    }

    @Implementation
    protected static void StopDecoderRecord(int source) {
        FilePlayback.stop();
    }

    @Implementation
    protected static boolean IsRecording() {
        return recordingPath != null;
    }

    /**
     * Records the playing stream: creates the video file with its header (see recordHeader);
     * false while no stream plays or when the file cannot be written.
     */
    @Implementation
    protected static synchronized boolean StartRecord(String filePath) {
        if (filePath == null || !playing || !write(new File(filePath), recordHeader(0, 0))) {
            return false;
        }
        LiveStream.countFrames();
        recordingStart = System.currentTimeMillis();
        recordingPath = filePath;
        return true;
    }

    /**
     * Closes the file: its header gets the frames taken and the length in ms.
     */
    @Implementation
    protected static synchronized void StopRecord() {
        if (recordingPath != null) {
            write(new File(recordingPath), recordHeader(LiveStream.countedFrames(),
                    System.currentTimeMillis() - recordingStart));
        }
        recordingPath = null;
    }

    /** "RIFF\0\0\0\0AVI LIST" and one line "width=W height=H frames=N duration=MS\n". */
    private static byte[] recordHeader(int frames, long durationMs) {
        return ("RIFF\0\0\0\0AVI LISTwidth=" + deviceWidth + " height=" + deviceHeight + " frames=" + frames
                + " duration=" + durationMs + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Writes a picture of the live stream's current frame, in the format the path's extension
     * names (jpg when it names none); false while there is no frame or when it cannot be written.
     */
    @Implementation
    protected static boolean Snapshot(String filePath) {
        BufferedImage image = LiveStream.picture();
        if (filePath == null || image == null) {
            return false;
        }
        String name = filePath.toLowerCase(Locale.US);
        String format = name.endsWith(".png") ? "png" : name.endsWith(".bmp") ? "bmp" : "jpg";
        File file = new File(filePath);
        try {
            return ImageIO.write(image, format, file) && file.length() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps the stream size: the HD one for a resolution of 0, the SD one otherwise.
     */
    @Implementation
    protected static boolean setDevice(int resolution, int hdWidth, int hdHeight, int sdWidth, int sdHeight) {
        deviceWidth = resolution == 0 ? hdWidth : sdWidth;
        deviceHeight = resolution == 0 ? hdHeight : sdHeight;
        return true;
    }

    @Implementation
    protected static void setDecoderMode(boolean flag) {
        hardwareDecoder = flag;
    }

    /**
     * Takes one frame from the hardware decoder (colorFormat 0 planar I420, 1 semi-planar NV12,
     * rows strideWidth apart, chroma after strideHeight rows), splits it into Y, U and V planes and
     * hands them back as the native queue does: to the record callback while a file plays, to the
     * live callback otherwise.
     */
    @Implementation
    protected static void pushYuvDataToQueue(byte[] data, int colorFormat, int sWidth, int sHeight,
                                             int strideWidth, int strideHeight, int streamCount,
                                             long voutParam, long voutFmt, long aoutParam, int mainFlag) {
        int chromaWidth = sWidth / 2;
        int chromaHeight = sHeight / 2;
        byte[] y = new byte[sWidth * sHeight];
        byte[] u = new byte[chromaWidth * chromaHeight];
        byte[] v = new byte[chromaWidth * chromaHeight];
        int chromaStart = strideWidth * strideHeight;
        for (int row = 0; row < sHeight; row++) {
            System.arraycopy(data, row * strideWidth, y, row * sWidth, sWidth);
        }
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                int out = row * chromaWidth + col;
                if (colorFormat == 0) {
                    int uStart = chromaStart;
                    int vStart = chromaStart + (strideWidth / 2) * (strideHeight / 2);
                    u[out] = data[uStart + row * (strideWidth / 2) + col];
                    v[out] = data[vStart + row * (strideWidth / 2) + col];
                } else {
                    int pair = chromaStart + row * strideWidth + col * 2;
                    u[out] = data[pair];
                    v[out] = data[pair + 1];
                }
            }
        }
        if (playingRecord) {
            NativeITM.CallBack_UpdateRecordYUVData(sWidth, sHeight, voutParam, voutFmt, aoutParam, y, u, v);
        } else {
            NativeITM.CallBack_UpdateYUVData(sWidth, sHeight, voutParam, aoutParam, y, u, v);
        }
    }

    private static boolean write(File file, byte[] bytes) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isHardwareDecoder() {
        return hardwareDecoder;
    }

    public static boolean isRecordPaused() {
        return recordPaused;
    }

    static boolean isPlayingRecord() {
        return playingRecord;
    }

    public static boolean isPlayAudioOpen() {
        return playAudioOpen;
    }

    public static boolean isRecordAudioOpen() {
        return recordAudioOpen;
    }

    public static int getDeviceWidth() {
        return deviceWidth;
    }

    public static int getDeviceHeight() {
        return deviceHeight;
    }

    /**
     * Robolectric calls no resetter of a shadow named in robolectric.properties, so initJni, run by
     * each test's application, calls this: no test sees the state or threads another one left.
     */
    @Resetter
    public static void reset() {
        LiveStream.stop();
        FilePlayback.stop();
        hardwareDecoder = false;
        playing = false;
        decoding = false;
        playingRecord = false;
        recordPaused = false;
        playAudioOpen = false;
        recordAudioOpen = false;
        recordingPath = null;
        deviceWidth = 0;
        deviceHeight = 0;
    }
}
