// Stand-in for Play Games v2's GamesSignInClient. There is no Play Games app here: the device has one
// local player, who is signed in automatically, so both calls answer authenticated.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final Context mContext;

    GamesSignInClient(Context context) {
        mContext = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return signIn();
    }

    public Task<AuthenticationResult> signIn() {
        Player player = Player.local(mContext);
        System.out.println("play games: signed in " + player.getDisplayName() + " (" + player.getPlayerId() + ")");
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
