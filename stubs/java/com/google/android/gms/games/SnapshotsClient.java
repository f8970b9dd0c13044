// Stand-in for Play Games v2's SnapshotsClient (saved games): the local player's snapshots are files
// in the app's files folder, "snapshots/<name>". Opening a missing snapshot without creating it
// fails, as the real client does; with one copy per snapshot there is never a conflict.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "snapshots");
        thread.setDaemon(true);
        return thread;
    });

    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public T getData() {
            return mData;
        }
    }

    private final Context mContext;

    SnapshotsClient(Context context) {
        mContext = context;
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        final File file = new File(new File(mContext.getFilesDir(), "snapshots"), fileName);
        return Tasks.call(EXECUTOR, () -> {
            if (!file.exists()) {
                if (!createIfNotFound) {
                    System.out.println("play games: snapshot " + fileName + " not found");
                    throw new FileNotFoundException("snapshot " + fileName + " not found");
                }
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            System.out.println("play games: opened snapshot " + fileName + " (" + file.length() + " bytes)");
            Snapshot snapshot = () -> () -> Files.readAllBytes(file.toPath());
            return new DataOrConflict<>(snapshot);
        });
    }
}
