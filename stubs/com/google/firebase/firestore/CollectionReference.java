// Stand-in for com.google.firebase.firestore.CollectionReference (getPath, document, add), written
// for this project.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getPath() {
        return collectionPath;
    }

    /** A reference to a new document with an auto-generated id. */
    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.checkPath(collectionPath + "/" + documentPath, false));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        Task<Void> written = ref.set(data); // completes synchronously
        return written.isSuccessful() ? Tasks.forResult(ref) : Tasks.forException(written.getException());
    }
}
