/*
 * Stand-in for Firebase Cloud Messaging (push, an outside service): a token made once at random
 * for this installation, and the set of subscribed topics.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * A new token at each process start; FCM keeps one per installation until it is refreshed or
     * deleted.
     */
    private final String mToken = UUID.randomUUID().toString();
    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(mToken);
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
        Log.i(TAG, "subscribed to " + topic + ", topics " + mTopics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
        Log.i(TAG, "unsubscribed from " + topic + ", topics " + mTopics);
    }
}
