/*
 * Robolectric tests that play local files on the record screen, opened from the main screen's
 * local files list. setUp writes a small text file that starts like an AVI and carries width,
 * height, frame count and duration, plus a 160x90 JPEG; tab 1 of the files screen opens the video
 * and tab 0 the photo. Playback is checked through the seek bar's progress in seconds and the
 * current time label. Hardware decoding is switched on through the settings screen and backed by a
 * ShadowMediaCodec decoder that copies input to output. Two tests use HardwareDecoder directly or
 * a codec that refuses input.
 */
package cn.renrimex.fisheye.record;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import camera.CameraServer;
import cn.renrimex.fisheye.AppStart;
import cn.renrimex.fisheye.file.RemoteFilesTest;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;
import obnevia.FrameInfo;
import obnevia.HardwareDecoder;
import obnevia.ShadowNativeITM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file played on the record screen, opened from the main screen's local files. */
@RunWith(RobolectricTestRunner.class)
public class RecordPlaybackTest {
    private Activity main;
    private Activity record;

    @Before
    public void setUp() throws Exception {
        CameraServer.shared().reset();
        AppStart.newPlayer();
        main = AppStart.startApp();
        // The header claims 500 frames over 20000 ms, which is 25 frames a second, and the screen
        // shows the duration as 00:20.
        Files.write(new File(StorageUtils.getVideoDirectory(), "1_VID.avi").toPath(),
                "RIFF\0\0\0\0AVI LISTwidth=64 height=48 frames=500 duration=20000\n".getBytes(StandardCharsets.US_ASCII));
        // A 160x90 image is 16:9, which the photo test checks against the picture's layout.
        ImageIO.write(new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(StorageUtils.getImageDirectory(), "IMG_1.jpg"));
    }

    /** "Local files", the tab, then a tap on its first file. */
    private void open(int tab) throws Exception {
        main.findViewById(R.id.btn_local_file).performClick();
        Activity files = AppStart.start(AppStart.nextScreen());
        ((ViewPager) files.findViewById(R.id.vp_content)).setCurrentItem(tab);
        // RemoteFilesTest.shownList gives the list shown on the current tab, and its first row is
        // tapped.
        RecyclerView list = RemoteFilesTest.shownList((AppCompatActivity) files);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        record = AppStart.start(AppStart.nextScreen());
    }

    /** The settings' hardware decoding switch, from the preview screen's menu (which plays on: Robolectric pauses no screen). */
    private void hardwareOn() throws Exception {
        main.findViewById(R.id.enter_device).performClick();
        Activity preview = AppStart.start(AppStart.nextScreen());
        shadowOf(preview).clickMenuItem(R.id.action_setting);
        View hardware = AppStart.start(AppStart.nextScreen()).findViewById(R.id.switch_hardware);
        // The switch is clicked while it reports pressed, as it would be under a finger, and the
        // native layer must then report hardware decoding.
        hardware.setPressed(true);
        hardware.performClick();
        hardware.setPressed(false);
        assertTrue(ShadowNativeITM.isHardwareDecoder());
    }

    private int played() {
        // The seek bar's progress is read as whole seconds played.
        return ((SeekBar) record.findViewById(R.id.seek_record)).getProgress();
    }

    private String text(int id) {
        return ((TextView) record.findViewById(id)).getText().toString();
    }

    private void waitPlayed(final int seconds) throws Exception {
        // The progress and the label must agree, for example 7 gives progress 7 and "00:07".
        AppStart.waitFor(seconds + " s played", () -> played() == seconds && text(R.id.tv_current_time).equals(String.format("00:%02d", seconds)));
    }

    private static void idle(long ms) throws Exception {
        // The time is measured on the wall clock and waited out through AppStart.waitFor, which
        // polls until the deadline has passed.
        long until = System.currentTimeMillis() + ms;
        AppStart.waitFor("time passing", () -> System.currentTimeMillis() > until);
    }

    /** A finger tapping the seek bar where the given second lies. */
    private void seekTo(int seconds) {
        SeekBar bar = record.findViewById(R.id.seek_record);
        // x is the bar's left padding plus the track width scaled by seconds over max. For
        // example, with padding 0, width 200 and max 20, second 15 lies at x = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * seconds / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // The up event comes 50 ms after the down event at the same x, so the two make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void aVideoPlaysSeeksPausesAndTogglesItsSound() throws Exception {
        open(1);
        waitPlayed(1);
        assertEquals("00:20", text(R.id.tv_file_duration));
        seekTo(15);
        // After a seek to 15, the test waits for 16, so playback has moved on from the new
        // position.
        waitPlayed(16);

        View pause = record.findViewById(R.id.btn_pause);
        pause.performClick();
        // A cleared selection on the pause button means paused, and a selected one means playing.
        assertFalse(pause.isSelected());
        // The first 300 ms let the pause settle. Progress must then stay the same over the next
        // 1.5 s.
        idle(300);
        int at = played();
        idle(1500);
        assertEquals(at, played());
        pause.performClick();
        waitPlayed(at + 1);

        View sound = record.findViewById(R.id.btn_audio);
        // Sound starts on, both on the button and in the native record audio flag.
        assertTrue(sound.isSelected() && ShadowNativeITM.isRecordAudioOpen());
        sound.performClick();
        AppStart.waitFor("the sound off", () -> !sound.isSelected() && !ShadowNativeITM.isRecordAudioOpen());
    }

    @Test
    public void aVideoPlayedToItsEndShowsPausedAndPlayStartsItAgain() throws Exception {
        // This shorter file has 50 frames over 2000 ms, so it ends at 00:02.
        Files.write(new File(StorageUtils.getVideoDirectory(), "1_VID.avi").toPath(),
                "RIFF\0\0\0\0AVI LISTwidth=64 height=48 frames=50 duration=2000\n".getBytes(StandardCharsets.US_ASCII));
        open(1);
        View pause = record.findViewById(R.id.btn_pause);
        AppStart.waitFor("the end, paused", () -> !pause.isSelected() && text(R.id.tv_current_time).equals("00:02"));
        pause.performClick();
        // Play after the end restarts from 00:00, and the button shows playing again.
        AppStart.waitFor("the start again", () -> pause.isSelected() && text(R.id.tv_current_time).equals("00:00"));
        waitPlayed(1);
    }

    @Test
    public void aPhotoShowsWithoutTheRecordControls() throws Exception {
        open(0);
        final ViewGroup.LayoutParams picture = ((ViewGroup) record.findViewById(R.id.group_play)).getChildAt(0).getLayoutParams();
        AppStart.waitFor("the photo's 16:9 picture", () -> picture.width * 9 == picture.height * 16);
        // A photo hides the record controls and shows no pause button.
        assertEquals(View.INVISIBLE, record.findViewById(R.id.group_record).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.btn_pause).getVisibility());
    }

    @Test
    public void withHardwareDecodingTheFramesGoThroughThePhonesDecoder() throws Exception {
        final AtomicInteger decoded = new AtomicInteger();
        // 64*48 = 3072 luma bytes, and *3/2 gives 4608 bytes for a YUV 4:2:0 frame. This is the
        // size of both the codec's input buffer and its output buffer.
        int size = 64 * 48 * 3 / 2;
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(size, size,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        decoded.incrementAndGet();
                        // The fake codec copies each packet to the output, so the output bytes
                        // equal the input bytes.
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Stride and slice height are reported equal to the width and height, so
                        // no row or plane padding is implied, and the color format is planar YUV
                        // 4:2:0.
                        format.setInteger(MediaFormat.KEY_STRIDE, format.getInteger(MediaFormat.KEY_WIDTH));
                        format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, format.getInteger(MediaFormat.KEY_HEIGHT));
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    }
                }));
        hardwareOn();
        open(1);
        // At least 25 decoded frames is one second of the 25-fps file.
        AppStart.waitFor("frames through the decoder", () -> decoded.get() >= 25 && text(R.id.tv_file_duration).equals("00:20"));
    }

    /**
     * The SDK's decoder on its own, on a phone decoder that reports no stride or slice height: a
     * packet inside a larger buffer decodes from its own bytes, and after a size change the frame
     * comes with its own packet's info.
     */
    @Test
    public void theDecoderHandsOnEachPacketsOwnBytesAndInfo() throws Exception {
        int size = 64 * 48 * 3 / 2;
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(size, size,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Only the color format is set here. Stride and slice height are absent,
                        // which is the case this test covers.
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    }
                }));
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        List<Integer> infos = new CopyOnWriteArrayList<>();
        HardwareDecoder decoder = new HardwareDecoder();
        decoder.setDecoderCallback((frame, colorFormat, stride, sliceHeight, width, height, info) -> {
            // Records the info's streamCount, with 0 where no info came with the frame.
            infos.add(info == null ? 0 : info.streamCount);
            frames.add(frame);
        });
        decoder.initCodec(64, 48);
        byte[] packet = new byte[3 + size];
        // The first three bytes stay 0 and the packet bytes are all 7, so a frame that included
        // the offset bytes would differ from the expected copy.
        Arrays.fill(packet, 3, packet.length, (byte) 7);
        // Offset 3 and length 4608 pick the packet out of the larger array.
        decoder.decode(packet, 3, size, new FrameInfo(1, 0, 0, 0, 1));
        AppStart.waitFor("the first frame", () -> frames.size() == 1);
        assertArrayEquals(Arrays.copyOfRange(packet, 3, packet.length), frames.get(0));

        decoder.decode(new byte[size], new FrameInfo(2, 0, 0, 0, 1));
        // Two more 64x48 packets are queued before the codec is set up again for 32x24.
        decoder.decode(new byte[size], new FrameInfo(3, 0, 0, 0, 1));
        decoder.initCodec(32, 24);
        decoder.decode(new byte[32 * 24 * 3 / 2], new FrameInfo(4, 0, 0, 0, 1));
        // 32*24*3/2 = 1152 bytes, the frame size after the change.
        AppStart.waitFor("the new size's frame", () -> frames.get(frames.size() - 1).length == 32 * 24 * 3 / 2);
        // The last frame's info must carry 4, the first FrameInfo argument given with the 32x24
        // packet.
        assertEquals(4, (int) infos.get(infos.size() - 1));
        decoder.release();
    }

    /** A decoder that refuses the stream, as a phone's does for a size it cannot decode. */
    @Implements(MediaCodec.class)
    public static class ShadowRefusingCodec extends ShadowMediaCodec {
        @Override
        @Implementation
        protected int native_dequeueInputBuffer(long timeoutUs) {
            // Each attempt to get an input buffer throws, so no packet can be handed to this
            // codec.
            throw new IllegalStateException("not configured");
        }
    }

    @Test
    @Config(shadows = ShadowRefusingCodec.class)
    public void aDecoderThatRefusesFallsBackToSoftwareDecodingForGood() throws Exception {
        hardwareOn();
        open(1);
        // the frames after the refused one come decoded in software
        AppStart.waitFor("the message and the file's frames", () -> "不支持此分辨率的硬解，已自动切换至软解"
                .equals(ShadowToast.getTextOfLatestToast()) && text(R.id.tv_file_duration).equals("00:20"));
        assertFalse(ShadowNativeITM.isHardwareDecoder());
        // The default of true means only a stored false passes, so the fallback must be saved in
        // the settings.
        assertFalse(main.getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE).getBoolean("setting_hardware_key", true));
    }
}
