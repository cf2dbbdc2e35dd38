/*
 * Builds Firestore document references from the stored user and trainer ids, from raw paths, or
 * from loose objects. Firestore and the preference store are injected through Koin. Helpers that
 * take a path return null instead of throwing.
 */
package com.seltafen.repository.util

import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore

import org.koin.core.KoinComponent
import org.koin.core.inject

import timber.log.Timber

object FirestoreUtils : KoinComponent {

    private val firestore: FirebaseFirestore by inject()
    private val preference: AppPreference by inject()

    /**
     * True only when the stored user id is non-null and non-empty.
     */
    fun hasUser() = preference.getUserId().isNullOrEmpty().not()

    /**
     * The trainer id is used directly as the company document id.
     */
    fun getCompanyReference(): DocumentReference =
        firestore.collection("companies").document(preference.getTrainerId())

    /**
     * With no stored user id this resolves against a generated document id that holds no data.
     */
    fun getUserDocReference() =
        if (hasUser()) firestore.collection("user_profiles").document(preference.getUserId().orEmpty())
        else firestore.collection("user_profiles").document()

    fun createAPlanReference(documentId: String) =
        firestore.collection("plans").document(documentId)

    /**
     * A null path gives null, and a path that Firestore rejects, such as one with an odd number of
     * segments, is logged and also gives null.
     */
    fun toDocRef(path: String?): DocumentReference? {
        return try {
            if (path != null)
                firestore.document(path)
            else null
        } catch (e: Exception) {
            Timber.e(e)
            null
        }

    }

    /**
     * Accepts a ready reference or a path string, and returns null for any other type.
     */
    fun getDocumentReferenceFromObject(docuementReference: Any?): DocumentReference? {
        return if (docuementReference is DocumentReference) {
            docuementReference
        } else if (docuementReference is String) {
            toDocRef(docuementReference)
        } else {
            null
        }
    }

    fun toNewDoc(collectionPath: String): DocumentReference {
        return firestore.collection(collectionPath).document()
    }
}
