/*
 * Drives the Facebook side of the cloud save through SyncGameLibrary, calling it on the GL thread
 * as the game does and clicking Cancel or Continue on the login screen the host shows. Results are
 * read from the native calls NativeRecorder collects and from the users documents in Firestore.
 * Each test starts signed out, as set up by CloudSaveTestBase.launch. Callbacks arrive
 * asynchronously, so each check first waits through await, which pumps the host until the wanted
 * count is reached or its pump limit runs out.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class FacebookLibraryTest extends CloudSaveTestBase {
    /**
     * Waits up to 250 pumps of 20 ms for the Facebook login activity to reach the top, then fails
     * the test if it is not there.
     */
    private void loginShows() throws InterruptedException {
        until(() -> host.top() instanceof FacebookActivity);
        assertTrue(host.top() instanceof FacebookActivity);
    }

    @Test
    public void syncWithFacebookCancelThenContinue() throws Exception {
        game(SyncGameLibrary::syncWithFacebook);
        loginShows();
        host.click("Cancel");
        // A cancelled login reports the download as failed with code 1, and the same call can then
        // be made again.
        assertEquals(Arrays.asList(1), await("nativeOnSyncDownloadFailed", 1).get(0).args);

        game(SyncGameLibrary::syncWithFacebook);
        loginShows();
        host.click("Continue");

        // With no cloud document yet, the download success carries -1, -1 and an empty id, unlike
        // the 800, 1 and id returned once an upload has been made.
        assertEquals(Arrays.asList(-1, -1, ""), await("nativeOnSyncDownloadSuc", 1).get(0).args);
        assertTrue(!FacebookLibrary.getPlayerID().isEmpty());
    }

    @Test
    public void secondSignInWhileTheLoginShowsGivesCode3() throws Exception {
        game(SyncGameLibrary::syncWithFacebook);
        loginShows();

        // This second request comes while the first login screen is still showing, so it has to
        // fail with code 3 instead of opening another login.
        game(SyncGameLibrary::syncWithFacebook);

        assertEquals(Arrays.asList(3), await("nativeOnSyncDownloadFailed", 1).get(0).args);
    }

    @Test
    public void uploadLocalDataWithFacebookUploadsUnderTheFacebookId() throws Exception {
        game(SyncGameLibrary::syncWithFacebook);
        loginShows();
        host.click("Continue");
        await("nativeOnSyncDownloadSuc", 1);
        // commit writes synchronously, so the upload that follows reads 800 and 1 from the game's
        // preferences file.
        prefs().edit().putInt("userGold", 800).putInt("rotateCount", 1).commit();
        String id = FacebookLibrary.getPlayerID();

        game(SyncGameLibrary::uploadLocalDataWithFacebook);
        assertEquals(Arrays.asList(id), await("nativeOnSyncUploadSuc", 1).get(0).args);

        game(SyncGameLibrary::syncWithFacebook);
        // await asks for two successes and takes the second, because the first sync's success is
        // still recorded.
        assertEquals(Arrays.asList(800, 1, id), await("nativeOnSyncDownloadSuc", 2).get(1).args);
    }

    @Test
    public void deleteCloudDataDeletesBothDocuments() throws Exception {
        prefs().edit().putInt("userGold", 800).commit();
        // Google sign-in is awaited through its name callback before the Google upload, so both
        // users documents exist; nativeOnSyncUploadSuc is then awaited twice because each upload
        // reports it once.
        game(GameServicesLibrary::initialize);
        await("nativeOnGetPlayServicesName", 1);
        game(SyncGameLibrary::uploadLocalDataWithGoogle);
        game(SyncGameLibrary::syncWithFacebook);
        loginShows();
        host.click("Continue");
        await("nativeOnSyncDownloadSuc", 1);
        game(SyncGameLibrary::uploadLocalDataWithFacebook);
        await("nativeOnSyncUploadSuc", 2);

        game(SyncGameLibrary::deleteCloudData);

        assertEquals(1, await("nativeOnDeleteCloudDataSuc", 1).size());
        // document gives null when the snapshot has no data, which is how the removal of each id
        // is checked.
        assertNull(document(GameServicesLibrary.getPlayerID()));
        assertNull(document(FacebookLibrary.getPlayerID()));
    }

    @Test
    public void deleteCloudDataFailsWhenTheFacebookLoginIsCancelled() throws Exception {
        // With no Facebook session, deleting first opens the login; cancelling it has to end in
        // the failure callback and never the success one.
        game(SyncGameLibrary::deleteCloudData);
        loginShows();
        host.click("Cancel");

        assertEquals(1, await("nativeOnDeleteCloudDataFailed", 1).size());
        assertEquals(0, NativeRecorder.calls("nativeOnDeleteCloudDataSuc").size());
    }
}
