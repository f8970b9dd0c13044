/*
 * Tests the realtime match calls of RealtimeDatabaseLibrary against DatabaseTree. They check what
 * reaches the native side through NativeRecorder, which records each native call by name with its
 * arguments. setUp launches the host and then empties the recorder. Each test then counts the
 * callbacks it waits for from zero. tearDown drains the database executor before destroying the
 * library. The first test walks one group through a join, a listener, every kind of member change
 * and the listener's removal, checking the rank list after each step.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvirex.toolkit.model.MatchItemData;

import org.cocos2dx.cpp.GameHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class RealtimeMatchTest {
    /**
     * Root of the database that DatabaseTree.read and write use directly, to check or seed stored
     * values behind the library.
     */
    private static final String URL = "https://match-db-one.example/";

    @Before
    public void setUp() throws Exception {
        GameHost.launch();
        // Cleared after launch, so callbacks made while launching are not counted by the awaits in
        // the tests.
        NativeRecorder.CALLS.clear();
    }

    @After
    public void tearDown() throws Exception {
        DatabaseTree.drainExecutor();
        RealtimeDatabaseLibrary.destroy();
    }

    @SuppressWarnings("unchecked")
    private static List<MatchItemData> lastList(int count) throws InterruptedException {
        List<NativeRecorder.Call> lists = NativeRecorder.await("nativeOnUpdateMatchRankList", count, 3000);
        assertEquals(count, lists.size());
        return (List<MatchItemData>) lists.get(count - 1).args.get(1);
    }

    /**
     * Looks up by display name, so after a rename the entry is found under the new name ("Anna").
     * An absent name fails the test.
     */
    private static MatchItemData entry(List<MatchItemData> list, String name) {
        for (MatchItemData item : list) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name + " not in the rank list");
    }

    @Test
    public void twoPlayersShareAGroupAndEveryChangeUpdatesTheRankList() throws Exception {
        // Match type 0 is initialised first; the last test shows an uninitialised type answers
        // nothing.
        RealtimeDatabaseLibrary.initMatch(0, true);
        RealtimeDatabaseLibrary.joinMatch(0, "classic", "Ann", 1, 2, 30);
        // The join reports the match type, the group path and the new member's key, and the key is
        // used for every later change.
        NativeRecorder.Call joined = NativeRecorder.await("nativeOnJoinMatchSuccess", 1, 3000).get(0);
        assertEquals(0, joined.args.get(0));
        assertEquals("classic/group1", joined.args.get(1));
        String annKey = (String) joined.args.get(2);

        // The listener is added after the join, so its first rank list holds Ann alone with all
        // the fields she joined with.
        RealtimeDatabaseLibrary.addMatchListener(0, "classic/group1");
        MatchItemData ann = lastList(1).get(0);
        assertEquals(annKey, ann.userKey);
        assertEquals(1, ann.rank);
        assertEquals("Ann", ann.name);
        assertEquals(30, ann.score);
        assertEquals(1, ann.avatarIndex);
        assertEquals(2, ann.avatarFrameIndex);

        // A second player of the same type also lands in group1. Its join is recorded as the
        // second join success, and the rank list grows to two.
        RivalPlayer.joinMatch(0, "classic", "Bob", 3, 4, 50);
        assertEquals("classic/group1", NativeRecorder.await("nativeOnJoinMatchSuccess", 2, 3000).get(1).args.get(1));
        assertEquals(50, entry(lastList(2), "Bob").score);

        // Each change to Ann's entry brings exactly one more rank list update, taking the count
        // from 3 up to 6.
        RealtimeDatabaseLibrary.submitMatchScore(0, "classic/group1", annKey, 45);
        assertEquals(45, entry(lastList(3), "Ann").score);
        RealtimeDatabaseLibrary.changeMatchUserName(0, "classic/group1", annKey, "Anna");
        assertEquals(annKey, entry(lastList(4), "Anna").userKey);
        RealtimeDatabaseLibrary.changeMatchAvatarIndex(0, "classic/group1", annKey, 7);
        assertEquals(7, entry(lastList(5), "Anna").avatarIndex);
        RealtimeDatabaseLibrary.changeMatchAvatarFrameIndex(0, "classic/group1", annKey, 8);
        List<MatchItemData> list = lastList(6);
        assertEquals(8, entry(list, "Anna").avatarFrameIndex);
        // Two entries after the renames shows a change edits Ann's entry rather than adding one.
        assertEquals(2, list.size());

        // With the listener removed, the score is still written. The drain and the 300 ms pass let
        // the write land, yet the update count stays at 6.
        RealtimeDatabaseLibrary.removeMatchListener(0, "classic/group1");
        RealtimeDatabaseLibrary.submitMatchScore(0, "classic/group1", annKey, 99);
        DatabaseTree.drainExecutor();
        DatabaseTree.pass(300);
        // The stored score reads back as a long.
        assertEquals(99L, DatabaseTree.read(URL, "classic/group1/members/" + annKey + "/score"));
        assertEquals(6, NativeRecorder.calls("nativeOnUpdateMatchRankList").size());
    }

    @Test
    public void theGroupFollowsTheCounterFiftyToAGroup() throws Exception {
        RealtimeDatabaseLibrary.initMatch(0, true);
        DatabaseTree.write(URL, "fifty/counter", 50);
        RealtimeDatabaseLibrary.joinMatch(0, "fifty", "Ann", 1, 2, 30);
        assertEquals("fifty/group2", NativeRecorder.await("nativeOnJoinMatchSuccess", 1, 3000).get(0).args.get(1));
        assertEquals(51L, DatabaseTree.read(URL, "fifty/counter"));
    }

    @Test
    public void anUninitialisedMatchTypeDoesNothing() throws Exception {
        // Match type 1 was never initialised, so the join and the listener produce no native call
        // and write nothing under "level" in that database.
        RealtimeDatabaseLibrary.joinMatch(1, "level", "Ann", 1, 2, 30);
        RealtimeDatabaseLibrary.addMatchListener(1, "level/group1");
        DatabaseTree.drainExecutor();
        DatabaseTree.pass(300);
        assertTrue(NativeRecorder.CALLS.isEmpty());
        assertEquals(null, DatabaseTree.read("https://match-db-three.example", "level"));
    }
}
