// Stand-in for com.google.firebase.firestore.SnapshotMetadata, written for this project. The in-memory
// store commits every write at once, so no snapshot ever has pending writes.
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    static final SnapshotMetadata COMMITTED = new SnapshotMetadata();

    private SnapshotMetadata() {}

    public boolean hasPendingWrites() {
        return false;
    }
}
