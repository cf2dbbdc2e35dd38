// Stand-in for com.google.firebase.firestore.DocumentReference (getId, getPath, collection, set,
// update, delete, get, addSnapshotListener), written for this project.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path + "/" + collectionPath, true));
    }

    public Task<Void> set(Object data) {
        return firestore.commitTask(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.Kind.SET, FirebaseFirestore.dataOf(data)));
    }

    /**
     * The options are ignored, so every call merges all given fields; Firestore's
     * SetOptions.mergeFields limits the write to the fields it names.
     */
    public Task<Void> set(Object data, SetOptions options) {
        return firestore.commitTask(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.Kind.MERGE, FirebaseFirestore.dataOf(data)));
    }

    /** Keys are field paths ("a.b.c"); fails with NOT_FOUND if the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) fields.put(e.getKey(), Mapper.toStore(e.getValue()));
        return firestore.commitTask(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.Kind.UPDATE, fields));
    }

    /** update(field, value, field2, value2, ...); the pairs are applied in order, in one commit. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        FirebaseFirestore.Write[] writes = new FirebaseFirestore.Write[1 + moreFieldsAndValues.length / 2];
        writes[0] = updateWrite(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            writes[1 + i / 2] = updateWrite((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return firestore.commitTask(writes);
    }

    private FirebaseFirestore.Write updateWrite(String field, Object value) {
        Map<String, Object> one = new LinkedHashMap<>();
        one.put(field, Mapper.toStore(value));
        return new FirebaseFirestore.Write(path, FirebaseFirestore.Write.Kind.UPDATE, one);
    }

    public Task<Void> delete() {
        return firestore.commitTask(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.Kind.DELETE, null));
    }

    /**
     * This always reads the in-memory store and completes on return; Firestore may go to the
     * server and completes asynchronously.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.snapshot(path));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(this, null, listener, false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path)
                && firestore == ((DocumentReference) o).firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
