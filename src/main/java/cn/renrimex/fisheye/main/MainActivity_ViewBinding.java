/*
 * Looks up MainActivity's views in the inflated layout, assigns its four @BindView fields, and
 * wires clicks on four views to onClick and item selection on the spinner to onLanguage. Each
 * lookup goes through Utils.findRequiredView, whose description string names the field or method
 * in the error raised when a view is missing or has the wrong type. unbind reverses all of this:
 * it clears the target's fields, removes every listener and drops its own view references.
 */
package cn.renrimex.fisheye.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renrimex.fisheye.base.BaseViewActivity_ViewBinding;
import cn.renrimex.fisheye.lsx.R;

public class MainActivity_ViewBinding<T extends MainActivity> extends BaseViewActivity_ViewBinding<T> {
    /**
     * Views are kept only so unbind can remove the listeners set in the constructor.
     */
    private View viewLocalFile;
    private View viewEnterDevice;
    private View viewLanguage;
    private View viewHelp;
    private View viewSpLanguage;

    public MainActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.ivMain = Utils.findRequiredViewAsType(source, R.id.iv_main, "field 'ivMain'", ImageView.class);
        View view;
        // The language label is both a bound field and a click source, so a single lookup serves
        // both and castView checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.language, "field 'tvLanguage' and method 'onClick'");
        target.tvLanguage = Utils.castView(view, R.id.language, "field 'tvLanguage'", TextView.class);
        viewLanguage = view;
        // Butter Knife's DebouncingOnClickListener ignores further clicks on any debounced view
        // until the main looper re-enables it, so a double tap triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'tvVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sp_language, "field 'spLanguage' and method 'onLanguage'");
        target.spLanguage = Utils.castView(view, R.id.sp_language, "field 'spLanguage'", Spinner.class);
        viewSpLanguage = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                target.onLanguage(parent, itemView, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        view = Utils.findRequiredView(source, R.id.btn_local_file, "method 'onClick'");
        viewLocalFile = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.enter_device, "method 'onClick'");
        viewEnterDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.help, "method 'onClick'");
        viewHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target into a local first so its fields can still be cleared after super.unbind
        // runs.
        T target = this.target;

        super.unbind();

        target.ivMain = null;
        target.tvLanguage = null;
        target.tvVersion = null;
        target.spLanguage = null;

        // Each listener is removed before its reference is dropped so the views no longer call
        // back into the activity; because the references are nulled, unbind runs once per binding.
        viewLanguage.setOnClickListener(null);
        viewLanguage = null;
        ((AdapterView<?>) viewSpLanguage).setOnItemSelectedListener(null);
        viewSpLanguage = null;
        viewLocalFile.setOnClickListener(null);
        viewLocalFile = null;
        viewEnterDevice.setOnClickListener(null);
        viewEnterDevice = null;
        viewHelp.setOnClickListener(null);
        viewHelp = null;
    }
}
