// Stand-in for a second player on another device: a second client of the same realtime database in
// this process, made directly as its own FirebaseMatch and FirebaseBattle (the toolkit holds only one
// of each). Its calls run on DatabaseExecutor as RealtimeDatabaseLibrary's do; what it receives goes
// to the same native callbacks, told apart by their arguments. The console calls it as
// "RivalPlayer.method args".
package com.belvirex.toolkit;

public class RivalPlayer {
    // Held strongly: the database callbacks keep only weak references.
    private static FirebaseMatch sMatch;
    private static FirebaseBattle sBattle;

    public static void joinMatch(int matchType, String matchName, String name, int avatarIndex, int frameIndex, int score) {
        DatabaseExecutor.run(() -> {
            sMatch = new FirebaseMatch(matchType, 50, matchType == 0 ? "https://match-db-one.example/" : "https://match-db-three.example");
            sMatch.joinMatch(matchName, name, avatarIndex, frameIndex, score);
        });
    }

    public static void matchingBattle(String name, int avatarIndex, int frameIndex, int wins, int cups) {
        DatabaseExecutor.run(() -> {
            if (sBattle == null) {
                sBattle = new FirebaseBattle();
            }
            sBattle.matching(name, avatarIndex, frameIndex, wins, cups);
        });
    }

    public static void uploadBattleScore(int score) {
        DatabaseExecutor.run(() -> sBattle.uploadScore(score));
    }

    public static void uploadBattleState(int state) {
        DatabaseExecutor.run(() -> sBattle.uploadState(state));
    }

    public static void leaveBattleMatching() {
        DatabaseExecutor.run(() -> sBattle.leaveMatching());
    }

    public static void removeBattleListener() {
        DatabaseExecutor.run(() -> {
            if (sBattle != null) {
                sBattle.stopAllListener();
            }
        });
    }
}
