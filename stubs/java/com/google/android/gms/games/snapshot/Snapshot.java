// Stand-in for Play Games' saved-game Snapshot: gives its contents.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
