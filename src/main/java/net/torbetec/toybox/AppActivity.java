/*
 * Bridges a Cocos2d-x game to Android and to Play Games, Firebase and other SDKs, mostly through
 * static methods that act on the single running activity held in sActivity. onCreate stores that
 * instance and initializes each SDK; until it runs, most static calls return early or return empty
 * defaults. Sign-in state from Play Games is kept in sIsSignedIn and reported to native code on
 * both the UI and GL threads, and it gates achievements and Game Stats uploads. Game Stats events
 * are batched in a lock-guarded map and flushed on the main looper after a delay. Key and motion
 * input goes to PrecisionInputBridge before normal dispatch.
 */
package net.torbetec.toybox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.cyberz.fox.Fox;

import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talveren.cagex.sdk.TreasureDataSdk;
import net.talveren.gamelib.socialkit.SocialKit;
import net.torbetec.cocos2dx.network.HeaderUtil;
import net.torbetec.cocos2dx.network.Reachability;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Delay before a batched Game Stats flush, counted from the first event that starts a batch;
     * later events in the same window do not push it back.
     */
    private static final long GAME_STATS_UPLOAD_DELAY_MS = 5000L;
    private static final String TAG = AppActivity.class.getSimpleName();
    /**
     * Set in onCreate and read by every static entry point; the null checks below cover calls made
     * before the activity exists.
     */
    private static AppActivity sActivity;
    private static String sFcmToken;
    private static Boolean sIsGooglePlayGamesOnPC;
    private static long sTotalMemorySize;
    /**
     * Volatile because sign-in callbacks write it while other threads may read it, for example
     * through sendGameStatsEvent.
     */
    private static volatile boolean sIsSignedIn;
    /**
     * Request code for the achievements screen; its result comes back through onActivityResult
     * like any other.
     */
    private static final int RC_ACHIEVEMENTS = 5001;
    private static final Object sGameStatsLock = new Object();
    /**
     * Pending events keyed by event name, guarded by sGameStatsLock; a repeated name replaces the
     * stored event but keeps its first position.
     */
    private static final Map<String, PlayerGameEvent> sGameStatsPendingEvents = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so the delayed flush always runs on the UI thread.
     */
    private static final Handler sGameStatsUploadHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a delayed flush is posted; read and written only under sGameStatsLock.
     */
    private static boolean sGameStatsUploadScheduled = false;
    private static final Runnable sGameStatsUploadRunnable = new Runnable() {
        @Override
        public void run() {
            flushGameStatsEvents();
        }
    };

    /**
     * Registered as a field so it is created before the activity starts, as the result API
     * requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // 権限要求の結果は使用しない。
            });

    /**
     * Multi-window leaves orientation free, while full screen locks to either landscape direction.
     * The early return avoids asking again for the orientation already in force. This relies on
     * sActivity being set, because isInMultiWindow returns false without it.
     */
    private void applyOrientationForWindowingMode() {
        int requiredOrientation = isInMultiWindow()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (getRequestedOrientation() == requiredOrientation) {
            return;
        }

        setRequestedOrientation(requiredOrientation);
    }

    private void askNotificationPermission() {
        // Below API 33 notifications need no runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // When the system wants a rationale shown, no rationale UI exists here, so nothing is
        // requested at all.
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            return;
        }

        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }


    /**
     * Maps each JSON value to the closest typed property. For example
     * {"lv":3,"rate":0.5,"ok":true,"name":"x"} gives lv as long 3, rate as double 0.5, ok as
     * boolean true and name as the string "x". Nested objects, arrays and JSON null fall to the
     * string branch. Malformed JSON throws JSONException to the caller.
     */
    private static PlayerGameEvent buildPlayerGameEvent(String eventName, String eventPropertiesJson) throws JSONException {
        final PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
        if (eventPropertiesJson == null || eventPropertiesJson.isEmpty()) {
            return builder.build();
        }

        JSONObject jsonObject = new JSONObject(eventPropertiesJson);
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof Boolean) {
                builder.addProperty(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer || value instanceof Long) {
                builder.addProperty(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                builder.addProperty(key, ((Number) value).doubleValue());
            } else {
                builder.addProperty(key, value.toString());
            }
        }

        return builder.build();
    }

    /**
     * A failed task counts as not signed in. Either outcome is reported to native code, so the
     * game always receives one callback per check.
     */
    private void checkSignInStatus() {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            boolean isSignedIn = task.isSuccessful() &&
                    task.getResult().isAuthenticated();
            sIsSignedIn = isSignedIn;
            if (isSignedIn) {
                notifyGoogleApiConnected();
            } else {
                onGoogleApiConnectionFailed();
            }
        });
    }

    /**
     * Acts only when a Cocos2dxEditBox holds focus: it hides the soft keyboard, tells the GL view
     * the keyboard is gone and gives focus back to it.
     */
    private void closeEditingEditBox() {
        final View currentFocus = this.getCurrentFocus();
        if (!(currentFocus instanceof Cocos2dxEditBox)) {
            return;
        }

        final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        final Cocos2dxGLSurfaceView glSurfaceView = this.getGLSurfaceView();
        if (glSurfaceView != null) {
            glSurfaceView.setSoftKeyboardShown(false);
            glSurfaceView.requestFocus();
        }
    }

    /**
     * The clip is set on the UI thread; the clip label is empty and only the text matters.
     */
    public static void copyToClipBoard(final String text) {
        if (sActivity == null) return;

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // クリップボードを取得.
                final ClipboardManager clipBoardManager = (ClipboardManager)sActivity.getSystemService(CLIPBOARD_SERVICE);
                if (clipBoardManager == null) return;

                // クリップボードにコピー.
                clipBoardManager.setPrimaryClip(ClipData.newPlainText("", text));
            }
        });
    }

    /**
     * The batch is copied and cleared under the lock, and the upload runs outside it. Removing the
     * callback first also covers a direct call made while a flush is still posted. Events taken
     * here are dropped, not requeued, when the player has signed out in the meantime.
     */
    private static void flushGameStatsEvents() {
        final List<PlayerGameEvent> pendingEvents;
        synchronized (sGameStatsLock) {
            sGameStatsUploadHandler.removeCallbacks(sGameStatsUploadRunnable);
            sGameStatsUploadScheduled = false;
            if (sGameStatsPendingEvents.isEmpty()) {
                return;
            }
            pendingEvents = new ArrayList<>(sGameStatsPendingEvents.values());
            sGameStatsPendingEvents.clear();
        }

        if (!sIsSignedIn || sActivity == null) {
            return;
        }

        // Upload errors are swallowed so stats never interrupt the game.
        try {
            final GameStatsClient gameStatsClient = PlayGames.getGameStatsClient(sActivity);
            gameStatsClient.recordEvents(pendingEvents);
            gameStatsClient.requestEventsUpload();
        } catch (Exception e) {
            // Game Stats 送信失敗時もゲーム進行は継続させるため、例外はそのまま握りつぶす。
        }
    }

    /**
     * Scales a value by display width over 1138 using double math, then truncates. For example,
     * value 100 on a 2276-pixel-wide display gives 100 * 2276 / 1138 = 200.
     */
    private int fromGLSize(int value) {
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        return (int)((double)value * display.getWidth() / 1138);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableLocalStorageSize() {
        final File localDirectory = sActivity.getFilesDir();
        final StatFs statFs = new StatFs(localDirectory.getAbsolutePath());

        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int[] getDisplayBaseSize() {
        int[] displayBaseSize = {0, 0};

        final AppActivity appActivity = sActivity;
        if (appActivity == null) {
            return displayBaseSize;
        }

        final WindowManager windowManager = appActivity.getWindowManager();
        if (windowManager == null) {
            return displayBaseSize;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
            displayBaseSize[0] = bounds.width();
            displayBaseSize[1] = bounds.height();
        } else {
            final Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return displayBaseSize;
            }

            final Point displaySize = new Point();
            display.getRealSize(displaySize);
            displayBaseSize[0] = displaySize.x;
            displayBaseSize[1] = displaySize.y;
        }

        return displayBaseSize;
    }

    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Null until startFcmTokenGetter completes successfully.
     */
    public static String getFcmToken() {
        return sFcmToken;
    }

    /**
     * Integer math: a 1136 x 800 display gives (800 - 1136 * 640 / 1136) / 2 = (800 - 640) / 2 =
     * 80. The result is negative when the height is below the scaled width.
     */
    private int getLetterBoxHeight() {
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        final int width = display.getWidth();
        return (display.getHeight() - width * 640 / 1136) / 2;
    }

    public static String getMemoryStatus()
    {
        if (sActivity != null) {
            return MemoryInfo.getMemoryStatus(sActivity);
        }
        return "";
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int[] getSafeAreaInsets() {
        int[] safeAreaInsets = {0, 0, 0, 0};

        final AppActivity appActivity = sActivity;
        if (appActivity == null) {
            return safeAreaInsets;
        }

        final Window window = appActivity.getWindow();
        final View decorView = window.getDecorView();
        final WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return safeAreaInsets;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up, one query merges system bars and the display cutout.
            final Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            safeAreaInsets[0] = insets.left;
            safeAreaInsets[1] = insets.top;
            safeAreaInsets[2] = insets.right;
            safeAreaInsets[3] = insets.bottom;
        } else {
            safeAreaInsets[0] = windowInsets.getSystemWindowInsetLeft();
            safeAreaInsets[1] = windowInsets.getSystemWindowInsetTop();
            safeAreaInsets[2] = windowInsets.getSystemWindowInsetRight();
            safeAreaInsets[3] = windowInsets.getSystemWindowInsetBottom();

            // Before API 30 the cutout is merged in by hand, taking on each side the larger of the
            // system-window inset and the cutout's safe inset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    safeAreaInsets[0] = Math.max(safeAreaInsets[0], displayCutout.getSafeInsetLeft());
                    safeAreaInsets[1] = Math.max(safeAreaInsets[1], displayCutout.getSafeInsetTop());
                    safeAreaInsets[2] = Math.max(safeAreaInsets[2], displayCutout.getSafeInsetRight());
                    safeAreaInsets[3] = Math.max(safeAreaInsets[3], displayCutout.getSafeInsetBottom());
                }
            }
        }

        return safeAreaInsets;
    }

    public static long getTotalMemorySize() {
        return sTotalMemorySize;
    }

    /**
     * The feature check is cached only once an activity exists. A call made with no activity
     * returns false without caching, so a later call checks again.
     */
    public static boolean isGooglePlayGamesOnPC() {
        synchronized (AppActivity.class) {
            if (sIsGooglePlayGamesOnPC == null) {
                final Context context = sActivity;
                if (context == null) {
                    return false;
                }

                sIsGooglePlayGamesOnPC = context.getPackageManager()
                        .hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
            }

            return sIsGooglePlayGamesOnPC;
        }
    }

    public static boolean isInMultiWindow() {
        if (sActivity != null) {
            return sActivity.isInMultiWindowMode();
        }
        return false;
    }

    public static boolean isSignedIn() {
        return sIsSignedIn;
    }

    private Dialog makeSimpleDialog(String text) {
        return (new AlertDialog.Builder(this)).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * Native code is told twice: once on the calling thread, which is the task's callback thread,
     * and once queued to the GL thread for work that must run there.
     */
    private void notifyGoogleApiConnected() {
        onGoogleApiConnected();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onGoogleApiConnectedOnGLThread();
            }
        });
    }

    /**
     * Does nothing unless signed in; the intent fetch runs asynchronously, and a failure simply
     * opens nothing.
     */
    public static void openAchievementUI() {
        if (!sIsSignedIn || sActivity == null) {
            return;
        }

        PlayGames.getAchievementsClient(sActivity)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> sActivity.startActivityForResult(intent, RC_ACHIEVEMENTS));
    }

    public static void openUrl(final String url) {
        if (sActivity == null) return;

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                sActivity.startActivity(intent);
            }
        });
    }

    public static void openUrlScheme(final String schemeUrl, final String param) {
        try {
            Intent intent = Intent.parseUri(schemeUrl + URLEncoder.encode(param, "UTF-8"), Intent.URI_INTENT_SCHEME);
            sActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a key release to the arrow handler first, then to the GL view's onKeyUp, and passes
     * it to the unhandled-key fallback only when neither takes it.
     */
    private void releaseKeyToGame(KeyEvent event) {
        if (PrecisionInputBridge.onArrowKeyEvent(event)) {
            return;
        }

        Cocos2dxGLSurfaceView surfaceView = getGLSurfaceView();
        if (surfaceView != null && surfaceView.onKeyUp(event.getKeyCode(), event)) {
            return;
        }

        PrecisionInputBridge.onUnhandledKeyEvent(event);
    }

    /**
     * The permission launcher must run on the UI thread, so the request is posted there.
     */
    public static void requestNotificationPermission() {
        if (sActivity == null) return;

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sActivity.askNotificationPermission();
            }
        });
    }

    public static void requestShortVibrate() {
        ((Vibrator)sActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    private void resetIntentValues() {
        setIntent(getIntent());
    }

    /**
     * Calls made before sign-in are dropped. A valid event goes into the pending map, and only the
     * first event of a batch posts the delayed flush. For example, "a" at 0 s, "b" at 1 s and "a"
     * again at 3 s flush at 5 s as two events: the second "a" in the first slot, then "b".
     */
    public static void sendGameStatsEvent(String eventName, String eventPropertiesJson) {
        if (!sIsSignedIn || sActivity == null) {
            // Play Games 未サインイン時は Game Stats イベントを送信しない。
            return;
        }

        try {
            final PlayerGameEvent event = buildPlayerGameEvent(eventName, eventPropertiesJson);

            synchronized (sGameStatsLock) {
                // 短い範囲内の同名イベントは折り畳み、送信対象を保留キューに積む。
                sGameStatsPendingEvents.put(eventName, event);
                if (!sGameStatsUploadScheduled) {
                    sGameStatsUploadScheduled = true;
                    sGameStatsUploadHandler.postDelayed(sGameStatsUploadRunnable, GAME_STATS_UPLOAD_DELAY_MS);
                }
            }
        } catch (JSONException e) {
            // JSON 不正時は集計送信自体を見送る。
        } catch (Exception e) {
            // Game Stats 送信失敗時もゲーム進行継続を優先し、例外は握りつぶす。
        }
    }

    public static void setCrashlyticsLog(String log) {
        FirebaseCrashlytics.getInstance().log(log);
    }

    public static void setCrashlyticsUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    private void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public static void signIn() {
        final AppActivity activity = sActivity;
        if (activity == null) {
            return;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
            boolean isSignedIn = task.isSuccessful() && task.getResult().isAuthenticated();
            sIsSignedIn = isSignedIn;
            if (isSignedIn) {
                sActivity.notifyGoogleApiConnected();
            } else {
                sActivity.onGoogleApiConnectionFailed();
            }
        });
    }

    /**
     * Clears only the local flag and reports the failure callback to native code; no Play Games
     * client call is made.
     */
    public static void signOut() {
        sIsSignedIn = false;
        if (sActivity != null) {
            sActivity.onGoogleApiConnectionFailed();
        }
    }

    /**
     * Asynchronous; a failed fetch leaves any earlier token in place.
     */
    public static void startFcmTokenGetter() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        sFcmToken = task.getResult();
                    }
                });
    }

    /**
     * The returned task is ignored, so success or failure is not reported.
     */
    public static void subscribeFcmTopic(String topicName) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicName);
    }

    public static void unlockAchievement(String achievementKey) {
        if (!sIsSignedIn || sActivity == null) {
            return;
        }

        PlayGames.getAchievementsClient(sActivity).unlock(achievementKey);
    }

    public static void unsubscribeFcmTopic(String topicName) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
    }

    /**
     * Gamepad keys get first claim. While an EditText has focus the text field gets the key, and
     * if takePendingRelease accepts the event it is also routed to the game as a release.
     * Otherwise the key is tracked, offered to arrow handling, then to normal dispatch, and
     * finally to the unhandled-key fallback.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (PrecisionInputBridge.onGamepadKeyEvent(event)) {
            return true;
        }

        if (getCurrentFocus() instanceof EditText) {
            if (PrecisionInputBridge.takePendingRelease(event)) {
                releaseKeyToGame(event);
            }
            return super.dispatchKeyEvent(event);
        }

        PrecisionInputBridge.trackKeyEvent(event);

        if (PrecisionInputBridge.onArrowKeyEvent(event)) {
            return true;
        }

        if (super.dispatchKeyEvent(event)) {
            return true;
        }

        return PrecisionInputBridge.onUnhandledKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 各SNSからのACTIVITY RESULT受信
        try {
            SocialKit.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // 例外は無視する
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restores the short-edges cutout mode if a configuration change reset it; setAttributes
        // runs only when the value differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (attributes.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            }
        }

        // マルチウィンドウでない場合はナビゲーションボタンを隠す
        if (!isInMultiWindow()) hideVirtualButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the Cocos2dx base creates the GL view used just below.
        super.onCreate(savedInstanceState);

        // Volume keys adjust game audio rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final View glSurfaceView = getGLSurfaceView();
        if (glSurfaceView != null) {
            // Closes any open edit box when the GL view is resized, for example by rotation or a
            // multi-window resize. Layouts with no earlier size, such as the first one, and
            // layouts that keep the same size are ignored.
            glSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int previousWidth = oldRight - oldLeft;
                    int previousHeight = oldBottom - oldTop;
                    if (previousWidth <= 0 || previousHeight <= 0) {
                        return;
                    }

                    int currentWidth = right - left;
                    int currentHeight = bottom - top;
                    if (currentWidth == previousWidth && currentHeight == previousHeight) {
                        return;
                    }

                    closeEditingEditBox();
                }
            });
        }

        // Set before applyOrientationForWindowingMode, which reads multi-window state through
        // sActivity.
        sActivity = this;
        applyOrientationForWindowingMode();

        hideVirtualButton();

        // Make Android Game Full Screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }


        // Runs after sActivity is set and before the SDK initialization that follows.
        initCricket();

        // 通信設定の反映
        Reachability.init(this);

        // 通信用にヘッダの初期化処理
        HeaderUtil.init(this);

        // IronSourceBridgeへのActivityインスタンスの受け渡し
        IronSourceBridge.setActivity(this);

        // Google Play Games SDKの初期化
        PlayGamesSdk.initialize(this);

        // ログイン済の場合はGMS接続済みの通知を行う
        checkSignInStatus();

        // TreasureDataの初期化処理
        TreasureDataSdk.initialize(this);

        TreasureDataSdk.initialize(this);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total device RAM in bytes; getTotalMemorySize returns 0 until this line runs.
        sTotalMemorySize = memoryInfo.totalMem;

        PrecisionInputBridge.initialize(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Uses the depth and stencil buffers
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 24, 8);
        glSurfaceView.setPointerIcon(PointerIcon.getSystemIcon(this, PointerIcon.TYPE_ARROW));
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (PrecisionInputBridge.onGenericMotionEvent(event)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // The platform's default for this overload calls the one-argument overload, which also
        // reapplies orientation; the early return in applyOrientationForWindowingMode makes the
        // second call do nothing.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        applyOrientationForWindowingMode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch intent rather
        // than the first one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Reachability.onPause();
        TreasureDataSdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Reachability.onResume();
        TreasureDataSdk.onResume();
        // Deep-link launch tracking runs only for the Local build region.
        if (ToyboxBuild.getBuildRegion() == ToyboxBuild.BuildRegion.Local) {
            Fox.trackDeeplinkLaunch(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus loss the bridge is notified, whatever input state it tracks.
        if (!hasFocus) {
            PrecisionInputBridge.onWindowFocusLost();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        applyOrientationForWindowingMode();
    }

    /**
     * Native methods; calling one before its JNI implementation is registered throws
     * UnsatisfiedLinkError.
     */
    private native void clearCrashExtraInfo();

    private native String getCrashExtraInfo();

    private native String getUserId_2();

    private native void initCricket();

    private native void onGoogleApiConnected();

    private native void onGoogleApiConnectedOnGLThread();

    private native void onGoogleApiConnectionFailed();

    private native void setUpBreakpad(String path);

    private native boolean shouldCheckForUpdates();
}
