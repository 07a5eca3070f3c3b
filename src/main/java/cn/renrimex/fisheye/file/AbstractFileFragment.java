/*
 * Keeps track of whether a file page is in selection (edit) mode and tells a listener when that
 * changes, along with whether the page shows a remote source. Subclasses supply the adapter and
 * the delete, share and finish actions. editMode is derived from the adapter's selected count
 * inside updateEditMode, so every selection change must end with a call to updateEditMode for the
 * listener to hear about it.
 */
package cn.renrimex.fisheye.file;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseFragment;
import cn.renrimex.fisheye.data.bean.AbstractFile;
import cn.renrimex.fisheye.logging.Logger;

public abstract class AbstractFileFragment<P extends BaseContract.BasePresenter, T extends AbstractFile, H extends RecyclerView.ViewHolder> extends BaseFragment<P> {

    /**
     * In this code only updateEditMode writes it, keeping it equal to "selected count > 0".
     */
    protected boolean editMode = false;

    /**
     * May be null, in which case edit-state changes are simply not reported.
     */
    private FileEditListener editListener;

    /**
     * Must be assigned by the subclass before setEditMode or updateEditMode run, since both
     * dereference it.
     */
    protected AbstractFileAdapter<T, H> adapter;

    public boolean isEditMode() {
        return editMode;
    }

    public void setFileEditListener(FileEditListener fileEditListener) {
        this.editListener = fileEditListener;
    }

    public abstract boolean isRemoteSource();

    public abstract void showDeleteDialog();

    public abstract void shareSelected();

    public abstract void onEditFinished();

    public void onConfigChanged(Configuration newConfig) {
    }

    /**
     * Selects or clears every item and redraws all rows, then derives editMode from the new count,
     * so setEditMode(true) on an empty list still leaves editMode false.
     */
    public void setEditMode(boolean editMode) {
        adapter.selectAll(editMode);
        adapter.notifyDataSetChanged();
        updateEditMode();
    }

    // Edit mode is on while at least one item is selected.
    public void updateEditMode() {
        Logger.logInfo("fragmentsTAG","fragments updateEditMode: " + this);
        // The listener fires only on a transition: going from 1 to 2 selected items keeps editMode
        // true and sends nothing.
        if (editMode != adapter.getSelectedCount() > 0) {
            editMode = adapter.getSelectedCount() > 0;
            if(null!=editListener)
                Logger.logInfo("setFileEditListener","initViews: null != fileEditListener");
            else
                Logger.logInfo("setFileEditListener","initViews: null == fileEditListener");

            if (editListener != null) {
                editListener.onEditStateChanged(editMode, isRemoteSource());
            }
        }
    }

    /**
     * Receives the new edit state plus isRemoteSource(), so one receiver can tell local and remote
     * pages apart.
     */
    public interface FileEditListener {
        void onEditStateChanged(boolean isEditMode, boolean isRemoteSource);

    }
}
