/*
 * Plays battle matchmaking in RealtimeDatabaseLibrary against RivalPlayer, a second client on the
 * same in-memory database, and checks both the tree, read through DatabaseTree, and the native
 * calls. Rooms live under the current UTC day, then a pool such as cup or grade, then
 * roomN/players, and each pool has a counter that hands out tickets, two tickets per room. setUp
 * empties the tree, works out the day key and initialises the battle for u1 before clearing
 * recorded calls. tearDown removes both sides' listeners and drains the executor before destroy,
 * so no queued work runs into the next test.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.cpp.GameHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class RealtimeBattleTest {
    private static final String URL = "https://YOUR_FIREBASE_PROJECT.firebaseio.com";
    private String mDay;

    @Before
    public void setUp() throws Exception {
        GameHost.launch();
        // Writing null at the root empties the whole shared tree before each test.
        DatabaseTree.write(URL, "", null);
        // The day key is formatted in UTC with the US locale, giving the date segment the library
        // writes its pools under.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDay = format.format(new Date());
        RealtimeDatabaseLibrary.initBattle("u1", "Ann");
        // initBattle queues work on DatabaseExecutor; draining it lets that work finish before the
        // recorder is cleared.
        DatabaseTree.drainExecutor();
        NativeRecorder.CALLS.clear();
    }

    @After
    public void tearDown() throws Exception {
        RealtimeDatabaseLibrary.removeBattleListener();
        RivalPlayer.removeBattleListener();
        DatabaseTree.drainExecutor();
        RealtimeDatabaseLibrary.destroy();
    }

    /**
     * True when any recorded call of name had exactly these arguments in this order; int arguments
     * are boxed as Integer and must match by type as well.
     */
    private static boolean received(String name, Object... args) {
        for (NativeRecorder.Call call : NativeRecorder.calls(name)) {
            if (call.args.equals(Arrays.asList(args))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> players(String pool, int room) throws InterruptedException {
        // Gives an empty map when the room has no players node yet, so sizes can be checked on
        // rooms nobody entered.
        Object players = DatabaseTree.read(URL, mDay + "/" + pool + "/room" + room + "/players");
        return players == null ? new HashMap<>() : (Map<String, Object>) players;
    }

    @Test
    public void twoPlayersMeetAndSeeEachOthersScoreAndState() throws Exception {
        // Ann's last argument 5 and Bob's 9 both place them in cup room 1, and the recorder then
        // holds one match per side, each naming the other player by key, name and four numbers.
        RealtimeDatabaseLibrary.matchingBattle("Ann", 10, 1, 2, 5);
        RivalPlayer.matchingBattle("Bob", 3, 4, 7, 9);
        List<NativeRecorder.Call> matched = NativeRecorder.await("nativeOnMatchSuc", 2, 5000);
        assertEquals(2, matched.size());
        String room = mDay + "/cup/room1";
        Map<String, Object> players = players("cup", 1);
        String annKey = null;
        String bobKey = null;
        // Player keys are made by the database, so each is found through the name stored under its
        // entry.
        for (Map.Entry<String, Object> player : players.entrySet()) {
            if ("Ann".equals(((Map<?, ?>) player.getValue()).get("name"))) {
                annKey = player.getKey();
            } else {
                bobKey = player.getKey();
            }
        }
        assertTrue(received("nativeOnMatchSuc", room, bobKey, "Bob", 3, 4, 7, 9));
        assertTrue(received("nativeOnMatchSuc", room, annKey, "Ann", 10, 1, 2, 5));
        // Each side first hears its rival's score and state as 0.
        assertEquals(2, NativeRecorder.await("nativeUpdateRivalScore", 2, 3000).size());
        assertEquals(2, NativeRecorder.await("nativeUpdateRivalState", 2, 3000).size());
        assertTrue(received("nativeUpdateRivalScore", 0));
        assertTrue(received("nativeUpdateRivalState", 0));

        // The uploaded 7 and 1 come back as rival updates; four state updates in total means the
        // new state has arrived.
        RealtimeDatabaseLibrary.uploadBattleScore(7);
        RealtimeDatabaseLibrary.uploadBattleState(1);
        NativeRecorder.await("nativeUpdateRivalState", 4, 3000);
        assertTrue(received("nativeUpdateRivalScore", 7));
        assertTrue(received("nativeUpdateRivalState", 1));
    }

    @Test
    public void theDayThePoolAndTheTicketChooseTheRoom() throws Exception {
        // With two tickets already taken in grade, Ann's last argument 0 sends her there for
        // ticket 3 and so room 2, while Bob takes the first cup ticket for room 1; players in
        // different pools never match.
        DatabaseTree.write(URL, mDay + "/grade/counter", 2);
        RealtimeDatabaseLibrary.matchingBattle("Ann", 10, 1, 2, 0);
        RivalPlayer.matchingBattle("Bob", 3, 4, 7, 9);
        DatabaseTree.pass(1000);
        assertEquals(3L, DatabaseTree.read(URL, mDay + "/grade/counter"));
        assertEquals(1L, DatabaseTree.read(URL, mDay + "/cup/counter"));
        assertEquals(1, players("grade", 2).size());
        assertEquals(1, players("cup", 1).size());
        assertTrue(NativeRecorder.calls("nativeOnMatchSuc").isEmpty());
    }

    /** A rival who takes the second ticket and enters room 1 of the grade pool, then does nothing more. */
    private void rivalEnters() {
        // Counter 2 means the rival holds ticket 2, which shares room 1 with Ann's ticket 1.
        DatabaseTree.write(URL, mDay + "/grade/counter", 2);
        Map<String, Object> rival = new HashMap<>();
        rival.put("name", "Bob");
        rival.put("online", true);
        DatabaseTree.write(URL, mDay + "/grade/room1/players/rival", rival);
    }

    @Test
    public void leavingMarksThePlayerOfflineAndKeepsThemOutOfMatching() throws Exception {
        RealtimeDatabaseLibrary.matchingBattle("Ann", 10, 1, 2, 0);
        DatabaseTree.pass(500);
        assertEquals(true, ((Map<?, ?>) players("grade", 1).values().iterator().next()).get("online"));
        // Leaving marks Ann's entry offline; a rival entering afterwards must not pull her back
        // into matching, so the counter stays at the rival's 2.
        RealtimeDatabaseLibrary.leaveBattleMatching();
        DatabaseTree.drainExecutor();
        assertEquals(false, ((Map<?, ?>) players("grade", 1).values().iterator().next()).get("online"));
        rivalEnters();
        DatabaseTree.pass(500);
        assertEquals(2L, DatabaseTree.read(URL, mDay + "/grade/counter"));
    }

    @Test
    public void leavingWhileWaitingForTheRivalsConfirmationDoesNotStartAgain() throws Exception {
        RealtimeDatabaseLibrary.matchingBattle("Ann", 10, 1, 2, 0);
        DatabaseTree.pass(500);
        rivalEnters();
        DatabaseTree.pass(500);
        // Ann leaves after the rival has entered but before it confirms; 10.5 s covers the
        // ten-second wait, and the counter staying at 2 shows no new ticket was taken.
        RealtimeDatabaseLibrary.leaveBattleMatching();
        DatabaseTree.pass(10500);
        assertEquals(2L, DatabaseTree.read(URL, mDay + "/grade/counter"));
    }

    @Test
    public void aRivalWhoNeverConfirmsMakesMatchingStartAgainAfterTenSeconds() throws Exception {
        RealtimeDatabaseLibrary.matchingBattle("Ann", 10, 1, 2, 0);
        DatabaseTree.pass(500);
        // A rival whose app stops right after taking its ticket and entering the room.
        rivalEnters();
        // After 9 s the confirmation wait has not ended, so room 2 is still empty; 2 s later Ann
        // has taken ticket 3 and entered room 2 alone, with no match reported.
        DatabaseTree.pass(9000);
        assertEquals(0, players("grade", 2).size());
        DatabaseTree.pass(2000);
        assertEquals(3L, DatabaseTree.read(URL, mDay + "/grade/counter"));
        assertEquals("Ann", ((Map<?, ?>) players("grade", 2).values().iterator().next()).get("name"));
        assertTrue(NativeRecorder.calls("nativeOnMatchSuc").isEmpty());
    }
}
