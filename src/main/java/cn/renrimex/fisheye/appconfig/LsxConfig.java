/*
 * Variant that AppConfig selects in this build, because APP_TYPE is "LSX". It returns the lsx
 * logo, start and main mipmaps and the name "LSX", and launch opens MainActivity.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.main.MainActivity;

public class LsxConfig extends BaseConfig {
    @Override
    public int getLogo() {
        return R.mipmap.logo_lsx;
    }

    @Override
    public void launch(Context context) {
        MainActivity.start(context);
    }

    @Override
    public int getStartImage() {
        return R.mipmap.image_start_lsx;
    }

    @Override
    public int getMainImage() {
        return R.mipmap.main_lsx;
    }

    @Override
    public String getName() {
        return "LSX";
    }
}
