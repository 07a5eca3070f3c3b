/*
 * Shows a grid of files stored on the remote device and sends taps, refreshes and edit actions to
 * a presenter. createPresenter returns buildPresenter, which reads the arguments set by
 * newInstance, so fileType is only valid after the presenter has been built. initData starts the
 * first refresh and binds DownloadService. The presenter replies through showFiles, appendFiles,
 * removeFiles and onLoadComplete. In edit mode a tap toggles selection, and finishing the edit
 * queues each selected file on the bound service.
 */
package cn.renrimex.fisheye.file.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.data.bean.RemoteFile;
import cn.renrimex.fisheye.data.bean.RemoteFileGroup;
import cn.renrimex.fisheye.data.bean.TaskInfo;
import cn.renrimex.fisheye.download.DownloadService;
import cn.renrimex.fisheye.file.AbstractFileAdapter;
import cn.renrimex.fisheye.file.AbstractFileFragment;
import cn.renrimex.fisheye.logging.DialogHelper;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.record.RecordActivity;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileFragment extends AbstractFileFragment implements AbstractFileAdapter.OnItemClickListener<RemoteFile>, RemoteFileContract.RemoteFileView {
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_file)
    RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    /**
     * 文件类型：0: 视频; 1: 照片
     */
    private int fileType;

    private String dirName;

    private int remoteFileType;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    @BindView(R.id.tv_path)
    TextView filePath;

    /**
     * Null until the service connection below completes, and null again after a disconnect.
     */
    private DownloadService downloadService;

    /**
     * Stores the bound service once it connects and sets its broadcast flags.
     * onServiceDisconnected drops the reference.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 与服务端连接成功之后
            downloadService = ((DownloadService.DownloadBinder) service).getService();
            if (downloadService != null) {
                downloadService.setBroadcastFlags(false, true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    private int count = 0;

    /**
     * These argument keys must match the ones read back in buildPresenter.
     */
    public static RemoteFileFragment newInstance(int fileType, String dirName, int remoteFileType) {
        Bundle args = new Bundle();
        args.putInt("fileType", fileType);
        args.putString("remoteFileDirName", dirName);
        args.putInt("remoteFileType", remoteFileType);
        RemoteFileFragment fragment = new RemoteFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseContract.BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onLoadMore() {
        ((RemoteFileContract.RemoteFilePresenter) presenter).loadMore();
    }

    @Override
    public boolean isRemoteSource() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The path label is not used for the remote listing.
        filePath.setVisibility(View.GONE);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((RemoteFileContract.RemoteFilePresenter) presenter).refresh();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // The post defers the work until the view is laid out so the spinner can show. The
        // listener is then called directly, because setRefreshing(true) alone does not fire
        // onRefresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
        // BIND_AUTO_CREATE starts the service if needed. The matching unbind is in onDestroy().
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmeng_file, container, false);
    }

    /**
     * Outside edit mode a tap opens the file; in edit mode it only toggles selection.
     */
    @Override
    public void onItemClick(View view, RemoteFile fileItem, int index) {
        if (!editMode) {
            ((RemoteFileContract.RemoteFilePresenter) presenter).openFile(fileItem);
        } else {
            toggleSelection(fileItem);
        }
    }

    @Override
    public void onItemLongClick(View view, RemoteFile fileItem, int index) {
        // A long press toggles selection in either mode, then updateEditMode runs.
        toggleSelection(fileItem);
    }

    @Override
    public void showFiles(RemoteFileGroup fileGroup) {
        // The first result creates the adapter and the grid layout. Later results replace the
        // adapter's list and re-run updateEditMode, because the selection may have changed with
        // the list.
        if (adapter == null) {
            adapter = new RemoteFileAdapter(this, fileGroup, fileType);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManager(getActivity(), AbstractFileAdapter.spanCount);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            adapter.replaceFiles(fileGroup.getFileList());
            updateEditMode();
        }
    }

    @Override
    public void appendFiles(List<RemoteFile> fileList) {
        // Pages that arrive before the first showFiles are dropped.
        if (adapter != null) {
            adapter.appendFiles(fileList);
        }
    }

    @Override
    public void removeFiles(List<RemoteFile> fileList) {
        if (adapter != null) {
            adapter.removeFiles(fileList);
            updateEditMode();
        }
    }

    @Override
    public void startDownload(RemoteFile fileItem, TaskInfo taskInfo) {
        downloadService.addTask(taskInfo);
        setSelection(fileItem, false);
    }

    private void toggleSelection(RemoteFile fileItem) {
        // toggleFile returns the item's position, which is redrawn to show the new check and
        // dimming.
        adapter.notifyItemChanged(adapter.toggleFile(fileItem));
        updateEditMode();
    }

    private void setSelection(RemoteFile fileItem, boolean selected) {
        adapter.notifyItemChanged(adapter.setFileSelected(fileItem, selected));
        updateEditMode();
    }

    @Override
    public void onLoadComplete() {
        // Stops the spinner after either a refresh or a page load, then resets the adapter's load
        // state.
        swipeRefreshLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.resetLoadState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDeleteDialog() {
        DialogHelper.createMessageDialog(
                getActivity(),
                fileType == 0 ? R.string.gallery_del_video : R.string.gallery_del_image,
                new DialogHelper.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected files are copied into a new list before being handed to the
                        // presenter.
                        List<RemoteFile> deleteList = new ArrayList<>();
                        deleteList.addAll(adapter.getSelectedFiles());
                        ((RemoteFileContract.RemoteFilePresenter) presenter).deleteFiles(deleteList);
                    }
                }
        ).show();
    }

    @Override
    public void shareSelected() {
    }

    @Override
    public void onEditFinished() {
        // The selection is copied because each queued download calls setSelection and changes the
        // adapter's selected files while this list is being iterated.
        List<RemoteFile> selectedList = new ArrayList<>();
        selectedList.addAll(adapter.getSelectedFiles());
        ((RemoteFileContract.RemoteFilePresenter) presenter).downloadFiles(selectedList);
    }

    public RemoteFileContract.RemoteFilePresenter buildPresenter() {
        // fileType defaults to 0 (video). A missing remoteFileType also reads as 0.
        fileType = getArguments().getInt("fileType", 0);
        dirName = getArguments().getString("remoteFileDirName");
        remoteFileType = getArguments().getInt("remoteFileType");
        return new RemoteFilePresenterImpl(this, fileType, dirName, remoteFileType);
    }

    @Override
    public void openRecordPage(String fileName, String remotePath, int playSource) {
        RecordActivity.start(this.getActivity(), fileName, remotePath, playSource);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.logInfo(
                "onConfigurationChanged",
                "onConfigurationChanged: " + newConfig.orientation
        );

        // Reads the current resources configuration, not newConfig. Portrait uses 3 columns,
        // landscape 5, and any other orientation keeps the last value. spanCount is static and
        // shared by all adapters.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            AbstractFileAdapter.spanCount = 3;
        } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            AbstractFileAdapter.spanCount = 5;
        }

        // layoutManager is null until the first showFiles. Setting it again makes the grid lay out
        // with the new column count; adapters already built keep their original cell width.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AbstractFileAdapter.spanCount);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in initData.
        getActivity().unbindService(serviceConnection);
    }
}
