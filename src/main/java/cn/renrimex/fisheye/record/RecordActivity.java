/*
 * Activity that plays one recording in a PlayFragment. start() puts the filename, play path and
 * source type into the intent. onPresenterReady shows the filename as the toolbar title, and
 * initViews passes the path and type to the fragment. The screen is kept on while the activity is
 * open, and a back press first tries to leave the fragment's fullscreen.
 */
package cn.renrimex.fisheye.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BasePresenter;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.fragments.play.PlayFragment;
import cn.renrimex.fisheye.lsx.R;

public class RecordActivity extends BaseViewActivity {

    private static final String TAG = RecordActivity.class.getSimpleName();

    private PlayFragment playFragment;

    /**
     * These extra keys must match the ones read in onPresenterReady and initViews.
     */
    public static void start(Context context, String filename, String playPath, int type) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("playSource", type);
        intent.putExtra("playPath", playPath);
        intent.putExtra("filename", filename);
        context.startActivity(intent);
    }

    @Override
    public void backActivity() {
        // The activity closes only when there is no fragment or exitFullScreen returns false, so a
        // back press in fullscreen only leaves fullscreen.
        if (null == playFragment || !playFragment.exitFullScreen()) {
            super.backActivity();
        }
    }

    @Override
    protected void onPresenterReady() {
        String name = getIntent().getStringExtra("filename");
        setToolbarTitle(name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//此页面取消熄屏
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseContract.BasePresenter providePresenter() {
        return newPresenter();
    }

    @Override
    protected void initViews() {
        int playsource = getIntent().getIntExtra("playSource", 0);
        String playpath = getIntent().getStringExtra("playPath");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment the FragmentManager already holds under this tag is reused instead of
        // creating a second one; in that case it is not rebuilt from the current extras.
        playFragment = (PlayFragment) fm.findFragmentByTag("PlayFragment");
        if (null == playFragment) {
            playFragment = PlayFragment.newInstance(playsource, playpath);
        }
        ft.replace(R.id.layout_content, playFragment, "PlayFragment");
        ft.commit();
    }

    /**
     * Returns null here; it is protected, so a subclass can supply a presenter.
     */
    protected BasePresenter newPresenter() {
        return null;
    }
}
