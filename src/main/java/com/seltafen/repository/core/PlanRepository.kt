/*
 * Observes fitness plans in the top-level "plans" collection and tracks the current user's active
 * plan. list narrows the collection to documents whose cid equals the stored trainer id and whose
 * userProfileId equals the current user's id. activePlan observes the single document named by the
 * user's aplan field. Every document snapshot caches its PlanWrap in activePlanWrap, which
 * getActivePlan and the duration helper read. removeAllObservers and a missing aplan reset that
 * cache.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.data.Plan
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object PlanRepository : BaseFireStoreRepository<PlanWrap>() {
    private fun planCollectionReference(): CollectionReference = fireStore.collection("plans")

    override fun list(remotePath: String): LiveData<Resource<List<PlanWrap>>> {
        // Both filters are equality matches; with no current user the userProfileId filter
        // compares against null.
        val query = fireStore.collection(remotePath)
            .whereEqualTo("cid", preference.getTrainerId())
            .whereEqualTo("userProfileId", UserRepository.getCurrentUser()?.id)

        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    override fun removeAllObservers() {
        super.removeAllObservers()
        // Clearing the cache keeps a stale plan from outliving the torn-down observers.
        activePlanWrap = null
    }

    fun getPlanList(): LiveData<Resource<List<PlanWrap>>>? {
        return list(planCollectionReference().path)
    }

    fun activePlan(): LiveData<Resource<PlanWrap>>? {
        // Requires an initialized UserRepository and a non-empty aplan, so aplan "p9" observes
        // "plans/p9". Otherwise the cache is cleared and null is returned.
        return if (UserRepository.isInitialized() && !UserRepository.getCurrentUser()?.user?.aplan.isNullOrEmpty()) {
            get(
                planCollectionReference().document(UserRepository.getCurrentUser()?.user?.aplan ?: "")
                    .path
            )
        } else {
            activePlanWrap = null
            null
        }
    }

    /**
     * Written by onDocumentSnapshot and cleared by removeAllObservers or activePlan; it holds the
     * most recent plan document seen.
     */
    var activePlanWrap: PlanWrap? = null
    fun getActivePlan() = activePlanWrap

    @Deprecated("Use Plan.preferredPlanDuration()", ReplaceWith("Plan.preferredPlanDuration()"))
    fun getPreferredPlanDuration(): Int? {
        // Prefers subs_duration, falls back to planDuration, and yields null when there is no
        // cached plan or both are null.
        return activePlanWrap?.plan?.subs_duration ?: activePlanWrap?.plan?.planDuration
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val plan = snapshot?.toObject(Plan::class.java) as Plan
        // Any document observed through this repository overwrites the cache, not only the aplan
        // one.
        activePlanWrap = PlanWrap(
            _id = snapshot.id,
            _path = remotePath,
            plan = plan
        )
        // The cached wrap is also pushed to the LiveData registered for this path, if any.
        docsLiveData[remotePath]?.let { ld ->
            ld.value = Resource(activePlanWrap!!)
        }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<PlanWrap>>>
    ) {
        // Rebuilt per snapshot and published to the shared collectionLiveData; an empty result
        // publishes an empty list.
        val list = ArrayList<PlanWrap>()
        if (!snapshot!!.isEmpty) {
            for (document in snapshot.documents) {
                val plan = document.toObject(Plan::class.java)?.withId<Plan>(document.id)

                list.add(
                    PlanWrap(
                        _id = document.id,
                        _path = document.reference.path,
                        plan = plan as Plan
                    )
                )
            }
        } else {
            collectionLiveData.value = Resource(
                list
            )
        }

        collectionLiveData.value = Resource(list)
    }
}
