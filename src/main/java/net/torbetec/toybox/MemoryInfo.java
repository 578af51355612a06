/*
 * Reads the device memory figures from ActivityManager into a MemoryInfo object and serialises
 * four of its fields as one JSON string, for example
 * {"availMem":1000,"totalMem":4000,"threshold":300,"lowMemory":true}.
 */
package net.torbetec.toybox;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's memory as ActivityManager reports it.
 */
public final class MemoryInfo {
    private MemoryInfo() {
    }

    /**
     * One JSON object with availMem, totalMem and threshold in bytes, and lowMemory.
     */
    public static String getMemoryStatus(Context context) {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in rather than returning a new one, so that object
        // has to be created first.
        activityManager.getMemoryInfo(memoryInfo);

        final JSONObject status = new JSONObject();
        try {
            status.put("availMem", memoryInfo.availMem);
            status.put("totalMem", memoryInfo.totalMem);
            status.put("threshold", memoryInfo.threshold);
            status.put("lowMemory", memoryInfo.lowMemory);
        } catch (JSONException e) {
            // Only thrown for non-finite doubles, and these values are longs and a boolean.
        }
        return status.toString();
    }
}
