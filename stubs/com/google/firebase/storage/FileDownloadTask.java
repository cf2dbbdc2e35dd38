// Stand-in for com.google.firebase.storage.FileDownloadTask (+ TaskSnapshot bytesTransferred/totalByteCount),
// written for this project.
package com.google.firebase.storage;

import java.io.File;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    /**
     * This snapshot holds only the byte counts; Firebase's also gives the task, reference and
     * error.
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

    FileDownloadTask(Source input, File output) {
        super(input, output);
    }

    @Override
    TaskSnapshot snapshot(long transferred, long total) {
        return new TaskSnapshot(transferred, total);
    }
}
