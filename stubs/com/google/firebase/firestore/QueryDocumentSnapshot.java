// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (an existing document of a query
// result), written for this project.
package com.google.firebase.firestore;

import java.util.HashMap;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(FirebaseFirestore firestore, String path, HashMap<String, Object> data) {
        super(firestore, path, data);
    }
}
