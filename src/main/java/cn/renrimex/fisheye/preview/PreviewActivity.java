/*
 * Live preview screen. A PlayFragment placed in layout_content shows the picture, and the buttons
 * take snapshots, toggle local and remote recording and open the remote file list through the
 * presenter. The presenter drives the UI back through setRecordState, setRemoteRecordState,
 * onSnapshotSuccess and the navigation callbacks. Playback follows the lifecycle, with
 * startPlayback in onResume and pausePlayback in onPause, and presenter state travels in the
 * instance Bundle. Leaving the screen or opening files while recording asks for confirmation
 * first.
 */
package cn.renrimex.fisheye.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.file.FileActivity;
import cn.renrimex.fisheye.fragments.play.PlayFragment;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.logging.DialogHelper;
import cn.renrimex.fisheye.logging.PermissionUtils;
import cn.renrimex.fisheye.logging.SoundPlayer;
import cn.renrimex.fisheye.setting.SettingActivity;

public class PreviewActivity extends BaseViewActivity<PreviewContract.PreviewPresenterContract> implements PreviewContract.PreviewViewContract {
    private final static String TAG = PreviewActivity.class.getSimpleName();

    /**
     * Created in onCreate and released in onDestroy; sound ids 0, 1 and 2 are played on a
     * snapshot, on recording start and on recording stop respectively.
     */
    private SoundPlayer soundPlayer;

    @BindView(R.id.btn_record)
    ImageView btnRecord;
    @BindView(R.id.btn_remote_record)
    ImageView btnRemoteRecord;
    /**
     * Found by tag after recreation, or created fresh, in onPresenterReady.
     */
    private PlayFragment playFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PreviewActivity.class));
    }

    @Override
    public void setRemoteRecordState(boolean isRemoteRecording, boolean isRecording) {
        // The selected state of the remote-record button mirrors the first flag.
        btnRemoteRecord.setSelected(isRemoteRecording);
    }

    @Override
    public void setRecordState(boolean isRecording, boolean needSound) {
        // Also turns the fragment's recording dot blinking on or off; sound 1 plays on start and
        // sound 2 on stop, and only when needSound is set.
        btnRecord.setSelected(isRecording);
        playFragment.setDotBlinking(isRecording);
        if (needSound) {
            soundPlayer.play(isRecording ? 1 : 2);
        }
    }

    @Override
    public void backActivity() {
        // 退出全屏
        if (playFragment.exitFullScreen()) {
            return;
        }
        // 退出时判断是否在录像，若在录像，则需要先停止录像
        if (presenter.isRecording()) {
            // Confirming calls the base backActivity and then closes the dialog.
            DialogHelper.createOkCancelDialog(this,
                    R.string.preview_stop_record,
                    new DialogHelper.OnDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // PreviewActivity.super is needed so the base implementation runs
                            // rather than this override, which would show the dialog again.
                            PreviewActivity.super.backActivity();
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            super.backActivity();
        }
    }

    @Override
    protected void initViews() {
        setToolbarTitleRes(R.string.preview_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @OnClick({R.id.btn_snapshot, R.id.btn_remote_file, R.id.btn_record, R.id.btn_remote_record})
    public void onClick(View view) {
        // Snapshot and local recording first request permission code 8 and act only in the grant
        // callback; the remote actions go straight to the presenter.
        switch (view.getId()) {
            case R.id.btn_snapshot:
                requestPermission(8, new PermissionUtils.OnPermissionGrantedListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        presenter.takeSnapshot();
                    }
                });
                break;
            case R.id.btn_record:
                requestPermission(8, new PermissionUtils.OnPermissionGrantedListener() {
                    @Override
                    public void onGranted(int requestCode) {
                        presenter.toggleRecording();
                    }
                });
                break;
            case R.id.btn_remote_record:
                presenter.toggleRemoteRecording();
                break;
            case R.id.btn_remote_file:
                presenter.openRemoteFiles();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保持屏幕开启
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // The sound player is built on the application context rather than this activity;
        // restoreState receives null on a fresh start.
        soundPlayer = new SoundPlayer(getApplicationContext());
        presenter.restoreState(savedInstanceState); // 恢复存储的状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after the base teardown; it was created in onCreate, so it is set here.
        soundPlayer.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings go through the presenter, which calls back openSettings; the item still falls
        // through to the base handler.
        switch (item.getItemId()) {
            case R.id.action_setting:
                presenter.openSettings();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground and restarts on every resume,
        // including the first one after onCreate.
        presenter.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.startPlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            // Presenter state goes into the same Bundle that onCreate later hands to restoreState.
            presenter.saveState(outState);  // 保存状态
        }
    }

    @Override
    public void enterFullScreen() {
        super.enterFullScreen();
        // Hides the ly_menu button bar while full screen, and exitFullScreen shows it again.
        findViewById(R.id.ly_menu).setVisibility(View.GONE);
    }

    @Override
    public void exitFullScreen() {
        super.exitFullScreen();
        findViewById(R.id.ly_menu).setVisibility(View.VISIBLE);
    }

    @Override
    protected PreviewContract.PreviewPresenterContract providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onPresenterReady() {
        // 切换到播放界面
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        String tag = "PlayFragment";
        // Reusing the tagged fragment the manager restored, or else a new one, means replace
        // leaves a single PlayFragment in layout_content.
        playFragment = (PlayFragment) fm.findFragmentByTag(tag);
        if (playFragment == null) {
            playFragment = PlayFragment.newInstance(0, null);
        }
        t.replace(R.id.layout_content, playFragment, tag);
        t.commit();
    }

    /**
     * Overridable factory used by providePresenter.
     */
    protected PreviewContract.PreviewPresenterContract createPresenter() {
        return new PreviewPresenter(this);
    }

    @Override
    public void onSnapshotSuccess() {
        showMessageRes(R.string.preview_snapshot_success);
        soundPlayer.play(0);
    }

    @Override
    public void openSettings() {
        SettingActivity.start(this);
    }

    @Override
    public void openFileList() {
        // Mirrors backActivity: while recording, the user must confirm before FileActivity opens
        // with argument 1; otherwise it opens directly.
        if (presenter.isRecording()) {
            DialogHelper.createOkCancelDialog(this,
                    R.string.preview_stop_record,
                    new DialogHelper.OnDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            FileActivity.start(PreviewActivity.this, 1);
                            dialog.cancel();
                        }
                    }).show();
        } else {
            FileActivity.start(this, 1);
        }
    }
}
