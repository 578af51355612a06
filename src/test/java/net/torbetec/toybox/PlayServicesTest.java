/*
 * Exercises AppActivity's static Play Games, Firebase and Fox calls under Robolectric, reading
 * results from the tags they log under and from the activity shadow. Play Games calls have no
 * effect while signed out. Game stats events are batched and sent as one upload five seconds after
 * they are sent, and a later event with the same name replaces an earlier one.
 */
package net.torbetec.toybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Play Games, Firebase and Fox, through AppActivity's static methods and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    private static AppActivity launch() {
        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only the message texts under one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> uploads() {
        return logs("PlayGames").stream().filter(msg -> msg.startsWith("uploaded")).collect(Collectors.toList());
    }

    @Test
    public void signInAndOut() {
        launch();
        assertFalse(AppActivity.isSignedIn());
        AppActivity.signIn();
        assertTrue(AppActivity.isSignedIn());
        AppActivity.signOut();
        assertFalse(AppActivity.isSignedIn());
    }

    @Test
    public void achievementsReachPlayGamesOnlyWhenSignedIn() {
        final ShadowActivity shadowActivity = shadowOf(launch());
        AppActivity.unlockAchievement("a1");
        AppActivity.openAchievementUI();
        // While signed out, neither the unlock nor the achievements screen reaches Play Games: no
        // log mentions a1 and no activity is started.
        assertTrue(logs("PlayGames").stream().noneMatch(msg -> msg.contains("a1")));
        assertNull(shadowActivity.getNextStartedActivityForResult());

        AppActivity.signIn();
        AppActivity.unlockAchievement("a1");
        assertTrue(logs("PlayGames").contains("unlocked achievement a1"));
        AppActivity.openAchievementUI();
        // Once signed in, the achievements screen is started for a result with request code 5001
        // and an "unlocked" string array whose first entry is the achievement just unlocked.
        final ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(5001, started.requestCode);
        assertEquals("a1", started.intent.getStringArrayExtra("unlocked")[0]);
    }

    @Test
    public void gameStatsEventsGoOutTogetherAfterFiveSeconds() {
        launch();
        AppActivity.signIn();
        AppActivity.sendGameStatsEvent("stage", "{\"score\":12,\"ratio\":0.5,\"won\":true}");
        AppActivity.sendGameStatsEvent("menu", null);
        AppActivity.sendGameStatsEvent("stage", "{\"score\":13}");
        // At 4999 ms nothing has gone out; one more millisecond reaches the 5000 ms delay and
        // sends the batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(uploads().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The second stage event replaced the first, dropping its ratio and won fields but keeping
        // its place before menu. Null parameters give menu[], and the JSON integer 13 is typed
        // long.
        assertEquals(List.of("uploaded events [stage[score:long=13], menu[]]"), uploads());

        AppActivity.sendGameStatsEvent("bad", "{\"score\":");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Parameters that are not valid JSON send nothing, even after ten seconds.
        assertEquals(1, uploads().size());

        // Signed back in before the delay ends, so an event queued while signed out would go out.
        AppActivity.signOut();
        AppActivity.sendGameStatsEvent("late", "{\"score\":1}");
        AppActivity.signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, uploads().size());
    }

    @Test
    public void fcmTokenAndTopicsReachFirebase() {
        AppActivity.startFcmTokenGetter();
        // No activity is launched here; getFcmToken must return the same token as the result of
        // FirebaseMessaging's getToken task.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), AppActivity.getFcmToken());
        AppActivity.subscribeFcmTopic("news");
        AppActivity.unsubscribeFcmTopic("news");
        // Each subscription change logs the topic and the whole topic set after the change.
        assertEquals(List.of("subscribed to news, topics [news]", "unsubscribed from news, topics []"),
                logs("FirebaseMessaging"));
    }

    @Test
    public void crashlyticsGetsTheLogAndUserId() {
        AppActivity.setCrashlyticsLog("x");
        AppActivity.setCrashlyticsUserId("u1");
        assertEquals(List.of("log: x", "user id: u1"), logs("Crashlytics"));
    }

    @Test
    public void deeplinkLaunchIsReportedToFox() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("toybox://open?id=7"));
        // The deep link arrives as the launch intent, and one Fox log line reports it with the
        // full URI.
        Robolectric.buildActivity(AppActivity.class, intent).setup();
        assertEquals(List.of("deeplink launch toybox://open?id=7"), logs("Fox"));
    }
}
