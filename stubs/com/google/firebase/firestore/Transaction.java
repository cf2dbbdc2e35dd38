// Stand-in for com.google.firebase.firestore.Transaction (set with SetOptions, Function), written for
// this project. Writes are collected and committed together when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {}

    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        // The options are ignored here, so every set is recorded as a merge.
        writes.add(new FirebaseFirestore.Write(documentRef.getPath(), FirebaseFirestore.Write.Kind.MERGE, FirebaseFirestore.dataOf(data)));
        return this;
    }
}
