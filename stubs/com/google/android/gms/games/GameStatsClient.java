/*
 * Stand-in for Play Games Services' GameStatsClient (a sign-in service, not served as a jar). An
 * upload writes the held events to the log and clears them.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

public final class GameStatsClient {
    private final List<PlayerGameEvent> mEvents = new ArrayList<>();

    GameStatsClient() {
    }

    public void recordEvents(List<PlayerGameEvent> events) {
        mEvents.addAll(events);
    }

    public void requestEventsUpload() {
        if (mEvents.isEmpty()) {
            return;
        }
        Log.i(PlayGames.TAG, "uploaded events " + mEvents);
        mEvents.clear();
    }
}
