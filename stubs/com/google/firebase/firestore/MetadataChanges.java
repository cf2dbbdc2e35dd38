// Stand-in for com.google.firebase.firestore.MetadataChanges, written for this project.
package com.google.firebase.firestore;

public enum MetadataChanges { EXCLUDE, INCLUDE }
