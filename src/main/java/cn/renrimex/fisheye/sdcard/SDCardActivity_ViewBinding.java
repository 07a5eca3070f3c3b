/*
 * Binds the SD card screen's views. The constructor injects percentView and sends clicks on the
 * format button to target.click through a debouncing listener. unbind clears both references and
 * the listener. Required views throw if they are missing from the layout.
 */
package cn.renrimex.fisheye.sdcard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.widget.CirclePercentView;

public class SDCardActivity_ViewBinding<T extends SDCardActivity> extends BaseViewActivity_ViewBinding<T> {

    private View clickView;

    public SDCardActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.percentView = Utils.findRequiredViewAsType(source, R.id.circlePercentView, "field 'percentView'", CirclePercentView.class);
        // Kept in a field so unbind can remove the listener.
        clickView = Utils.findRequiredView(source, R.id.format_sdcard, "method 'click'");
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.click(view);
            }
        });

    }

    @Override
    public void unbind() {
        T target = this.target;
        super.unbind();
        target.percentView = null;
        clickView.setOnClickListener(null);
        clickView = null;
    }

}
