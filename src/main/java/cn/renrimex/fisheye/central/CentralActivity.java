/*
 * Hosts a photo list fragment and a video list fragment behind two bottom tabs, switching between
 * them by hiding and showing within one container. The options menu follows the visible fragment's
 * selection state. Fragments report changes through onEditStateChanged, which stores selectionMode
 * and downloadable and invalidates the menu so onPrepareOptionsMenu can toggle delete, share and
 * download. The presenter comes from providePresenter via createPresenter. Once onPresenterReady
 * runs, the photo tab is shown. Back presses leave selection mode before the task is moved back or
 * the screen is closed.
 */
package cn.renrimex.fisheye.central;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.file.AbstractFileFragment;
import cn.renrimex.fisheye.fragments.FileFragmentFactory;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.logging.DialogHelper;
import cn.renrimex.fisheye.logging.NetworkUtils;
import cn.renrimex.fisheye.preview.PreviewActivity;
import cn.renrimex.fisheye.widget.BottomItem;

public class CentralActivity extends BaseViewActivity implements CentralContract.CentralView,
        AbstractFileFragment.FileEditListener {

    /**
     * Fragment currently shown. It is null until the first showFragment call, which is why the
     * menu handlers check it.
     */
    private AbstractFileFragment fileFragment;

    @BindView(R.id.file_photo)
    BottomItem bottomPhoto;
    @BindView(R.id.file_video)
    BottomItem bottomVideo;

    private BottomItem selectedItem;

    private boolean selectionMode = false;

    /**
     * Mirrors remoteSource from the fragment; picks download over share in selection mode.
     */
    private boolean downloadable = false;

    /**
     * Routes clicks by view id: the device entry asks the presenter to connect, and the photo and
     * video tabs map to indexes 0 and 1 of showFragment.
     */
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_device:
                ((CentralContract.Presenter) presenter).connectDevice();
                break;
            case R.id.file_photo:
                showFragment(0);
                break;
            case R.id.file_video:
                showFragment(1);
                break;
        }
    }

    /**
     * Looks each fragment up by tag before creating it, so an instance already held by the
     * fragment manager is reused instead of duplicated. A new one is added hidden and then shown
     * later in the same transaction. Any index other than 1 falls to the photo branch, so
     * showFragment(0) and showFragment(5) both show photos.
     */
    private void showFragment(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fileFragment != null) {
            transaction.hide(fileFragment);
        }
        //取消之前的选中
        if (selectedItem != null) {
            selectedItem.setSelect(false);
        }
        switch (i) {
            case 1: {
                AbstractFileFragment currentFragment = (AbstractFileFragment) fm.findFragmentByTag("videoFragment");
                if (currentFragment == null) {
                    currentFragment = FileFragmentFactory.create(0, 0, "video", 0);
                    transaction.add(R.id.layout_content, currentFragment, "videoFragment");
                    transaction.hide(currentFragment);
                }
                // The listener is set again on every switch because a fragment found by tag may
                // not have this activity as its listener yet.
                currentFragment.setFileEditListener(this);
                fileFragment = currentFragment;
                selectedItem = bottomVideo;
                setToolbarTitleRes(R.string.file_video);
                break;
            }
            default: {
                AbstractFileFragment currentFragment = (AbstractFileFragment) fm.findFragmentByTag("photoFragment");
                if (currentFragment == null) {
                    currentFragment = FileFragmentFactory.create(0, 1, "jpeg", 0);
                    transaction.add(R.id.layout_content, currentFragment, "photoFragment");
                    transaction.hide(currentFragment);
                }
                currentFragment.setFileEditListener(this);
                fileFragment = currentFragment;
                selectedItem = bottomPhoto;
                setToolbarTitleRes(R.string.file_photo);
                break;
            }
        }
        selectedItem.setSelect(true);
        transaction.show(fileFragment);
        transaction.commit();
        // Pulls the new fragment's state into the menu. For example, leaving a photo list in
        // selection mode for a video list that is not editing hides the delete item again.
        onEditStateChanged(fileFragment.isEditMode(), fileFragment.isRemoteSource());
    }

    /**
     * Method to start the activity.
     *
     * @param context The context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CentralActivity.class));
    }

    private void showDefaultFragment() {
        showFragment(0);
    }

    @Override
    public void onEditStateChanged(boolean editMode, boolean remoteSource) {
        selectionMode = editMode;
        downloadable = remoteSource;
        invalidateOptionsMenu();
    }

    @Override
    public void backActivity() {
        // While items are selected, back only leaves selection mode. Otherwise a root task is sent
        // to the background rather than finished.
        if (selectionMode) {
            fileFragment.setEditMode(false);
        } else if (isTaskRoot()) {
            moveTaskToBack(true);
        } else {
            super.backActivity();
        }
    }

    @Override
    protected void initViews() {
        setToolbarVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_central;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each action is forwarded to the visible fragment. Download is carried out through
     * onEditFinished rather than a dedicated download call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_del:
                if (fileFragment != null) {
                    fileFragment.showDeleteDialog();
                }
                break;
            case R.id.action_share:
                if (fileFragment != null) {
                    fileFragment.shareSelected();
                }
                break;
            case R.id.action_download:
                if (fileFragment != null) {
                    fileFragment.onEditFinished();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Outside selection mode all three items are hidden. Inside it, delete always shows, and
        // share or download shows depending on the source. For example, selectionMode true with
        // downloadable true shows delete and download but hides share.
        menu.findItem(R.id.action_del).setVisible(selectionMode);
        menu.findItem(R.id.action_share).setVisible(selectionMode && !downloadable);
        menu.findItem(R.id.action_download).setVisible(selectionMode && downloadable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected BaseContract.BasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onPresenterReady() {
        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The first tab is shown only once the presenter exists, since the device entry click
        // depends on it.
        showDefaultFragment();
    }

    /**
     * Builds the presenter that providePresenter returns; a subclass can return another one.
     */
    protected CentralContract.Presenter createPresenter() {
        return new CentralPresenter(this);
    }

    @Override
    public void openPreview() {
        PreviewActivity.start(CentralActivity.this);
    }

    @Override
    public void showWifiSettingDialog() {
        // Confirming opens the system Wi-Fi settings and then cancels the dialog. Cancel just
        // dismisses it.
        DialogHelper.createOkCancelDialog(this, R.string.main_open_wifi_setting,
                new DialogHelper.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkUtils.openWifiSettings(CentralActivity.this);
                        dialog.cancel();
                    }
                }
        ).show();
    }

}
