/*
 * Settings for the Car Camera variant: it reuses the same 360 logo, start and main mipmaps as
 * Camera360Config and opens MainActivity. Only the name "Car Camera" sets it apart.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

public class CarCameraConfig extends BaseConfig {
    @Override
    public int getLogo() {
        return R.mipmap.logo_360;
    }

    @Override
    public void launch(Context context) {
        MainActivity.start(context);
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
        return "Car Camera";
    }
}
