// Stand-in for Play Games Services v2's entry point (com.google.android.gms.games.PlayGames): hands
// out the clients the project calls, all working for the one local player of this device.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() { }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity.getApplicationContext());
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity.getApplicationContext());
    }
}
