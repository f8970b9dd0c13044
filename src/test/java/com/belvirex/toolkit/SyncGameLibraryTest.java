/*
 * Tests cloud saves for the signed-in Play Games player. Calls run on the game thread through
 * game() from CloudSaveTestBase, and the tests wait for their native callbacks.
 * GameServicesLibrary.initialize signs in, and its name callback marks the sign-in as done.
 * SyncGameLibrary then uploads the whole local prefs store into a document keyed by the player id.
 * syncWithGoogle answers gold, rotate count and id from that document, and useCloudData writes it
 * back into prefs. Failure codes are 3 while sign-in is still running and 4 with no network.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class SyncGameLibraryTest extends CloudSaveTestBase {
    /**
     * Waits for the name callback so the sign-in has finished, then returns the player id that
     * keys the cloud document.
     */
    private String signInGoogle() throws Exception {
        game(GameServicesLibrary::initialize);
        await("nativeOnGetPlayServicesName", 1);
        return GameServicesLibrary.getPlayerID();
    }

    @Test
    public void initializeSignsInTheLocalPlayerSilently() throws Exception {
        game(GameServicesLibrary::initialize);

        String name = (String) await("nativeOnGetPlayServicesName", 1).get(0).args.get(0);
        // The signed-in player is read back from the Play Games client to compare its name and id.
        Player player = PlayGames.getPlayersClient(CurrentActivity.get()).getCurrentPlayer().getResult();
        assertEquals(player.getDisplayName(), name);
        assertEquals(player.getPlayerId(), GameServicesLibrary.getPlayerID());
    }

    @Test
    public void uploadLocalDataWithGoogleWritesTheWholeStore() throws Exception {
        prefs().edit().putInt("userGold", 1200).putFloat("volume", 0.5f).putString("name", "Ann")
                .putBoolean("isAdRemoved", true).commit();
        String id = signInGoogle();

        game(SyncGameLibrary::uploadLocalDataWithGoogle);

        assertEquals(Arrays.asList(id), await("nativeOnSyncUploadSuc", 1).get(0).args);
        Map<String, Object> expected = new HashMap<>();
        // In the document the int comes back as a Long and the float 0.5f as a Double 0.5. 0.5 is
        // exact in both types, so equality holds.
        expected.put("userGold", 1200L);
        expected.put("volume", 0.5);
        expected.put("name", "Ann");
        expected.put("isAdRemoved", true);
        assertEquals(expected, document(id));
    }

    @Test
    public void uploadWithoutASignedInPlayerFails() throws Exception {
        game(SyncGameLibrary::uploadLocalDataWithGoogle);

        // With no signed-in player there is no document key, so the upload reports failure.
        assertEquals(1, await("nativeOnSyncUploadFailed", 1).size());
    }

    @Test
    public void syncWithGoogleAnswersFromTheDocument() throws Exception {
        String id = signInGoogle();
        game(SyncGameLibrary::syncWithGoogle);
        // Before any upload there is no document, and the answer is -1, -1 and an empty id.
        assertEquals(Arrays.asList(-1, -1, ""), await("nativeOnSyncDownloadSuc", 1).get(0).args);

        prefs().edit().putInt("userGold", 1200).putInt("rotateCount", 3).commit();
        game(SyncGameLibrary::uploadLocalDataWithGoogle);
        await("nativeOnSyncUploadSuc", 1);
        game(SyncGameLibrary::syncWithGoogle);
        // After uploading gold 1200 and rotate count 3, sync answers them with the player id.
        assertEquals(Arrays.asList(1200, 3, id), await("nativeOnSyncDownloadSuc", 2).get(1).args);
    }

    @Test
    public void syncWithGoogleGivesDefaultsForMissingFields() throws Exception {
        String id = signInGoogle();
        prefs().edit().putString("name", "Ann").commit();
        game(SyncGameLibrary::uploadLocalDataWithGoogle);
        await("nativeOnSyncUploadSuc", 1);

        game(SyncGameLibrary::syncWithGoogle);

        // The document exists but lacks userGold and rotateCount, so sync answers the defaults 500
        // and 0.
        assertEquals(Arrays.asList(500, 0, id), await("nativeOnSyncDownloadSuc", 1).get(0).args);
    }

    @Test
    public void useCloudDataRestoresTheDownloadedStoreWithFloats() throws Exception {
        signInGoogle();
        prefs().edit().putInt("userGold", 1200).putFloat("volume", 0.5f).putString("name", "Ann")
                .putBoolean("isAdRemoved", true).commit();
        // Snapshot of the store as uploaded. The store is then overwritten with only userGold 7,
        // so the restore has to bring back every key.
        Map<String, ?> before = new HashMap<>(prefs().getAll());
        game(SyncGameLibrary::uploadLocalDataWithGoogle);
        await("nativeOnSyncUploadSuc", 1);
        prefs().edit().clear().putInt("userGold", 7).commit();
        game(SyncGameLibrary::syncWithGoogle);
        await("nativeOnSyncDownloadSuc", 1);

        game(SyncGameLibrary::useCloudData);

        // The store is polled because the restore can land after game() returns. Matching the
        // snapshot requires volume to come back as a Float, not the document's Double.
        until(() -> prefs().getAll().equals(before));
        assertEquals(before, prefs().getAll());
    }

    @Test
    public void deleteLocalDataEmptiesTheStore() throws Exception {
        prefs().edit().putInt("userGold", 1200).putFloat("volume", 0.5f).commit();

        game(SyncGameLibrary::deleteLocalData);

        // Polled for the same reason: deletion may finish after game() returns.
        until(() -> prefs().getAll().isEmpty());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void tryGetGoogleSaveMigratesTheOldSnapshot() throws Exception {
        String id = signInGoogle();
        // An old snapshot is a JSON file at files/snapshots/GameSave. tryGetGoogleSave uploads its
        // fields into the player's document, with JSON numbers stored as longs, and reports an
        // auto-sync upload.
        File old = new File(CurrentActivity.get().getFilesDir(), "snapshots/GameSave");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "{\"userGold\":900,\"rotateCount\":2}".getBytes(StandardCharsets.UTF_8));

        game(SyncGameLibrary::tryGetGoogleSave);

        assertEquals(Arrays.asList(id), await("nativeOnAutoSyncUploadSuc", 1).get(0).args);
        Map<String, Object> expected = new HashMap<>();
        expected.put("userGold", 900L);
        expected.put("rotateCount", 2L);
        assertEquals(expected, document(id));
    }

    @Test
    public void syncWithGoogleWhileSignInRunsGivesCode3() throws Exception {
        // Both calls run in one game() step, so sync starts before sign-in completes and fails
        // with code 3. Sign-in still completes afterwards.
        game(() -> {
            GameServicesLibrary.initialize();
            SyncGameLibrary.syncWithGoogle();
        });

        assertEquals(Arrays.asList(3), await("nativeOnSyncDownloadFailed", 1).get(0).args);
        await("nativeOnGetPlayServicesName", 1);
        assertFalse(GameServicesLibrary.isAuthenticating());
    }

    @Test
    public void syncWithGoogleOfflineGivesCode4() throws Exception {
        signInGoogle();
        ConnectivityManager connectivity = (ConnectivityManager) CurrentActivity.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after sign-in, so only the missing connection can cause code 4.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        game(SyncGameLibrary::syncWithGoogle);

        assertEquals(Arrays.asList(4), await("nativeOnSyncDownloadFailed", 1).get(0).args);
    }
}
