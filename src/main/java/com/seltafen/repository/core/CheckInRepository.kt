/*
 * Exposes the signed-in user's check-in documents from Firestore through LiveData. list and
 * listOfAggregateCheckIn attach a live listener to a query ordered by date, newest first.
 * onCollectionSnapshot turns each snapshot into CheckInWrap items on the shared
 * collectionLiveData, which getCheckIn then searches. listLimitCheckin instead runs a one-time
 * paged fetch into limitCollectionLiveData. Single documents flow through get and
 * onDocumentSnapshot, keyed by path in docsLiveData.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.CheckIn
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

object CheckInRepository : BaseFireStoreRepository<CheckInWrap>() {
    /**
     * Holds only the result of the most recent listLimitCheckin call.
     */
    var limitCollectionLiveData: MutableLiveData<Resource<List<CheckInWrap>>> =
        MutableLiveData()

    override fun list(remotePath: String): LiveData<Resource<List<CheckInWrap>>> {
        // With an empty path, for example when no user is signed in, no listener is attached and
        // the shared LiveData is returned as is.
        if (remotePath.isEmpty()) return collectionLiveData
        val query =
            fireStore.collection(remotePath).orderBy("date", Query.Direction.DESCENDING)
        // The registration handle overwrites whatever collectionObserver held before.
        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    fun currentCheckInList(): LiveData<Resource<List<CheckInWrap>>> {
        // An empty path is the signal list uses to skip loading.
        val path = UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.CHECK_INS)
            ?: ""
        return list(path)
    }

    fun aggregateCheckInList(
        startDate: String,
        endDate: String?
    ): LiveData<Resource<List<CheckInWrap>>> {
        val path = UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.CHECK_INS)
        return listOfAggregateCheckIn(path, startDate, endDate)
    }

    fun getCheckIn(day: String): CheckInWrap? {
        // Returns null for any resource that does not report success. Otherwise it returns the
        // first check-in whose date string equals day exactly.
        return if (collectionLiveData.value?.isSuccessful() == true) {
            collectionLiveData.value?.data()?.find {
                it.checkIn.date == day
            }
        } else null
    }

    fun listOfAggregateCheckIn(
        remotePath: String?,
        startDate: String,
        endDate: String?
    ): LiveData<Resource<List<CheckInWrap>>> {

        if (remotePath.isNullOrEmpty()) return collectionLiveData
        // Both bounds are inclusive, and the range and the ordering use the same date field.
        val query = fireStore.collection(remotePath)
            .orderBy("date", Query.Direction.DESCENDING)
            .whereLessThanOrEqualTo("date",endDate ?: "")
            .whereGreaterThanOrEqualTo("date", startDate)

        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<CheckInWrap>>>
    ) {
        val list = mutableListOf<CheckInWrap>()
        // A null or empty snapshot still publishes an empty list, replacing the previous value.
        if (snapshot?.isEmpty == false) {
            snapshot.documents.forEach {
                // Each model gets its document id through withId and is wrapped with its full
                // document path.
                val model =
                    it.toObject(CheckIn::class.java)?.withId(it.id) as CheckIn
                val path = it.reference.path
                list.add(CheckInWrap(path, model))
            }
        }
        // setValue requires the main thread, which Firestore snapshot callbacks use by default.
        collectionLiveData.value = Resource(list)
    }

    fun getCheckInDocLiveData(checkInDocPath: String): LiveData<Resource<CheckInWrap>> {
        return get(checkInDocPath)
    }

    fun getCheckInWrapLiveData(checkInDocId: String): LiveData<Resource<CheckInWrap>> {
        // Builds the document path from the current user's check-ins subcollection and the given
        // id.
        return get("${UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.CHECK_INS)}/$checkInDocId")
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // The safe call drops the update when no LiveData is registered under this path.
        val model = snapshot?.toObject(CheckIn::class.java) as CheckIn
        docsLiveData[remotePath]?.value =
            Resource(CheckInWrap(snapshot.reference.path, model))
    }

    fun listLimitCheckin(
        limit: Long = 5,
        after: String? = null
    ): LiveData<Resource<List<CheckInWrap>>> {
        // Each call gets a fresh holder, so observers of an earlier page stop receiving results
        // from later pages.
        limitCollectionLiveData = MutableLiveData()
        val path = UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.CHECK_INS)
            ?: return limitCollectionLiveData
        var query =
            fireStore.collection(path)
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(limit)
        if (after != null) {
            // The cursor value applies to the date ordering. With limit 5, passing the fifth
            // item's date returns items six to ten.
            query = query.startAfter(after)
        }
        query
            .get()
            .addOnSuccessListener { snapshot: QuerySnapshot ->
                val list = mutableListOf<CheckInWrap>()
                if (!snapshot.isEmpty) {
                    snapshot.documents.forEach {
                        val model = it.toObject(CheckIn::class.java)?.withId(it.id) as CheckIn
                        val docPath = it.reference.path
                        list.add(CheckInWrap(docPath, model))
                    }
                }
                // postValue can be called from any thread. An empty page still posts an empty
                // list.
                limitCollectionLiveData.postValue(Resource(list))
            }
            .addOnFailureListener {
                limitCollectionLiveData.postValue(Resource(it))
            }
        return limitCollectionLiveData
    }

    override fun removeAllObservers() {
        super.removeAllObservers()
        removeListObserver()
    }
}
