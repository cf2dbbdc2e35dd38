/*
 * Serves the trainer's static page documents (terms and conditions, privacy policy, settings) as
 * LiveData of BasePageWrap. Each observe method asks the current trainer for its document path and
 * passes it to the inherited get. Incoming document snapshots are routed by document id to the
 * matching data class. The result, or an Exception wrapped in Resource when mapping fails, goes
 * into the docsLiveData entry for that path.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.BasePageWrap
import com.seltafen.repository.components.PageContentWrap
import com.seltafen.repository.components.PageSettingsWrap
import com.seltafen.repository.components.PageWrap
import com.seltafen.repository.data.PageContent
import com.seltafen.repository.data.PageSettings
import com.google.firebase.firestore.DocumentSnapshot

object PageRepository : BaseFireStoreRepository<BasePageWrap>() {

    fun observeTermsConditions(): LiveData<Resource<BasePageWrap>> {
        // With no trainer the path falls back to an empty string, so the method still returns
        // LiveData instead of null.
        val path = TrainerRepository.getTrainer()?.termsAndConditionsPath() ?: ""
        return get(path)
    }

    fun observePrivacyPolicy(): LiveData<Resource<BasePageWrap>> {
        // Same fallback as above, using the trainer's privacy policy path.
        val path = TrainerRepository.getTrainer()?.privacyPolicy() ?: ""
        return get(path)
    }

    fun observeSettings(): LiveData<Resource<BasePageWrap>> {
        // Same fallback as above, using the trainer's settings path.
        val path = TrainerRepository.getTrainer()?.settings() ?: ""
        return get(path)
    }

    override fun list(remotePath: String): LiveData<Resource<List<BasePageWrap>>> {
        TODO("Not yet implemented")
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // The base handling runs before the id-based mapping below.
        super.onDocumentSnapshot(remotePath, snapshot)
        // Dispatches on the document id; an id matching no listed StaticDocument value publishes
        // nothing here.
        when (snapshot?.id) {
            // Terms and privacy documents share the PageContent shape and are both wrapped as
            // PageContentWrap.
            PageWrap.StaticDocument.PRIVACY_POLICY.value, PageWrap.StaticDocument.TERMS_CONDITIONS.value -> {
                val wrap =
                    snapshot?.toObject(PageContent::class.java)
                if (wrap != null) {
                    docsLiveData[remotePath]?.let { ld ->
                        ld.value = Resource(
                            PageContentWrap(
                                _id = snapshot!!.id,
                                _path = remotePath,
                                wrap
                            )
                        )
                    }
                } else {
                    // A document that maps to null is reported to observers as an error Resource
                    // rather than being left unanswered.
                    docsLiveData[remotePath]?.let { ld ->
                        ld.value = Resource(Exception("Page Content NULL"))
                    }
                }
            }

            // The settings document maps to PageSettings and is wrapped as PageSettingsWrap, with
            // the same null-to-error rule.
            PageWrap.StaticDocument.SETTINGS.value -> {
                val wrap = snapshot?.toObject(PageSettings::class.java)
                if (wrap != null) {
                    docsLiveData[remotePath]?.let { ld ->
                        ld.value = Resource(
                            PageSettingsWrap(
                                _id = snapshot!!.id,
                                _path = remotePath,
                                wrap
                            )
                        )
                    }
                } else {
                    docsLiveData[remotePath]?.let { ld ->
                        ld.value = Resource(Exception("Page Settings NULL"))
                    }
                }
            }
        }
    }
}
