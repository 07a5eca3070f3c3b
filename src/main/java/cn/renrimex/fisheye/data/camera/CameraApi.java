package cn.renrimex.fisheye.data.camera;

/**
 * Playback, record-playback, audio, local recording and snapshot commands of the camera stream.
 * CameraApiFactory is the one implementation.
 */
public interface CameraApi {
    void startPlay();

    void setDevice(int resolution, int hdWidth, int hdHeight, int sdWidth, int sdHeight);

    void startDecoderRecord(String playPath, int playSource, int progress);

    void stopPlay();

    void stopDecoderRecord();

    void restorePlayRecord();

    void pausePlayRecord();

    void closePlayAudio();

    void openPlayAudio();

    void closePlayRecordAudio();

    void openPlayRecordAudio();

    /**
     * Starts a local video recording; true when it runs.
     */
    boolean startVideoRecord();

    /**
     * Stops the local video recording.
     */
    boolean stopVideoRecord();

    /**
     * Writes a picture of the current frame; true when it was written.
     */
    boolean captureSnapshot();
}
