/*
 * AppCompatSpinner that switches the drop-down rows to the spinner_dropdown_item layout. It does
 * this for an adapter that already exists at construction, as when entries are given in XML; an
 * adapter set later through setAdapter keeps its own drop-down layout.
 */
package cn.renrimex.fisheye.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import cn.renrimex.fisheye.lsx.R;

public class MySpinner extends AppCompatSpinner {

    public MySpinner(Context context) {
        super(context);
        initDropDownView();
    }

    public MySpinner(Context context, int mode) {
        super(context, mode);
        initDropDownView();
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDropDownView();
    }

    private void initDropDownView() {
        // Null when no adapter exists yet, in which case nothing changes. The cast assumes any
        // existing adapter is an ArrayAdapter.
        ArrayAdapter adapter = (ArrayAdapter) getAdapter();
        if (adapter != null)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

}
