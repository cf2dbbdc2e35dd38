package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ReviewsWrap
import com.seltafen.repository.data.Reviews
import com.google.firebase.firestore.DocumentSnapshot

object ReviewsRepository : BaseFireStoreRepository<ReviewsWrap>() {
    override fun list(remotePath: String): LiveData<Resource<List<ReviewsWrap>>> {
        TODO("Not Implemented")
    }

    /**
     * The review of the current user, stored under "<cid>:<uid>" as SubmitReviewViewModel writes it.
     * Needs both a current user and an assigned staff member; if either is missing, an empty
     * LiveData that never emits is returned.
     */
    fun getCurrentReview(): LiveData<Resource<ReviewsWrap>> {
        val currentUser = UserRepository.getCurrentUser()?.user?.uid?.let { "${preference.getTrainerId()}:$it" }
        if(currentUser != null) {
            val doc = StaffRepository.getAssignedStaff()?.documentOfCollection(
                ReviewsWrap.SubCollections.REVIEWS,
                currentUser
            )
            doc?.let {
                return get(it)
            }
        }
        return MutableLiveData()
    }

    /**
     * Holds the most recent snapshot parsed by onDocumentSnapshot.
     */
    private lateinit var reviewsWrap: ReviewsWrap
    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // Assumes a non-null snapshot that parses to Reviews; otherwise this throws.
        val reviews = snapshot!!.toObject(Reviews::class.java)!!
        reviewsWrap = ReviewsWrap(snapshot.reference.path, snapshot.id, reviews)
        docsLiveData[remotePath]?.value =
            Resource(reviewsWrap)
    }
}
