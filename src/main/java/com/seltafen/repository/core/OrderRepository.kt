/*
 * Turns the current user's orders in Firestore into LiveData of OrderWrap objects. list attaches a
 * QueryEventListener to a collection path and returns the shared collectionLiveData. The snapshot
 * callbacks convert each Order document into an OrderWrap and publish it, either into that shared
 * list stream or into the per-path entry of docsLiveData. Both public getters build their path
 * from UserRepository's current user and return null when there is none.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.OrderWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.Order
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object OrderRepository : BaseFireStoreRepository<OrderWrap>() {

    /**
     * Overwrites collectionObserver with the new listener registration and returns the one shared
     * collectionLiveData, so every list call feeds the same stream.
     */
    override fun list(remotePath: String): LiveData<Resource<List<OrderWrap>>> {
        val query = fireStore.collection(remotePath)
        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))

        return collectionLiveData
    }

    fun getOrderList(): LiveData<Resource<List<OrderWrap>>>? {
        // The user's orders subcollection path goes to list; with no current user the whole chain
        // yields null.
        return UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.ORDERS)?.let {
            list(it)
        }
    }

    fun getOrdersLive(remotePath: String): LiveData<Resource<OrderWrap>>? {
        // remotePath is an order id relative to the orders subcollection: a subcollection path "x"
        // and id "o7" give "x/o7".
        return UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.ORDERS)?.let {
            get("$it/$remotePath")
        }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<OrderWrap>>>
    ) {
        // The list is rebuilt from scratch on each snapshot, so deleted orders drop out, and the
        // result goes to collectionLiveData rather than the ld argument.
        val orderList = ArrayList<OrderWrap>()

        if (!snapshot!!.isEmpty) {
            for (document in snapshot!!.documents) {
                val order = document.toObject(Order::class.java)?.withId<Order>(document.id)

                orderList.add(
                    OrderWrap(
                        _id = document.id,
                        _path = document.reference.path,
                        order = order as Order
                    )
                )
            }
        } else {
            collectionLiveData.value = Resource(orderList)
        }

        // An empty snapshot still publishes an empty list, which clears what observers show.
        collectionLiveData.value = Resource(orderList)
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val order = snapshot?.toObject(Order::class.java) as Order

        // Only a path already registered in docsLiveData receives the wrap; otherwise the snapshot
        // is dropped.
        docsLiveData[remotePath]?.let { ld ->
            ld.value = Resource(
                OrderWrap(
                    _id = snapshot.id,
                    _path = remotePath,
                    order = order
                )
            )
        }
    }

    override fun removeAllObservers() {
        // Runs the base cleanup and then also drops the list listener.
        super.removeAllObservers()
        super.removeListObserver()
    }

}
