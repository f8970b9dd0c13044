/*
 * Pairs two players through a Firebase Realtime Database and relays the rival's score and state to
 * native game code on the GL thread. matching asks for the server time offset, then
 * onGetTimeOffset increments a counter for each day and type in a transaction. enterRoom turns
 * that counter into a room and registers this player, onPlayerDataChange waits for two online
 * players, and confirmMatch writes score and state entries and listens for the rival's. The fields
 * hold the current attempt's room path, player key, cached players and four listeners, which
 * stopAllListener removes. Most failure paths report nativeOnMatchFailed.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.belvirex.toolkit.model.MatchPlayer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * One instance runs one matching attempt at a time, because starting again clears the previous
 * attempt's room path, key, player cache and listeners.
 */
public class FirebaseBattle {

    final private FirebaseDatabase mDatabase;
    /**
     * Each listener field is null while not registered. The stop methods use null as the
     * registered check and reset the field after removal, and confirmMatch's timeout compares
     * mScoreListener by identity.
     */
    private ValueEventListener mTimeListener = null;
    private ValueEventListener mPlayerListener = null;
    private ValueEventListener mScoreListener = null;
    private ValueEventListener mStateListener = null;
    /**
     * The profile is kept so that a restart from onPlayerDataChange or afterConfirmMatch can call
     * matching again with the same values.
     */
    private String mPlayerName = "";
    private int mAvatarIndex = 0;
    private int mAvatarFrameIndex = 0;
    private int mWins = 0;
    /**
     * Besides being sent with the player entry, mCups chooses the pool: any value above zero
     * matches in "cup", otherwise in "grade".
     */
    private int mCups = 0;
    /**
     * This stays empty until enterRoom sets it to date/type/roomN. The stop methods for the room
     * listeners and the upload methods do nothing while it is empty.
     */
    private String mRoomPath = "";
    /**
     * The push key of this player's entry under players, also used as the child key under scores
     * and state.
     */
    private String mPlayerKey = "";
    /**
     * This is true from matching until the scores node holds two children. It makes
     * nativeOnMatchSuc fire once and lets afterConfirmMatch restart only an unconfirmed attempt.
     */
    private boolean mWaiting = false;
    /**
     * Keyed by push key and rebuilt from every players snapshot. onScoreDataChange reads the
     * rival's profile from it.
     */
    final private Map<String, MatchPlayer> mPlayerList = new HashMap<>();

    public FirebaseBattle() {
        FirebaseDatabase database = null;
        try {
            database = FirebaseDatabase.getInstance("https://YOUR_FIREBASE_PROJECT.firebaseio.com");
            // Disk persistence keeps written values and queues writes while offline. The SDK
            // allows it only before the instance is otherwise used.
            database.setPersistenceEnabled(true);
        }
        finally {
            mDatabase = database;
        }
    }

    /**
     * Public entry point that starts an attempt, which is also used internally to restart. The
     * outcome arrives later as nativeOnMatchSuc or nativeOnMatchFailed on the GL thread.
     */
    public void matching(@NonNull final String playerName,
                         final int avatarIndex,
                         final int avatarFrameIndex,
                         final int wins,
                         final int cups) {
        if (mDatabase == null) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
            return;
        }
        try {
            mWaiting = true;
            mPlayerName = playerName;
            mAvatarIndex = avatarIndex;
            mAvatarFrameIndex = avatarFrameIndex;
            mWins = wins;
            mCups = cups;

            // Listeners are removed before mRoomPath is cleared, because the stop methods for the
            // room listeners need the old path to find them.
            stopAllListener();
            mRoomPath = "";
            mPlayerKey = "";
            mPlayerList.clear();

            // The weak reference keeps pending database callbacks from holding this object alive.
            // If it has been collected, the callback does nothing.
            final WeakReference<FirebaseBattle> weakThis = new WeakReference<>(this);
            mTimeListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    DatabaseExecutor.run(() -> {
                        FirebaseBattle firebaseBattle = weakThis.get();
                        if (firebaseBattle != null) {
                            firebaseBattle.onGetTimeOffset(dataSnapshot);
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            // .info/serverTimeOffset is a Firebase location holding the estimated gap in
            // milliseconds between the local clock and the server clock. It reports at once and
            // again whenever the estimate changes.
            mDatabase.getReference(".info/serverTimeOffset").addValueEventListener(mTimeListener);
        }
        catch (Exception ignored) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    public void leaveMatching() {
        try {
            // Only works after enterRoom has set the path and key. This player's own listeners stop
            // first, so the offline entry does not start matching again. Marking the entry
            // offline, rather than deleting it, lets the rival still see two players with one
            // offline, which makes the rival restart matching.
            stopAllListener();
            if (mDatabase != null && !mRoomPath.isEmpty() && !mPlayerKey.isEmpty()) {
                mDatabase.getReference(mRoomPath).child("players").child(mPlayerKey).child("online").setValue(false);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * This is the second step of matching. It turns the offset into a UTC day key and takes a
     * numbered ticket from that day's counter.
     */
    private void onGetTimeOffset(@NonNull DataSnapshot dataSnapshot) {
        // The offset listener fires on every change. Removing it first keeps a later offset update
        // from taking a second ticket; an update queued before the removal finds it gone.
        if (mTimeListener == null) {
            return;
        }
        stopTimeListener();
        if (mDatabase == null) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
            return;
        }
        try {
            // When the snapshot holds no value, the offset stays 0 and the local clock alone
            // decides the day.
            double offset = 0;
            if (dataSnapshot.getValue() != null) {
                Double value = dataSnapshot.getValue(double.class);
                if (value != null) {
                    offset = value;
                }
            }
            // Server-corrected date groups players per day
            long ts = (long) (System.currentTimeMillis() + offset);
            // Locale.US keeps the digits ASCII and UTC keeps the day the same, so every device
            // builds the same key.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            final String date = format.format(new Date(ts));
            // For example, mCups 0 gives "grade", so cup and grade players never share a counter
            // or a room.
            final String type = (mCups > 0 ? "cup" : "grade");

            final WeakReference<FirebaseBattle> weakThis = new WeakReference<>(this);
            // Concurrent players increment the same date/type/counter node. The transaction gives
            // each committed run a distinct value, which becomes this player's ticket.
            mDatabase.getReference(date).child(type).child("counter").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    // The handler can run several times, first with a cached or null value, and is
                    // retried when the server differs. An absent counter starts at 1, so the first
                    // ticket of the day is 1.
                    if (mutableData.getValue() == null) {
                        mutableData.setValue(1);
                    } else {
                        // If the stored value does not read as an int, the data is left as it is
                        // and the transaction still reports success.
                        try {
                            Integer counter = mutableData.getValue(int.class);
                            if (counter != null) {
                                counter += 1;
                                mutableData.setValue(counter);
                            }
                        }
                        catch (Exception ignored) {
                        }
                    }
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                    DatabaseExecutor.run(() -> {
                        FirebaseBattle firebaseBattle = weakThis.get();
                        if (firebaseBattle != null) {
                            Integer counter = null;
                            try {
                                // The snapshot is the value after commit, so the ticket is the
                                // number this run wrote. An error, an uncommitted result or a
                                // missing value all end in nativeOnMatchFailed.
                                if (committed && dataSnapshot.getValue() != null) {
                                    counter = dataSnapshot.getValue(int.class);
                                }
                            } catch (Exception ignored) {
                                counter = null;
                            }
                            if (counter == null) {
                                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
                                return;
                            }
                            try {
                                firebaseBattle.enterRoom(counter, date, type);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            });
        }
        catch (Exception ignored) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    /**
     * Third step: maps the ticket to a room, writes this player into it as online, and watches the
     * room's players.
     */
    private void enterRoom(int counter, @NonNull final String date, @NonNull final String type) {
        if (mDatabase == null) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
        try {
            // Every two consecutive counter values share one room
            int room = (counter - 1) / 2 + 1;
            mRoomPath = date + '/' + type + "/room" + room;
            final String playersPath = mRoomPath + "/players";
            // push() makes a unique, time-ordered key on the device without a server round trip.
            mPlayerKey = mDatabase.getReference(playersPath).push().getKey();

            Map<String, Object> values = new HashMap<>();
            values.put(mPlayerKey, new MatchPlayer(mPlayerName, mAvatarIndex, mAvatarFrameIndex, mWins, mCups, true).toMap());
            // updateChildren writes only this player's child, so an entry the rival wrote at the
            // same time is kept.
            mDatabase.getReference(playersPath).updateChildren(values);

            final WeakReference<FirebaseBattle> weakThis = new WeakReference<>(this);
            mPlayerListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    DatabaseExecutor.run(() -> {
                        FirebaseBattle firebaseBattle = weakThis.get();
                        if (firebaseBattle != null) {
                            firebaseBattle.onPlayerDataChange(dataSnapshot);
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            // A value listener reports the current players at once and then on every change, which
            // is how the second player's arrival is seen.
            mDatabase.getReference(mRoomPath).child("players").addValueEventListener(mPlayerListener);
        }
        catch (Exception ignored) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    private void onPlayerDataChange(@NonNull DataSnapshot dataSnapshot) {
        try {
            // Clearing on every snapshot lets entries removed from the database drop out of the
            // cache. Children that map to null are skipped.
            mPlayerList.clear();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                MatchPlayer matchPlayer = child.getValue(MatchPlayer.class);
                if (matchPlayer != null) {
                    mPlayerList.put(child.getKey(), matchPlayer);
                }
            }

            boolean allOnline = true;
            for (MatchPlayer value : mPlayerList.values()) {
                if (!value.online) {
                    allOnline = false;
                    break;
                }
            }

            // With one player the listener keeps waiting. Any count other than two leaves the
            // listener running and does nothing.
            if (mPlayerList.size() == 2) {
                if (allOnline) {
                    // The players listener stops before confirming, so a later change such as the
                    // rival going offline no longer restarts this attempt.
                    stopPlayerListener();
                    confirmMatch();
                    return;
                }
                // A player left the room, start matching again
                stopAllListener();
                // matching clears the room state and takes a new ticket. This player's entry in
                // the old room is left in place.
                matching(mPlayerName, mAvatarIndex, mAvatarFrameIndex, mWins, mCups);
            }
        }
        catch (Exception ignored) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    /**
     * Final step: each player writes a score of 0 and a state of 0 under its own key, then listens
     * to both nodes for the rival.
     */
    private void confirmMatch() {
        if (mDatabase == null) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
        try {
            // This score entry is the confirmation. A match is declared when the scores node holds
            // both players' entries.
            mDatabase.getReference(mRoomPath).child("scores").child(mPlayerKey).setValue(0);
            final WeakReference<FirebaseBattle> weakThis = new WeakReference<>(this);
            mScoreListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    DatabaseExecutor.run(() -> {
                        FirebaseBattle firebaseBattle = weakThis.get();
                        if (firebaseBattle != null) {
                            firebaseBattle.onScoreDataChange(dataSnapshot);
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mDatabase.getReference(mRoomPath).child("scores").addValueEventListener(mScoreListener);

            mDatabase.getReference(mRoomPath).child("state").child(mPlayerKey).setValue(0);
            mStateListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    DatabaseExecutor.run(() -> {
                        FirebaseBattle firebaseBattle = weakThis.get();
                        if (firebaseBattle != null) {
                            firebaseBattle.onStateDataChange(dataSnapshot);
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            mDatabase.getReference(mRoomPath).child("state").addValueEventListener(mStateListener);

            // Restart matching if the rival does not confirm in time. An attempt left, stopped or
            // replaced meanwhile no longer holds this score listener, and is not restarted.
            final ValueEventListener scoreListener = mScoreListener;
            // The check runs after 10000 milliseconds.
            DatabaseExecutor.schedule(() -> {
                FirebaseBattle firebaseBattle = weakThis.get();
                if (firebaseBattle != null && firebaseBattle.mScoreListener == scoreListener) {
                    firebaseBattle.afterConfirmMatch();
                }
            }, 10000);
        }
        catch (Exception ignored) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    /**
     * Public, so it can also be triggered from outside. It acts only while mWaiting is still true,
     * meaning no second score arrived in time.
     */
    public void afterConfirmMatch() {
        if (mWaiting) {
            // The abandoned room is left, and this player's score taken back, so a rival who
            // confirms late is not matched with a player who has gone.
            leaveMatching();
            // The score is removed before matching runs, because matching empties mRoomPath and
            // mPlayerKey, which this path needs. Writing null deletes the node.
            mDatabase.getReference(mRoomPath).child("scores").child(mPlayerKey).setValue(null);
            matching(mPlayerName, mAvatarIndex, mAvatarFrameIndex, mWins, mCups);
        }
    }

    /**
     * Handles every change under this room's scores, both the first confirmation and the rival's
     * later scores.
     */
    private void onScoreDataChange(@NonNull DataSnapshot dataSnapshot) {
        try {
            // Two children mean both players confirmed. Clearing mWaiting first makes success fire
            // once and stops the pending timeout from restarting.
            if (dataSnapshot.getChildrenCount() == 2) {
                if (mWaiting) {
                    mWaiting = false;
                    // The rival is the one cached player whose key differs from mPlayerKey, and
                    // its key and profile go to native code along with the room path.
                    for (Map.Entry<String,MatchPlayer> entry : mPlayerList.entrySet()) {
                        String key = entry.getKey();
                        if (!key.equals(mPlayerKey)) {
                            CurrentActivity.runOnGLThread(() -> {
                                FunctionLibrary.nativeOnMatchSuc(mRoomPath,
                                        key,
                                        entry.getValue().name,
                                        entry.getValue().avatarIndex,
                                        entry.getValue().avatarFrameIndex,
                                        entry.getValue().wins,
                                        entry.getValue().cups);
                            });
                            break;
                        }
                    }
                }
            }

            // On each change the first child not keyed by this player is taken as the rival's
            // score. When only this player's score exists, nothing is sent.
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                if (!Objects.equals(child.getKey(), mPlayerKey)) {
                    Integer value = child.getValue(int.class);
                    if (value != null) {
                        CurrentActivity.runOnGLThread(() -> {
                            FunctionLibrary.nativeUpdateRivalScore(value);
                        });
                    }
                    break;
                }
            }
        }
        catch (Exception ignored) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    /**
     * Forwards the state of the first child whose key is not this player's and whose value reads
     * as an int. Children with null keys are skipped.
     */
    private void onStateDataChange(@NonNull DataSnapshot dataSnapshot) {
        try {
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                String key = child.getKey();
                if (key != null && !key.equals(mPlayerKey)) {
                    Integer value = child.getValue(int.class);
                    if (value != null) {
                        int state = value;
                        CurrentActivity.runOnGLThread(() -> {
                            FunctionLibrary.nativeUpdateRivalState(state);
                        });
                        break;
                    }
                }
            }
        }
        catch (Exception ignored) {
            stopAllListener();
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnMatchFailed);
        }
    }

    /**
     * Each stop method does nothing if its listener is not registered, so this can be called at
     * any point, including repeatedly.
     */
    public void stopAllListener() {
        stopTimeListener();
        stopPlayerListener();
        stopScoreListener();
        stopStateListener();
    }

    private void stopTimeListener() {
        try {
            if (mDatabase != null && mTimeListener != null) {
                // Removal needs the same location the listener was added to.
                mDatabase.getReference(".info/serverTimeOffset").removeEventListener(mTimeListener);
                mTimeListener = null;
            }
        }
        catch (Exception ignored) {
        }
    }

    private void stopPlayerListener() {
        try {
            // Without a room path the players location cannot be rebuilt, so the listener is left
            // registered and the field keeps it.
            if (mDatabase != null && mPlayerListener != null && !mRoomPath.isEmpty()) {
                mDatabase.getReference(mRoomPath).child("players").removeEventListener(mPlayerListener);
                mPlayerListener = null;
            }
        }
        catch (Exception ignored) {
        }
    }

    private void stopScoreListener() {
        try {
            if (mDatabase != null && mScoreListener != null && !mRoomPath.isEmpty()) {
                mDatabase.getReference(mRoomPath).child("scores").removeEventListener(mScoreListener);
                mScoreListener = null;
            }
        }
        catch (Exception ignored) {
        }
    }

    private void stopStateListener() {
        try {
            if (mDatabase != null && mStateListener != null && !mRoomPath.isEmpty()) {
                mDatabase.getReference(mRoomPath).child("state").removeEventListener(mStateListener);
                mStateListener = null;
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * This does nothing before enterRoom has set the room path and key. Each call overwrites this
     * player's score, and the rival's onScoreDataChange forwards it.
     */
    public void uploadScore(int score) {
        try {
            if (mDatabase != null && !mRoomPath.isEmpty() && !mPlayerKey.isEmpty()) {
                mDatabase.getReference(mRoomPath).child("scores").child(mPlayerKey).setValue(score);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * This has the same preconditions as uploadScore. The written state reaches the rival through
     * onStateDataChange.
     */
    public void uploadState(int state) {
        try {
            if (mDatabase != null && !mRoomPath.isEmpty() && !mPlayerKey.isEmpty()) {
                mDatabase.getReference(mRoomPath).child("state").child(mPlayerKey).setValue(state);
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Watches a given room and rival key, such as those passed to nativeOnMatchSuc, replacing the
     * score and state listeners. mPlayerKey and mWaiting stay as they are. These listeners hold
     * this object directly and call native code from the callback without DatabaseExecutor.
     */
    public void addRivalScoreListener(@NonNull String roomPath, @NonNull final String rivalKey) {
        try {
            if (mDatabase != null && !roomPath.isEmpty() && !rivalKey.isEmpty()) {
                // Both listeners are stopped before mRoomPath changes, because removal looks them
                // up under the old path.
                stopScoreListener();
                stopStateListener();
                mRoomPath = roomPath;
                mScoreListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        try {
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                // Only the child whose key equals rivalKey is forwarded. Any other
                                // entries, including this player's, are ignored.
                                if (Objects.equals(child.getKey(), rivalKey)) {
                                    Integer value = child.getValue(int.class);
                                    if (value != null) {
                                        CurrentActivity.runOnGLThread(() -> {
                                            FunctionLibrary.nativeUpdateRivalScore(value);
                                        });
                                    }
                                    break;
                                }
                            }
                        }
                        catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                };
                // Setting mRoomPath earlier lets the stop methods later remove these listeners
                // from this room.
                mDatabase.getReference(roomPath).child("scores").addValueEventListener(mScoreListener);

                mStateListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        try {
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                // The state listener matches the same rivalKey as the score
                                // listener. Values that read as null are dropped without a call to
                                // native code.
                                if (Objects.equals(child.getKey(), rivalKey)) {
                                    Integer value = child.getValue(int.class);
                                    if (value != null) {
                                        CurrentActivity.runOnGLThread(() -> {
                                            FunctionLibrary.nativeUpdateRivalState(value);
                                        });
                                    }
                                    break;
                                }
                            }
                        }
                        catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                };
                mDatabase.getReference(roomPath).child("state").addValueEventListener(mStateListener);
            }
        }
        catch (Exception ignored) {
        }
    }
}
