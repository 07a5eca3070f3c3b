package obnevia;

/**
 * Stream values that travel with one packet through the hardware decoder and come back with the
 * frame it decodes to.
 */
public class FrameInfo {
    public int streamCount;
    public long voutParam;
    public long voutFmt;
    public long aoutParam;
    public int mainFlag;

    public FrameInfo(int streamCount, long voutParam, long voutFmt, long aoutParam, int mainFlag) {
        this.streamCount = streamCount;
        this.voutParam = voutParam;
        this.voutFmt = voutFmt;
        this.aoutParam = aoutParam;
        this.mainFlag = mainFlag;
    }
}
