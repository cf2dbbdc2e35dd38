// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Starts/stops background recording of a data type; nothing is recorded here, tasks just succeed. */
public class RecordingClient {
    RecordingClient() { }

    public Task<Void> subscribe(DataType dataType) { return done(); }
    public Task<Void> unsubscribe(DataType dataType) { return done(); }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
