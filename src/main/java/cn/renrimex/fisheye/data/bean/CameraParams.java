/*
 * Plain mutable holder for a camera's settings and status. The SSID and firmware version are
 * strings, and the rest are ints for channel, baud rate, SD card state and sizes, recording
 * options, video sizes and similar flags. Each field has a getter and a setter that do no checks,
 * so any value, null strings included, is stored as given. A new object has every int at zero and
 * both strings null until setters or a deserializer fill them. The SD card state constants are
 * single bits that can share one int, and toString prints only some of the fields.
 */
package cn.renrimex.fisheye.data.bean;

public class CameraParams {
    /**
     * Zero sets no bit, so it has to be matched with == rather than a bitwise AND. For example,
     * any state ANDed with SDCARD_STATE_NONENTITY gives 0, whatever that state is.
     */
    public static final int SDCARD_STATE_NONENTITY = 0x00;
    /**
     * From here down, each constant is a distinct power of two, so several can be ORed into one
     * int and tested one by one. For example, SDCARD_STATE_EXIST | SDCARD_STATE_FULL gives 0x201,
     * and 0x201 & SDCARD_STATE_FULL is non-zero while 0x201 & SDCARD_STATE_ERROR is zero.
     */
    public static final int SDCARD_STATE_EXIST = 0x01;  //SD卡存在
    public static final int SDCARD_STATE_ERROR = 0x02;  //SD卡错误
    public static final int SDCARD_STATE_NOT_INSERT = 0x04;  //SD卡未插入
    public static final int SDCARD_STATE_FORMAT_ERROR = 0x08;  //SD卡格式化失败
    public static final int SDCARD_STATE_FORMAT_PARTITION_FAIL = 0x10;  //SD卡分区失败
    public static final int SDCARD_STATE_CREATE_FILE_FAIL = 0x20;  //创建文件失败
    public static final int SDCARD_STATE_UNLOAD_FAIL = 0x40;  //SD卡卸载失败
    public static final int SDCARD_STATE_LOAD_FAIL = 0x80;  //SD卡加载失败
    /**
     * FORMATTING and FULL (0x100 and 0x200) lie above the low byte, so a value holding them must
     * be wider than 8 bits; an int is wide enough.
     */
    public static final int SDCARD_STATE_FORMATTING = 0x100;
    public static final int SDCARD_STATE_FULL = 0x200;  //SD卡满

    /**
     * Stays null until set, like fwver.
     */
    private String apssid;
    private int apchannel;
    private int baudrate;
    /**
     * Stored as a raw int with no check against the SDCARD_STATE constants; setSdcard accepts any
     * int.
     */
    private int sdcard;
    private int recordstate;
    private int osdenable;
    private int fileduration;
    private int flipmirror;
    private int hdwidth;
    private int hdheight;
    private int sdwidth;
    private int sdheight;
    private int sdtotalsize;

    private String fwver;

    /**
     * None of the fields from here down appear in toString.
     */
    private int aecomp;
    private int audiomute;
    private int fisheyemode;
    private int hilight;
    private int looprecording;
    private int playwelcome;
    private int recordaudio;
    private int recordbitrate;
    private int recordchannel;
    private int recordmode;
    private int sdfreesize;
    private int gsensor;

    public String getApssid() {
        return apssid;
    }

    public int getApchannel() {
        return apchannel;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public int getSdcard() {
        return sdcard;
    }

    public int getRecordstate() {
        return recordstate;
    }

    public int getOsdenable() {
        return osdenable;
    }

    public int getFileduration() {
        return fileduration;
    }

    public int getFlipmirror() {
        return flipmirror;
    }

    public int getHdwidth() {
        return hdwidth;
    }

    public int getHdheight() {
        return hdheight;
    }

    public int getSdwidth() {
        return sdwidth;
    }

    public int getSdheight() {
        return sdheight;
    }

    public int getSdtotalsize() {
        return sdtotalsize;
    }

    public String getFwver() {
        return fwver;
    }

    public int getAecomp() {
        return aecomp;
    }

    public int getAudiomute() {
        return audiomute;
    }

    public int getFisheyemode() {
        return fisheyemode;
    }

    public int getHilight() {
        return hilight;
    }

    public int getLooprecording() {
        return looprecording;
    }

    public int getPlaywelcome() {
        return playwelcome;
    }

    public int getRecordaudio() {
        return recordaudio;
    }

    public int getRecordbitrate() {
        return recordbitrate;
    }

    public int getRecordchannel() {
        return recordchannel;
    }

    public int getRecordmode() {
        return recordmode;
    }

    public int getSdfreesize() {
        return sdfreesize;
    }

    public int getGsensor() {
        return gsensor;
    }

    public void setApssid(String apssid) {
        this.apssid = apssid;
    }

    public void setApchannel(int apchannel) {
        this.apchannel = apchannel;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void setSdcard(int sdcard) {
        this.sdcard = sdcard;
    }

    public void setRecordstate(int recordstate) {
        this.recordstate = recordstate;
    }

    public void setOsdenable(int osdenable) {
        this.osdenable = osdenable;
    }

    public void setFileduration(int fileduration) {
        this.fileduration = fileduration;
    }

    public void setFlipmirror(int flipmirror) {
        this.flipmirror = flipmirror;
    }

    public void setHdwidth(int hdwidth) {
        this.hdwidth = hdwidth;
    }

    public void setHdheight(int hdheight) {
        this.hdheight = hdheight;
    }

    public void setSdwidth(int sdwidth) {
        this.sdwidth = sdwidth;
    }

    public void setSdheight(int sdheight) {
        this.sdheight = sdheight;
    }

    public void setSdtotalsize(int sdtotalsize) {
        this.sdtotalsize = sdtotalsize;
    }

    public void setFwver(String fwver) {
        this.fwver = fwver;
    }

    public void setAecomp(int aecomp) {
        this.aecomp = aecomp;
    }

    public void setAudiomute(int audiomute) {
        this.audiomute = audiomute;
    }

    public void setFisheyemode(int fisheyemode) {
        this.fisheyemode = fisheyemode;
    }

    public void setHilight(int hilight) {
        this.hilight = hilight;
    }

    public void setLooprecording(int looprecording) {
        this.looprecording = looprecording;
    }

    public void setPlaywelcome(int playwelcome) {
        this.playwelcome = playwelcome;
    }

    public void setRecordaudio(int recordaudio) {
        this.recordaudio = recordaudio;
    }

    public void setRecordbitrate(int recordbitrate) {
        this.recordbitrate = recordbitrate;
    }

    public void setRecordchannel(int recordchannel) {
        this.recordchannel = recordchannel;
    }

    public void setRecordmode(int recordmode) {
        this.recordmode = recordmode;
    }

    public void setSdfreesize(int sdfreesize) {
        this.sdfreesize = sdfreesize;
    }

    public void setGsensor(int gsensor) {
        this.gsensor = gsensor;
    }

    /**
     * Builds a debug string from the first twelve fields only, apssid through sdheight.
     * sdtotalsize, fwver and every field from aecomp down are left out. apssid is wrapped in
     * single quotes, so a null SSID prints as 'null'.
     */
    @Override
    public String toString() {
        return "CameraParams{" +
                "apssid='" + apssid + '\'' +
                ", apchannel=" + apchannel +
                ", baudrate=" + baudrate +
                ", sdcard=" + sdcard +
                ", recordstate=" + recordstate +
                ", osdenable=" + osdenable +
                ", fileduration=" + fileduration +
                ", flipmirror=" + flipmirror +
                ", hdwidth=" + hdwidth +
                ", hdheight=" + hdheight +
                ", sdwidth=" + sdwidth +
                ", sdheight=" + sdheight +
                '}';
    }
}
