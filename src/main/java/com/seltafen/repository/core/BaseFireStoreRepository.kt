/*
 * Connects Wrap objects to Firestore and reports every read and write through LiveData of
 * Resource. Reading a document goes through observeDocument, which keeps one snapshot listener and
 * one LiveData per remote path. The listeners pass snapshots to the overridable hooks
 * onDocumentSnapshot and onCollectionSnapshot, and failures are posted through onQueryFailure and
 * onDocumentFailure. Each write returns a new LiveData that gets the wrap on success or the
 * exception on failure. removeAllObservers clears both per-path maps, but removeWrapObserver
 * detaches only the listener and keeps the cached LiveData.
 */
package com.seltafen.repository.core

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.utils.dump
import com.seltafen.repository.components.Wrap
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import org.koin.core.inject
import timber.log.Timber

abstract class BaseFireStoreRepository<T : Wrap> : BaseRepository<T>() {

    protected val fireStore: FirebaseFirestore by inject()

    /**
     * Only cleared here: removeListObserver detaches it and sets it to null.
     */
    protected var collectionObserver: ListenerRegistration? = null

    /**
     * Stays null until the first observeDocument call, so the removal methods reach it through
     * safe calls.
     */
    protected var docsObserver: HashMap<String, ListenerRegistration>? = null

    /**
     * This is the default target of QueryEventListener, and onQueryFailure always posts here,
     * whichever LiveData the listener was given.
     */
    protected var collectionLiveData: MutableLiveData<Resource<List<T>>> = MutableLiveData()

    /**
     * Keyed by remote path, and entries outlive removeWrapObserver, so a later get on that path
     * returns the same LiveData with its last value.
     */
    protected val docsLiveData = HashMap<String, MutableLiveData<Resource<T>>>()

    fun userDoc(): DocumentReference {
        // The !! throws when no user id is stored in preferences.
        return fireStore.collection("user_profiles").document(preference.getUserId()!!)
    }

    override fun removeListObserver() {
        collectionObserver?.remove()
        collectionObserver = null
        // Posts a Resource built from null so observers stop showing the list from the detached
        // query.
        collectionLiveData.postValue(Resource(null))
    }

    override fun removeWrapObserver(id: String) {
        // An explicit iterator is used so matching entries can be removed during the loop without
        // a ConcurrentModificationException.
        docsObserver?.iterator()?.let {
            while (it.hasNext()) {
                val item = it.next()
                if (item.key == id) {
                    // The Firestore listener is detached before its map entry is dropped, so its
                    // registration is not lost.
                    item.value.remove()
                    it.remove()
                }
            }
        }
    }

    open fun removeAllObservers() {
        // Clearing the cache here makes getCachedData return null for every path afterwards.
        docsLiveData.clear()
        docsObserver?.apply {
            forEach { it.value.remove() }
            clear()
        }
    }

    /**
     * Does nothing by default. ld is the LiveData the QueryEventListener was built with.
     */
    open fun onCollectionSnapshot(remotePath: String, snapshot: QuerySnapshot?, ld: MutableLiveData<Resource<List<T>>>) {

    }

    open fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {

    }

    private fun observeDocument(remotePath: String): LiveData<Resource<T>> {
        "Observing Doc: $remotePath".dump()
        val doc = fireStore.document(remotePath)
        if (null == docsObserver)
            docsObserver = HashMap()
        docsObserver?.apply {
            // A repeated get on the same path reuses the existing listener instead of stacking
            // another one.
            if (!containsKey(remotePath)) {
                this[remotePath] = doc.addSnapshotListener(DocumentEventListener(remotePath))
            }
        }
        if (!docsLiveData.containsKey(remotePath)) {
            docsLiveData[remotePath] = MutableLiveData()
        }
        // The !! is safe because the block above guarantees an entry for this path.
        return docsLiveData[remotePath]!!
    }

    override fun get(remotePath: String): LiveData<Resource<T>> {
        return observeDocument(remotePath)
    }

    fun getCachedData(remotePath: String): T? {
        // Returns data only when the current value is successful. An unset value or a failure
        // yields null.
        return if (docsLiveData[remotePath]?.value?.isSuccessful == true) {
            docsLiveData[remotePath]?.value?.data()
        } else {
            null
        }
    }

    fun updateCache(list: List<T>) {
        list.forEach {
            // Swaps in new LiveData objects instead of setting values, so observers of the old
            // instances do not see these. The value setter must run on the main thread.
            docsLiveData[it.remotePath] = MutableLiveData<Resource<T>>().apply {
                this.value = Resource(it)
            }
        }
    }

    fun update(wraps: List<T>): LiveData<Resource<List<T>>> {
        val ld = MutableLiveData<Resource<List<T>>>()
        // All sets run in one transaction with merge, so fields left out are kept. Either every
        // wrap is written and the list is posted, or the failure is posted.
        fireStore.runTransaction { transaction ->
            wraps.forEach {
                it.apply {
                    val doc = fireStore.document(remotePath)
                    transaction.set(doc, toDataObject(), SetOptions.merge())
                }
            }
        }.addOnSuccessListener {
            ld.postValue(Resource(wraps))
        }.addOnFailureListener {
            ld.postValue(Resource(it))
        }
        return ld
    }

    override fun add(wrap: T): LiveData<Resource<T>> {
        val ld = MutableLiveData<Resource<T>>()
        // An empty path fails at once through setValue, so callers must be on the main thread.
        if (TextUtils.isEmpty(wrap.remotePath)) {
            ld.value = Resource(Exception("Doc path reference not found"))
            return ld
        }
        // remotePath is treated as a collection here, and Firestore picks the document id. The
        // wrap that gets posted is the input object unchanged.
        fireStore.collection(wrap.remotePath).add(wrap.toDataObject())
                .addOnSuccessListener {
                    ld.postValue(Resource(wrap))
                }.addOnFailureListener {
                    ld.postValue(Resource(it))
                }
        return ld
    }

    override fun update(wrap: T): LiveData<Resource<T>> {
        val ld = MutableLiveData<Resource<T>>()
        if (TextUtils.isEmpty(wrap.remotePath)) {
            ld.value = Resource(Exception("Doc path reference not found"))
            return ld
        }
        // Merge keeps fields on the server that toDataObject leaves out, while overwrite below
        // replaces the whole document.
        fireStore.document(wrap.remotePath).set(wrap.toDataObject(), SetOptions.merge())
                .addOnSuccessListener {
                    ld.postValue(Resource(wrap))
                }.addOnFailureListener {
                    ld.postValue(Resource(it))
                }
        return ld
    }

    override fun overwrite(wrap: T): LiveData<Resource<T>> {
        val ld = MutableLiveData<Resource<T>>()
        if (TextUtils.isEmpty(wrap.remotePath)) {
            ld.value = Resource(Exception("Doc path reference not found"))
            return ld
        }
        fireStore.document(wrap.remotePath).set(wrap.toDataObject())
                .addOnSuccessListener {
                    ld.postValue(Resource(wrap))
                }.addOnFailureListener {
                    ld.postValue(Resource(it))
                }
        return ld
    }

    override fun delete(wrap: T): LiveData<Resource<T>> {
        val ld = MutableLiveData<Resource<T>>()
        if (TextUtils.isEmpty(wrap.remotePath)) {
            ld.value = Resource(Exception("Doc path reference not found"))
            return ld
        }
        fireStore.document(wrap.remotePath)
                .delete()
                .addOnSuccessListener {
                    ld.postValue(Resource(wrap))
                }.addOnFailureListener {
                    ld.postValue(Resource(it))
                }
        return ld
    }

    protected inner class QueryEventListener(private val remotePath: String, private val ld: MutableLiveData<Resource<List<T>>> = collectionLiveData) : EventListener<QuerySnapshot> {
        override fun onEvent(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
            if (null != exception) {
                // Failures go to collectionLiveData even when this listener was given a different
                // ld.
                onQueryFailure(remotePath, exception)
            } else {
                try {
                    // An exception thrown by the hook is only logged, so observers of ld get no
                    // error.
                    onCollectionSnapshot(remotePath, snapshot, ld)
                } catch (e: Exception) {
                    "FirebaseException: Path: $remotePath $e".dump()
                    Timber.e(e)
                }
            }
        }
    }

    protected inner class DocumentEventListener(private val remotePath: String) : EventListener<DocumentSnapshot> {
        override fun onEvent(snapshot: DocumentSnapshot?, exception: FirebaseFirestoreException?) {
            if (null != exception) {
                onDocumentFailure(remotePath, exception)
            } else {
                try {
                    onDocumentSnapshot(remotePath, snapshot)
                } catch (e: Exception) {
                    // Wraps a hook exception as a NOT_FOUND FirebaseFirestoreException. A null or
                    // empty message becomes "Firebase exception:: " plus the path, so observers of
                    // this document see a failure.
                    onDocumentFailure(remotePath, FirebaseFirestoreException(e.message?.ifEmpty { "Firebase exception:: $remotePath" }
                            ?: "Firebase exception:: $remotePath", FirebaseFirestoreException.Code.NOT_FOUND))
                    "FirebaseException: Path: $remotePath $e".dump()
                    Timber.e(e)
                }
            }
        }
    }

    protected fun onQueryFailure(remotePath: String, e: FirebaseFirestoreException) {
        collectionLiveData.postValue(Resource(e))
    }

    protected fun onDocumentFailure(remotePath: String, e: FirebaseFirestoreException) {
        // Does nothing if the path was never observed or the cache was cleared.
        docsLiveData[remotePath]?.postValue(Resource(e))
    }
}
