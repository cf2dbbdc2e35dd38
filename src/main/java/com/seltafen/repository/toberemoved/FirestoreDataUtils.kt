/*
 * Extension helpers that bridge Firestore reads into Resource values, suspend calls, Result
 * callbacks and model lists. The getData variants await a one-shot get and wrap the outcome, so no
 * exception leaves them. The await and observable helpers instead use suspendCoroutine, resuming
 * once with the mapped models or throwing the task or listener error. Mapped models get their
 * docId, or documentId in resultToList, from the snapshot id, so callers can later address the
 * source document.
 */
package com.seltafen.repository.toberemoved

import com.seltafen.fitness.support.common.Model
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.common.Result
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.tasks.await
import timber.log.Timber
import java.lang.reflect.Type
import kotlin.TypeCastException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

fun getFirestoreInstance() = Firebase.firestore

/**
 * A successful Resource holding this value, which may be null (e.g. a missing document).
 */
fun <T> T?.toResourceSuccess(): Resource<T> = Resource(this)

/**
 * Counterpart of toResourceSuccess that every getData variant uses in its catch block, so errors
 * come back as a Resource instead of propagating.
 */
fun <T> Exception.toResourceError(): Resource<T> = Resource(this)

suspend fun <T : Model> CollectionReference.getData(type: Class<T>): Resource<List<T>> {
    return try {
        get().await().toObjects(type).toResourceSuccess()
    } catch (e: Exception) {
        e.toResourceError()
    }
}

suspend fun <T : Model> DocumentReference.getData(type: Class<T>): Resource<T> {
    return try {
        val snapshot : DocumentSnapshot = get().await()
        // A missing document makes toObject return null, which is logged and returned as a
        // successful Resource holding null, not as an error.
        snapshot.toObject(type)?.also { it.docId = snapshot.id }.also { Timber.tag("Firestore").d(it.toString()) }.toResourceSuccess()
    } catch (e: Exception) {
        e.toResourceError()
    }
}

suspend fun <T : Model> DocumentReference.getMapData(type: Class<T>): Resource<HashMap<String, T>> {
    return try {
        val response = get().await()
        // The document's data is null when it does not exist, so the forEach is skipped and an
        // empty map is returned as a success.
        @Suppress("UNCHECKED_CAST") val map = response?.data as HashMap<String, Any>?
        val mapT = hashMapOf<String, T>()
        map?.keys?.forEach {
            // Each field value is turned into a JSON tree and parsed into the requested type. For
            // example, fields a and b, each holding a nested object, yield a map with keys a and b
            // holding two models.
            val jsonElement = Gson().toJsonTree(map[it])
            @Suppress("UNCHECKED_CAST")
            val data: T = Gson().fromJson<Any>(jsonElement, type as Type) as T
            // Every entry gets the same id, that of the one document the fields came from.
            data.docId = response!!.id
            mapT[it] = data
        }
        mapT.also { Timber.tag("Firestore").d(it.toString()) }.toResourceSuccess()
    } catch (e: Exception) {
        e.toResourceError()
    }
}

inline fun <reified T : Model> DocumentSnapshot?.toType(): T {
    // Throws IllegalArgumentException if the snapshot is null or cannot be mapped to T.
    return requireNotNull(requireNotNull(this).toObject(T::class.java))
}

/**
 * Suspends until the task completes, resuming with its non-null result or throwing its exception.
 */
suspend fun <T : Any> Task<T>.awaitTaskResult(): T? {
    return suspendCoroutine { continuation ->
        addOnCompleteListener { task ->
            if (task.isSuccessful) {
                continuation.resume(task.result!!)
            } else {
                continuation.resumeWithException(task.exception!!)
            }
        }
    }
}

inline fun <reified T : Model> QuerySnapshot?.resultToList(): Result<Exception, List<T>> {
    val list = arrayListOf<T>()
    // A null snapshot leaves the list empty.
    this?.forEach {
        val model = it.toObject(T::class.java)
        model.documentId = it.id
        list.add(model)
    }
    return Result.catching {
        list
    }
}

suspend inline fun <reified T : Model> Task<QuerySnapshot?>.awaitQueryResult(): List<T> {
    return suspendCoroutine { continuation ->
        addOnCompleteListener { task ->
            if (task.isSuccessful) {
                try {
                    // Any exception from the null checks or the mapping is handed to the continuation.
                    val response = requireNotNull(requireNotNull(task.result).documents).map {
                        // One document that cannot be mapped fails the whole list instead of being
                        // skipped.
                        requireNotNull(requireNotNull(it).toObject(T::class.java)).also { model -> model.docId = it.id }
                    }
                    continuation.resume(response)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            } else {
                continuation.resumeWithException(task.exception!!)
            }
        }
    }
}

/**
 * for single result.
 */
suspend inline fun <reified T : Model> Task<DocumentSnapshot?>.awaitDocumentResult(): T? {
    return suspendCoroutine { continuation ->
        addOnCompleteListener { task ->
            if (task.isSuccessful) {
                try {
                    // An absent document makes toObject return null, and the coroutine resumes
                    // with null.
                    val document = requireNotNull(task.result)
                    val response = document.toObject(T::class.java)?.also {
                        it.docId = document.id
                    }
                    continuation.resume(response)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            } else {
                continuation.resumeWithException(task.exception!!)
            }
        }
    }
}

/**
 * for single result observable
 */
suspend inline fun <reified T : Model> DocumentReference.observableDocumentResult(): T {
    // The continuation may be resumed only once, but the snapshot listener fires again on every
    // change, so the resumed flag lets only the first event through.
    return suspendCoroutine { continuation ->
        var resumed = false
        addSnapshotListener { snapshot, e ->
            if (resumed) return@addSnapshotListener
            resumed = true
            if (e != null) {
                // After resuming with the error, execution stops here.
                continuation.resumeWithException(e)
                return@addSnapshotListener
            }
            try {
                val document = requireNotNull(snapshot)
                // A missing document maps to null and fails with IllegalArgumentException, unlike
                // awaitDocumentResult, which returns null.
                val response = requireNotNull(document.toObject(T::class.java)).also { s ->
                    s.docId = document.id
                }
                continuation.resume(response)
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }
}

/**
 * for list result observable
 */
fun observableQueryResult(query: Query, callBack: (Result<Exception, QuerySnapshot>) -> Unit): ListenerRegistration {
    // The listener calls back on every later snapshot until the returned registration is removed.
    return query.addSnapshotListener { snapshot, e ->
        if (e != null) {
            // The listener error is rethrown inside Result.catching so it reaches the callback
            // through the same Result type as a snapshot.
            callBack(Result.catching { throw e })
            return@addSnapshotListener
        }
        val result = try {
            val response = requireNotNull(snapshot)
            Result.catching { response }
        } catch (e1: TypeCastException) {
            Result.catching { throw e1 }
        }
        callBack(result)
    }
}

suspend inline fun <reified T : Model> CollectionReference.observableCollectionResult(): List<T> {
    return suspendCoroutine { continuation ->
        var resumed = false
        addSnapshotListener { snapshot, e ->
            if (resumed) return@addSnapshotListener
            resumed = true
            if (e != null) {
                // Like the document version, this returns after resuming with the error.
                continuation.resumeWithException(e)
                return@addSnapshotListener
            }
            try {
                // Each document is mapped and given its id, so the caller gets the collection's
                // contents as of the first snapshot.
                val response = requireNotNull(requireNotNull(snapshot).documents).map {
                    requireNotNull(requireNotNull(it).toObject(T::class.java)).also { s ->
                        s.docId = it.id
                    }
                }
                continuation.resume(response)
            } catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }
}
