/*
 * Binds PreviewActivity's two ImageView fields and sends clicks from four buttons to its onClick
 * through debounced listeners. Each view is kept so unbind can detach its listener after clearing
 * the target's fields.
 */
package cn.renrimex.fisheye.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.lsx.R;

public class PreviewActivity_ViewBinding<T extends PreviewActivity> extends cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding<T> {
    private View viewRecord;
    private View viewRemoteRecord;
    private View viewRemoteFile;
    private View viewSnapshot;

    public PreviewActivity_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        // The record buttons are both fields and click sources, so each needs a single lookup and
        // then a cast to ImageView; a missing or wrongly typed view fails here with the
        // description string.
        view = Utils.findRequiredView(source, R.id.btn_record, "field 'btnRecord' and method 'onClick'");
        target.btnRecord = Utils.castView(view, R.id.btn_record, "field 'btnRecord'", ImageView.class);
        viewRecord = view;
        // Debounced, so a fast double tap on the record button reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_record, "field 'btnRemoteRecord' and method 'onClick'");
        target.btnRemoteRecord = Utils.castView(view, R.id.btn_remote_record, "field 'btnRemoteRecord'", ImageView.class);
        viewRemoteRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The file and snapshot buttons are only click sources, so no field is assigned for them.
        view = Utils.findRequiredView(source, R.id.btn_remote_file, "method 'onClick'");
        viewRemoteFile = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_snapshot, "method 'onClick'");
        viewSnapshot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Target is cached before super.unbind so the fields can still be cleared afterwards.
        T target = this.target;

        super.unbind();

        target.btnRecord = null;
        target.btnRemoteRecord = null;

        // Each listener is removed before its reference is dropped, so unbind runs once per
        // binding.
        viewRecord.setOnClickListener(null);
        viewRecord = null;
        viewRemoteRecord.setOnClickListener(null);
        viewRemoteRecord = null;
        viewRemoteFile.setOnClickListener(null);
        viewRemoteFile = null;
        viewSnapshot.setOnClickListener(null);
        viewSnapshot = null;
    }
}
