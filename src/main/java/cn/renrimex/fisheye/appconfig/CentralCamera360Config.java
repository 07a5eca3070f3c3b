/*
 * Fallback config that AppConfig.initConfig uses for any unmatched type. It has the same 360
 * images and "Camera-360" name as Camera360Config, but launch starts CentralActivity rather than
 * MainActivity.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

import cn.renrimex.fisheye.central.CentralActivity;
import cn.renrimex.fisheye.lsx.R;

public class CentralCamera360Config extends BaseConfig {
    @Override
    public int getLogo() {
        return R.mipmap.logo_360;
    }

    @Override
    public void launch(Context context) {
        CentralActivity.start(context);
    }

    @Override
    public int getStartImage() {
        return R.mipmap.image_start_360;
    }

    @Override
    public int getMainImage() {
        return R.mipmap.main_360;
    }

    @Override
    public String getName() {
        return "Camera-360";
    }
}
