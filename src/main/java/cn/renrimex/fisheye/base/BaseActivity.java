/*
 * Wraps every screen in a shared frame layout that holds a status-bar spacer, a toolbar slot and a
 * content slot. onCreate reads the application theme, reapplies the saved language if needed, and
 * builds the frame. It then asks the subclass for its layout and views, and binds ButterKnife
 * last. The setContentView overrides send subclass layouts into the content slot, and the
 * full-screen helpers switch system UI flags together with the spacer. The touch dispatcher hides
 * the keyboard when a press lands outside the focused text field.
 */
package cn.renrimex.fisheye.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.renrimex.fisheye.logging.LocaleUtils;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.lsx.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * ButterKnife binding made at the end of onCreate and released in onDestroy.
     */
    private Unbinder unbinder;
    /**
     * Last requested toolbar state; setToolbarView applies it again each time it swaps the
     * toolbar view.
     */
    private boolean toolbarVisible = true;
    /**
     * Spacer sized to the system status bar. It stays null unless the app theme is
     * AppTheme_TranslucentStatus on KitKat or later, so every use checks it for null.
     */
    private View statusBarView;
    private FrameLayout toolbarFrame;
    private FrameLayout contentFrame;
    /**
     * Set by hideStatusBar and kept so that exitFullScreen does not show the spacer again.
     */
    private boolean statusBarHidden = false;
    /**
     * Theme of the application, not of this activity, read at the start of onCreate before the
     * layout is built.
     */
    private int themeResId;

    static {
        // Runs once when the class loads, before any subclass instance exists, so vector drawables
        // referenced from resources work on every screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     *  布局初始化
     */
    private void initLayout() {
        // Uses the platform setContentView for the frame. The override below would try to put the
        // frame into contentFrame, which does not exist yet.
        setContentViewRaw(R.layout.activity_base_layout);
        contentFrame = (FrameLayout) findViewById(R.id.base_content);
        toolbarFrame = (FrameLayout) findViewById(R.id.fl_top);
        // Must come after setContentViewRaw, because it looks up view_status inside the frame that
        // was just inflated.
        setupStatusBar();
        int layoutId = getLayoutId();
        // A layout id of zero or less means the subclass supplies no layout here. Otherwise the
        // layout is inflated into contentFrame through the override.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
    }

    private void setupStatusBar() {
        // Below KitKat nothing is set up and statusBarView stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (themeResId == R.style.AppTheme_TranslucentStatus) {
                statusBarView = findViewById(R.id.view_status);
                // Get status bar height
                int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                // The platform dimension status_bar_height gives the spacer the exact pixel height
                // of the system bar.
                statusBarView.getLayoutParams().height = getResources().getDimensionPixelSize(statusBarResId);
                statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.bar_color));
            } else {
                // Any other theme returns here, leaving statusBarView null.
                return;
            }

            // For the translucent theme, statusBarHidden alone decides between GONE and VISIBLE on
            // every API level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                statusBarView.setVisibility(statusBarHidden ? View.GONE : View.VISIBLE);
            } else {
                if (themeResId == R.style.AppTheme_TranslucentStatus) {
                    statusBarView.setVisibility(statusBarHidden ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes a resolved color value, not a resource id. It does nothing when the spacer was never
     * set up.
     */
    protected void setStatusBarColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * The flag is stored even when no spacer exists, and exitFullScreen checks it before showing
     * the spacer again.
     */
    protected void hideStatusBar() {
        statusBarHidden = true;
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever is in the toolbar slot with the given view. If that view contains
     * R.id.toolbar, it becomes the support action bar with an empty title, so titles are shown
     * through tv_title.
     */
    protected void setToolbarView(View toolbarView) {
        toolbarFrame.removeAllViews();
        toolbarFrame.addView(toolbarView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        // Applies the stored visibility again, because the contents of the slot were just
        // replaced.
        setToolbarVisible(toolbarVisible);
    }

    protected void inflateToolbarLayout(int resId) {
        // Inflated with a null parent, so the layout params on the root of resId are not applied.
        View v = LayoutInflater.from(this).inflate(resId, null);
        setToolbarView(v);
    }

    /**
     * The first time a title is set on a screen without tv_title, this installs the default
     * activity_toolbar layout. If that layout still lacks tv_title, the title is dropped.
     */
    protected void setToolbarTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if(tvTitle == null) {
            inflateToolbarLayout(R.layout.activity_toolbar);
            tvTitle = (TextView) findViewById(R.id.tv_title);
        }
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected void setToolbarTitleRes(int titleRes) {
        setToolbarTitle(getResources().getString(titleRes));
    }

    /**
     * Returns true only for an EditText whose window rectangle does not strictly contain the event
     * point; null or any other view gives false. Example: an EditText at window position (100,
     * 200) sized 300x80 keeps a tap at (150, 250). A tap at (150, 280) counts as outside, because
     * the bottom edge 280 is excluded.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] leftTop= {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked; moves and lifts pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                if (v instanceof EditText) {
                    v.clearFocus();
                }
                // The keyboard is hidden using the focused view's window token. The event still
                // goes on to super below, so the tap is not consumed.
                InputMethodManager inputMethodService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodService!=null && v!= null) {
                    inputMethodService.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * All overloads place the view in contentFrame and drop any earlier content. They need
     * initLayout to have set contentFrame first.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent and added without params, so the root's own layout params
        // are ignored.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    /**
     * Direct path to the platform setContentView, which replaces the whole window content instead
     * of contentFrame.
     */
    protected void setContentViewRaw(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Layout to inflate into the content slot; return zero or less to skip it.
     */
    protected abstract int getLayoutId();

    /**
     * Hook method, called when entering full screen mode
     */
    protected void onEnterFullScreen() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Hook method, called when exiting full screen mode
     */
    protected void onExitFullScreen() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    /**
     * Enter full screen mode
     */
    public void enterFullScreen() {
        // The hook runs first. Then the spacer is hidden and the decor view gets immersive flags
        // that hide the status and navigation bars and lay content out behind them.
        onEnterFullScreen();
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
        int flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Exit full screen mode
     */
    public void exitFullScreen() {
        // The spacer comes back only if hideStatusBar was never called. The layout flags keep
        // content drawn behind the bars, and LAYOUT_STABLE keeps insets steady while the bars
        // return.
        onExitFullScreen();
        if (statusBarView != null && !statusBarHidden) {
            statusBarView.setVisibility(View.VISIBLE);
        }
        int flag = View.SYSTEM_UI_FLAG_VISIBLE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * setToolbarView applies the stored value again later. Hiding also calls
     * getSupportActionBar().setDisplayHomeAsUpEnabled(false) when there is an action bar; showing again does nothing more here.
     */
    protected void setToolbarVisible(boolean toolbarVisible) {
        this.toolbarVisible = toolbarVisible;
        if (!this.toolbarVisible) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the layout exists, because setupStatusBar compares it with
        // AppTheme_TranslucentStatus.
        themeResId = getApplicationInfo().theme;
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and initLayout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The saved locale is applied again only when it is not already active.
        if(!LocaleUtils.isSavedLanguageActive()) {
            LocaleUtils.applySavedLanguage();
        }
        initLayout();
        initViews();
        // Binding runs after initViews, so fields bound by annotation are still unset inside
        // initViews.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Bindings are released only after the platform teardown in super.onDestroy.
        super.onDestroy();
        if (unbinder != null){
            unbinder.unbind();
        }
        Logger.logInfo(getClass().getSimpleName(), "onDestroy ");
    }
}
