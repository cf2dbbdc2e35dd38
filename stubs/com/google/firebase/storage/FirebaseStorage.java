// Stand-in for com.google.firebase.storage.FirebaseStorage (getInstance, getInstance(url),
// getReference), written for this project. Objects are files under
// <app files dir or java.io.tmpdir>/firebase-storage-standin/<bucket>/ (or the system property
// "firebase.standin.storage.dir" + /<bucket>), chosen when the instance is created.
package com.google.firebase.storage;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();
    final String bucket;
    final File root;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
        String base = System.getProperty("firebase.standin.storage.dir");
        if (base == null) {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            File dir = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
            base = new File(dir, "firebase-storage-standin").getPath();
        }
        this.root = new File(base, bucket);
    }

    public static FirebaseStorage getInstance() {
        return getInstance("gs://" + FirebaseApp.getInstance().getOptions().getStorageBucket());
    }

    /** url: "gs://<bucket>" (a trailing slash is allowed). */
    public static synchronized FirebaseStorage getInstance(String url) {
        if (url == null || !url.startsWith("gs://")) throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        String bucket = url.substring(5).replaceAll("/+$", "");
        if (bucket.isEmpty() || bucket.contains("/")) throw new IllegalArgumentException("The storage Uri could not be parsed.");
        return INSTANCES.computeIfAbsent(bucket, FirebaseStorage::new);
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, StorageReference.normalize(location));
    }
}
