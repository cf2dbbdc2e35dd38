/*
 * Converts Firestore document references to their path strings for Moshi JSON and back.
 */
package com.seltafen.fitness.support.retrofit

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class DocReferenceAdapter {
    @ToJson
    fun toDocString(doc: DocumentReference): String = doc.path

    /**
     * Rebuilds the reference from its path on the default Firestore instance.
     */
    @FromJson
    fun toDocReference(docPath: String): DocumentReference =
        FirebaseFirestore.getInstance().document(docPath)
}
