/*
 * Contract for the settings screen in a view/presenter split: SettingView only shows values, and
 * SettingPresenter takes the user's changes and loads the current state. In SettingPresenterImpl,
 * camera parameters arrive from a remote client and are pushed into the view's setters, while user
 * changes go through the presenter's setters back to the camera or to local preferences. Most
 * setters appear on both sides with the same meaning. setSdcard and setFirmwareVersion only flow
 * toward the view. loadSettings, isHighResolution and setHiLight exist only on the presenter.
 */
package cn.renrimex.fisheye.setting;

import cn.renrimex.fisheye.base.BaseContract;

public interface SettingContract {

    /**
     * Receives display values only and sends nothing. SettingPresenterImpl.onParams turns the
     * camera's integer on/off fields into booleans (1 means on, anything else off) before calling
     * the boolean setters, and passes fields such as flipmirror, gsensor and fileduration through
     * as raw ints. setResolution gets true when the stored resolution preference is 0.
     */
    interface SettingView extends BaseContract.BaseView {

        /**
         * 刷新SD卡信息
         */
        void setSdcard(int sdcard);

        /**
         * 设置录像清晰度
         */
        void setRecordBitrate(int bitrate);

        /**
         * 设置固件版本
         *
         * @param fwver 固件版本
         */
        void setFirmwareVersion(String fwver);

        /**
         * 设置硬件解码
         */
        void setHardwareKey(boolean enable);

        /**
         * 设置分辨率
         */
        void setResolution(boolean enable);

        /**
         * 设置鱼眼镜头
         */
        void setFisheyeMode(boolean enable);

        /**
         * 设置水印
         */
        void setOsdEnable(boolean enable);

        /**
         * 设置静音
         */
        void setAudioMute(boolean enable);

        /**
         * 设置播放欢迎
         */
        void setPlayWelcome(boolean enable);

        /**
         * 设置循环录像
         */
        void setLoopRecording(boolean enable);

        /**
         * 设置亮度
         */
        void setAecomp(int aecomp);

        /**
         * 设置录音
         */
        void setRecordAudio(boolean enable);

        /**
         * 设置摄像镜像
         */
        void setFlipMirror(int flipmirror);

        /**
         * 设置文件时长
         */
        void setFileDuration(int fileduration);

        /**
         * 设置通道类型
         */
        void setRecordChannel(int recordchannel);

        /**
         * 设置录像模式
         */
        void setRecordMode(int recordmode);

        /**
         * 设置灵敏度
         */
        void setGSensor(int gsensor);

    }

    /**
     * The setters take the value the user just chose. In SettingPresenterImpl the camera-backed
     * ones send it only if it differs from the last loaded parameters. They do nothing until
     * loadSettings has produced a first result. setHardwareKey and setResolution are stored on the
     * phone, not sent to the camera.
     */
    interface SettingPresenter extends BaseContract.BasePresenter<SettingView> {
        /**
         * 设置录像清晰度
         */
        void setRecordBitrate(int bitrate);

        /**
         * 设置硬件解码
         */
        void setHardwareKey(boolean enable);

        /**
         * 加载设置
         */
        void loadSettings();

        /**
         * 设置文件时长
         */
        void setFileDuration(int duration);

        /**
         * 设置分辨率
         */
        void setResolution(boolean high);

        /**
         * 设置通道类型
         */
        void setRecordChannel(int record_channel_type);

        /**
         * 设置鱼眼镜头
         */
        void setFisheyeMode(boolean enable);

        /**
         * 是否高分辨率
         */
        boolean isHighResolution();

        /**
         * 设置录像模式
         */
        void setRecordMode(int mode);

        /**
         * 设置OSD
         */
        void setOsdEnable(boolean enable);

        /**
         * 设置翻转或镜像
         */
        void setFlipMirror(int mode);

        /**
         * 设置静音
         */
        void setAudioMute(boolean enable);

        /**
         * 设置灵敏度
         */
        void setGSensor(int progress);

        /**
         * 设置亮度
         */
        void setAecomp(int progress);

        /**
         * 设置播放欢迎
         */
        void setPlayWelcome(boolean enable);

        /**
         * 设置强光
         */
        void setHiLight(int progress);

        /**
         * 设置循环录像
         */
        void setLoopRecording(boolean enable);

        /**
         * 设置录音
         */
        void setRecordAudio(boolean enable);

    }

}
