/*
 * Opens the system Wi-Fi settings screen and checks whether a host answers one ping.
 */
package cn.renrimex.fisheye.logging;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;

public class NetworkUtils {

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    public static boolean pingHost(String host) {
        Process process = null;
        boolean ok = false;
        try {
            // Sends one packet with a two-second deadline. waitFor blocks the calling thread until
            // ping exits, and a null host is passed as the text "null".
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-w", "2", String.valueOf(host)});
            int exitValue = process.waitFor();
            Logger.logInfo("pingIpAddress", exitValue + "");
            // Exit code 0 means a reply came back; any exception leaves the result false.
            ok = (exitValue == 0);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return ok;
    }
}
