/*
 * Builds on BaseActivity with a presenter of type P, a lazily created progress dialog, preference
 * reads from the private "Fisheye_sp" file, and permission handling. The presenter is created
 * after super.onCreate has already built the layout and called initViews. It is therefore null
 * inside initViews and first available in onPresenterReady. Back presses from the key, the home
 * menu item or the bound back view all go to the presenter's handleBack, or call finish when there
 * is no presenter.
 */
package cn.renrimex.fisheye.base;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;
import butterknife.Optional;

import cn.renrimex.fisheye.logging.PermissionUtils;

public abstract class BaseViewActivity<P extends BaseContract.BasePresenter> extends BaseActivity
        implements BaseContract.BaseView {
    protected P presenter;
    private ProgressDialog progressDialog;
    /**
     * Listener from the last requestPermission call. It is handed to PermissionUtils when results
     * arrive, so overlapping requests share whichever listener was stored last.
     */
    private PermissionUtils.OnPermissionGrantedListener permissionListener;

    abstract protected P providePresenter();

    abstract protected void onPresenterReady();

    @Override
    public int getIntPref(String key, int defValue) {
        // Same preference file that getSharedPrefs and FisheyeApplication read; a missing key
        // returns defValue.
        return getSharedPreferences("Fisheye_sp", MODE_PRIVATE).getInt(key, defValue);
    }

    @Override
    public void requestPermission(int requestId, PermissionUtils.OnPermissionGrantedListener listener) {
        permissionListener = listener;
        PermissionUtils.requestPermission(this, requestId, listener);
    }

    public void requestPermission(PermissionUtils.OnPermissionGrantedListener listener) {
        permissionListener = listener;
        PermissionUtils.requestPermissions(this, listener);
    }

    /**
     * Without a presenter, back finishes the activity. With one, BasePresenter.handleBack calls
     * backActivity unless a subclass overrides it.
     */
    private void handleBack() {
        if(presenter != null) {
            presenter.handleBack();
        } else {
            backActivity();
        }
    }

    @Override
    public boolean getBoolPref(String key, boolean defValue) {
        return getSharedPreferences("Fisheye_sp", MODE_PRIVATE).getBoolean(key, defValue);
    }

    @Override
    public SharedPreferences getSharedPrefs() {
        return getApplicationContext().getSharedPreferences("Fisheye_sp",
                MODE_PRIVATE);
    }

    public void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showMessageRes(int messageId) {
        showMessage(getResources().getString(messageId));
    }

    @Override
    public void showProgress() {
        // One dialog is reused across calls, so repeated calls do not stack dialogs.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void backActivity() {
        finish();
    }

    @OnClick
    @Optional
    public void onBack(View view) {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = providePresenter();
        onPresenterReady();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released after the base teardown, which has already unbound the views.
        super.onDestroy();
        if(presenter != null) {
            presenter.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home or up button takes the same back route, and the item is still passed to
            // super afterwards.
            case android.R.id.home:
                handleBack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key event is consumed, including repeats, and never reaches the default
        // handling; other keys go to super.
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter != null) {
                presenter.handleBack();
            } else {
                backActivity();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are delivered to the most recently stored listener, whatever the request code.
        PermissionUtils.onPermissionsResult(this, requestCode, permissions, grantResults, permissionListener);
    }
}
