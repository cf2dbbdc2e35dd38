// Stand-in for com.google.firebase.firestore.DocumentSnapshot (getId, getReference, getData, get,
// exists, contains, getMetadata, toObject), written for this project.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    final FirebaseFirestore firestore;
    final String path;
    final HashMap<String, Object> data; // null if the document does not exist; never mutated
    SnapshotMetadata metadata = SnapshotMetadata.COMMITTED;

    DocumentSnapshot(FirebaseFirestore firestore, String path, HashMap<String, Object> data) {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(firestore, path);
    }

    public boolean exists() {
        return data != null;
    }

    /** A fresh java.util.HashMap copy of the fields, or null if the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (HashMap<String, Object>) Mapper.copy(data);
    }

    /** The value at a field path ("a.b.c"), or null. */
    public Object get(String field) {
        return Mapper.copy(field(field));
    }

    public boolean contains(String field) {
        return lookup(field) != null;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType);
    }

    Object field(String fieldPath) {
        Object[] found = lookup(fieldPath);
        return found == null ? null : found[0];
    }

    /** {value} if the field path exists, else null. */
    private Object[] lookup(String fieldPath) {
        Object current = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) return null;
            current = ((Map<?, ?>) current).get(part);
        }
        return new Object[]{current};
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
