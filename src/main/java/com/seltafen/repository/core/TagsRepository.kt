/*
 * Keeps an in-memory list of the documents in the tags collection. Initializing the object starts
 * a snapshot listener on that collection. Each collection snapshot rebuilds the tags list and
 * publishes it through collectionLiveData, and getTagWrap searches that list by id, returning null
 * until data arrives. A forever observer keeps the LiveData observed for the object's lifetime.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TagWrap
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

import timber.log.Timber

object TagsRepository : BaseFireStoreRepository<TagWrap>() {

    private fun tagsReference(): CollectionReference {
        return fireStore.collection("tags")
    }

    override fun list(remotePath: String): LiveData<Resource<List<TagWrap>>> {
        val listenerRegistration: ListenerRegistration =
            fireStore.collection(remotePath).addSnapshotListener(QueryEventListener(remotePath))
        // Each call replaces collectionObserver, and every path publishes into the one shared
        // collectionLiveData.
        collectionObserver = listenerRegistration
        return collectionLiveData
    }

    fun list(): LiveData<Resource<List<TagWrap>>> {
        return list(tagsReference().path)
    }

    fun getTagWrap(id: String): TagWrap? {
        return tags.find {
            it.id == id
        }
    }

    private val tags: ArrayList<TagWrap> = arrayListOf()

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<TagWrap>>>
    ) {
        // A null or empty snapshot keeps the previous tags, which are still published again below.
        if (snapshot != null && !snapshot.isEmpty) {
            tags.clear()
            for (snapshot in snapshot.documents) {
                tags.add(makeTagWrap(remotePath, snapshot))
            }
        }
        collectionLiveData.value = Resource(tags)
    }

    /**
     * tags is declared above this block, so it is already initialized when snapshots start
     * arriving.
     */
    init {
        list().observeForever(TagObserver())
    }

    private class TagObserver : Observer<Resource<List<TagWrap>>> {
        override fun onChanged(t: Resource<List<TagWrap>>) {
            Timber.i("Tags Fetched")
        }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        if (snapshot != null) {
            docsLiveData[remotePath]?.value =
                Resource(makeTagWrap(remotePath, snapshot))
        }
    }

    private fun makeTagWrap(remotePath: String, snapshot: DocumentSnapshot): TagWrap {
        val data = snapshot.data!!
        // Each document field is cast to a map keyed by string; the cast is unchecked at runtime.
        return TagWrap(snapshot.id, remotePath, data as Map<String, Map<String, Any>>)
    }
}
