/*
 * Static entry points that hand realtime match and battle operations to DatabaseExecutor, so each
 * call returns at once and the work runs inside the queued task. Match objects are kept per match
 * type in a map filled by initMatch, and a single battle object is held in a field set by
 * initBattle. Every later call looks these up inside its task and silently does nothing when the
 * object is missing, so it relies on initMatch or initBattle having run first. Network listening
 * is delegated to NetworkLibrary on ThreadPool.
 */
package com.belvirex.toolkit;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.belvirex.toolkit.model.RealtimeMatchType;

import java.util.HashMap;
import java.util.Map;

public class RealtimeDatabaseLibrary {
    /**
     * Keyed by RealtimeMatchType ordinal and read or written only inside tasks passed to
     * DatabaseExecutor.run.
     */
    private static final Map<Integer, FirebaseMatch> mMatchList = new HashMap<>();
    /**
     * Null until initBattle's task runs; each later initBattle replaces it with a new instance.
     */
    private static FirebaseBattle mBattle = null;

    private static FirebaseMatch getMatch(int matchType) {
        // Returns null for a type that initMatch never stored, and callers treat that as a no-op.
        if (mMatchList.containsKey(matchType)) {
            return mMatchList.get(matchType);
        }
        return null;
    }

    public static void initMatch(int matchType, boolean autoSwitchBeta) {
        DatabaseExecutor.run(() -> {
            try {
                // Only CLASSIC_MATCH and LEVEL_MATCH get an entry; any other ordinal stores
                // nothing, so later calls for that type do nothing. autoSwitchBeta only chooses
                // which endpoint a classic match uses. Calling initMatch again for the same type
                // replaces the earlier object.
                if (matchType == RealtimeMatchType.CLASSIC_MATCH.ordinal()) {
                    if (autoSwitchBeta) {
                        mMatchList.put(matchType, new FirebaseMatch(matchType, 50, "https://match-db-one.example/"));
                    } else {
                        mMatchList.put(matchType, new FirebaseMatch(matchType, 50, "https://match-db-two.example"));
                    }
                } else if (matchType == RealtimeMatchType.LEVEL_MATCH.ordinal()) {
                    mMatchList.put(matchType, new FirebaseMatch(matchType, 50, "https://match-db-three.example"));
                }
            } catch (Exception ignore) {
            }
        });
    }

    public static void addMatchListener(int matchType, @NonNull String roomId) {
        DatabaseExecutor.run(() -> {
            FirebaseMatch firebaseMatch = getMatch(matchType);
            // An empty room id is ignored, just like an uninitialised match type.
            if (firebaseMatch != null && !roomId.isEmpty()) {
                firebaseMatch.addListener(roomId);
            }
        });
    }

    public static void removeMatchListener(int matchType, @NonNull String roomId) {
        DatabaseExecutor.run(() -> {
            FirebaseMatch firebaseMatch = getMatch(matchType);
            if (firebaseMatch != null && !roomId.isEmpty()) {
                firebaseMatch.removeListener(roomId);
            }
        });
    }

    public static void matchGoOnline() {
        DatabaseExecutor.run(() -> {
            // Affects only the matches stored so far; with an empty map this does nothing.
            for (FirebaseMatch match : mMatchList.values()) {
                match.goOnline();
            }
        });
    }

    public static void matchGoOffline() {
        DatabaseExecutor.run(() -> {
            for (FirebaseMatch match : mMatchList.values()) {
                match.goOffline();
            }
        });
    }

    public static void joinMatch(int matchType, @NonNull String matchName, @NonNull String memberName, int avatarIndex, int frameIndex, int totalPoint) {
        DatabaseExecutor.run(() -> {
            // The join, score, name, avatar and frame calls share this pattern: look up the match
            // for the type inside the task and drop the request if none is stored.
            FirebaseMatch firebaseMatch = getMatch(matchType);
            if (firebaseMatch != null) {
                firebaseMatch.joinMatch(matchName, memberName, avatarIndex, frameIndex, totalPoint);
            }
        });
    }

    public static void submitMatchScore(int matchType, @NonNull String groupName, @NonNull String memberKey, int totalPoint) {
        DatabaseExecutor.run(() -> {
            FirebaseMatch firebaseMatch = getMatch(matchType);
            if (firebaseMatch != null) {
                firebaseMatch.submitScore(groupName, memberKey, totalPoint);
            }
        });
    }

    public static void changeMatchUserName(int matchType, @NonNull String groupName, @NonNull String memberKey, @NonNull String newName) {
        DatabaseExecutor.run(() -> {
            FirebaseMatch firebaseMatch = getMatch(matchType);
            if (firebaseMatch != null) {
                firebaseMatch.changeUserName(groupName, memberKey, newName);
            }
        });
    }

    public static void changeMatchAvatarIndex(int matchType, @NonNull String groupName, @NonNull String memberKey, int avatarIndex) {
        DatabaseExecutor.run(() -> {
            FirebaseMatch firebaseMatch = getMatch(matchType);
            if (firebaseMatch != null) {
                firebaseMatch.changeAvatarIndex(groupName, memberKey, avatarIndex);
            }
        });
    }

    public static void changeMatchAvatarFrameIndex(int matchType, @NonNull String groupName, @NonNull String memberKey, int avatarFrameIndex) {
        DatabaseExecutor.run(() -> {
            FirebaseMatch firebaseMatch = getMatch(matchType);
            if (firebaseMatch != null) {
                firebaseMatch.changeAvatarFrameIndex(groupName, memberKey, avatarFrameIndex);
            }
        });
    }

    public static void initBattle(@NonNull String userId, @NonNull String userName) {
        // Replaces any earlier battle object held in mBattle.
        DatabaseExecutor.run(() ->
                mBattle = new FirebaseBattle()
        );
    }

    public static void matchingBattle(@NonNull String userId, int totalPoint, int avatarIndex, int avatarFrameIndex, int rankingBattleFixID) {
        DatabaseExecutor.run(() -> {
            // mBattle is read once into a local so the null check and the call below use the same
            // object, even if initBattle swaps the field in between.
            FirebaseBattle battle = mBattle;
            if (battle != null) {
                battle.matching(userId, totalPoint, avatarIndex, avatarFrameIndex, rankingBattleFixID);
            }
        });
    }

    public static void removeBattleListener() {
        DatabaseExecutor.run(() -> {
            FirebaseBattle battle = mBattle;
            if (battle != null) {
                // Only stops listeners; the battle object stays in mBattle and later battle calls
                // still reach it.
                battle.stopAllListener();
            }
        });
    }

    public static void leaveBattleMatching() {
        DatabaseExecutor.run(() -> {
            FirebaseBattle battle = mBattle;
            if (battle != null) {
                battle.leaveMatching();
            }
        });
    }

    public static void uploadBattleScore(int score) {
        DatabaseExecutor.run(() -> {
            FirebaseBattle battle = mBattle;
            if (battle != null) {
                battle.uploadScore(score);
            }
        });
    }

    public static void uploadBattleState(int state) {
        DatabaseExecutor.run(() -> {
            FirebaseBattle battle = mBattle;
            if (battle != null) {
                battle.uploadState(state);
            }
        });
    }

    public static void addRivalScoreListener(@NonNull String roomId, @NonNull String rivalID) {
        DatabaseExecutor.run(() -> {
            FirebaseBattle battle = mBattle;
            if (battle != null) {
                battle.addRivalScoreListener(roomId, rivalID);
            }
        });
    }

    public static void listenNetwork() {
        // Registration runs on ThreadPool, separate from the database tasks.
        ThreadPool.run(NetworkLibrary::activate);
    }

    public static void unlistenNetwork() {
        // Unregisters and clears the shared callback, so a later listenNetwork registers a new
        // one.
        ThreadPool.run(NetworkLibrary::inactivate);
    }

    /**
     * Calls only DatabaseExecutor.destroy; mMatchList, mBattle and any registered network callback
     * are left as they are.
     */
    @MainThread
    public static void destroy() {
        DatabaseExecutor.destroy();
    }
}
