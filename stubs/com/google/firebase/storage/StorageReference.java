// Stand-in for com.google.firebase.storage.StorageReference (child, getPath, getName, putFile,
// getFile, delete, compareTo), written for this project. Each object is a file under the bucket folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference implements Comparable<StorageReference> {
    private final FirebaseStorage storage;
    private final String path; // no leading or trailing slash; "" is the bucket root

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    static String normalize(String p) {
        return p == null ? "" : p.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        String c = normalize(pathString);
        if (c.isEmpty()) return this;
        return new StorageReference(storage, path.isEmpty() ? c : path + "/" + c);
    }

    /** "/" + the object path, as Firebase reports it. */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    File file() {
        return path.isEmpty() ? storage.root : new File(storage.root, path);
    }

    /** Copies a file: or content: Uri into storage; progress and completion on the main looper. */
    public UploadTask putFile(Uri uri) {
        // Unlike Firebase, which uploads on background threads, this stub does its reading and
        // writing on the main looper.
        UploadTask task = new UploadTask(() -> open(uri), file());
        task.start();
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        File source = file();
        FileDownloadTask task = new FileDownloadTask(() -> {
            // A missing object fails here with FileNotFoundException, whereas Firebase fails with
            // a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
            if (!source.isFile()) throw new FileNotFoundException("Object does not exist at location: " + getPath());
            return new FileInputStream(source);
        }, destinationFile);
        task.start();
        return task;
    }

    public Task<Void> delete() {
        File f = file();
        // As in getFile, a missing object gives FileNotFoundException here rather than Firebase's
        // StorageException with ERROR_OBJECT_NOT_FOUND.
        if (f.isFile() && f.delete()) return Tasks.forResult(null);
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) return new FileInputStream(uri.getPath());
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) throw new FileNotFoundException("No context to resolve " + uri);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Cannot open " + uri);
        return in;
    }

    @Override
    public int compareTo(StorageReference other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + storage.bucket + "/" + path;
    }
}
