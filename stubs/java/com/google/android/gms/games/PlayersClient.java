// Stand-in for Play Games v2's PlayersClient: the current player is the device's local player.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context mContext;

    PlayersClient(Context context) {
        mContext = context;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(Player.local(mContext));
    }
}
