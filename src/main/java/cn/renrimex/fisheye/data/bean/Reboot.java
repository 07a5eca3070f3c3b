/*
 * Holds one boolean reboot flag, false until set.
 */
package cn.renrimex.fisheye.data.bean;

public class Reboot {
    boolean reboot;

    public boolean isReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }
}
