// Stand-in for com.google.firebase.firestore.ListenerRegistration, written for this project.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
