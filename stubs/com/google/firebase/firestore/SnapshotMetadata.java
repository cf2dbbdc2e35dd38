// Stand-in for com.google.firebase.firestore.SnapshotMetadata, written for this project. A local
// write is first seen with pending writes by MetadataChanges.INCLUDE listeners, then committed.
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    static final SnapshotMetadata COMMITTED = new SnapshotMetadata(false);
    static final SnapshotMetadata PENDING = new SnapshotMetadata(true);
    private final boolean pending;

    private SnapshotMetadata(boolean pending) {
        this.pending = pending;
    }

    public boolean hasPendingWrites() {
        return pending;
    }
}
