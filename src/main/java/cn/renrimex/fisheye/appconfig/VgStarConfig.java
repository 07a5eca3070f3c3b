/*
 * Settings for the VGStar variant, with its own logo, start and main mipmaps. getName returns a
 * Chinese display name rather than the Latin enum tag, and launch opens MainActivity.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

public class VgStarConfig extends BaseConfig {
    @Override
    public int getLogo() {
        return R.mipmap.logo_vgstar;
    }

    @Override
    public void launch(Context context) {
        MainActivity.start(context);
    }

    @Override
    public int getStartImage() {
        return R.mipmap.image_start_vgstar;
    }

    @Override
    public int getMainImage() {
        return R.mipmap.main_vgstar;
    }

    @Override
    public String getName() {
        return "看车星";
    }
}
