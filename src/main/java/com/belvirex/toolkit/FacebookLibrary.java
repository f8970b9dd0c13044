/*
 * Signs the player in through the Facebook login flow and remembers the signed-in user id for the
 * rest of the app. signIn starts the login on the current activity and reports the outcome to a
 * SignInListener. The login screen's result arrives only if the host activity forwards
 * onActivityResult here, because that call feeds the shared CallbackManager. AUTHENTICATING blocks
 * overlapping sign-ins and is reset on every outcome and by destroy, while hasCurrentPlayer
 * restores the id from a still-valid cached session without showing any UI.
 */
package com.belvirex.toolkit;

import android.content.Intent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;

public class FacebookLibrary {
    /**
     * True from the moment signIn claims the flow until success, cancel, error, an exception or
     * destroy resets it.
     */
    private static final AtomicBoolean AUTHENTICATING = new AtomicBoolean(false);
    /**
     * Starts empty and holds the user id from the last successful sign-in or session check.
     * destroy does not clear it.
     */
    private static final AtomicReference<String> PLAYER_ID = new AtomicReference<>("");
    private static volatile CallbackManager mCallbackManager;

    public static boolean isAuthenticating() {
        return FacebookLibrary.AUTHENTICATING.get();
    }

    public static String getPlayerID() {
        return FacebookLibrary.PLAYER_ID.get();
    }

    @MainThread
    public static void destroy() {
        try {
            if (FacebookLibrary.mCallbackManager != null) {
                // Unregistering detaches the callback bound in signIn so it is not called after
                // teardown; a later signIn creates a new manager.
                LoginManager.getInstance().unregisterCallback(FacebookLibrary.mCallbackManager);
                FacebookLibrary.mCallbackManager = null;
            }
            FacebookLibrary.AUTHENTICATING.set(false);
        }
        catch (Exception ignored) { }
    }

    @MainThread
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a manager (no signIn yet, or after destroy) the result is ignored, so a login
        // screen that returns after destroy has no effect.
        if (FacebookLibrary.mCallbackManager != null) {
            FacebookLibrary.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @WorkerThread
    public static boolean hasCurrentPlayer() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    String playerId = profile.getId();
                    if (playerId != null) {
                        FacebookLibrary.PLAYER_ID.set(playerId);
                        return true;
                    }
                }
            }
        }
        catch (Exception ignored) { }
        return false;
    }

    @MainThread
    public static void signIn(@NonNull SignInListener listener) {
        try {
            AppActivity activity = CurrentActivity.get();
            if (activity == null) {
                // With no live activity to host the login screen, this reports failure code 1, the
                // same code used for every failure except an overlapping sign-in.
                listener.onFailure(1);
                return;
            }

            // 3: a sign-in is already in progress
            if (!FacebookLibrary.AUTHENTICATING.compareAndSet(false, true)) {
                listener.onFailure(3);
                return;
            }

            if (FacebookLibrary.mCallbackManager == null) {
                FacebookLibrary.mCallbackManager = CallbackManager.Factory.create();
            }

            LoginManager.getInstance().registerCallback(FacebookLibrary.mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Each outcome clears AUTHENTICATING before calling the listener, so the
                    // listener can start a new sign-in straight away.
                    FacebookLibrary.AUTHENTICATING.set(false);
                    try {
                        if (loginResult != null) {
                            AccessToken accessToken = loginResult.getAccessToken();

                            // An expired token counts as failure. Here the id comes from the
                            // token, whereas hasCurrentPlayer reads it from the profile.
                            if (!accessToken.isExpired()) {
                                FacebookLibrary.PLAYER_ID.set(accessToken.getUserId());
                                listener.onSuccess();
                                return;
                            }
                        }
                        listener.onFailure(1);
                    }
                    catch (Exception ignored) {
                        listener.onFailure(1);
                    }
                }

                @Override
                public void onCancel() {
                    FacebookLibrary.AUTHENTICATING.set(false);
                    listener.onFailure(1);
                }

                @Override
                public void onError(@NonNull FacebookException e) {
                    FacebookLibrary.AUTHENTICATING.set(false);
                    listener.onFailure(1);
                }
            });

            // Only the gaming_profile permission is requested, and the outcome arrives later
            // through one of the three callbacks above.
            LoginManager.getInstance().logIn(activity, Collections.singletonList("gaming_profile"));
        }
        catch (Exception ignored) {
            // An exception during setup releases the guard, so a later attempt is not rejected
            // with code 3.
            FacebookLibrary.AUTHENTICATING.set(false);
            listener.onFailure(1);
        }
    }

    public interface SignInListener {
        void onSuccess();

        void onFailure(int errorCode);
    }
}
