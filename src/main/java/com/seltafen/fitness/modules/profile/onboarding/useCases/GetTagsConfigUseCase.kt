/*
 * Reports on result, as a Resource<Boolean>, whether both the tags and the remote config loaded.
 * execute attaches tagObserver to the shared tags LiveData. Only a successful tags emission
 * attaches configObserver to the config LiveData, so config is watched only after tags succeed.
 */
package com.seltafen.fitness.modules.profile.onboarding.useCases

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.toberemoved.Tag
import com.seltafen.repository.toberemoved.TagsSingletonHolder
import com.seltafen.repository.util.ConfigUtils
import com.google.firebase.firestore.DocumentSnapshot

class GetTagsConfigUseCase : MediatorUseCase<Unit, Boolean>() {
    override fun execute(parameters: Unit) {
        result.addSource(TagsSingletonHolder.tagsLiveData, tagObserver)
    }

    /**
     * Posts true for a successful config map and false for any other state.
     */
    private val configObserver = object : Observer<Resource<HashMap<String, DocumentSnapshot>>> {
        override fun onChanged(t: Resource<HashMap<String, DocumentSnapshot>>) {
            if (t.isSuccessful()) {
                result.postValue(Resource(true))
            } else {
                result.postValue(Resource(false))
            }
        }

    }

    private val tagObserver = object : Observer<Resource<Map<String, Map<String, Tag>>>?> {
        override fun onChanged(t: Resource<Map<String, Map<String, Tag>>>?) {
            // A null emission counts as a failure, so it posts false and does not attach the
            // config source.
            if (t?.isSuccessful() == true) {
                result.addSource(ConfigUtils.configLiveData, configObserver)
            } else {
                result.postValue(Resource(false))
            }
        }

    }
}
