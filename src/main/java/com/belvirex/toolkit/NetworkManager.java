/*
 * Reports changes in network availability to the game's native side. activate() first sends a lost
 * signal if no network is connected, then registers a ConnectivityManager callback. That callback
 * posts available, lost and unavailable events to the GL thread through CurrentActivity. The
 * singleton keeps that one registered callback so inactivate() can unregister it. The other
 * callback events only call the base implementation.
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
import androidx.annotation.RequiresApi;

public class NetworkManager
{
    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance() call, and class
     * initialization runs once, so a single instance exists.
     */
    private static class SingletonInstance
    {
        private static final NetworkManager INSTANCE = new NetworkManager();
    }

    private final String TAG = "NetworkManager";
    /**
     * Holds the callback registered by activate(); inactivate() checks it to decide whether there
     * is anything to unregister, then nulls it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private ConnectivityManager.NetworkCallback networkCallback = null;

    public static NetworkManager getInstance()
    {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Uses the application context taken from the current activity. Does nothing if there is no
     * activity, context or ConnectivityManager, and swallows any throwable.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void activate()
    {
        try
        {
            if (CurrentActivity.get() != null)
            {
                Context context = CurrentActivity.get().getApplication();
                if (context != null)
                {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (connectivityManager != null)
                    {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        // Reports the offline state right away; the callback registered below only
                        // covers changes after registration.
                        if (activeNetwork == null || !activeNetwork.isConnected())
                        {
                            //Inform Game that network is now not available
                            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                        }

                        // Each call replaces the stored callback, so after two activate() calls
                        // inactivate() unregisters only the callback stored last.
                        networkCallback = new ConnectivityManager.NetworkCallback()
                        {
                            @Override
                            public void onAvailable(@NonNull Network network)
                            {
                                super.onAvailable(network);
                                //Inform Game that network is now available
                                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkAvailable);
                            }

                            @Override
                            public void onLost(@NonNull Network network)
                            {
                                super.onLost(network);
                                //Inform Game that network is now not available
                                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                            }

                            @Override
                            public void onLosing(@NonNull Network network, int maxMsToLive)
                            {
                                super.onLosing(network, maxMsToLive);
                            }

                            @Override
                            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities)
                            {
                                super.onCapabilitiesChanged(network, networkCapabilities);
                            }

                            @Override
                            public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties)
                            {
                                super.onLinkPropertiesChanged(network, linkProperties);
                            }

                            @Override
                            public void onUnavailable()
                            {
                                super.onUnavailable();
                                //Inform Game that network is now not available
                                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnNetworkLost);
                            }
                        };

                        // From API 26 the callback follows the system default network. Below that
                        // it is registered with a NetworkRequest built with default settings, so
                        // events can come from more than one network.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            connectivityManager.registerDefaultNetworkCallback(networkCallback);
                        }
                        else
                        {
                            connectivityManager.registerNetworkCallback(
                                    new NetworkRequest.Builder().build(),
                                    networkCallback
                            );
                        }
                    }
                }
            }
        }
        catch (Exception | java.lang.Error e)
        {

        }
    }

    /**
     * Unregisters the stored callback through the application context. It clears the field even
     * when unregistering throws or no activity exists, so a later activate() starts from an empty
     * state.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void inactivate()
    {
        if (networkCallback != null)
        {
            try
            {
                if (CurrentActivity.get() != null)
                {
                    Context context = CurrentActivity.get().getApplication();
                    if (context != null)
                    {
                        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null)
                        {
                            connectivityManager.unregisterNetworkCallback(networkCallback);
                        }
                    }
                }
            }
            catch (Exception | java.lang.Error e)
            {

            }

            networkCallback = null;
        }
    }
}
