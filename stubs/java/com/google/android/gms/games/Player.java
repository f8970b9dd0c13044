// Stand-in for Play Games' Player: the device's one local player. Its id is made once, at random,
// and kept in the app's SharedPreferences "play_games", as a Play Games account keeps its player id.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class Player {
    private final String mPlayerId;

    private Player(String playerId) {
        mPlayerId = playerId;
    }

    static synchronized Player local(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = "g" + (1000000000L + (new SecureRandom().nextLong() >>> 1) % 9000000000L);
            prefs.edit().putString("player_id", id).apply();
        }
        return new Player(id);
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return "Player " + mPlayerId.substring(mPlayerId.length() - 4);
    }
}
