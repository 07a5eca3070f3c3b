/*
 * Binding for BaseFragment. If the fragment's view contains back_horizontal, a debounced click on
 * it calls backActivity. unbind removes that listener and clears the target, and a second unbind
 * throws IllegalStateException.
 */
package cn.renrimex.fisheye.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import cn.renrimex.fisheye.lsx.R;

public class BaseFragment_ViewBinding<T extends BaseFragment> implements Unbinder {
    protected T target;

    private View backHorizontalView;

    public BaseFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = source.findViewById(R.id.back_horizontal);
        if (view != null){
            // Stored only when the view is found, so unbind knows whether there is a listener to
            // remove.
            backHorizontalView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.backActivity();
                }
            });
        }
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        if (backHorizontalView != null) {
            backHorizontalView.setOnClickListener(null);
            backHorizontalView = null;
        }

        this.target = null;
    }
}
