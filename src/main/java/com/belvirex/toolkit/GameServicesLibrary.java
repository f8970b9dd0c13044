/*
 * Tracks Play Games sign-in and current-player state in static atomic flags and passes the player
 * name to native code. initialize (a silent check posted to the UI thread) and signIn
 * (interactive) both claim AUTHENTICATING, then finish in onAuthenticateCompleted, which on
 * success sets AUTHENTICATED and calls requestPlayer. requestPlayer fetches the current player
 * once, guarded by PLAYER_REQUESTING and PLAYER_REQUESTED, stores the ID and name, and posts the
 * name to the GL thread. Listeners get failure code 1 for a missing activity, a failed sign-in or
 * an error, 2 when the player was already fetched, and 3 when an authentication or player request
 * is already running.
 */
package com.belvirex.toolkit;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;

@SuppressWarnings("unused")
public class GameServicesLibrary {
    public interface SignInListener {
        void onSuccess();
        void onFailure(final int error);
    }

    private static final AtomicBoolean AUTHENTICATING = new AtomicBoolean(false);
    /**
     * Neither AUTHENTICATED nor PLAYER_REQUESTED is ever reset to false here, so both last for the
     * life of the process.
     */
    private static final AtomicBoolean AUTHENTICATED = new AtomicBoolean(false);
    private static final AtomicBoolean PLAYER_REQUESTING = new AtomicBoolean(false);
    private static final AtomicBoolean PLAYER_REQUESTED = new AtomicBoolean(false);
    private static final AtomicReference<String> PLAYER_ID = new AtomicReference<>("");
    /**
     * Written on a successful player fetch; the name reaches native code through
     * nativeOnGetPlayServicesName.
     */
    private static final AtomicReference<String> PLAYER_NAME = new AtomicReference<>("");


    public static boolean isAuthenticating() { return AUTHENTICATING.get(); }
    public static boolean isAuthenticated() { return AUTHENTICATED.get(); }
    public static boolean isPlayerRequesting() { return PLAYER_REQUESTING.get(); }
    public static boolean isPlayerRequested() { return PLAYER_REQUESTED.get(); }
    public static String getPlayerID() { return PLAYER_ID.get(); }

    public static void initialize() {
        // Posted to the UI thread because doInitialize and the Play Games calls it makes are
        // main-thread only.
        CurrentActivity.runOnUiThread(GameServicesLibrary::doInitialize);
    }

    @MainThread
    private static void doInitialize() {
        try {
            // 检查当前 Activity 是否存在，如果不存在则直接返回
            final AppActivity currentActivity = CurrentActivity.get();
            if (currentActivity == null) return;

            // Already authenticated: only the player is requested, again if an earlier request failed
            if (AUTHENTICATED.get()) {
                // With a null listener, the result reaches only the flags and the native name
                // callback.
                requestPlayer(null);
                return;
            }

            // 如果当前认证状态为 false，则将其设置为 true 并继续执行，否则直接返回
            if (!AUTHENTICATING.compareAndSet(false, true)) return;

            // 使用 PlayGames 提供的方法获取游戏登录客户端实例
            GamesSignInClient client = PlayGames.getGamesSignInClient(currentActivity);

            // 调用 isAuthenticated 方法进行认证
            client.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                    // A null listener means a failed silent check reports nothing.
                    onAuthenticateCompleted(task, null);
                }
            } );
        } catch (Exception exception) {
            // 如果发生异常，将认证状态设置为 false，并记录异常信息到 Firebase Analytics
            AUTHENTICATING.set(false);
            FirebaseAnalyticsLibrary.logException("isAuthenticated");
        }
    }

    @MainThread
    public static void signIn(@NonNull final SignInListener listener) {
        try {
            // 检查当前 Activity 是否存在，如果不存在则直接返回
            final AppActivity currentActivity = CurrentActivity.get();
            if (currentActivity == null) {
                listener.onFailure(1);
                return;
            }

            // Already authenticated: only the player is requested, again if an earlier request
            // failed; with the player already fetched the listener gets failure 2.
            if (AUTHENTICATED.get()) {
                requestPlayer(listener);
                return;
            }

            // 如果当前认证状态为 false，则将其设置为 true 并继续执行，否则直接返回
            if (!AUTHENTICATING.compareAndSet(false, true)) {
                // Code 3: another authentication is already in flight.
                listener.onFailure(3);
                return;
            }

            // 使用 PlayGames 提供的方法获取游戏登录客户端实例
            GamesSignInClient client = PlayGames.getGamesSignInClient(currentActivity);

            // 调用 signIn 方法进行认证
            client.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                    onAuthenticateCompleted(task, listener);
                }
            } );
        } catch (Exception exception) {
            // 如果发生异常，将认证状态设置为 false，并记录异常信息到 Firebase Analytics
            AUTHENTICATING.set(false);
            listener.onFailure(1);
            FirebaseAnalyticsLibrary.logException("signIn");
        }
    }

    @MainThread
    private static void onAuthenticateCompleted(@NonNull final Task<AuthenticationResult> task, @Nullable final SignInListener listener) {
        // Cleared before the result is read, so a later attempt can start even if processing
        // throws.
        AUTHENTICATING.set(false);
        try {
            boolean isAuthenticated = false;
            // A failed task or a null result counts as not authenticated.
            if (task.isSuccessful()) {
                AuthenticationResult result = task.getResult();
                if (result != null) {
                    isAuthenticated = result.isAuthenticated();
                }
            }
            if (isAuthenticated) {
                AUTHENTICATED.set(true);
                requestPlayer(listener);
            } else if (listener != null) {
                listener.onFailure(1);
            }
        } catch (Exception exception) {
            FirebaseAnalyticsLibrary.logException("onAuthenticateCompleted");
        }
    }

    @MainThread
    private static void requestPlayer(@Nullable final SignInListener listener) {
        try {
            // 检查当前 Activity 是否存在，如果不存在则直接返回
            final AppActivity currentActivity = CurrentActivity.get();
            if (currentActivity == null) {
                if (listener != null) {
                    listener.onFailure(1);
                }
                return;
            }

            // 检查是否已经获取过玩家信息，如果已经获取过则直接返回
            if (PLAYER_REQUESTED.get()) {
                if (listener != null) {
                    // Code 2: the player was fetched earlier, so the fetch happens once per
                    // process.
                    listener.onFailure(2);
                }
                return;
            }

            // 如果当前请求状态为 false，则将其设置为 true 并继续执行，否则直接返回
            if (!PLAYER_REQUESTING.compareAndSet(false, true)) {
                if (listener != null) {
                    // Code 3: a player fetch is already in flight.
                    listener.onFailure(3);
                }
                return;
            }

            PlayersClient client = PlayGames.getPlayersClient(currentActivity);
            Task<Player> task = client.getCurrentPlayer();
            task.addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task) {
                    onRequestPlayerCompleted(task, listener);
                }
            });
        } catch (Exception exception) {
            // 如果发生异常，将请求状态设置为 false，并记录异常信息到 Firebase Analytics
            PLAYER_REQUESTING.set(false);
            if (listener != null) {
                listener.onFailure(1);
            }
            FirebaseAnalyticsLibrary.logException("requestPlayer");
        }
    }

    @MainThread
    private static void onRequestPlayerCompleted(@NonNull final Task<Player> task, @Nullable final SignInListener listener) {
        // Cleared first, so a failed fetch can be retried by a later initialize or signIn.
        PLAYER_REQUESTING.set(false);
        try {
            // getResult throws on a failed task, which lands in the catch and reports code 1.
            Player player = task.getResult();
            if (player != null) {
                PLAYER_REQUESTED.set(true);
                PLAYER_ID.set(player.getPlayerId());
                final String name = player.getDisplayName();
                PLAYER_NAME.set(name);
                // The name is copied into a final local so the lambda run on the GL thread can
                // capture it.
                CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnGetPlayServicesName(name));
                if (listener != null) {
                    listener.onSuccess();
                }
            } else if (listener != null) {
                listener.onFailure(1);
            }
        } catch (Exception exception) {
            if (listener != null) {
                listener.onFailure(1);
            }
            FirebaseAnalyticsLibrary.logException("getPlayer");
        }
    }
}
