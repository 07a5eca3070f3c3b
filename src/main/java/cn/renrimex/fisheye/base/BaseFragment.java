/*
 * Base fragment that holds a presenter of type P and passes its view services to the hosting
 * BaseViewActivity: preferences, messages, progress and permissions. onCreateView builds the
 * subclass view, binds ButterKnife to it, creates the presenter and then calls initData. The
 * presenter is therefore ready in initData but not in createView. The host is taken in onAttach by
 * a cast, so a host that is not a BaseViewActivity throws ClassCastException there.
 */
package cn.renrimex.fisheye.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import cn.renrimex.fisheye.logging.PermissionUtils;

public abstract class BaseFragment<P extends BaseContract.BasePresenter> extends Fragment
        implements BaseContract.BaseView {
    protected P presenter;

    /**
     * Set in onAttach. While it is null, the forwarding methods return their defaults or do
     * nothing, except getSharedPrefs, which requires it.
     */
    protected BaseViewActivity activity;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createView(inflater, container, savedInstanceState);
        // createView may return null for a fragment without a view; binding is skipped in that
        // case.
        if (v != null){
            unbinder = ButterKnife.bind(this, v);
        }
        presenter = createPresenter();
        initData(savedInstanceState);
        return v;

    }

    abstract public View createView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState);

    abstract public P createPresenter();

    abstract public void initData(Bundle savedInstanceState);

    @Override
    @OnClick
    @Optional
    public void backActivity() {
        if (activity != null) {
            activity.backActivity();
        }
    }

    @Override
    public int getIntPref(String key, int defValue) {
        // Before attach, the given default is returned unchanged.
        return activity != null ? activity.getIntPref(key, defValue) : defValue;
    }

    @Override
    public boolean getBoolPref(String key, boolean defValue) {
        return activity != null ? activity.getBoolPref(key, defValue) : defValue;
    }

    @Override
    public SharedPreferences getSharedPrefs() {
        return activity.getSharedPrefs();
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessageRes(int messageId) {
        showMessage(getResources().getString(messageId));
    }

    @Override
    public void showProgress() {
        if (activity != null) {
            activity.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (activity != null) {
            activity.hideProgress();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseViewActivity)context;

    }

    @Override
    public void requestPermission(int requestId, PermissionUtils.OnPermissionGrantedListener listener) {
        if(activity != null){activity.requestPermission(requestId, listener);}
    }

    /**
     * Releases the view bindings first, then the presenter that onCreateView created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null) {
            unbinder.unbind();
        }
        presenter.release();
    }
}
