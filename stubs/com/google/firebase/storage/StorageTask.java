// Stand-in for com.google.firebase.storage.StorageTask (addOnProgressListener, cancel, chaining),
// written for this project. The transfer runs on the main looper (see StandInThreads) after the
// caller has attached its listeners; progress is reported per 64 KiB chunk.
package com.google.firebase.storage;

import android.app.Activity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandInThreads;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    interface Source {
        InputStream open() throws IOException;
    }

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final Task<ResultT> task = source.getTask();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final Source input;
    private final File output;
    private volatile boolean canceled;

    StorageTask(Source input, File output) {
        this.input = input;
        this.output = output;
    }

    abstract ResultT snapshot(long transferred, long total);

    void start() {
        // Firebase transfers on background threads; here the whole transfer runs in one
        // main-looper message, so that thread is blocked until the copy ends.
        StandInThreads.main().execute(this::transfer);
    }

    private void transfer() {
        if (canceled) return;
        try {
            byte[] bytes;
            // The whole input is buffered in memory before anything is written, unlike Firebase,
            // which streams it, so progress here tracks only the writing.
            try (InputStream in = input.open()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                bytes = buffer.toByteArray();
            }
            File parent = output.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
            try (OutputStream out = new FileOutputStream(output)) {
                int done = 0;
                do {
                    int n = Math.min(65536, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    for (OnProgressListener<? super ResultT> l : progressListeners) l.onProgress(snapshot(done, bytes.length));
                } while (done < bytes.length && !canceled);
            }
            if (canceled) return;
            source.trySetResult(snapshot(bytes.length, bytes.length));
        } catch (Exception e) {
            // Failures pass through unwrapped, whereas Firebase fails its tasks with a
            // StorageException.
            source.trySetException(e);
        }
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Cancels a transfer that has not finished; the task then fails and isCanceled() is true. */
    public boolean cancel() {
        if (task.isComplete()) return false;
        canceled = true;
        // Firebase fails a canceled task with a StorageException whose code is ERROR_CANCELED;
        // this stub uses a plain IOException.
        return source.trySetException(new IOException("The operation was cancelled."));
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public ResultT getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
