/*
 * Binds the photo and video tab views and the device entry view from the activity's layout. It
 * routes clicks on all three to the activity's onClick through debouncing listeners, so rapid
 * repeat taps are collapsed. unbind detaches those listeners and clears the fields it set.
 */
package cn.renrimex.fisheye.central;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.widget.BottomItem;

public class CentralActivity_ViewBinding<T extends CentralActivity> extends BaseViewActivity_ViewBinding<T> {

    private View photoView;
    private View videoView;
    private View deviceView;

    public CentralActivity_ViewBinding(T target, View source) {
        super(target, source);

        View view;
        // findRequiredView fails if the id is absent from the layout, and castView fails if the
        // view is not a BottomItem.
        target.bottomPhoto = Utils.castView(view = Utils.findRequiredView(source, R.id.file_photo, "field 'bottomPhoto' and method 'onClick'"), R.id.file_photo, "field 'bottomPhoto'", BottomItem.class);
        this.photoView = view;
        this.photoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.bottomVideo = Utils.castView(view = Utils.findRequiredView(source, R.id.file_video, "field 'bottomVideo' and method 'onClick'"), R.id.file_video, "field 'bottomVideo'", BottomItem.class);
        this.videoView = view;
        this.videoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The device entry has no field on the activity. The reference is kept here only so unbind
        // can remove its listener.
        this.deviceView = Utils.findRequiredView(source, R.id.enter_device, "method 'onClick'");
        this.deviceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local before super.unbind so the fields below can still be
        // cleared through it.
        T target = this.target;
        super.unbind();
        target.bottomPhoto = null;
        target.bottomVideo = null;
        this.photoView.setOnClickListener(null);
        this.photoView = null;
        this.videoView.setOnClickListener(null);
        this.videoView = null;

        this.deviceView.setOnClickListener(null);
        this.deviceView = null;

    }
}
