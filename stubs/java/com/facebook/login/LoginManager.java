// Stand-in for the Facebook SDK's LoginManager. No Facebook app or site is reachable here: logIn
// starts the stand-in's own login activity (FacebookActivity) for result with request code 64206,
// as the SDK does, and the result, handed back through CallbackManager.onActivityResult, becomes
// the current AccessToken and Profile and goes to the registered FacebookCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFACE;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookActivity.EXTRA_USER_ID)) {
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                        data.getLongExtra(FacebookActivity.EXTRA_EXPIRES_AT, 0));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(token.getUserId()));
                System.out.println("facebook: logged in user " + token.getUserId());
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_OK) {
                System.out.println("facebook: login failed");
                callback.onError(new FacebookException("login failed"));
            } else {
                System.out.println("facebook: login cancelled");
                callback.onCancel();
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        System.out.println("facebook: login started for " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
