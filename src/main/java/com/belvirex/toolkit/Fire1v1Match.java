/*
 * Pairs two players through a Firebase Realtime Database and relays their scores and states during
 * a one-on-one match. matching reads the server clock offset once, builds a UTC day key, and
 * atomically increments a counter for that day and group. The counter value picks a two-seat room
 * in enterRoom, which adds this player and watches the players node. When both players are online,
 * confirmMatch writes this player's score and state, listens to both nodes and reports the rival
 * through FunctionLibrary, while a 10-second timer restarts matching if no rival score appears.
 * The room path, player key, player list and four listener fields are shared instance state that
 * each restart resets.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.belvirex.toolkit.model.MatchPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class Fire1v1Match {
	private final String TAG = "Fire1v1Match";

	private static class SingletonInstance {
		/**
		 * Created on the first call to getInstance, because the JVM initializes this holder class
		 * only when it is first used.
		 */
		private static final Fire1v1Match INSTANCE = new Fire1v1Match();
	}

	private FirebaseDatabase m_database;
	private ValueEventListener m_timeListener         = null;
	private ValueEventListener m_playerListener       = null;
	private ValueEventListener m_scoreListener        = null;
	private ValueEventListener m_stateListener        = null;

	private String m_playerName                       = "";
	private int m_avatarIndex                         = 0;
	private int m_avatarFrameIndex                    = 0;
	private int m_wins                                = 0;
	private int m_cups                                = 0;
	/**
	 * Stays true until the scores node first shows two entries; the 10-second timer restarts
	 * matching only while it is still true, and matching sets it back to true.
	 */
	private boolean m_waiting                         = true;

	/**
	 * The upload methods skip their writes while this or m_playerKey is empty, and every stop
	 * helper except stopTimeListener does nothing while this is empty.
	 */
	private String m_roomPath                         = "";
	private String m_playerKey                        = "";

	// 記錄在房間內的嘉賓
	private Map<String, MatchPlayer> m_playerList     = new HashMap<>();

	public Fire1v1Match() {
		try {
			m_database = FirebaseDatabase.getInstance("https://match-database.example");
		} catch (Exception | Error e) {
			m_database = null;
		}
	}

	static public Fire1v1Match getInstance() {
		return SingletonInstance.INSTANCE;
	}

	/**
	 * The profile is kept in fields so the restart paths can call matching again with the same
	 * values.
	 */
	public void matching(String playerName, int avatarIndex, int avatarFrameIndex, int wins, int cups) {
		m_playerName       = playerName;
		m_avatarIndex      = avatarIndex;
		m_avatarFrameIndex = avatarFrameIndex;
		m_wins             = wins;
		m_cups             = cups;

		// Listeners are removed before the room path is cleared, because the stop helpers need the
		// old path to find the nodes they are registered on.
		stopAllListener();
		m_roomPath         = "";
		m_playerKey        = "";
		m_playerList.clear();
		m_waiting          = true;

		m_timeListener = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				FunctionLibrary.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The offset is only needed once; removing the listener here keeps
							// later offset updates from taking another counter number, and an
							// update queued before the removal finds it gone.
							if (m_timeListener == null) {
								return;
							}
							stopTimeListener();

							// 現在時間 ms
							Double offset = snapshot.getValue(Double.class);
							// The offset is added to the local clock, e.g. a local time of
							// 1,000,000 ms with an offset of -250 gives 999,750. A null offset
							// throws on unboxing and lands in the catch below, which reports a
							// failed match.
							long estimatedServerTimeMs = (long) (System.currentTimeMillis() + offset);

							// 格式化日期
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
							// Locale.US fixes the digits and UTC the day boundary, so players in
							// every time zone share the rooms of one calendar day.
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
							String formattedDate = sdf.format(new Date(estimatedServerTimeMs));

							// 分群組
							String group = m_cups > 0 ? "cup" : "grade";

							// Firebase may run doTransaction more than once against fresher data
							// if another client writes first, and each run adds one to the latest
							// value, so each committed caller of a day and group receives its own
							// count.
							m_database.getReference(formattedDate).child(group).child("counter").runTransaction(new Transaction.Handler() {
								@NonNull
								@Override
								public Transaction.Result doTransaction(@NonNull MutableData currentData) {
									// The first player of a day starts the counter at 1.
									if (currentData.getValue() == null) {
										currentData.setValue(1);
									} else {
										try {
											int count = currentData.getValue(int.class);
											count++;
											currentData.setValue(count);
										} catch (Exception | Error e) {

										}
									}

									return Transaction.success(currentData);
								}

								@Override
								public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
									FunctionLibrary.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											// Only a committed result with a value leads to a
											// room; otherwise the match fails.
											if (committed && currentData.getValue() != null) {
												try {
													int playerCount = currentData.getValue(int.class);

													enterRoom(playerCount, formattedDate, group);
												} catch (Exception | Error e) {
													FunctionLibrary.onMatchFailed();
												}
											} else {
												FunctionLibrary.onMatchFailed();
											}
										}
									});

								}
							});
						} catch (Exception | Error e) {
							stopTimeListener();
							FunctionLibrary.onMatchFailed();
						}
					}
				});
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {

			}
		};

		// Registering on the offset path delivers the current offset to the callback above, which
		// then removes this listener.
		m_database.getReference(".info/serverTimeOffset").addValueEventListener(m_timeListener);
	}

	public void removeBattleListener() {
		stopAllListener();
	}

	public void leaveMatching() {
		// 離開房間
		try {
			// This player's own listeners stop first, so the offline entry does not start
			// matching again. Setting online to false makes a rival still in the player-list
			// phase restart matching.
			stopAllListener();
			if (!m_roomPath.isEmpty() && !m_playerKey.isEmpty()) {
				m_database.getReference(m_roomPath).child("players").child(m_playerKey).child("online").setValue(false);
			}
		} catch (Exception | Error e) {

		}
	}

	private void enterRoom(int playerCount, String formattedDate, String group) {
		// 每兩位玩家一個房間
		int roomNum = (playerCount - 1) / 2 + 1;
		m_roomPath = formattedDate + "/" + group + "/room" + (roomNum);

		String playerPath = m_roomPath + "/players";
		m_playerKey = m_database.getReference(playerPath).push().getKey();

		Map<String, Object> matchPlayer = new HashMap<>();
		// updateChildren sets only this player's child under players, leaving a rival already in
		// the room untouched.
		matchPlayer.put(m_playerKey, new MatchPlayer(m_playerName, m_avatarIndex, m_avatarFrameIndex, m_wins, m_cups, true).toMap());

		m_database.getReference(playerPath).updateChildren(matchPlayer);

		m_playerListener = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				FunctionLibrary.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Rebuilt from each snapshot, so the list mirrors the players node as
							// of the latest event.
							m_playerList.clear();

							boolean allOnline = true;
							for (DataSnapshot child : snapshot.getChildren()) {
								MatchPlayer matchPlayer = child.getValue(MatchPlayer.class);
								m_playerList.put(child.getKey(), matchPlayer);
								if (!matchPlayer.online) {
									allOnline = false;
								}
							}

							// One player means still waiting, and any size other than two is
							// ignored. With two, all online confirms the match, while an offline
							// entry means a player left, so matching restarts and draws a new
							// counter number.
							if (m_playerList.size() == 2) {
								if (allOnline) {
									// Removed before confirming so that later changes to the
									// players node cannot confirm again.
									stopPlayerListener();
									confirmMatch();
								} else {
									stopAllListener();
									matching(m_playerName, m_avatarIndex, m_avatarFrameIndex, m_wins, m_cups);
								}
							}
						} catch (Exception | Error e) {

						}
					}
				});
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {

			}
		};

		m_database.getReference(m_roomPath).child("players").addValueEventListener(m_playerListener);
	}

	private void confirmMatch() {
		if (m_roomPath.isEmpty() || m_playerKey.isEmpty()) {
			return;
		}

		// Writing 0 adds this player's entry under scores; the rival does the same, and two
		// children there show that both have confirmed.
		m_database.getReference(m_roomPath).child("scores").child(m_playerKey).setValue(0);

		m_scoreListener = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				FunctionLibrary.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							// 配對成功
							if (snapshot.getChildrenCount() == 2 && m_waiting) {
								m_waiting = false;

								// The rival is the entry in the player list whose key differs from
								// this player's key.
								for (Map.Entry<String, MatchPlayer> entry : m_playerList.entrySet()) {
									String key = entry.getKey();
									if (!key.equals(m_playerKey)) {
										MatchPlayer rival = entry.getValue();
										FunctionLibrary.onMatchSuc(m_roomPath, key, rival.name, rival.avatarIndex, rival.avatarFrameIndex, rival.wins, rival.cups);
										break;
									}
								}
							}

							// 對手分數
							for (DataSnapshot child : snapshot.getChildren()) {
								if (child.getKey().equals(m_playerKey)) {
									continue;
								}

								FunctionLibrary.updateRivalScore(child.getValue(int.class));

								break;
							}
						} catch (Exception | Error e) {

						}
					}
				});
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {

			}
		};

		m_database.getReference(m_roomPath).child("scores").addValueEventListener(m_scoreListener);

		m_database.getReference(m_roomPath).child("state").child(m_playerKey).setValue(0);

		m_stateListener = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				// Unlike the score listener, this one calls FunctionLibrary directly on the
				// database callback thread.
				try {
					for (DataSnapshot child : snapshot.getChildren()) {
						if (child.getKey().equals(m_playerKey)) {
							continue;
						}

						FunctionLibrary.updateRivalState(child.getValue(int.class));

						break;
					}
				} catch (Exception | Error e) {

				}
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {

			}
		};

		m_database.getReference(m_roomPath).child("state").addValueEventListener(m_stateListener);


		// If no rival has a score entry within 10,000 ms, the room is abandoned and matching
		// restarts. The timer cancels itself after firing once. An attempt left, stopped or
		// replaced meanwhile no longer holds this score listener, and is not restarted.
		final ValueEventListener scoreListener = m_scoreListener;
		// Timer runs its task on a background thread, so the check is posted to the GL thread,
		// where the rest of the match state is changed.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();

				// 再次確認是否有配對成功
				FunctionLibrary.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (m_waiting && m_scoreListener == scoreListener) {
							// The room is left and the score taken back, so a rival who
							// confirms late is not matched with a player who has gone.
							leaveMatching();
							// The room path and key are still set here because leaveMatching stops
							// the listeners but does not clear them; matching clears them
							// afterwards.
							m_database.getReference(m_roomPath).child("scores").child(m_playerKey).setValue(null);
							matching(m_playerName, m_avatarIndex, m_avatarFrameIndex, m_wins, m_cups);
						}
					}
				});
			}
		}, 10000);
	}

	public void uploadBattleScore(int score) {
		// 上傳分數
		if (!m_roomPath.isEmpty() && !m_playerKey.isEmpty()) {
			// This overwrites this player's score entry, which the rival's score listener then
			// reports.
			m_database.getReference(m_roomPath).child("scores").child(m_playerKey).setValue(score);
		}
	}

	public void uploadBattleState(int state) {
		// 上傳狀態
		if (!m_roomPath.isEmpty() && !m_playerKey.isEmpty()) {
			m_database.getReference(m_roomPath).child("state").child(m_playerKey).setValue(state);
		}
	}

	/**
	 * Switches score and state listening to a given room and rival key. Because m_playerKey is
	 * left unchanged, the uploads still write under this player's key in the new room path.
	 */
	public void addRivalScoreListener(String roomPath, String rivalKey) {
		if (roomPath.isEmpty() || rivalKey.isEmpty()) {
			return;
		}

		// Stopped before m_roomPath is replaced, because the stop helpers look up each node by the
		// current path.
		stopScoreListener();
		stopStateListener();

		m_roomPath = roomPath;

		m_scoreListener = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				try {
					for (DataSnapshot child : snapshot.getChildren()) {
						// Entries are matched by the rival key instead of skipping this player's
						// key, so this does not depend on m_playerKey.
						if (!child.getKey().equals(rivalKey)) {
							continue;
						}

						FunctionLibrary.updateRivalScore(child.getValue(int.class));

						break;
					}
				} catch (Exception | Error e) {

				}
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {

			}
		};

		m_database.getReference(m_roomPath).child("scores").addValueEventListener(m_scoreListener);

		m_stateListener = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				try {
					for (DataSnapshot child : snapshot.getChildren()) {
						if (!child.getKey().equals(rivalKey)) {
							continue;
						}

						FunctionLibrary.updateRivalState(child.getValue(int.class));

						break;
					}
				} catch (Exception | Error e) {

				}
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {

			}
		};

		m_database.getReference(m_roomPath).child("state").addValueEventListener(m_stateListener);
	}

	public void getServerTime() {
		// Writes the server timestamp placeholder and, after the write succeeds, reads it back.
		// Separately, it reads the offset once from the default database instance rather than
		// m_database. The values computed in these callbacks stay local to them.
		m_database.getReference("server time").setValue(ServerValue.TIMESTAMP)
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void unused) {
						m_database.getReference("server time").get()
								.addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
									@Override
									public void onSuccess(DataSnapshot snapshot) {
										try {
											double serverTime = snapshot.getValue(Double.class);
										} catch (Exception | Error e) {
										}
									}
								});
					}
				});

		FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(@NonNull DataSnapshot snapshot) {
						try {
							Double offset = snapshot.getValue(Double.class);
							long estimatedServerTimeMs = System.currentTimeMillis() + (long)(double)offset;
						} catch (Exception | Error e) {
						}
					}

					@Override
					public void onCancelled(@NonNull DatabaseError error) {

					}
				});
	}

	/**
	 * Called when matching starts or restarts, when the player leaves, and from
	 * removeBattleListener and onDestroy.
	 */
	private void stopAllListener() {
		stopTimeListener();
		stopPlayerListener();
		stopScoreListener();
		stopStateListener();
	}

	private void stopTimeListener() {
		try {
			if (m_timeListener != null) {
				m_database.getReference(".info/serverTimeOffset").removeEventListener(m_timeListener);
				// The time callback checks for this null to ignore updates queued before removal.
				m_timeListener = null;
			}
		} catch (Exception | Error e) {
		}
	}

	private void stopPlayerListener() {
		try {
			// With an empty room path the field is kept, because there is no node to remove it
			// from.
			if (m_playerListener != null && !m_roomPath.isEmpty()) {
				m_database.getReference(m_roomPath).child("players").removeEventListener(m_playerListener);
				m_playerListener = null;
			}
		} catch (Exception | Error e) {
		}
	}

	private void stopScoreListener() {
		try {
			if (m_scoreListener != null && !m_roomPath.isEmpty()) {
				m_database.getReference(m_roomPath).child("scores").removeEventListener(m_scoreListener);
				m_scoreListener = null;
			}
		} catch (Exception | Error e) {
		}
	}

	private void stopStateListener() {
		try {
			if (m_stateListener != null && !m_roomPath.isEmpty()) {
				m_database.getReference(m_roomPath).child("state").removeEventListener(m_stateListener);
				m_stateListener = null;
			}
		} catch (Exception | Error e) {
		}
	}

	public void onDestroy() {
		stopAllListener();
	}
}
