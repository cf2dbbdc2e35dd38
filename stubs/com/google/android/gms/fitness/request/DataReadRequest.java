// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What to read: aggregated types, time range and bucketing. */
public final class DataReadRequest {
    public static final int BUCKET_NONE = 0, BUCKET_BY_TIME = 1, BUCKET_BY_SESSION = 2;

    private final List<DataType> aggregatedTypes;
    private final long startMillis, endMillis;
    private final int bucketType;
    private final long bucketMillis;

    private DataReadRequest(Builder b) {
        aggregatedTypes = Collections.unmodifiableList(new ArrayList<>(b.types));
        startMillis = b.start; endMillis = b.end; bucketType = b.bucketType; bucketMillis = b.bucketMillis;
    }

    public List<DataType> getAggregatedDataTypes() { return aggregatedTypes; }
    public long getStartTime(TimeUnit unit) { return unit.convert(startMillis, TimeUnit.MILLISECONDS); }
    public long getEndTime(TimeUnit unit) { return unit.convert(endMillis, TimeUnit.MILLISECONDS); }
    public int getBucketType() { return bucketType; }
    public long getBucketDuration(TimeUnit unit) { return unit.convert(bucketMillis, TimeUnit.MILLISECONDS); }

    public static final class Builder {
        private final List<DataType> types = new ArrayList<>();
        private long start, end, bucketMillis;
        private int bucketType = BUCKET_NONE;

        public Builder aggregate(DataType inputType) {
            if (inputType == null) throw new NullPointerException("Attempting to use a null data type");
            if (!types.contains(inputType)) types.add(inputType);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            this.start = unit.toMillis(start); this.end = unit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) { return bucket(BUCKET_BY_TIME, duration, unit); }
        public Builder bucketBySession(int minDuration, TimeUnit unit) { return bucket(BUCKET_BY_SESSION, minDuration, unit); }

        private Builder bucket(int type, int duration, TimeUnit unit) {
            if (bucketType != BUCKET_NONE) throw new IllegalArgumentException("Bucketing strategy already set");
            if (duration <= 0) throw new IllegalArgumentException("Must specify a valid minimum duration for an activity segment: " + duration);
            bucketType = type; bucketMillis = unit.toMillis(duration);
            return this;
        }

        public DataReadRequest build() {
            // The library's build also rejects an end time equal to the start and a request with
            // no aggregated or detailed data source. Both pass here, so a time-bucketed request
            // with no types still gives HistoryClient empty buckets.
            if (start <= 0 || end < start) throw new IllegalStateException("Invalid start/end time: " + start + ", " + end);
            return new DataReadRequest(this);
        }
    }
}
