/*
 * Shows one local folder of photos or videos as a grid with pull-to-refresh, and handles
 * selection, delete and share for it. newInstance stores type and folder in the arguments.
 * createPresenter reads them, and initData then shows the path and starts a first load once
 * storage permission is granted. The presenter reports back through showFiles, removeFiles and
 * onLoadFinished. Selection changes go through toggleSelection or setEditMode and end in
 * updateEditMode, so the host hears about edit state. Taps open a file outside edit mode and
 * toggle its selection inside it.
 */
package cn.renrimex.fisheye.file.local;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.data.bean.LocalFile;
import cn.renrimex.fisheye.file.AbstractFileAdapter;
import cn.renrimex.fisheye.file.AbstractFileFragment;
import cn.renrimex.fisheye.logging.DialogHelper;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.logging.PermissionUtils;
import cn.renrimex.fisheye.logging.StorageUtils;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.record.RecordActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalFileFragment extends AbstractFileFragment implements AbstractFileAdapter.OnItemClickListener<LocalFile>, LocalFileContract.LocalFileView {

    @BindView(R.id.tv_path)
    TextView filePath;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_file)
    RecyclerView recyclerView;

    /**
     * Kept in a field so the first automatic load can reuse exactly the same path as a user pull.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Read in initPresenter with default 0; 0 picks the video delete text and the play overlay,
     * other values the image text.
     */
    private int fileType;

    private String dirName;

    private GridLayoutManager layoutManager;

    /**
     * Values go into the arguments Bundle, which Android keeps when it re-creates the fragment,
     * instead of plain fields.
     */
    public static LocalFileFragment newInstance(int fileType, String remoteFileDirName) {
        Bundle bundle = new Bundle();
        bundle.putInt("fileType", fileType);
        bundle.putString("remoteFileDirName", remoteFileDirName);
        LocalFileFragment fragment = new LocalFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseContract.BasePresenter createPresenter() {
        // dirName is assigned only in initPresenter, so initData depends on the presenter
        // having been created first.
        return initPresenter();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //显示文件所在目录
        String folderPath = StorageUtils.getAppStorageDirectory() + dirName;
        filePath.setText(folderPath);
        filePath.setVisibility(View.VISIBLE);

        // The spinner cycles through these three colors on a white disc.
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
                Color.RED);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // A pull loads files only after permission request 7 is granted; otherwise loadFiles is
        // not called.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPermission(7, new PermissionUtils.OnPermissionGrantedListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        ((LocalFileContract.LocalFilePresenter) presenter).loadFiles();
                    }
                });

            }
        };
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // Posting defers the first load until the layout is attached, so setRefreshing(true) can
        // show the spinner before the same load a pull would start.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                requestPermission(7, new PermissionUtils.OnPermissionGrantedListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        swipeRefreshLayout.setRefreshing(true);
                        refreshListener.onRefresh();
                    }
                });

            }
        });

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmeng_file, container, false);
    }

    @Override
    public void onItemClick(View itemView, LocalFile data, int pos) {
        if (!editMode) { //click to open
            ((LocalFileContract.LocalFilePresenter) presenter).openFile(data);
        } else {
            toggleSelection(data);
        }
    }

    @Override
    public void onItemLongClick(View itemView, LocalFile data, int pos) {
        // A long press always toggles, which is how the first selection, and with it edit mode,
        // begins.
        toggleSelection(data);
    }

    protected void toggleSelection(LocalFile localFile) {
        // toggleFile's result is used as the row to redraw, so only that row refreshes before edit
        // state is recomputed.
        adapter.notifyItemChanged(adapter.toggleFile(localFile));
        updateEditMode();
    }

    @Override
    public void openRecord(final String fileName, final String filePath, final int type) {
        // Opening the record screen waits for the same permission request 7 as loading does.
        requestPermission(7, new PermissionUtils.OnPermissionGrantedListener() {
            @Override
            public void onGranted(int requestCode) {
                RecordActivity.start(getActivity(), fileName, filePath, type);
            }
        });
    }

    @Override
    public void showFiles(List<LocalFile> files) {
        // The first result creates the adapter, click listener and grid. Later loads reuse them
        // and only replace the data.
        if (adapter == null) {
            adapter = new LocalFileAdapter(this, files, fileType);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManager(getActivity(), AbstractFileAdapter.spanCount);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            adapter.replaceFiles(files);
        }
        // Recomputed after every load so the host's edit state follows the selection count of the
        // new list.
        updateEditMode();
    }

    @Override
    public void setEditMode(boolean editMode) {
        adapter.selectAll(editMode);
        adapter.notifyDataSetChanged();
        updateEditMode();
    }

    @Override
    public boolean isRemoteSource() {
        return false;
    }

    /**
     * The message depends on the file type. On confirm, deletion waits for permission request 8,
     * and the selection is copied into a new list because the presenter removes entries from the
     * list it receives.
     */
    @Override
    public void showDeleteDialog() {
        DialogHelper.createMessageDialog(getActivity(), fileType == 0
                ? R.string.gallery_del_video
                : R.string.gallery_del_image, new DialogHelper.OnDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(8, new PermissionUtils.OnPermissionGrantedListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        List<LocalFile> delFiles = new ArrayList<>();
                        delFiles.addAll(adapter.getSelectedFiles());
                        ((LocalFileContract.LocalFilePresenter) presenter).deleteFiles(delFiles);
                    }
                });
                // The dialog is closed right after the permission request is made, not after the
                // deletion finishes.
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void shareSelected() {
        List<LocalFile> selectedFiles = adapter.getSelectedFiles();
        // With no selection nothing is sent.
        if (selectedFiles.size() > 0) {
            ArrayList<Uri> fileUris = new ArrayList<>();
            boolean isMultiple = selectedFiles.size() > 1;
            String mimeType = null;
            for (LocalFile file : selectedFiles) {
                // Overwritten on each pass, but read only when a single file is selected, where it
                // is that file's type.
                mimeType = StorageUtils.getMimeType(file.getFile());
                fileUris.add(Uri.fromFile(file.getFile()));
            }
            String action = isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
            Intent intent = new Intent(action);
            if (isMultiple) {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            } else {
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
            }
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
    }

    @Override
    public void onEditFinished() {

    }

    /**
     * Must run before initData, since dirName feeds the path shown there. A missing fileType falls
     * back to 0.
     */
    public LocalFileContract.LocalFilePresenter initPresenter() {
        fileType = getArguments().getInt("fileType", 0);
        dirName = getArguments().getString("remoteFileDirName");
        return new LocalFilePresenterImpl(this, fileType, dirName);
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);
        Logger.logInfo("onConfigurationChanged", "onConfigurationChanged: " + newConfig.orientation);
        // The orientation comes from the current resources: portrait gives 3 columns, landscape 5,
        // and any other value keeps the previous count.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            // spanCount is static, so the change also applies to every LocalFileAdapter built
            // afterwards, whose thumbnail width is computed from it.
            AbstractFileAdapter.spanCount = 3;
        } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            AbstractFileAdapter.spanCount = 5;
        }
        // Null until the first showFiles has built the grid.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AbstractFileAdapter.spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }

    }


    @Override
    public void removeFiles(List<LocalFile> files) {
        // A delete result that arrives before any list was shown is ignored.
        if (adapter != null) {
            adapter.removeFiles(files);
            updateEditMode();
        }
    }

    @Override
    public void onLoadFinished() {
        // Stops the spinner started by initData or by a pull.
        swipeRefreshLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.resetLoadState();
        }
    }


}
