/*
 * Tests the connectivity watch in RealtimeDatabaseLibrary through Robolectric's shadow
 * ConnectivityManager. listenNetwork registers one NetworkCallback and reports nativeOnNetworkLost
 * at once when no network is active, but not on a connected device. The test then fires
 * onAvailable and onLost on the registered callback by hand and expects one native call for each,
 * and unlistenNetwork must leave no callback registered.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class NetworkWatchTest {
    private ShadowConnectivityManager mConnectivity;

    @Before
    public void setUp() throws Exception {
        GameHost.launch();
        mConnectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NativeRecorder.CALLS.clear();
    }

    private Set<ConnectivityManager.NetworkCallback> awaitCallbacks(int count) throws InterruptedException {
        // Polls in real time, without pumping any looper, for up to 100 sleeps of 20 ms until the
        // callback set has count entries, and returns the set either way so the caller does the
        // check.
        for (int i = 0; i < 100 && mConnectivity.getNetworkCallbacks().size() != count; i++) {
            Thread.sleep(20);
        }
        return mConnectivity.getNetworkCallbacks();
    }

    @Test
    public void theGameHearsTheConnectionComeAndGoUntilItStopsListening() throws Exception {
        // A null active network info is how the shadow shows no connection, so listening has to
        // report a loss straight away.
        mConnectivity.setActiveNetworkInfo(null);
        RealtimeDatabaseLibrary.listenNetwork();
        assertEquals(1, NativeRecorder.await("nativeOnNetworkLost", 1, 3000).size());
        Set<ConnectivityManager.NetworkCallback> callbacks = awaitCallbacks(1);
        assertEquals(1, callbacks.size());

        Network network = ShadowNetwork.newInstance(1);
        // The same Network is passed to onAvailable and then onLost, and each must bring exactly
        // one new native call.
        callbacks.iterator().next().onAvailable(network);
        assertEquals(1, NativeRecorder.await("nativeOnNetworkAvailable", 1, 3000).size());
        callbacks.iterator().next().onLost(network);
        assertEquals(2, NativeRecorder.await("nativeOnNetworkLost", 2, 3000).size());

        RealtimeDatabaseLibrary.unlistenNetwork();
        assertTrue(awaitCallbacks(0).isEmpty());
    }

    @Test
    public void aConnectedDeviceIsNotReportedLostOnListening() throws Exception {
        RealtimeDatabaseLibrary.listenNetwork();
        assertEquals(1, awaitCallbacks(1).size());
        // Waits the full 500 ms for a loss that must not come; the recorder has to stay empty.
        NativeRecorder.await("nativeOnNetworkLost", 1, 500);
        assertTrue(NativeRecorder.CALLS.isEmpty());
        RealtimeDatabaseLibrary.unlistenNetwork();
        awaitCallbacks(0);
    }
}
