/*
 * Reads the onboarding document in a staff member's tracking subcollection and writes back its
 * client-app-experience step. Each snapshot handled by onDocumentSnapshot is cached in
 * trackingOnBoardingWrap, and updateClientAppExperience writes to that cached path, so an update
 * made before any snapshot arrives does nothing.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.StaffWrap
import com.seltafen.repository.components.TrackingOnBoardingWrap
import com.seltafen.repository.data.ClientAppExperience
import com.seltafen.repository.data.TrackingOnBoarding
import com.google.firebase.firestore.DocumentSnapshot

object TrackingOnBoardingRepository :
    BaseFireStoreRepository<TrackingOnBoardingWrap>() {
    private var trackingOnBoardingWrap: TrackingOnBoardingWrap? = null
    const val ON_BOARDING = "onboarding"
    /**
     * Being a dotted field path, it makes the Firestore update change only this nested substep and
     * leave its sibling fields untouched.
     */
    const val CLIENT_APP_EXP_PATH = "get-started.substeps.client-app-experience"

    override fun list(remotePath: String): LiveData<Resource<List<TrackingOnBoardingWrap>>> {
        TODO("Not Implemented")
    }

    fun getTrackingOnBoardingLiveData(staffId: String): LiveData<Resource<TrackingOnBoardingWrap>> {
        val docRef =
            StaffRepository.staffDocumentRef(staffId).collection(StaffWrap.SubCollections.TRACKING.value)
                .document(ON_BOARDING)
        return get(docRef.path)
    }

    fun updateClientAppExperience(updatedClientAppExperience: ClientAppExperience) {
        // The target document is the one from the most recent snapshot, whichever staff member it
        // belonged to.
        trackingOnBoardingWrap?.let { trackingWrap ->
            fireStore.document(trackingWrap.remotePath).update(
                mapOf(
                    CLIENT_APP_EXP_PATH to updatedClientAppExperience
                )
            )
        }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val data = snapshot?.toObject(TrackingOnBoarding::class.java)
        trackingOnBoardingWrap =
            TrackingOnBoardingWrap(snapshot!!.reference.path, snapshot.id, data!!)
        val ld = docsLiveData[remotePath]
        ld?.value = Resource(trackingOnBoardingWrap)
    }
}
