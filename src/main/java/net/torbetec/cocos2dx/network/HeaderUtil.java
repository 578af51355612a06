/*
 * Builds, on the first init call only, a fixed map of four request headers from the app's package
 * name and version and the device's OS release and model, and keeps it in a static field. Later
 * calls return at once, so the values from the first context stay for the life of the process.
 */
package net.torbetec.cocos2dx.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header values that the game's HTTP requests carry, built once from the context.
 */
public final class HeaderUtil {
    private static Map<String, String> sHeaders;

    private HeaderUtil() {
    }

    public static synchronized void init(Context context) {
        if (sHeaders != null) {
            return;
        }

        String versionName = "";
        try {
            final String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                versionName = name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package is always installed when it runs; the version then stays empty.
        }

        // LinkedHashMap keeps the put order, so the headers come out in the order they are added
        // here.
        final Map<String, String> headers = new LinkedHashMap<>();
        headers.put("App-Package", context.getPackageName());
        headers.put("App-Version", versionName);
        headers.put("OS-Version", Build.VERSION.RELEASE);
        headers.put("Device-Model", Build.MODEL);
        sHeaders = Collections.unmodifiableMap(headers);
    }
}
