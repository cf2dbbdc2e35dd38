// Stand-in for com.google.firebase.storage.OnProgressListener, written for this project.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
