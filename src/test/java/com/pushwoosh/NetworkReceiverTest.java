/*
 * Checks, under Robolectric, how NetworkReceiver handles the requests held in mStore. A
 * connectivity broadcast sends each held request and empties the store, only a failure carrying b
 * keeps a request, and a network that is still connecting sends nothing. Every test starts from
 * the same two held requests, which storeTwoRequests puts in place.
 */
package com.pushwoosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.b;
import com.pushwoosh.internal.network.h;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    private final h mStore = com.pushwoosh.a.y.d();
    private final a mFirst = new a(1L, "register");
    private final a mSecond = new a(2L, "setTags");

    /**
     * mStore comes from a shared static source, so entries left by earlier tests are removed
     * first; after this the tests expect mStore.a() to list mFirst and then mSecond.
     */
    @Before
    public void storeTwoRequests() {
        for (a request : mStore.a()) {
            mStore.a(request.a());
        }
        mStore.b(mFirst);
        mStore.b(mSecond);
    }

    private static void broadcastConnectivityChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only queued, so idling the main looper is what runs the receiver before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reconnectSendsTheStoredRequestsAndEmptiesTheStore() {
        broadcastConnectivityChange();
        assertEquals(2, ShadowLog.getLogsForTag("PushServer").size());
        assertTrue(mStore.a().isEmpty());
    }

    @Test
    public void onlyTheRetryableNetworkErrorKeepsARequest() {
        // Each call reports an outcome for one request: a failure carrying b leaves both requests,
        // a failure carrying IOException removes mFirst, and a success removes mSecond.
        NetworkReceiver.access$3100(mStore, mFirst, Result.failure(new b("offline")));
        assertEquals(List.of(mFirst, mSecond), mStore.a());
        NetworkReceiver.access$3100(mStore, mFirst, Result.failure(new IOException("bad request")));
        assertEquals(List.of(mSecond), mStore.a());
        NetworkReceiver.access$3100(mStore, mSecond, Result.success());
        assertTrue(mStore.a().isEmpty());
    }

    @Test
    public void aNetworkThatIsOnlyConnectingSendsNothing() {
        final Application application = RuntimeEnvironment.getApplication();
        // The active network is CONNECTING, not CONNECTED, so the broadcast must log nothing and
        // keep both requests.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        broadcastConnectivityChange();
        assertTrue(ShadowLog.getLogsForTag("PushServer").isEmpty());
        assertEquals(List.of(mFirst, mSecond), mStore.a());
    }
}
