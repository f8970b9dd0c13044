/*
 * Synchronises the game's key-value save between the Cocos2dxPrefsFile preferences and a Firestore
 * document at users/<player id>, keyed by an ID from GameServicesLibrary or FacebookLibrary.
 * Public entry points hand the work to ThreadPool and run sign-in on the UI thread through
 * CurrentActivity. Results go back to native code through FunctionLibrary callbacks posted with
 * runOnGLThread. A download caches the cloud document as JSON text in SAVED_STRING, and
 * useCloudData later rewrites the local preferences from that string, so a download has to run
 * first. save also overwrites SAVED_STRING, with the local data it uploads.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class SyncGameLibrary {
    /**
     * Firestore is cached behind a weak reference that is installed once by compareAndSet(null,
     * ...) and never replaced afterwards.
     */
    private static final AtomicReference<WeakReference<FirebaseFirestore>> INSTANCE = new AtomicReference<>(null);
    /**
     * Holds the last save as JSON text: the cloud document after a download, or the local
     * preferences after save. It stays empty until one of them runs, and only useCloudData reads
     * it.
     */
    private static final AtomicReference<String> SAVED_STRING = new AtomicReference<>("");

    /**
     * On first use it fetches FirebaseFirestore.getInstance(), races to install the reference with
     * compareAndSet, and returns whichever reference won. After that the stored reference is
     * returned as it is, so if its referent has been collected the result is null and callers
     * report failure. Exceptions are logged and also give null.
     */
    @Nullable
    public static FirebaseFirestore getFirestore() {
        try {
            WeakReference<FirebaseFirestore> firestoreRef = INSTANCE.get();
            if (firestoreRef != null) {
                return firestoreRef.get();
            } else {
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                firestoreRef = new WeakReference<>(firestore);
                INSTANCE.compareAndSet(null, firestoreRef);
                firestoreRef = INSTANCE.get();
                return firestoreRef != null ? firestoreRef.get() : null;
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("getFirestore");
        }

        return null;
    }

    /**
     * A requested player has their document opened straight away. While authentication or a player
     * request is already running, failure code 3 is reported instead of starting a second sign-in.
     * Otherwise sign-in runs on the UI thread first.
     */
    public static void syncWithGoogle() {
        if (GameServicesLibrary.isPlayerRequested()) {
            ThreadPool.run(() -> SyncGameLibrary.openSave(GameServicesLibrary.getPlayerID()));
        } else if (GameServicesLibrary.isAuthenticating() || GameServicesLibrary.isPlayerRequesting()) {
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncDownloadFailed(3));
        } else {
            CurrentActivity.runOnUiThread(SyncGameLibrary::signInGoogle);
        }
    }

    @MainThread
    private static void signInGoogle() {
        // Success moves the Firestore read onto the pool, and failure passes the sign-in error
        // code to native code unchanged.
        GameServicesLibrary.signIn(new GameServicesLibrary.SignInListener() {
            public void onSuccess() {
                ThreadPool.run(() -> SyncGameLibrary.openSave(GameServicesLibrary.getPlayerID()));
            }

            public void onFailure(int errorCode) {
                CurrentActivity.runOnGLThread(() -> {
                    FunctionLibrary.nativeOnSyncDownloadFailed(errorCode);
                });
            }
        });
    }

    public static void syncWithFacebook() {
        ThreadPool.run(SyncGameLibrary::doSyncWithFacebook);
    }

    /**
     * Makes the same three-way choice as syncWithGoogle, but on a pool thread and from
     * FacebookLibrary's player state. A sign-in that is already in progress gives code 3.
     */
    @WorkerThread
    private static void doSyncWithFacebook() {
        if (FacebookLibrary.hasCurrentPlayer()) {
            SyncGameLibrary.openSave(FacebookLibrary.getPlayerID());
        } else if (FacebookLibrary.isAuthenticating()) {
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncDownloadFailed(3));
        } else {
            CurrentActivity.runOnUiThread(SyncGameLibrary::signInFacebook);
        }
    }

    @MainThread
    private static void signInFacebook() {
        try {
            FacebookLibrary.signIn(new FacebookLibrary.SignInListener() {
                public void onSuccess() {
                    ThreadPool.run(() -> SyncGameLibrary.openSave(FacebookLibrary.getPlayerID()));
                }

                public void onFailure(int errorCode) {
                    CurrentActivity.runOnGLThread(() -> {
                        FunctionLibrary.nativeOnSyncDownloadFailed(errorCode);
                    });
                }
            });
        } catch (Exception e) {
            // A sign-in call that throws is reported as code 1, separate from the codes that
            // onFailure passes through.
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncDownloadFailed(1));
        }
    }

    /**
     * Reads users/<saveID> asynchronously and processes the snapshot on the pool, not on the
     * listener's thread. A missing Firestore instance, a failed read and a thrown exception all
     * report code 4.
     */
    @WorkerThread
    private static void openSave(@NonNull final String saveID) {
        try {
            FirebaseFirestore firestore = getFirestore();
            if (firestore != null) {
                firestore.collection("users").document(saveID).get().addOnSuccessListener(
                        (snapshot) -> ThreadPool.run(() -> onOpenSaveSuccess(saveID, snapshot))
                ).addOnFailureListener((e) -> CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncDownloadFailed(4)));
            } else {
                CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncDownloadFailed(4));
            }
        } catch (Exception e) {
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncDownloadFailed(4));
            FirebaseAnalyticsLibrary.logException("openSave");
        }
    }

    /**
     * A document with data is cached whole in SAVED_STRING, and its userGold and rotateCount
     * fields are read, falling back to 500 and 0 when a field is absent or null. A missing
     * document, null data, or an exception before saveExists is set leads to the -1, -1, ""
     * callback instead.
     */
    @WorkerThread
    private static void onOpenSaveSuccess(@NonNull String saveID, DocumentSnapshot snapshot) {
        boolean saveExists = false;
        long userGold = 500;
        long rotateCount = 0;
        try {
            if (snapshot != null && snapshot.exists()) {
                Map<String, Object> snapshotDataMap = snapshot.getData();
                if (snapshotDataMap != null) {
                    JSONObject jsonSavedData = new JSONObject(snapshotDataMap);
                    // The whole document is cached, not just the two fields, so useCloudData can
                    // restore every key.
                    SAVED_STRING.set(jsonSavedData.toString());
                    if (snapshot.contains("userGold")) {
                        Long tempUserGold = snapshot.getLong("userGold");
                        userGold = tempUserGold != null ? tempUserGold : 500;
                    }
                    if (snapshot.contains("rotateCount")) {
                        Long tempRotateCount = snapshot.getLong("rotateCount");
                        rotateCount = tempRotateCount != null ? tempRotateCount : 0;
                    }
                    saveExists = true;
                }
            }
        } catch (Exception ignored) {
        }

        if (saveExists) {
            // Narrowing casts wrap values outside int range, e.g. a stored userGold of 4294967796
            // (2^32 + 500) arrives as 500.
            final int finalUserGold = (int) userGold;
            final int finalRotateCount = (int) rotateCount;
            CurrentActivity.runOnGLThread(() -> {
                FunctionLibrary.nativeOnSyncDownloadSuc(finalUserGold, finalRotateCount, saveID);
            });
        } else {
            CurrentActivity.runOnGLThread(() -> {
                // Sentinel values sent when no usable document was read.
                FunctionLibrary.nativeOnSyncDownloadSuc(-1, -1, "");
            });
        }
    }

    /**
     * Uploads the local preferences under the GameServicesLibrary player ID. An empty ID fails at
     * once without contacting Firestore.
     */
    public static void uploadLocalDataWithGoogle() {
        ThreadPool.run(() -> {
            String playerID = GameServicesLibrary.getPlayerID();
            if (!playerID.isEmpty()) {
                SyncGameLibrary.save(playerID);
            } else {
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnSyncUploadFailed);
            }
        });
    }

    /**
     * Same as uploadLocalDataWithGoogle, but with the FacebookLibrary player ID.
     */
    public static void uploadLocalDataWithFacebook() {
        ThreadPool.run(() -> {
            String playerID = FacebookLibrary.getPlayerID();
            if (!playerID.isEmpty()) {
                SyncGameLibrary.save(playerID);
            } else {
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnSyncUploadFailed);
            }
        });
    }

    /**
     * Copies every preferences entry through a JSONObject into a map and overwrites users/<saveID>
     * with set, so cloud fields that are missing locally are dropped. A missing context, a missing
     * Firestore instance, a failed write and any exception all end in nativeOnSyncUploadFailed.
     */
    @WorkerThread
    private static void save(String saveID) {
        try {
            Context context = CurrentActivity.get();
            FirebaseFirestore firestore = getFirestore();
            if (context != null && firestore != null) {
                Map<String, Object> update = new HashMap<>();
                SharedPreferences shared = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                Map<String, ?> allEntries = shared.getAll();
                JSONObject jsonGame = new JSONObject(allEntries);

                // Done before the write is attempted, so SAVED_STRING holds local data even when
                // the upload then fails.
                SAVED_STRING.set(jsonGame.toString());

                Iterator<String> keys = jsonGame.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    update.put(key, jsonGame.get(key));
                }

                firestore.collection("users").document(saveID).set(update).addOnSuccessListener((unused) -> {
                    CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnSyncUploadSuc(saveID));
                }).addOnFailureListener((e) -> {
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnSyncUploadFailed);
                });
            } else {
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnSyncUploadFailed);
            }
        } catch (Exception ex) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnSyncUploadFailed);
        }
    }

    /**
     * Replaces the local preferences with the cached JSON in SAVED_STRING. Numbers keep their
     * JSON-parsed type: whole numbers that fit in int come back as Integer, larger ones as Long,
     * and fractions as Double. So a preference once stored with putLong(5) is rewritten with
     * putInt.
     */
    public static void useCloudData() {
        ThreadPool.run(() -> {
            try {
                Context context = CurrentActivity.get();
                if (context != null) {
                    SharedPreferences shared = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    // The clear is committed only by the apply inside the branch below, so when
                    // nothing is cached the local preferences are left unchanged.
                    editor.clear();

                    String savedStr = SAVED_STRING.get();
                    if (savedStr != null && !savedStr.trim().isEmpty()) {
                        JSONObject jsonObject = new JSONObject(savedStr);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = jsonObject.get(key);

                            // Only String, Integer, Boolean, Double (as float) and Long values are
                            // written back. Values of any other type are skipped, so their keys
                            // disappear locally.
                            if (value instanceof String) {
                                editor.putString(key, value.toString());
                            } else if (value instanceof Integer) {
                                editor.putInt(key, Integer.parseInt(value.toString()));
                            } else if (value instanceof Boolean) {
                                editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
                            } else if (value instanceof Double) {
                                // Parsing the decimal text keeps the written digits, e.g. Double
                                // 0.1 becomes 0.1f. Values beyond float range become Infinity.
                                editor.putFloat(key, Float.parseFloat(value.toString()));
                            } else if (value instanceof Long) {
                                editor.putLong(key, Long.parseLong(value.toString()));
                            }
                        }

                        editor.apply();
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Deletes the cloud document under the GameServicesLibrary ID, then the one under the
     * FacebookLibrary ID, signing in to each first when needed.
     */
    public static void deleteCloudData() {
        ThreadPool.run(SyncGameLibrary::deleteGoogleSave);
    }

    /**
     * A requested player goes straight to the delete. If neither authentication nor a player
     * request is running, sign-in happens first. A sign-in that is already running, or one that
     * fails, reports nativeOnDeleteCloudDataFailed, and the FacebookLibrary step is then skipped.
     */
    @WorkerThread
    private static void deleteGoogleSave() {
        if (GameServicesLibrary.isPlayerRequested()) {
            doDeleteCloudData(GameServicesLibrary.getPlayerID());
            deleteFacebookSave();
        } else if (!GameServicesLibrary.isAuthenticating() && !GameServicesLibrary.isPlayerRequesting()) {
            CurrentActivity.runOnUiThread(() -> GameServicesLibrary.signIn(new GameServicesLibrary.SignInListener() {
                public void onSuccess() {
                    ThreadPool.run(() -> {
                        doDeleteCloudData(GameServicesLibrary.getPlayerID());
                        deleteFacebookSave();
                    });
                }

                public void onFailure(int errorCode) {
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnDeleteCloudDataFailed);
                }
            }));
        } else {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnDeleteCloudDataFailed);
        }
    }

    /**
     * Runs second in the chain and reports success once the delete request has been issued.
     */
    @WorkerThread
    private static void deleteFacebookSave() {
        if (FacebookLibrary.hasCurrentPlayer()) {
            doDeleteCloudData(FacebookLibrary.getPlayerID());
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnDeleteCloudDataSuc);
        } else if (FacebookLibrary.isAuthenticating()) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnDeleteCloudDataFailed);
        } else {
            CurrentActivity.runOnUiThread(() -> FacebookLibrary.signIn(new FacebookLibrary.SignInListener() {
                public void onSuccess() {
                    ThreadPool.run(() -> {
                        doDeleteCloudData(FacebookLibrary.getPlayerID());
                    });
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnDeleteCloudDataSuc);
                }

                public void onFailure(int errorCode) {
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnDeleteCloudDataFailed);
                }
            }));
        }
    }

    /**
     * Issues the delete of users/<saveID> without observing its task and swallows exceptions, so
     * callers get no result from it.
     */
    @WorkerThread
    private static void doDeleteCloudData(String saveID) {
        try {
            FirebaseFirestore firestore = getFirestore();
            if (firestore != null) {
                firestore.collection("users").document(saveID).delete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the whole preferences file on a pool thread, with no native callback.
     */
    public static void deleteLocalData() {
        ThreadPool.run(() -> {
            try {
                Context context = CurrentActivity.get();
                if (context != null) {
                    SharedPreferences shared = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.clear();
                    editor.apply();
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * On the UI thread, opens the Play Games snapshot named GameSave without creating it, resolves
     * conflicts in favour of the most recently modified copy, and passes the finished task to the
     * pool.
     */
    public static void tryGetGoogleSave() {
        CurrentActivity.runOnUiThread(SyncGameLibrary::doTryGetGoogleSave);
    }

    @MainThread
    private static void doTryGetGoogleSave() {
        try {
            AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
                snapshotsClient.open("GameSave", false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                        .addOnCompleteListener((task) -> ThreadPool.run(() -> onGetGoogleSaveComplete(task)));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * If the read succeeded and has resolved data, the bytes are parsed as a JSON object and
     * written to users/<player id> with set, and the result is reported through the auto-sync
     * callbacks. A failed task, a conflict with no resolved data, or any exception ends with no
     * callback.
     */
    @WorkerThread
    private static void onGetGoogleSaveComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        try {
            if (task.isSuccessful()) {
                Snapshot snapshotData = task.getResult().getData();
                if (snapshotData != null) {
                    byte[] savedData = snapshotData.getSnapshotContents().readFully();
                    // new String(bytes) uses the platform default charset, which is UTF-8 on
                    // Android.
                    String savedDataStr = new String(savedData);
                    String playerID = GameServicesLibrary.getPlayerID();
                    AppActivity activity = CurrentActivity.get();
                    FirebaseFirestore firestore = getFirestore();

                    // Unlike save, this path leaves SAVED_STRING and the local preferences
                    // untouched.
                    if (!playerID.isEmpty() && activity != null && firestore != null) {
                        JSONObject jsonGame = new JSONObject(savedDataStr);
                        Map<String, Object> update = new HashMap<>();
                        Iterator<String> keys = jsonGame.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            update.put(key, jsonGame.get(key));
                        }

                        firestore.collection("users").document(playerID).set(update).addOnSuccessListener((unused) -> {
                            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnAutoSyncUploadSuc(playerID));
                        }).addOnFailureListener((e) -> {
                            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnAutoSyncUploadFailed);
                        });
                    } else {
                        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnAutoSyncUploadFailed);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
