/*
 * Lets Room store a Firestore DocumentReference as its path and rebuild it on the default
 * Firestore instance.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore

class DocumentReferenceConverter {
    @TypeConverter
    fun stringToDocumentReference(documentReferenceString: String): DocumentReference {
        // The path must have an even number of segments, or document() throws.
        return FirebaseFirestore.getInstance().document(documentReferenceString)
    }

    @TypeConverter
    fun documentReferenceToString(documentReference: DocumentReference): String {
        return documentReference.path
    }
}
