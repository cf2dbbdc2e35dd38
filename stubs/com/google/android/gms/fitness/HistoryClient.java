// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads fitness history. There is no stored data here, so a read succeeds with empty results:
 * time buckets covering the range, each holding an empty data set per aggregated type; no buckets
 * for session bucketing (there are no sessions).
 */
public class HistoryClient {
    private static final int MAX_BUCKETS = 5000;

    HistoryClient() { }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        List<Bucket> buckets = new ArrayList<>();
        if (request.getBucketType() == DataReadRequest.BUCKET_BY_TIME) {
            long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
            long step = request.getBucketDuration(TimeUnit.MILLISECONDS);
            for (long t = start; t < end && buckets.size() < MAX_BUCKETS; t += step) {
                List<DataSet> sets = new ArrayList<>();
                List<DataType> seen = new ArrayList<>();
                for (DataType in : request.getAggregatedDataTypes()) {
                    DataType out = in.getAggregateType();
                    if (!seen.contains(out)) { seen.add(out); sets.add(new DataSet(out)); }
                }
                buckets.add(new Bucket(t, Math.min(end, t + step), sets));
            }
        }
        TaskCompletionSource<DataReadResponse> source = new TaskCompletionSource<>();
        source.setResult(new DataReadResponse(buckets));
        return source.getTask();
    }
}
