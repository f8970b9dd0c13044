/*
 * Syncs the game's save data with one Firestore document per user under the users collection,
 * keyed by uid. open downloads the document, stores it as a JSON string through GameSaveHelper and
 * passes the userGold and rotateCount fields to FunctionLibrary, or -1 for both when the document
 * or its data is missing or any step fails. save copies the app's shared preferences into the
 * document and reports whether the upload succeeded; delete removes the document.
 */
package com.belvirex.toolkit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirestoreHelper {
	private final String TAG = "Firestore";

	private static class SingletonInstance {
		private static final FirestoreHelper INSTANCE = new FirestoreHelper();
	}

	public FirestoreHelper() {

	}

	static public FirestoreHelper getInstance() {
		return SingletonInstance.INSTANCE;
	}

	public void open(String uid) {
		try {
			FirebaseFirestore.getInstance().collection("users").document(uid).get()
					.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
						@Override
						public void onSuccess(DocumentSnapshot document) {
							if (document.exists()) {
								try {
									Map<String, Object> map = document.getData();
									if (map != null) {
										JSONObject jsonObject = new JSONObject(map);
										GameSaveHelper.getInstance().setSavedString(jsonObject.toString());
										// Defaults are 500 gold when userGold is absent and 0 when
										// rotateCount is absent. A field that is present but null
										// throws on unboxing, which reports -1, -1.
										long gold = 500;
										if (document.contains("userGold")) {
											gold = document.getLong("userGold");
										}
										long removeAd = 0;
										if (document.contains("rotateCount")) {
											removeAd = document.getLong("rotateCount");
										}
										// The (int) casts keep only the low 32 bits, so a stored
										// value above 2,147,483,647 becomes negative.
										FunctionLibrary.onSyncDownloadSuc((int) gold, (int) removeAd);
									} else {
										FunctionLibrary.onSyncDownloadSuc(-1, -1);
									}
								} catch (Exception | Error e) {
									FunctionLibrary.onSyncDownloadSuc(-1, -1);
								}
							} else {
								FunctionLibrary.onSyncDownloadSuc(-1, -1);
							}
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					FunctionLibrary.onSyncDownloadSuc(-1, -1);
				}
			});
		} catch (Exception | Error e) {
			FunctionLibrary.onSyncDownloadSuc(-1, -1);
		}
	}

	public void save(String uid) {
		try {
			Context context = FunctionLibrary.getAppActivity();
			if (context != null) {
				Map<String, Object> userData = new HashMap<>();
				// Every entry of the preferences file is copied, and set without options replaces
				// the whole document rather than merging into it.
				Map<String, ?> allEntries = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getAll();
				JSONObject jsonObject = new JSONObject(allEntries);
				// The same JSON is saved locally before the upload result is known.
				GameSaveHelper.getInstance().setSavedString(jsonObject.toString());
				Iterator<String> keysIterator = jsonObject.keys();
				while (keysIterator.hasNext()) {
					String key = keysIterator.next();
					Object value = jsonObject.get(key);
					userData.put(key, value);
				}
				FirebaseFirestore.getInstance().collection("users").document(uid).set(userData)
						.addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void unused) {
								FunctionLibrary.onSyncUploadSuc();
							}
						}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						FunctionLibrary.onSyncUploadFailed();
					}
				});
			} else {
				FunctionLibrary.onSyncUploadFailed();
			}
		} catch (Exception | Error e) {
			FunctionLibrary.onSyncUploadFailed();
		}
	}

	public void delete(String uid) {
		// No listener is attached, so callers get no report of the outcome.
		FirebaseFirestore.getInstance().collection("users").document(uid).delete();
	}
}
