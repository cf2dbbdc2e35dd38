// Stand-in for com.google.firebase.storage.UploadTask (+ TaskSnapshot bytesTransferred/totalByteCount),
// written for this project.
package com.google.firebase.storage;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    /**
     * This snapshot holds only the byte counts; Firebase's upload snapshot also gives metadata and
     * the session Uri.
     */
    public class TaskSnapshot {
        private final long transferred, total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    UploadTask(Source input, File output) {
        super(input, output);
    }

    @Override
    TaskSnapshot snapshot(long transferred, long total) {
        return new TaskSnapshot(transferred, total);
    }
}
