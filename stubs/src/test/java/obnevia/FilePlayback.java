/*
 * Stand-in for outside code, part of ShadowNativeITM (the camera SDK's native libraries): its file
 * player. StartDecoderRecord(path, source, progress) runs play() on the app's decoder thread: it
 * reads the file (sources 1 and 2 from the phone, 3 and 4 from the camera over HTTP at the app's
 * device address), and while the app's player runs and is not paused it hands frames over from
 * the given second on, one per frame time, each with its time and the file's duration in ms.
 * A video's size, frame count and duration come from the line "width=W height=H frames=N
 * duration=MS" that StartRecord writes after the RIFF header (the camera stand-in's sample
 * videos carry it too), its frames are drawn from its bytes; a file without it does not play.
 * A photo is decoded (ImageIO) and shown once. With hardware decoding on, each frame goes as a
 * packet through NativeITM.CallBack_decoderH264Data (the app's HardwareDecoder), otherwise
 * straight to CallBack_UpdateRecordYUVData. Stop, or a newer play, ends the running one.
 */
package obnevia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class FilePlayback {
    private static final long FRAME_MS = 40;
    private static final Pattern HEADER =
            Pattern.compile("width=(\\d+) height=(\\d+) frames=(\\d+) duration=(\\d+)");
    private static final AtomicInteger generation = new AtomicInteger();
    private static volatile Thread runner;

    private FilePlayback() {
    }

    static boolean isDecoding() {
        Thread t = runner;
        return t != null && t.isAlive();
    }

    /** Ends the running play and waits for its thread to leave the app's callbacks. */
    static void stop() {
        generation.incrementAndGet();
        Thread t = runner;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void play(String path, int source, int progressSeconds) {
        int me = generation.incrementAndGet();
        runner = Thread.currentThread();
        boolean hardwareUsed = false;
        try {
            byte[] data = read(path, source >= 3);
            if (data == null) {
                return;
            }
            if (source == 2 || source == 4) {
                showPhoto(me, data);
                return;
            }
            Matcher m = HEADER.matcher(new String(data, 0, Math.min(data.length, 256), StandardCharsets.US_ASCII));
            if (!m.find()) {
                return;
            }
            int w = Integer.parseInt(m.group(1)) & ~1;
            int h = Integer.parseInt(m.group(2)) & ~1;
            int frames = Integer.parseInt(m.group(3));
            long duration = Long.parseLong(m.group(4));
            long step = frames > 0 ? Math.max(1, duration / frames) : FRAME_MS;
            long t = Math.min(progressSeconds * 1000L, duration);
            // The last frame is shown at the file's length, as a player's clock ends there.
            for (int i = 0; pace(me, i == 0 ? 0 : step); i++, t = Math.min(t + step, duration)) {
                byte[] frame = frame(w, h, data, (int) (t / step));
                if (ShadowNativeITM.isHardwareDecoder()) {
                    hardwareUsed = true;
                    NativeITM.CallBack_decoderH264Data(frame, w, h, 1, t, duration, t, 1);
                } else {
                    deliver(w, h, frame, t, duration);
                }
                if (t == duration) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (hardwareUsed) {
                NativeITM.MediaCodecRelease();
            }
        }
    }

    /** Waits until the app's player has run, unpaused, for ms; false once this play is ended. */
    private static boolean pace(int me, long ms) throws InterruptedException {
        for (long played = 0; generation.get() == me; Thread.sleep(5)) {
            boolean running = ShadowNativeITM.isPlayingRecord() && !ShadowNativeITM.isRecordPaused();
            if (running && played >= ms) {
                return true;
            }
            if (running) {
                played += 5;
            }
        }
        return false;
    }

    /** One I420 frame: luma from the file's bytes, shifted per frame, grey chroma. */
    private static byte[] frame(int w, int h, byte[] data, int index) {
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            frame[i] = data[(i + index * 7) % data.length];
        }
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }

    private static void deliver(int w, int h, byte[] frame, long time, long duration) {
        int c = w * h / 4;
        byte[] y = java.util.Arrays.copyOfRange(frame, 0, w * h);
        byte[] u = java.util.Arrays.copyOfRange(frame, w * h, w * h + c);
        byte[] v = java.util.Arrays.copyOfRange(frame, w * h + c, w * h + 2 * c);
        NativeITM.CallBack_UpdateRecordYUVData(w, h, time, duration, time, y, u, v);
    }

    private static void showPhoto(int me, byte[] data) throws InterruptedException {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return;
        }
        if (image == null || !pace(me, 0)) {
            return;
        }
        int w = image.getWidth() & ~1;
        int h = image.getHeight() & ~1;
        byte[] frame = new byte[w * h * 3 / 2];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int rgb = image.getRGB(col, row);
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                frame[row * w + col] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (row % 2 == 0 && col % 2 == 0) {
                    int at = w * h + row / 2 * (w / 2) + col / 2;
                    frame[at] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    frame[at + w * h / 4] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                }
            }
        }
        deliver(w, h, frame, 0, 0);
    }

    /** The file's bytes (8 MB at most), or null when it cannot be read. */
    private static byte[] read(String path, boolean remote) {
        String device = System.getProperty("fisheye.device");
        if (path == null || remote && device == null) {
            return null;
        }
        try (InputStream in = remote ? new URL(device + path.replaceFirst("^/+", "")).openStream()
                : new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0 && out.size() < (8 << 20); ) {
                out.write(buf, 0, n);
            }
            return out.size() > 0 ? out.toByteArray() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
