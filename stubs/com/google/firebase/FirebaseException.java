// Stand-in for com.google.firebase.FirebaseException, written for this project.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
