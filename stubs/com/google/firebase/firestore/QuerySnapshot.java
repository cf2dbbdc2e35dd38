// Stand-in for com.google.firebase.firestore.QuerySnapshot (getDocuments, isEmpty, toObjects,
// getDocumentChanges, iteration), written for this project.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final Query query;
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(Query query, List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.query = query;
        this.documents = documents;
        this.changes = changes;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : documents) out.add(d.toObject(clazz));
        return out;
    }

    /** Changes since the previous snapshot of the same listener (all ADDED for get() and a first snapshot). */
    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        // The argument is ignored in this stub; Firestore uses it to drop metadata-only changes
        // unless INCLUDE.
        return new ArrayList<>(changes);
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }

    @Override
    public String toString() {
        return "QuerySnapshot{" + query.collectionPath + ", " + documents.size() + " documents}";
    }
}
