/*
 * Settings for the Camera-360 variant: the 360 logo, start and main mipmaps, the name
 * "Camera-360", and launch opens MainActivity. Its images and name match CentralCamera360Config;
 * only the launched activity differs.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

public class Camera360Config extends BaseConfig {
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
        return "Camera-360";
    }
}
