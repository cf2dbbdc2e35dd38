/*
 * Builds and saves a review from the signed-in user toward their assigned staff, and exposes the
 * current review as LiveData. submitReview combines user fields, the trainer id kept in
 * preferences and the assigned staff's reviews subcollection, then hands the write to
 * ReviewsRepository.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ReviewsWrap
import com.seltafen.repository.core.ReviewsRepository
import com.seltafen.repository.core.StaffRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.Reviews
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp

class SubmitReviewViewModel(private val app: Application, private val appPrefs: AppPreference) :
    BaseScopeViewModel(app) {

    val reviewLiveData: LiveData<Reviews?> =
        Transformations.map(ReviewsRepository.getCurrentReview()) {
            // Yields null whenever the resource holds no data, so observers must handle an absent
            // review.
            return@map it.data()?.reviews
        }

    /**
     * Returns the save's result, or null when there is no current user or no assigned staff and
     * nothing is sent.
     */
    fun submitReview(rating: Int, desc: String): LiveData<Resource<ReviewsWrap>>? {
        return UserRepository.getCurrentUser()?.user?.let {
            // The timestamp is taken on the device at submission.
            val review =
                Reviews(Timestamp.now(), appPrefs.getTrainerId(), desc, it.aplan, rating, it.uid, it.profile?.name,
                    it.profile?.image, it.profile?.imageData)
            StaffRepository.getAssignedStaff()?.documentOfCollection(
                ReviewsWrap.SubCollections.REVIEWS,
                review.cid + ":" + review.uid
            )?.let {
                // Reuses the same key so the wrap's id matches its document path.
                val model = ReviewsWrap(it, review.cid + ":" + review.uid, review)
                ReviewsRepository.update(model)
            }
        }
    }
}
