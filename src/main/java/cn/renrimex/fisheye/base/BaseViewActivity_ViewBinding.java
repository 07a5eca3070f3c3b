/*
 * Binding for BaseViewActivity: it finds R.id.back in the source view and sends debounced clicks
 * to onBack, which runs the shared back handling. unbind removes the listener and drops the
 * target, and calling it twice throws IllegalStateException.
 */
package cn.renrimex.fisheye.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import cn.renrimex.fisheye.lsx.R;

public class BaseViewActivity_ViewBinding<T extends BaseViewActivity> implements Unbinder {
    protected T target;

    private View backView;

    public BaseViewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // A layout without this view leaves backView null and binds nothing.
        view = source.findViewById(R.id.back);
        if (view != null) {
            backView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onBack(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        if (backView != null) {
            backView.setOnClickListener(null);
            backView = null;
        }

        target = null;
    }
}
