/*
 * Serves the current user's food items from Firestore as LiveData. list and limitedList attach a
 * snapshot listener to a title-ordered query, and quickAccessFoodItems chooses between them based
 * on the limit. Snapshots arrive in onCollectionSnapshot, which builds wraps with
 * makeUserFoodItemWrap, sorts them by display name, updates the cache and posts the list to the
 * given LiveData. Both list methods assign the shared collectionObserver field, so each call
 * replaces the stored listener reference.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.TAGS
import com.seltafen.repository.data.UserFoodItem
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import java.util.Locale

object UserFoodItemRepository : BaseFireStoreRepository<UserFoodItemWrap>() {

    /**
     * Receives results only from limitedList's listener, which is kept apart from the
     * collectionLiveData that list returns.
     */
    private val limitedCollectionLiveData = MutableLiveData<Resource<List<UserFoodItemWrap>>>()

    override fun list(remotePath: String): LiveData<Resource<List<UserFoodItemWrap>>> {
        // An empty path, as produced when there is no current user, returns the existing LiveData
        // without attaching a listener.
        if (remotePath.isEmpty()) return collectionLiveData
        val collectionReference = fireStore.collection(remotePath)
        val query = collectionReference.orderBy("title")
        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    fun limitedList(
        remotePath: String,
        limit: Long
    ): LiveData<Resource<List<UserFoodItemWrap>>> {
        if (remotePath.isEmpty()) return limitedCollectionLiveData
        val collectionReference = fireStore.collection(remotePath)
        val query = collectionReference.orderBy("title")
        collectionObserver = query.limit(limit)
                .addSnapshotListener(QueryEventListener(remotePath, limitedCollectionLiveData))
        return limitedCollectionLiveData
    }

    /**
     * A positive limit such as 5 yields the first five items by title, null yields the full list,
     * and zero or a negative value returns limitedCollectionLiveData without starting any query.
     */
    fun quickAccessFoodItems(limit: Long? = null): LiveData<Resource<List<UserFoodItemWrap>>> {
        return if (limit != null && limit > 0) {
            val remotePath =
                UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.FOOD_ITEMS) ?: ""
            limitedList(remotePath, limit = limit)
        } else if (limit == null) {
            val remotePath =
                UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.FOOD_ITEMS) ?: ""
            list(remotePath)
        } else {
            limitedCollectionLiveData
        }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        if (snapshot != null) {
            docsLiveData[remotePath]?.value =
                Resource(snapshot.makeUserFoodItemWrap())
        } else {
            docsLiveData[remotePath]?.value = Resource(Exception("Doc Not Found"))
        }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<UserFoodItemWrap>>>
    ) {
        val list = ArrayList<UserFoodItemWrap>()
        if (!snapshot?.isEmpty!!) {
            snapshot.documents.forEach { doc ->
                list.add(doc.makeUserFoodItemWrap())
            }
        }
        // The final order follows the lowercase displayName in the default locale, so it can
        // differ from Firestore's title order.
        if (list.size > 1) list.sortBy { item -> item.foodItem.displayName.lowercase(Locale.getDefault()) }
        updateCache(list)
        // postValue hands the value to the main thread whatever thread the listener runs on.
        ld.postValue(Resource(list))
    }

    private fun DocumentSnapshot.makeUserFoodItemWrap(): UserFoodItemWrap {
        val userModel = toObject(UserFoodItem::class.java)!!
        val servingTag = TagsRepository.getTagWrap(TAGS.SERVING.value)?.valueOf(userModel.serving)
        // Converts the stored total into a per-unit size, for example 300 with a quantity of 2
        // becomes 150; a quantity of 0 divides by 1 instead.
        userModel.consumedServingSize =
            userModel.consumedServingSize / if (userModel.consumedQty == 0.0) 1.0 else userModel.consumedQty
        return UserFoodItemWrap(
            _id = id,
            _path = reference.path,
            foodItem = userModel,
            tagValue = servingTag
        )
    }
}
