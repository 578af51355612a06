/*
 * Drives AppActivity under Robolectric and checks it through its static entry points and the
 * platform shadows. The tests cover window setup on launch, the notification permission prompt,
 * edit box closing on resize, orientation across windowing modes, the memory and device queries,
 * lifecycle hooks seen through network callbacks and log tags, activity results, the clipboard,
 * links and vibration. Each test launches a fresh activity with launch(), and the static calls are
 * checked against that activity or its shadow.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Kept so that tests can move the same activity through pause, resume and newIntent after
     * launch.
     */
    private ActivityController<AppActivity> mController;

    private AppActivity launch() {
        // setup runs create, start, resume and makes the activity visible; the idle then runs
        // whatever those steps posted to the main looper, so the activity is fully up when it is
        // returned.
        mController = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    private static boolean logged(String tag, String text) {
        // Matches any message under the tag that contains the text, so wording around it does not
        // matter.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void launchComesUpFullScreenInLandscape() {
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 6L << 30 is 6 x 2^30 = 6442450944 bytes. It is set before launch, so anything the
        // activity reads during startup already sees it, and getTotalMemorySize must return it
        // unchanged.
        memoryInfo.totalMem = 6L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);

        final AppActivity activity = launch();

        // mResumed is read by reflection; true means the lifecycle reached onResume.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mResumed"));
        assertTrue(((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(6L << 30, AppActivity.getTotalMemorySize());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenNotGranted() {
        final ShadowActivity shadowActivity = shadowOf(launch());
        AppActivity.requestNotificationPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowActivity.getLastRequestedPermission().requestedPermissions);

        final ShadowActivity grantedActivity = shadowOf(launch());
        // The grant is made on the application, so the second activity already has the permission
        // and the second call must record no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppActivity.requestNotificationPermission();
        assertNull(grantedActivity.getLastRequestedPermission());
    }

    @Test
    public void resizeClosesTheFocusedEditBoxButTheFirstLayoutDoesNot() {
        final AppActivity activity = launch();
        final Cocos2dxGLSurfaceView glView = activity.getGLSurfaceView();
        final Cocos2dxEditBox editBox = new Cocos2dxEditBox(activity);
        ((ViewGroup)activity.findViewById(android.R.id.content)).addView(editBox);
        // A zero-size layout comes first, so the 400 x 300 layout that follows counts as the first
        // real size and must leave the focused edit box and the soft keyboard alone.
        glView.layout(0, 0, 0, 0);
        editBox.requestFocus();
        shadowOf(activity).setCurrentFocus(editBox);
        final InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
        inputMethodManager.showSoftInput(editBox, 0);

        glView.layout(0, 0, 400, 300);
        assertTrue(editBox.isFocused());
        assertTrue(shadowOf(inputMethodManager).isSoftInputVisible());

        // Shrinking the height from 300 to 200 is a resize: focus moves from the edit box to the
        // GL view and the soft keyboard is hidden.
        glView.layout(0, 0, 400, 200);
        assertTrue(glView.isFocused());
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());
    }

    @Test
    public void windowingModeSetsOrientationAndConfigurationKeepsTheCutoutMode() {
        final AppActivity activity = launch();
        final Configuration config = activity.getResources().getConfiguration();
        shadowOf(activity).setInMultiWindowMode(true);
        // Entering multi-window mode drops the orientation lock to UNSPECIFIED; leaving it
        // restores SENSOR_LANDSCAPE.
        activity.onMultiWindowModeChanged(true, config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        shadowOf(activity).setInMultiWindowMode(false);
        activity.onMultiWindowModeChanged(false, config);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // The cutout mode is reset to DEFAULT by hand, so the onConfigurationChanged call that
        // follows must be what sets SHORT_EDGES back.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(attributes);
        activity.onConfigurationChanged(config);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void memoryStatusHoldsWhatActivityManagerReports() throws Exception {
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 1000L;
        memoryInfo.totalMem = 4000L;
        memoryInfo.threshold = 300L;
        memoryInfo.lowMemory = true;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        launch();

        final JSONObject status = new JSONObject(AppActivity.getMemoryStatus());
        assertEquals(1000L, status.getLong("availMem"));
        assertEquals(4000L, status.getLong("totalMem"));
        assertEquals(300L, status.getLong("threshold"));
        assertTrue(status.getBoolean("lowMemory"));
        // Exactly four keys, so nothing is added beyond the four ActivityManager fields.
        assertEquals(4, status.length());
    }

    @Test
    public void reachabilityAndTheAnalyticsSessionFollowPauseAndResume() {
        launch();
        final ConnectivityManager connectivityManager =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // One network callback is registered once launch has resumed. Pause must unregister it and
        // end the analytics session, and resume must register exactly one again.
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());

        mController.pause();
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
        assertTrue(logged("TreasureData", "session ended"));

        mController.resume();
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());
        assertTrue(logged("TreasureData", "session resumed"));
    }

    @Test
    public void activityResultReachesSocialKit() {
        final AppActivity activity = launch();
        final Intent request = new Intent("achievements");
        activity.startActivityForResult(request, 5001);
        // RESULT_CANCELED is 0, so the SocialKit log line must name request code 5001 and result
        // 0.
        shadowOf(activity).receiveResult(request, AppActivity.RESULT_CANCELED, null);
        assertTrue(logged("SocialKit", "request 5001, result 0"));
    }

    @Test
    public void clipboardGetsThePlainText() {
        final AppActivity activity = launch();
        AppActivity.copyToClipBoard("hello");
        final ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linksStartViewIntentsWithTheEncodedParameter() {
        final ShadowActivity shadowActivity = shadowOf(launch());
        AppActivity.openUrl("https://example.com/a");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/a"), started.getData());

        AppActivity.openUrlScheme("myapp://open?q=", "a b");
        started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("myapp://open?q=a+b"), started.getData());
    }

    @Test
    public void shortVibrateLasts300Ms() {
        final AppActivity activity = launch();
        AppActivity.requestShortVibrate();
        // The shadow vibrator records the last duration asked for, here 300 ms.
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void deviceInformation() {
        final AppActivity activity = launch();
        final Rect bounds = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
        // The base size is the width and height of the maximum window bounds, and the safe-area
        // insets come back as an array of four values.
        assertArrayEquals(new int[] {bounds.width(), bounds.height()}, AppActivity.getDisplayBaseSize());
        assertEquals(4, AppActivity.getSafeAreaInsets().length);

        // registerStats takes the total, free and available block counts (2000, 1500, 1000). The
        // expected size uses the available count, so the result is BLOCK_SIZE x 1000 and not
        // BLOCK_SIZE x 1500.
        ShadowStatFs.registerStats(activity.getFilesDir(), 2000, 1500, 1000);
        assertEquals(ShadowStatFs.BLOCK_SIZE * 1000L, AppActivity.getAvailableLocalStorageSize());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                AppActivity.getExternalStorageDirectoryPath());

        // Declaring this system feature is enough for isGooglePlayGamesOnPC to return true.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(AppActivity.isGooglePlayGamesOnPC());

        assertFalse(AppActivity.isInMultiWindow());
        shadowOf(activity).setInMultiWindowMode(true);
        // isInMultiWindow follows the activity's current multi-window state, which changed after
        // launch, so no value cached at launch is used.
        assertTrue(AppActivity.isInMultiWindow());
    }

    @Test
    public void newIntentReplacesTheIntent() {
        final AppActivity activity = launch();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("toybox://next"));
        mController.newIntent(intent);
        // The very Intent passed through onNewIntent is the one getIntent returns afterwards.
        assertSame(intent, activity.getIntent());
    }
}
