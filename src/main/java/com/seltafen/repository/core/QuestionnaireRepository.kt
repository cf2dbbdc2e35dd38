/*
 * Serves a trainer's questionnaire documents from Firestore as LiveData. The two getters build a
 * path under the current trainer's questionnaire sub-collection and pass it to the inherited get.
 * Later, onDocumentSnapshot wraps each snapshot as a QuestionnaireWrap and posts it to the
 * LiveData cached in docsLiveData under that same path string.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.QuestionnaireWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Questionnaire
import com.google.firebase.firestore.DocumentSnapshot

object QuestionnaireRepository: BaseFireStoreRepository<QuestionnaireWrap>() {
    override fun list(remotePath: String): LiveData<Resource<List<QuestionnaireWrap>>> {
        TODO("Not yet implemented")
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        var liveData: MutableLiveData<Resource<QuestionnaireWrap>>? = null

        if (snapshot != null) {
            val dataObject = snapshot.toObject(Questionnaire::class.java)!!

            // The cached entry for this path is looked up; if nothing is registered
            // under the path, the parsed snapshot is dropped.
            liveData = docsLiveData[remotePath]

            if (liveData != null) {
                liveData.postValue(
                    Resource(
                        QuestionnaireWrap(
                            snapshot.id,
                            remotePath,
                            dataObject
                        )
                    )
                )
                return
            }
        }

        // Reached when the snapshot was null or no LiveData was found for the path; in the second
        // case this lookup is null again, so the error is posted only for a null snapshot on a
        // registered path.
        liveData = docsLiveData[remotePath]
        if (null != liveData) {
            liveData.postValue(Resource(Exception("Week could not be parsed")))
        }
    }

    /**
     * Returns null when no trainer is loaded; otherwise the path ends in the document id sample.
     */
    fun getOnBoardingQuestions(): LiveData<Resource<QuestionnaireWrap>>? {
        return TrainerRepository.getTrainer()?.let { itTrainer ->
            val remotePath =
                itTrainer.subCollection(TrainerWrap.SubCollections.QUESTIONNAIRE) + "/sample"
            get(remotePath)
        }
    }

    fun getCheckInQuestions(): LiveData<Resource<QuestionnaireWrap>> {
        // Without a trainer this falls back to get with an empty path instead of returning null.
        return TrainerRepository.getTrainer()?.let { itTrainer ->
            val remotePath =
                itTrainer.subCollection(TrainerWrap.SubCollections.QUESTIONNAIRE) + "/checkin"
            get(remotePath)
        } ?: get("")
    }
}
