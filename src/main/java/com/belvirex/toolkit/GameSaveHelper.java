/*
 * Syncs a game's local preferences with cloud storage, either through a Google Play Games snapshot
 * or through a Firestore record keyed by a Facebook user id, and reports each outcome back through
 * FunctionLibrary callbacks. Google sign-in caches a SnapshotsClient, and the later download,
 * upload and delete calls reuse it. Facebook sign-in caches a user id, which the FirestoreHelper
 * calls take. A Google download reads the snapshot into m_savedString and reports its gold and
 * rotate counts; useCloudData then writes that string back into the preferences file, so it acts
 * on whatever was last downloaded, uploaded or set. Sign-in screens report back only through
 * onActivityResult, which routes the Google request code here and passes every other code to the
 * Facebook callback manager.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

/**
 * One instance serves the whole app, and its fields carry sign-in state and the last save string
 * across the separate asynchronous callbacks below.
 */
public class GameSaveHelper {

    private final String TAG = "GameSave";

    /**
     * Request code passed to startActivityForResult for the Google sign-in screen;
     * onActivityResult matches it to tell that result apart from Facebook login results.
     */
    private final int RC_SIGN_IN = 9001;

    /**
     * Snapshot name used by both the download open and the upload open, so both reach the same
     * cloud file.
     */
    private final String SAVE_FILE_NAME = "GameSave";

    /**
     * Null until an account with the app-folder scope is known; once set, signWithGoogle skips
     * sign-in and uploadLocalDataWithGoogle is allowed to run.
     */
    private SnapshotsClient m_snapshotsClient = null;

    /**
     * Created anew on each Facebook login attempt that lacks a valid token; onActivityResult
     * forwards non-Google results to it while it is not null.
     */
    public CallbackManager callbackManager = null;

    /**
     * Empty means no Facebook user is known yet; uploads and deletes through Firestore need a
     * sign-in to fill it first.
     */
    private String m_facebook_uid = "";

    /**
     * Last save JSON seen: it is filled by a Google download, by an upload from local preferences
     * or by setSavedString, and useCloudData consumes it.
     */
    private String m_savedString = "";

    /**
     * Holds the loaded metadata between the load callback and the delete callback, which releases
     * it and sets it back to null.
     */
    private SnapshotMetadataBuffer m_buffer = null;

    /**
     * The static inner class SingletonInstance is used for hold the single object of the GameSaveHelper class
     */
    private static class SingletonInstance {
        /**
         * The private static final variable INSTANCE holds the single object
         */
        private static final GameSaveHelper INSTANCE = new GameSaveHelper();
    }

    /**
     * Get the single object of the GameSaveHelper class
     */
    public static GameSaveHelper getInstance() {
        // The holder class is initialised on first access, so the JVM's class-initialisation rules
        // create the instance lazily and only once.
        return SingletonInstance.INSTANCE;
    }

    /**
     * Set the saved string value
     * @param savedString The saved string value
     */
    public void setSavedString(String savedString) {
        // Replaces the string that useCloudData will apply next; nothing is parsed or checked
        // here.
        m_savedString = savedString;
    }

    /**
     * Deletes the Google save first and the Facebook save second. Each path through this code ends
     * in exactly one call to autoSignFacebookForDeleteSave, so the Facebook step runs whether the
     * Google step succeeds, fails or is skipped.
     */
    public void deleteGoogleSave() {
        // A cached client means a Google account was signed in earlier; without one the Google
        // step is skipped entirely.
        if (m_snapshotsClient != null) {

            // Load the metadata of the saved snapshots, then delete the first one
            m_snapshotsClient.load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                    // Mở lên đk hoặc khong connect đc => chuyển sang dang nhap fb
                    if (!task.isSuccessful()) {
                        autoSignFacebookForDeleteSave();
                        return;
                    }

                    try {
                        // The client is checked again because this callback runs later than the
                        // check above.
                        if (m_snapshotsClient != null) {
                            AnnotatedData<SnapshotMetadataBuffer> snapshotMetadata = task.getResult();
                            if (snapshotMetadata != null) {
                                m_buffer = snapshotMetadata.get();
                                // Only the entry at index 0 is deleted, so if several snapshots
                                // exist the rest stay.
                                if (m_buffer != null) {
                                    // To delete a snapshot file, use the SnapshotsClient delete() method.
                                    m_snapshotsClient.delete(m_buffer.get(0)).addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(@NonNull Task<String> task) {
                                            // The buffer is released whatever the delete result
                                            // was, and only then does the Facebook step begin.
                                            if (m_buffer != null) {
                                                m_buffer.release();
                                                m_buffer = null;
                                            }
                                            autoSignFacebookForDeleteSave();
                                        }
                                    });
                                    // Returns so the call at the end does not start the Facebook
                                    // step a second time before the delete has finished.
                                    return;
                                }
                            } // if (snapshotMetadata != null)
                        } // if (m_snapshotsClient != null)
                    } catch (Exception | Error exp) { // Lỗi
                        autoSignFacebookForDeleteSave();
                        return;
                    }
                    // Reached when the client, result or buffer was null, so nothing was deleted
                    // from Google.
                    autoSignFacebookForDeleteSave();
                }
            });
        }
        else {
            autoSignFacebookForDeleteSave();
        }
    }

    /**
     * Deletes the Facebook record when a user id can be found, and reports onDeleteCloudDataSuc on
     * every path, including the exception path and the case where no record was deleted.
     */
    private void autoSignFacebookForDeleteSave() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                // Đã đăng nhap sẵn => lay profile
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    m_facebook_uid = profile.getId();
                    deleteFacebookSave();
                }

                FunctionLibrary.onDeleteCloudDataSuc();
            }
            else {
                // The callback registered here deletes the record only when a login result with a
                // valid token reaches callbackManager; the success report below does not wait for
                // it.
                callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                AccessToken accessToken = loginResult.getAccessToken();
                                if(accessToken != null && !accessToken.isExpired()) {
                                    m_facebook_uid = accessToken.getUserId();
                                    deleteFacebookSave();
                                }
                                return;
                            }

                            @Override
                            public void onCancel() {}

                            @Override
                            public void onError(FacebookException exception) {}
                        });

                FunctionLibrary.onDeleteCloudDataSuc();
            }
        }
        catch (Exception | Error exception) {
            FunctionLibrary.onDeleteCloudDataSuc();
        }
    }

    private void deleteFacebookSave() {
        // An empty id means no Facebook user was found, so no delete request is sent.
        if(!m_facebook_uid.isEmpty()) {
            FirestoreHelper.getInstance().delete(m_facebook_uid);
        }
    }

    /**
     * Starts a Google download: it reuses a cached client, or builds one from a last signed-in
     * account that already holds the app-folder scope, or else launches the sign-in screen.
     */
    public void signWithGoogle() {
        if(m_snapshotsClient != null) { // Đã login sẵn rồi => mở connection
            openSaveWithGoogle();
            return;
        }

        // Without an activity neither the client nor the sign-in intent can be built, so the
        // download is reported failed at once.
        Activity appActivity = FunctionLibrary.getAppActivity();
        if(appActivity == null) {
            FunctionLibrary.onSyncDownloadFailed();
            return;
        }

        try {
            // Games sign-in plus Drive's app-folder scope; hasPermissions below checks the stored
            // account against exactly these scopes.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestScopes(Drive.SCOPE_APPFOLDER).build();
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(appActivity);

            if (GoogleSignIn.hasPermissions(signInAccount, signInOptions.getScopeArray())) {
                // Caching the client here lets later calls skip this account check.
                m_snapshotsClient = Games.getSnapshotsClient(appActivity, signInAccount);
                openSaveWithGoogle();
            }
            else {
                GoogleSignInClient signInClient = GoogleSignIn.getClient(appActivity, signInOptions);
                // The download continues in onActivityResult, which calls onSignGoogleSuccess when
                // sign-in succeeds.
                appActivity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
            }
        }
        catch (Exception | Error errorOrException) {
            FunctionLibrary.onSyncDownloadFailed();
        }
    }

    /**
     * Completes the sign-in path that signWithGoogle started by caching a client for the account
     * and downloading; a null account or missing activity reports a failed download.
     */
    public void onSignGoogleSuccess(GoogleSignInAccount signInAccount) {
        AppActivity appActivity = FunctionLibrary.getAppActivity();
        if (signInAccount != null && appActivity != null) {
            m_snapshotsClient = Games.getSnapshotsClient(appActivity, signInAccount);
            openSaveWithGoogle();
        }
        else {
            FunctionLibrary.onSyncDownloadFailed();
        }
    }

    /**
     * Reads the snapshot and reports its gold and rotate counts. The second argument false means a
     * missing file is not created here, and the third is the conflict policy.
     */
    private void openSaveWithGoogle() {
        try {
            if(m_snapshotsClient != null) {
                // Mở file du lieu (without creating it when missing)
                m_snapshotsClient.open(SAVE_FILE_NAME, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                        .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                            @Override
                            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                if (!task.isSuccessful()) {
                                    // A failed open is reported as success with -1, -1, the same
                                    // pair used for an empty or unreadable save.
                                    // onSyncDownloadFailed is kept for sign-in and client errors.
                                    FunctionLibrary.onSyncDownloadSuc(-1, -1);
                                    return;
                                }

                                try {
                                    Snapshot snapshot = task.getResult().getData();

                                    // Read the saved data
                                    if (snapshot.getSnapshotContents() != null) {
                                        byte[] savedData = snapshot.getSnapshotContents().readFully();
                                        // The bytes are decoded with the platform default charset,
                                        // which matches the upload's getBytes() call with no
                                        // charset argument.
                                        m_savedString = new String(savedData);
                                    } else {
                                        m_savedString = "";
                                    }

                                    // A blank save gives -1, -1; m_savedString is still
                                    // overwritten, so a later useCloudData would find nothing to
                                    // apply.
                                    if (m_savedString == null || m_savedString.trim().equals("")) {
                                        FunctionLibrary.onSyncDownloadSuc(-1, -1);
                                    } else {
                                        try {
                                            JSONObject rootObject = new JSONObject(m_savedString);
                                            // Missing keys fall back to 500 gold and 0 rotates;
                                            // for example, a save of {"rotateCount":3} reports 500
                                            // and 3.
                                            int userGold = rootObject.optInt("userGold", 500);
                                            int userRotates = rootObject.optInt("rotateCount", 0);

                                            // Có data => thông báo suc để hỏi tiep user có muốn dùng data nay ko
                                            FunctionLibrary.onSyncDownloadSuc(userGold, userRotates);
                                        } catch (Exception | Error exp) {
                                            FunctionLibrary.onSyncDownloadSuc(-1, -1);
                                        }
                                    }
                                } catch (Exception | Error exp) {
                                    FunctionLibrary.onSyncDownloadSuc(-1, -1);
                                }

                            }
                        });
            }
            else {
                FunctionLibrary.onSyncDownloadFailed();
            }
        }
        catch (Exception | Error errorOrException) {
            // Exception occurred
            FunctionLibrary.onSyncDownloadFailed();
        }
    }

    /**
     * Uploads every entry of the Cocos2dx preferences file as one JSON object into the snapshot,
     * creating the file if it is missing. Every outcome, a conflict included, maps to either
     * onSyncUploadSuc or onSyncUploadFailed.
     */
    public void uploadLocalDataWithGoogle() {
        if(m_snapshotsClient == null) {
            FunctionLibrary.onSyncUploadFailed();
            return;
        }

        Context context = FunctionLibrary.getAppActivity();
        if(context == null) {
            FunctionLibrary.onSyncUploadFailed();
            return;
        }

        try {
            SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            Map<String, ?> allPrefsMap = prefs.getAll();

            // Each preference becomes a JSON field under its own key; for example, a preference
            // userGold=700 gives {"userGold":700}.
            final JSONObject prefsJson = new JSONObject(allPrefsMap);
            // Stored so that a later useCloudData would write back this same local data.
            m_savedString = prefsJson.toString();

            m_snapshotsClient.open(SAVE_FILE_NAME, true).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        if (task.isSuccessful()) {
                            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            // A conflict is not resolved here; the upload is dropped and reported
                            // failed.
                            if (result.isConflict()) {
                                FunctionLibrary.onSyncUploadFailed();
                                return;
                            }

                            // Luu file vao cloud
                            Snapshot snapshot = result.getData();
                            SnapshotContents contents = snapshot.getSnapshotContents();
                            // The snapshot contents are replaced by the JSON bytes, and the write
                            // reaches the cloud only through commitAndClose below.
                            contents.writeBytes(prefsJson.toString().getBytes());

                            SnapshotMetadataChange snapshotMetadataChange = new SnapshotMetadataChange.Builder()
                                    .setDescription("game save").build();
                            m_snapshotsClient.commitAndClose(snapshot, snapshotMetadataChange)
                                    .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                        @Override
                                        public void onComplete(Task<SnapshotMetadata> task) {
                                            try {
                                                if (task.isSuccessful()) {
                                                    // Success is reported only after commitAndClose
                                                    // itself completes successfully.
                                                    FunctionLibrary.onSyncUploadSuc();
                                                } else {
                                                    FunctionLibrary.onSyncUploadFailed();
                                                }
                                            }
                                            catch (Exception | Error errorOrException) {
                                                FunctionLibrary.onSyncUploadFailed();
                                            }
                                        }
                                    });
                        } else {
                            FunctionLibrary.onSyncUploadFailed();
                        }
                    }
                    catch (Exception | Error errorOrException) {
                        FunctionLibrary.onSyncUploadFailed();
                    }
                }
            });
        }
        catch (Exception | Error errorOrException) {
            FunctionLibrary.onSyncUploadFailed();
        }
    }

    /**
     * Starts the Facebook download: with a valid token and a cached profile it opens the Firestore
     * record for that id at once. Otherwise it registers a login callback and starts a login
     * asking for gaming_profile, and the result arrives through onActivityResult.
     */
    public void signWithFacebook() {
        AppActivity appActivity = FunctionLibrary.getAppActivity();
        if(appActivity == null) {
            FunctionLibrary.onSyncDownloadFailed();
            return;
        }

        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken != null && !accessToken.isExpired()) {
                // Đã đăng nhap sẵn => lay profile
                Profile profile = Profile.getCurrentProfile();
                if(profile != null) {
                    m_facebook_uid = profile.getId();
                    FirestoreHelper.getInstance().open(m_facebook_uid);
                }
                else {
                    // A valid token without a cached profile does not fall back to a new login; it
                    // is reported as a failed download.
                    FunctionLibrary.onSyncDownloadFailed();
                }
            }
            else {
                callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                AccessToken accessToken = loginResult.getAccessToken();
                                if(accessToken != null && !accessToken.isExpired()) {
                                    m_facebook_uid = accessToken.getUserId();
                                    FirestoreHelper.getInstance().open(m_facebook_uid);
                                    return;
                                }

                                FunctionLibrary.onSyncDownloadFailed();
                            }

                            @Override
                            public void onCancel() {
                                FunctionLibrary.onSyncDownloadFailed();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                FunctionLibrary.onSyncDownloadFailed();
                            }
                        });
                List<String> permissions = new ArrayList<String>(Arrays.asList("gaming_profile"));
                LoginManager.getInstance().logIn(appActivity, permissions);
            }

        }
        catch (Exception | Error errorOrException) {
            FunctionLibrary.onSyncDownloadFailed();
        }
    }

    /**
     * Routes sign-in results: the Google request code is decoded here, and every other code goes
     * to the Facebook callback manager if one exists; otherwise it is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result.isSuccess()) {
                    // The signed in account is stored in the result.
                    GoogleSignInAccount signedInAccount = result.getSignInAccount();
                    onSignGoogleSuccess(signedInAccount);
                }
                else {
                    FunctionLibrary.onSyncDownloadFailed();
                }
            }
            catch (Exception | Error errorOrException) {
                FunctionLibrary.onSyncDownloadFailed();
            }
        }
        else if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Needs a user id set by an earlier Facebook sign-in on this instance; without one the upload
     * fails at once.
     */
    public void uploadLocalDataWithFacebook() {
        if(m_facebook_uid.isEmpty()) {
            FunctionLibrary.onSyncUploadFailed();
            return;
        }

        FirestoreHelper.getInstance().save(m_facebook_uid);
    }

    /**
     * Replaces the whole preferences file with the fields of m_savedString and keeps only string,
     * integer, boolean, double and long values; other JSON values such as nested objects or null
     * are dropped.
     */
    public void useCloudData() {
        try {
            Context context = FunctionLibrary.getAppActivity();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // clear() takes effect only through the apply() below, so a blank saved string
                // leaves the file untouched.
                prefsEditor.clear();

                if (m_savedString != null && !m_savedString.trim().isEmpty()) {
                    // save len bang ma JSON
                    JSONObject rootObject = new JSONObject(m_savedString);

                    Iterator<String> iterator = rootObject.keys();
                    while (iterator.hasNext()) {
                        final String key = iterator.next();
                        final Object valueObject = rootObject.get(key);

                        if (valueObject instanceof String) {
                            prefsEditor.putString(key, valueObject.toString());
                        } else if (valueObject instanceof Integer) {
                            prefsEditor.putInt(key, Integer.parseInt(valueObject.toString()));
                        } else if (valueObject instanceof Boolean) {
                            prefsEditor.putBoolean(key, Boolean.parseBoolean(valueObject.toString()));
                        } else if (valueObject instanceof Double) {
                            // Doubles are stored narrowed to float; for example, 123456789.5 is
                            // stored as the nearest float, 123456792.
                            prefsEditor.putFloat(key, Float.parseFloat(valueObject.toString()));
                        } else if (valueObject instanceof Long) {
                            prefsEditor.putLong(key, Long.parseLong(valueObject.toString()));
                        }

                    }

                    // Runs only after every key has been read; if parsing or get throws partway,
                    // the catch skips apply, so no partial or cleared state is written.
                    prefsEditor.apply();
                }
            }
        }
        catch (Exception | Error exc) {
        }
    }
}
