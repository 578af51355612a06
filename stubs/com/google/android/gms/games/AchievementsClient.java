/* Stand-in for Play Games Services' AchievementsClient (a sign-in service, not served as a jar). */
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public final class AchievementsClient {
    static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final String EXTRA_UNLOCKED = "unlocked";
    private static final String KEY_UNLOCKED = "unlocked_achievements";
    private final SharedPreferences mDeviceState;

    AchievementsClient(SharedPreferences deviceState) {
        mDeviceState = deviceState;
    }

    private Set<String> unlocked() {
        return new HashSet<>(mDeviceState.getStringSet(KEY_UNLOCKED, new HashSet<>()));
    }

    /**
     * Play Games records unlocks for the signed-in player server-side; this stub stores ids on the
     * device, signed in or not.
     */
    public void unlock(String id) {
        final Set<String> unlocked = unlocked();
        unlocked.add(id);
        mDeviceState.edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
        Log.i(PlayGames.TAG, "unlocked achievement " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        final Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .putExtra(EXTRA_UNLOCKED, unlocked().toArray(new String[0]));
        return new Task<>(intent);
    }
}
