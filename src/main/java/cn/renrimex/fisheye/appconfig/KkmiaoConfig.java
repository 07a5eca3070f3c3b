/*
 * Settings for the KKMIAO variant: it has its own logo, and the single main_kkmiao mipmap serves
 * as both the start image and the main image. Launch opens MainActivity.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

public class KkmiaoConfig extends BaseConfig {
    @Override
    public int getLogo() {
        return R.mipmap.logo_kkmiao;
    }

    @Override
    public void launch(Context context) {
        MainActivity.start(context);
    }

    @Override
    public int getStartImage() {
        return R.mipmap.main_kkmiao;
    }

    @Override
    public int getMainImage() {
        return R.mipmap.main_kkmiao;
    }

    @Override
    public String getName() {
        return "KKMIAO";
    }
}
