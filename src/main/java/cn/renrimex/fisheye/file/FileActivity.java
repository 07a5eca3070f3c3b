/*
 * Hosts tabbed file lists, local or remote, chosen by the "remote_file_source" extra: 0 means
 * local and any other value remote. onPresenterReady starts DownloadService and builds the
 * fragments through FileFragmentFactory: two tabs for local files, four for remote. It then wires
 * them into the ViewPager and TabLayout. Fragments report edit mode through FileEditListener; the
 * activity keeps that state and invalidates the menu, so onPrepareOptionsMenu shows delete, share
 * or download to suit it. While in edit mode, Back leaves edit mode instead of closing.
 */
package cn.renrimex.fisheye.file;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.download.DownloadService;
import cn.renrimex.fisheye.file.remote.RemoteFileContract.RemoteFilePresenter;
import cn.renrimex.fisheye.fragments.FileFragmentFactory;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

import java.util.ArrayList;
import java.util.List;

public class FileActivity extends BaseViewActivity implements ViewPager.OnPageChangeListener,
        AbstractFileFragment.FileEditListener {

    private static final String logTag = FileActivity.class.getSimpleName();
    @BindView(R.id.tab_layout)
    TabLayout tabTileType;
    @BindView(R.id.vp_content)
    ViewPager vpFileList;

    private FileFragmentPagerAdapter adapter;
    private List<AbstractFileFragment> fragments;
    private AbstractFileFragment currentFragment;

    private boolean editMode = false;
    private boolean remoteSource = false;

    /**
     * The extra written here is read in initViews and onPresenterReady to choose the title and the
     * tabs.
     */
    public static void start(Context context, int remoteFileSource) {
        context.startActivity(new Intent(context, FileActivity.class).putExtra(
                "remote_file_source", remoteFileSource));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    /**
     * Called by the fragments and by onPageSelected. It records the state and invalidates the
     * menu, so onPrepareOptionsMenu runs again.
     */
    @Override
    public void onEditStateChanged(boolean isEditMode, boolean isRemoteSource) {
        Logger.logInfo(logTag, "isEdit: " + isEditMode + ", isRemote: " + isRemoteSource);

        this.editMode = isEditMode;
        this.remoteSource = isRemoteSource;

        invalidateOptionsMenu();
    }

    /**
     * Takes the new page's own edit state, so the menu follows the tab on screen.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.logInfo(logTag, "onPageSelected: " + position);
        this.currentFragment = this.adapter.getFragment(position);
        onEditStateChanged(this.currentFragment.isEditMode(), this.currentFragment.isRemoteSource());
    }


    @Override
    public void backActivity() {
        // In edit mode, Back only tells the current fragment to leave edit mode.
        if (editMode) {
            this.currentFragment.setEditMode(false);
        } else {
            super.backActivity();
        }
    }

    /**
     * Returns null, so providePresenter supplies no presenter.
     */
    protected RemoteFilePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        int source = getIntent().getIntExtra("remote_file_source", 0);
        // Any nonzero source gets the remote title, matching the tab choice in onPresenterReady.
        setToolbarTitleRes((source == 0) ? R.string.file_local : R.string.file_remote);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration to every fragment in the list.
        for (AbstractFileFragment fragment : this.fragments) {
            fragment.onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action is passed to the fragment on screen, which does the work; the super result
        // is returned for every item.
        switch (item.getItemId()) {
            case R.id.action_share:
                if (this.currentFragment != null) {
                    this.currentFragment.shareSelected();
                }
                break;
            case R.id.action_del:
                if (this.currentFragment != null) {
                    this.currentFragment.showDeleteDialog();
                }
                break;
            case R.id.action_download:
                if (this.currentFragment != null) {
                    this.currentFragment.onEditFinished();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete shows in any edit mode; share only for local files; download only for remote
        // files.
        menu.findItem(R.id.action_del).setVisible(this.editMode);
        menu.findItem(R.id.action_share).setVisible((this.editMode && !this.remoteSource));
        menu.findItem(R.id.action_download).setVisible((this.editMode && this.remoteSource));
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected BaseContract.BasePresenter providePresenter() {

        // Passes on the null from createPresenter.
        return createPresenter();
    }

    @Override
    protected void onPresenterReady() {
        // Starts the download service unbound. Starting it from here keeps it running apart from
        // this activity, and START_STICKY lets the system recreate it.
        startService(new Intent(this, DownloadService.class));

        //初始化viewPager
        int sourceType = getIntent().getIntExtra("remote_file_source", 0);
        this.fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        AbstractFileFragment fragment;

        // The tab titles are added in the same order as the fragments, so the pager adapter can
        // pair them by index.
        if (sourceType == 0) {
            this.remoteSource = false;
            //本地
            fragment = FileFragmentFactory.create(sourceType, 1, "jpeg", 0);
            fragment.setFileEditListener(this);
            this.fragments.add(fragment);
            tabTitles.add(getResources().getString(R.string.file_photo));

            fragment = FileFragmentFactory.create(sourceType, 0, "video", 0);
            fragment.setFileEditListener(this);
            this.fragments.add(fragment);
            tabTitles.add(getResources().getString(R.string.file_video));
        } else {
            //远程
            this.remoteSource = true;
            fragment = FileFragmentFactory.create(sourceType, 1, "jpeg", 3);
            fragment.setFileEditListener(this);
            Logger.logInfo(logTag, "initViews: photoFragment");
            this.fragments.add(fragment);
            tabTitles.add(getResources().getString(R.string.file_photo));

            fragment = FileFragmentFactory.create(sourceType, 0, "video", 1);
            fragment.setFileEditListener(this);
            this.fragments.add(fragment);
            tabTitles.add(getResources().getString(R.string.file_record));

            fragment = FileFragmentFactory.create(sourceType, 0, "video", 2);
            fragment.setFileEditListener(this);
            this.fragments.add(fragment);
            tabTitles.add(getResources().getString(R.string.file_monitor));

            fragment = FileFragmentFactory.create(sourceType, 0, "emergency", 4);
            fragment.setFileEditListener(this);
            this.fragments.add(fragment);
            tabTitles.add(getResources().getString(R.string.file_emergency));
        }
        Logger.logInfo("fragmentsTAG", "fragments initViews: " + this.fragments.toString());
        this.adapter = new FileFragmentPagerAdapter(getSupportFragmentManager(), this.fragments, tabTitles);
        this.vpFileList.setAdapter(this.adapter);
        // With at most four pages, a limit of 3 keeps every page within reach of the current one,
        // so all fragments stay created and can receive configuration and menu calls.
        this.vpFileList.setOffscreenPageLimit(3);
        this.vpFileList.addOnPageChangeListener(this);

        // The listener added above is not called for the initial page, so page 0 is set as current
        // here.
        this.currentFragment = this.adapter.getFragment(0);

        // Builds the tabs from the pager adapter's pages; fixed mode spreads them across the
        // width.
        this.tabTileType.setupWithViewPager(this.vpFileList);
        this.tabTileType.setTabMode(TabLayout.MODE_FIXED);
    }

}
