/*
 * Holds an SD card state int and a formatting percentage, both zero until set; neither value is
 * range-checked.
 */
package cn.renrimex.fisheye.data.bean;

public class FormatPercent {
    private int sdcard;
    private int sdformatpercent;

    public int getSdcard() {
        return sdcard;
    }

    public int getSdformatpercent() {
        return sdformatpercent;
    }

    public void setSdcard(int sdcard) {
        this.sdcard = sdcard;
    }

    public void setSdformatpercent(int sdformatpercent) {
        this.sdformatpercent = sdformatpercent;
    }
}
