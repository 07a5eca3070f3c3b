package cn.renrimex.fisheye.data.bean;

/**
 * Base of the files shown in the file grids. The selected flag defaults to false and is only
 * changed through setSelected.
 */
public abstract class AbstractFile {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
