/*
 * Stores the application context in a static field for getContext and showToast. It then
 * initializes the native NativeITM library, sets its decoder mode from the "setting_hardware_key"
 * preference, and applies the saved language. getContext returns null until onCreate has run.
 */
package cn.renrimex.fisheye.base;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.renrimex.fisheye.logging.LocaleUtils;

import obnevia.NativeITM;

public class FisheyeApplication extends Application {
    private static Context context;
    private static int appType;

    /** 返回 ApplicationContext */
    public static Context getContext() {
        return context;
    }

    /**
     * The toast is shown inside the callback's accept method using the static context, so it needs
     * onCreate to have run first.
     */
    public static void showToast(final String text) {
        Flowable.just(text).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Toast.makeText(FisheyeApplication.context, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        NativeITM.initJni();
        SharedPreferences sharedPreferences = getSharedPreferences("Fisheye_sp", MODE_PRIVATE);
        // Defaults to false when the key was never saved; the result is passed to
        // NativeITM.setDecoderMode.
        boolean isHardware = sharedPreferences.getBoolean("setting_hardware_key", false);
        NativeITM.setDecoderMode(isHardware);
        // Change locale to saved setting
        LocaleUtils.applySavedLanguage();

        // Fixed app variant of this build
        switch ("LSX") {
            // The switch is on a constant string, so only this case runs and appType is always 2
            // in this build.
            case "LSX":
                appType = 2;
                break;
            case "camera360":
                appType = 1;
                break;
            default:
                appType = 0;
                break;
        }

    }
}
