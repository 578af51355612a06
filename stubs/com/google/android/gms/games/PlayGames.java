/*
 * Stand-in for Play Games Services' client factory (a sign-in service, not served as a jar). The
 * device's Play Games state (signed in, unlocked achievements) is kept in its own preferences.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlayGames {
    static final String TAG = "PlayGames";

    private PlayGames() {
    }

    static SharedPreferences deviceState(Context context) {
        return context.getApplicationContext().getSharedPreferences("play_games_device", Context.MODE_PRIVATE);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(deviceState(activity));
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(deviceState(activity));
    }
}
