package com.belvirex.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Launches the app with no one signed in; helpers to call as the game does and to wait for results. */
abstract class CloudSaveTestBase {
    GameHost host;

    @Before
    public void launch() throws Exception {
        // Sign-in state lives in statics that outlive a test; start each test signed out.
        for (Field field : GameServicesLibrary.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof AtomicBoolean) ((AtomicBoolean) value).set(false);
            if (value instanceof AtomicReference) ((AtomicReference<Object>) value).set("");
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        FacebookLibrary.destroy();
        host = GameHost.launch();
        NativeRecorder.CALLS.clear();
    }

    /** Calls into the toolkit on the GL thread, as the C++ game does. */
    void game(Runnable call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call, null);
        CurrentActivity.get().runOnGLThread(task);
        task.get(5, TimeUnit.SECONDS);
    }

    List<NativeRecorder.Call> await(String name, int count) throws InterruptedException {
        until(() -> NativeRecorder.calls(name).size() >= count);
        return NativeRecorder.calls(name);
    }

    void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            host.pump(20);
        }
    }

    SharedPreferences prefs() {
        return CurrentActivity.get().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    /** The fields of users/{id}, or null when there is no such document. */
    Map<String, Object> document(String id) throws InterruptedException {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("users").document(id).get();
        until(task::isComplete);
        return task.getResult().getData();
    }
}
