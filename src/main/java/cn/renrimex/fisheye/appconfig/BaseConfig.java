/*
 * Abstract contract for one app variant: its logo, start and main image resource ids, display name
 * and launch action.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

public abstract class BaseConfig {

    abstract public int getLogo();

    abstract public void launch(Context context);

    abstract public int getStartImage();

    abstract public int getMainImage();

    abstract public String getName();
}
