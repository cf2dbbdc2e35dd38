// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException, written for this project.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {
    /**
     * The code is dropped in this stub, while the real class keeps it for getErrorCode.
     */
    public FirebaseAuthUserCollisionException(String code, String message) {
        super(message);
    }
}
