// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (+ Code), written for this project.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code { INVALID_ARGUMENT, NOT_FOUND, ABORTED }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        // The code is dropped here; the real exception keeps it for getCode().
        super(detailMessage);
    }
}
