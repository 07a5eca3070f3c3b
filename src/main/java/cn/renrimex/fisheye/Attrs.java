package cn.renrimex.fisheye;

import cn.renrimex.fisheye.lsx.R;

/**
 * Attribute sets for the app's own widgets, passed to obtainStyledAttributes. Each array lists the
 * attribute ids in the index order its widget reads them, and res/values/attrs.xml declares them
 * in that same order so the ids ascend.
 */
public final class Attrs {

    public static final class Styleable {
        /**
         * 0 text, 1 textColor, 2 textSize, 3 itemIcon.
         */
        public static final int[] BottomItem = {
                R.attr.text, R.attr.textColor, R.attr.textSize, R.attr.itemIcon
        };

        /**
         * 0 percent, 1 radius, 2 arcStrokeWidth, 3 centerTextSize, 4 showCenterText, 5 arcFill,
         * 6 arcColor, 7 circleColor, 8 centerTextColor, 9 arcType.
         */
        public static final int[] CirclePercentView = {
                R.attr.percent, R.attr.radius, R.attr.arcStrokeWidth, R.attr.centerTextSize,
                R.attr.showCenterText, R.attr.arcFill, R.attr.arcColor, R.attr.circleColor,
                R.attr.centerTextColor, R.attr.arcType
        };
    }
}
