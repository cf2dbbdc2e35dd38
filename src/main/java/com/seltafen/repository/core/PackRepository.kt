/*
 * Turns the packs subcollection of the current trainer into LiveData of PackWrap objects. list
 * listens to a collection and returns the shared collectionLiveData. The snapshot callbacks map
 * Pack documents into wraps and publish them. Path building depends on
 * TrainerRepository.getTrainer, and both getters return null when no trainer is set.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Pack
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object PackRepository : BaseFireStoreRepository<PackWrap>() {
    override fun list(remotePath: String): LiveData<Resource<List<PackWrap>>> {
        val query = fireStore.collection(remotePath)
        // Each call replaces the stored registration and returns the same shared LiveData.
        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    fun getPackList(): LiveData<Resource<List<PackWrap>>>? {
        // The trainer's packs subcollection path is listed; no trainer yields null.
        return TrainerRepository.getTrainer()?.subCollection(TrainerWrap.SubCollections.PACKS)?.let {
            list(it)
        }
    }

    fun getPackLive(remotePath: String): LiveData<Resource<PackWrap>>? {
        // remotePath is joined onto the packs subcollection path with "/" before being observed.
        return TrainerRepository.getTrainer()?.subCollection(TrainerWrap.SubCollections.PACKS)
            ?.let {
                get("$it/$remotePath")
            }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<PackWrap>>>
    ) {
        // A fresh list per snapshot mirrors the current collection contents; an empty snapshot
        // publishes an empty list.
        val packList = ArrayList<PackWrap>()
        if (!snapshot!!.isEmpty) {
            for (document in snapshot!!.documents) {
                val pack = document.toObject(Pack::class.java)?.withId<Pack>(document.id)

                // Each wrap keeps its document's own id and full reference path.
                packList.add(
                    PackWrap(
                        _id = document.id,
                        _path = document.reference.path,
                        pack = pack as Pack
                    )
                )
            }
        }
        collectionLiveData.value = Resource(packList)
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val pack = snapshot?.toObject(Pack::class.java) as Pack

        // Publishes only when a LiveData is registered for remotePath.
        docsLiveData[remotePath]?.let { ld ->
            ld.value = Resource(
                PackWrap(
                    _id = snapshot.id,
                    _path = remotePath,
                    pack
                )
            )
        }
    }

}
