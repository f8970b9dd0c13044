/*
 * Bridges Android connectivity changes to native code. activate first reports a lost network when
 * there is no connected active network, then registers one shared callback. That callback posts
 * nativeOnNetworkAvailable or nativeOnNetworkLost to the GL thread as networks appear and
 * disappear. The callback lives in a static atomic reference so inactivate can unregister the same
 * instance and clear it, and a later activate then builds a fresh one. Failures are swallowed
 * throughout, and in activate they are reported to native code as a lost network.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

public class NetworkLibrary {
    /**
     * Null until getOrCreateNetworkCallback stores a callback, and null again after inactivate
     * clears it; the instance stored here is the one inactivate unregisters.
     */
    private static final AtomicReference<ConnectivityManager.NetworkCallback> mNetworkCallbackRef = new AtomicReference<>(null);

    private static ConnectivityManager.NetworkCallback getOrCreateNetworkCallback() {
        try {
            ConnectivityManager.NetworkCallback existingCallback = mNetworkCallbackRef.get();
            if (existingCallback != null) {
                return existingCallback;
            }

            ConnectivityManager.NetworkCallback newCallback = createNetworkCallback();
            // compareAndSet keeps a single instance when two threads race here: the loser drops
            // the callback it just built and returns the winner's, so both callers hand back the
            // stored object.
            if (mNetworkCallbackRef.compareAndSet(null, newCallback)) {
                return newCallback;
            } else {
                return mNetworkCallbackRef.get();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static ConnectivityManager.NetworkCallback createNetworkCallback() {
        try {
            return new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Native handlers are posted to the GL thread rather than run directly on the
                    // thread that delivers the connectivity callback.
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkAvailable);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    // onLosing, onCapabilitiesChanged and onLinkPropertiesChanged only call the
                    // base implementation, so they send nothing to native code.
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Treated as a loss, so native code gets the same event as for onLost.
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    public static void activate() {
        try {
            Context context = CurrentActivity.getApplication();
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // The current state is checked before registering. A null or disconnected
                    // active network is reported as lost right away, while a connected one sends
                    // nothing at this point.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork == null) {
                        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                    } else if (!activeNetwork.isConnected()) {
                        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                    }

                    ConnectivityManager.NetworkCallback callback = getOrCreateNetworkCallback();
                    if (callback != null) {
                        // From API 26 the callback follows the system default network; older
                        // versions register with a request built from the builder's defaults.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            connectivityManager.registerDefaultNetworkCallback(callback);
                        } else {
                            NetworkRequest request = new NetworkRequest.Builder().build();
                            connectivityManager.registerNetworkCallback(request, callback);
                        }
                    } else {
                        // Without a callback no changes can be observed, so native code is told
                        // the network is lost.
                        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by registration, is reported to native code as a
            // lost network.
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
        }
    }

    public static void inactivate() {
        try {
            ConnectivityManager.NetworkCallback callback = mNetworkCallbackRef.get();
            if (callback != null) {
                Context context = CurrentActivity.getApplication();
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(callback);
                    }
                }
            }
            // The reference is cleared even when unregistering was skipped because the context or
            // service was missing, so the next activate creates and registers a new callback. If
            // unregisterNetworkCallback throws, the catch skips this line and the old callback
            // stays stored.
            mNetworkCallbackRef.set(null);
        } catch (Exception ignore) {
        }
    }
}
