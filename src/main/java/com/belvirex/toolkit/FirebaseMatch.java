/*
 * Keeps a player's place in a grouped match stored in Firebase Realtime Database and passes the
 * results to native code. joinMatch raises a shared counter under the match node inside a
 * transaction. The committed count chooses a group of mMemberCount members, and onJoinMatchSuc
 * writes the player under that group with a pushed key, then reports the group path and key.
 * addListener watches one room node: each snapshot is parsed on DatabaseExecutor into a rank list,
 * which is posted to the GL thread. The field setters need the group path and key from a
 * successful join, and mOnRequesting allows only one join in flight at a time.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.belvirex.toolkit.model.Group;
import com.belvirex.toolkit.model.MatchItemData;
import com.belvirex.toolkit.model.Member;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseMatch {
    private final FirebaseDatabase mDatabase;
    /**
     * Holds the listener from the most recent addListener call; removeListener detaches it and
     * clears it, so a second addListener replaces the reference to the first.
     */
    private ValueEventListener mListener = null;
    private final int mMatchType;
    /**
     * Group size used to map the join counter to a group index; zero makes the division in
     * onJoinMatchSuc throw, which is caught and reported as a join failure.
     */
    private final int mMemberCount;
    /**
     * True from the start of a join transaction until onJoinMatchComplete; while it is set,
     * joinMatch returns without doing anything and sends no failure callback.
     */
    private boolean mOnRequesting = false;

    public FirebaseMatch(int matchType, int memberCount, @NonNull String referenceUrl){
        mMatchType = matchType;
        mMemberCount = memberCount;
        FirebaseDatabase database = null;
        try {
            // A throw from getInstance or setPersistenceEnabled still propagates out of the
            // constructor, since there is no catch; finally only assigns the final field first.
            // Persistence has to be enabled before the database instance is used for anything
            // else.
            database = FirebaseDatabase.getInstance(referenceUrl);
            database.setPersistenceEnabled(true);
        }finally {
            mDatabase = database;
        }
    }

    public void goOnline(){
        try{
            if(mDatabase != null){
                mDatabase.goOnline();
            }
        } catch(Exception ignored){}
    }

    public void goOffline(){
        try{
            if(mDatabase != null){
                mDatabase.goOffline();
            }
        } catch(Exception ignored){}
    }

    public void addListener(@NonNull String roomId)
    {
        try{
            // An empty room id registers nothing; the id is used as a path from the database root.
            if(mDatabase != null && !roomId.isEmpty()){
                // The registered listener holds only a weak reference, so it does not keep this
                // object alive; once the object is collected, updates are dropped.
                WeakReference<FirebaseMatch> weakThis = new WeakReference<>(this);
                mListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The snapshot is handed to DatabaseExecutor.run, so parsing happens there
                        // rather than inside the Firebase callback.
                        DatabaseExecutor.run(()->
                        {
                            FirebaseMatch match = weakThis.get();
                            if(match != null){
                                match.dataChange(dataSnapshot);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                };
                DatabaseReference roomRef = mDatabase.getReference(roomId);
                roomRef.addValueEventListener(mListener);
            }
        } catch(Exception ignored) {}
    }

    private void dataChange(@NonNull DataSnapshot dataSnapshot)
    {
        try{
            // A null value means the room node is absent or deleted; nothing is sent, so native
            // code keeps the last list it received.
            if(dataSnapshot.getValue() != null)
            {
                final List<MatchItemData> rankList = new ArrayList<>();
                Group group = dataSnapshot.getValue(Group.class);
                if(group != null)
                {
                    for(Map.Entry<String, Member> entry : group.members.entrySet())
                    {
                        // Each member becomes one item keyed by its push key, in map iteration
                        // order; the list is not sorted here, and every item gets the constant 1
                        // as its second argument.
                        rankList.add(new MatchItemData(entry.getKey(), 1, entry.getValue().name, entry.getValue().score, entry.getValue().avatarIndex, entry.getValue().avatarFrameIndex));
                    }
                }

                // If the snapshot did not parse into a Group, native code still receives an empty
                // list.
                CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnUpdateMatchRankList(mMatchType, rankList));
            }
        } catch(Exception ignored) {}
    }

    @SuppressWarnings("unused")
    public void removeListener(@NonNull String roomId)
    {
        try{
            if(mDatabase != null && mListener != null && !roomId.isEmpty()){
                // Detaching only works on the same room path that addListener used.
                mDatabase.getReference(roomId).removeEventListener(mListener);
                mListener = null;
            }
        } catch(Exception ignored){}
    }

    public void joinMatch(@NonNull String matchName, @NonNull String memberName, int avatarIndex, int avatarFrameIndex, int score)
    {
        try {
            if (mDatabase != null && !mOnRequesting) {
                mOnRequesting = true;
                WeakReference<FirebaseMatch> weakThis = new WeakReference<>(this);
                DatabaseReference matchRef = mDatabase.getReference(matchName);
                // Running the increment as a transaction on matchName/counter gives concurrent
                // joiners distinct counter values.
                matchRef.child("counter").runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        try {
                            // doTransaction may run more than once, starting from the locally
                            // cached value, so it must derive its result only from currentData. A
                            // missing counter starts at 1; otherwise it is incremented.
                            if (currentData.getValue() != null) {
                                Integer counter = currentData.getValue(int.class);
                                if (counter != null) {
                                    counter++;
                                    currentData.setValue(counter);
                                }
                            } else {
                                currentData.setValue(1);  // 设置初始值为1
                            }
                        } catch (Exception e) {
                            // A read error commits currentData unchanged rather than aborting the
                            // transaction.
                            return Transaction.success(currentData);
                        }

                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot currentData) {
                        try {
                            DatabaseExecutor.run(() -> {
                                FirebaseMatch match = weakThis.get();
                                if(match != null){
                                    // Success needs a committed transaction with a non-null value;
                                    // counter then holds the committed count, for example 7.
                                    boolean isSuccess = committed && currentData != null && currentData.getValue() != null;
                                    int counter = 0;
                                    if (isSuccess) {
                                        Integer value = currentData.getValue(int.class);
                                        if(value != null){
                                            counter = value;
                                        } else {
                                            isSuccess = false;
                                        }
                                    }
                                    match.onJoinMatchComplete(isSuccess, matchName, memberName, avatarIndex, avatarFrameIndex, score, counter);
                                }
                            });
                        } catch (Exception ignored) {}
                    }
                });
            }
        } catch(Exception e){
            // Reached only if starting the transaction throws synchronously; the flag is cleared
            // so a later join can start.
            mOnRequesting = false;
        }
    }

    public void onJoinMatchComplete(boolean isSuccess, @NonNull String matchName, @NonNull String memberName, int avatarIndex, int avatarFrameIndex, int score, int counter)
    {
        // The flag is cleared before any reporting, so another join may begin as soon as this one
        // is handled; this runs on the DatabaseExecutor thread.
        mOnRequesting = false;
        if(isSuccess)
        {
            onJoinMatchSuc(matchName, memberName, avatarIndex, avatarFrameIndex, score, counter);
        } else {
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnJoinMatchFail(mMatchType));
        }
    }

    private void onJoinMatchSuc(@NonNull String matchName, @NonNull String memberName, int avatarIndex, int avatarFrameIndex, int score, int counter)
    {
        try {
            if (mDatabase != null) {
                // 计算group
                int groupIdx = (counter - 1) / mMemberCount + 1;
                // Worked example: with mMemberCount 5, counters 1 to 5 give group1 and 6 to 10
                // give group2. Counter 7 gives (7-1)/5+1 = 2, so the path is matchName +
                // "/group2".
                String groupName = matchName + "/group" + groupIdx;
                DatabaseReference groupRef = mDatabase.getReference(groupName);

                // 获取key
                String key = groupRef.child("members").push().getKey();

                // 设置Map
                Map<String, Object> map = new HashMap<>();
                // push() generates the key on the client without a round trip; the root-relative
                // path in the map equals groupRef/members/key.
                map.put(groupName + "/members/" + key, new Member(memberName, score, avatarIndex, avatarFrameIndex).toMap());
                // The write is not awaited, so success is reported to native code before the
                // server confirms it.
                mDatabase.getReference().updateChildren(map);

                // Native code receives the group path and key that submitScore and the change
                // methods need later.
                CurrentActivity.runOnGLThread(()->FunctionLibrary.nativeOnJoinMatchSuccess(mMatchType, groupName, key));
            } else {
                CurrentActivity.runOnGLThread(()->FunctionLibrary.nativeOnJoinMatchFail(mMatchType));
            }
        } catch (Exception ignored) {
            CurrentActivity.runOnGLThread(()->FunctionLibrary.nativeOnJoinMatchFail(mMatchType));
        }
    }

    @SuppressWarnings("unused")
    public void submitScore(@NonNull String groupName, @NonNull String key, int score)
    {
        try {
            // An empty group path or key writes nothing; only the score field of that member is
            // overwritten.
            if (mDatabase != null && !groupName.isEmpty() && !key.isEmpty()) {
                DatabaseReference groupRef = mDatabase.getReference(groupName);
                groupRef.child("members").child(key).child("score").setValue(score);
            }
        } catch(Exception ignored) {}
    }

    @SuppressWarnings("unused")
    public void changeUserName(@NonNull String groupName, @NonNull String key, @NonNull String userName)
    {
        try {
            if (mDatabase != null && !groupName.isEmpty() && !key.isEmpty()) {
                DatabaseReference groupRef = mDatabase.getReference(groupName);
                // Same guard as submitScore; only the name field changes.
                groupRef.child("members").child(key).child("name").setValue(userName);
            }
        } catch(Exception ignored){}
    }

    @SuppressWarnings("unused")
    public void changeAvatarIndex(@NonNull String groupName, @NonNull String key, int index)
    {
        try {
            if (mDatabase != null && !groupName.isEmpty() && !key.isEmpty()) {
                DatabaseReference groupRef = mDatabase.getReference(groupName);
                // Same guard; only avatarIndex changes.
                groupRef.child("members").child(key).child("avatarIndex").setValue(index);
            }
        } catch(Exception ignored){}
    }

    @SuppressWarnings("unused")
    public void changeAvatarFrameIndex(@NonNull String groupName, @NonNull String key, int index)
    {
        try {
            if (mDatabase != null && !groupName.isEmpty() && !key.isEmpty()) {
                DatabaseReference groupRef = mDatabase.getReference(groupName);
                // Same guard; only avatarFrameIndex changes.
                groupRef.child("members").child(key).child("avatarFrameIndex").setValue(index);
            }
        } catch(Exception ignored){}
    }
}
