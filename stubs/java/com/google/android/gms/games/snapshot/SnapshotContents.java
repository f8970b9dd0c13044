// Stand-in for Play Games' SnapshotContents: the saved bytes.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    byte[] readFully() throws IOException;
}
