/*
 * Picks one variant config from the fixed build string and forwards every BaseConfig call to it.
 * getInstance creates the single instance lazily and runs initConfig on it once, so callers should
 * go through getInstance. An instance made with new has a null config until initConfig runs, and
 * the forwarding getters need that delegate.
 */
package cn.renrimex.fisheye.appconfig;

import android.content.Context;

public class AppConfig extends BaseConfig {
    // Fixed app variant of this build
    private static final String APP_TYPE = "LSX";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AppConfig instance = null;

    public static AppConfig getInstance() {
        if(instance == null) {
            instance = new AppConfig();
            instance.initConfig();
        }
        return instance;
    }

    public enum  AppType {
        APP_TYPE_DEFAULT,
        APP_TYPE_LSX,
        APP_TYPE_CAMERA360,
        APP_TYPE_CARCAMERA,
        APP_TYPE_KKMIAO,
        APP_TYPE_VGSTAR
    };

    /**
     * Delegate chosen by initConfig; every override below forwards to it unchanged.
     */
    private BaseConfig config;

    /**
     * Maps APP_TYPE by exact, case-sensitive string match. With "LSX" it returns APP_TYPE_LSX, and
     * any unlisted string, such as "lsx" in lower case, falls to APP_TYPE_DEFAULT.
     */
    public static AppType resolveAppType() {
        AppType appType;
        switch (APP_TYPE) {
            case "LSX":
                appType = AppType.APP_TYPE_LSX;
                break;
            case "camera360":
                appType  = AppType.APP_TYPE_CAMERA360;
                break;
            case "CarCamera":
                appType  = AppType.APP_TYPE_CARCAMERA;
                break;
            case "KKMIAO":
                appType = AppType.APP_TYPE_KKMIAO;
                break;
            case "VGStar":
                appType = AppType.APP_TYPE_VGSTAR;
                break;
            default:
                appType = AppType.APP_TYPE_DEFAULT;
                break;
        }
        return appType;
    }

    @Override
    public int getLogo() {
        return config.getLogo();
    }

    @Override
    public void launch(Context context) {
        config.launch(context);
    }

    @Override
    public int getStartImage() {
        return config.getStartImage();
    }

    @Override
    public int getMainImage() {
        return config.getMainImage();
    }

    @Override
    public String getName() {
        return config.getName();
    }

    /**
     * Builds the delegate from resolveAppType, so this build gets LsxConfig. The default branch
     * uses CentralCamera360Config, which starts CentralActivity instead of MainActivity. Calling
     * it again replaces the delegate with a fresh object.
     */
    public void initConfig() {
        switch (resolveAppType()) {
            case APP_TYPE_LSX:
                this.config = new LsxConfig();
                break;
            case APP_TYPE_CAMERA360:
                this.config = new Camera360Config();
                break;
            case APP_TYPE_CARCAMERA:
                this.config = new CarCameraConfig();
                break;
            case APP_TYPE_KKMIAO:
                this.config = new KkmiaoConfig();
                break;
            case APP_TYPE_VGSTAR:
                this.config = new VgStarConfig();
                break;
            default:
                this.config = new CentralCamera360Config();
                break;
        }

    }

}
