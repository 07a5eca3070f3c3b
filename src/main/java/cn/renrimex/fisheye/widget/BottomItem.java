/*
 * Bottom button for the main page: it inflates an icon-plus-label layout into itself and reads
 * optional styled attributes for text, text size, colour and icon. One colour tints both the icon
 * drawable and the label, so they always change together. setSelect switches that colour between
 * the normal and selected colour resources. setImageResource and setText replace the icon and
 * label after construction.
 */
package cn.renrimex.fisheye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renrimex.fisheye.Attrs;
import cn.renrimex.fisheye.logging.DisplayUtil;
import cn.renrimex.fisheye.lsx.R;

/**
 * 主页底部按钮
 */
public class BottomItem extends LinearLayout {

    private ImageView icon;
    private TextView label;
    private boolean selected = false;

    public BottomItem(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Every constructor funnels into this method. With the code-only constructor, attrs is null
     * and each attribute below falls back to its default.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.main_bottom_item, this, true);
        icon = (ImageView) findViewById(R.id.iv_bottom);
        label = (TextView) findViewById(R.id.tv_bottom);

        // The indices follow the BottomItem styleable order: 0 is the text, 1 the colour, 2 the
        // size and 3 the icon.
        TypedArray array = context.obtainStyledAttributes(attrs, Attrs.Styleable.BottomItem);
        String text = array.getString(0);
        // The default of 12sp is already converted to pixels, which is why the size is applied
        // with COMPLEX_UNIT_PX instead of being scaled again.
        float textSize = array.getDimensionPixelSize(2, DisplayUtil.sp2px(context,12));
        int textColor = array.getColor(1,
                ContextCompat.getColor(context, R.color.main_bottom_item_color));
        int src = array.getResourceId(3, R.drawable.main_file_photo);
        array.recycle();

        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setText(text);
        icon.setImageResource(src);
        // Tints the icon with the text colour so icon and label match from the start.
        setColor(textColor);
    }

    public void setColor(int color) {
        // Tints whatever drawable the icon holds right now. An icon set later through
        // setImageResource keeps its own colours until setColor or setSelect runs again.
        DrawableCompat.setTint(icon.getDrawable(), color);
        label.setTextColor(color);
    }
    public void setImageResource(int resId) {icon.setImageResource(resId);
    }
    public void setSelect(boolean select) {
        selected = select;
        setColor(ContextCompat.getColor(getContext(), select ?
                R.color.main_bottom_item_color_select : R.color.main_bottom_item_color));
    }
    /**
     * Takes a string resource id, not a literal string.
     */
    public void setText(int src) {
        label.setText(src);
    }
}
