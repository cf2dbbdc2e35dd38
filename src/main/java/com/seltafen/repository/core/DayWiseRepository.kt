/*
 * Reads and writes per-day nutrition documents under the current user and keeps the nutrition
 * aggregate in step. addDayWise and updateDayWise write through the base repository, then push
 * that day's macros to AggregateRepository. getNutritionByDay derives the document id from the
 * date and active plan and returns the base get result for it. onDocumentSnapshot turns snapshots
 * into DayWiseWrap results or an error on the per-path LiveData.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.NutritionAggregateWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.NutritionDayWise
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object DayWiseRepository : BaseFireStoreRepository<DayWiseWrap>() {

    fun stringToDocRef(path: String): DocumentReference = fireStore.document(path)

    var dayWiseLocalCopy: DayWiseWrap? = null

    override fun list(remotePath: String): LiveData<Resource<List<DayWiseWrap>>> {
        TODO()
    }

    fun addDayWise(wrap: DayWiseWrap) {
        super.add(wrap)
        updateAggregate(wrap)
    }

    fun updateDayWise(wrap: DayWiseWrap) {
        super.update(wrap)
        updateAggregate(wrap)
    }

    private fun updateAggregate(dayWise: DayWiseWrap?): LiveData<Resource<BaseAggregateWrap>>? {
        // With no macro value the chain yields null and no aggregate update is sent; otherwise a
        // one-entry map keyed by the day's date goes out.
        return dayWise?.dayWise?.macro?.let { macro ->
            val map = HashMap<String, Macros>()
            map[dayWise.dayWise.date] = macro
            AggregateRepository.update(NutritionAggregateWrap.makeWrap(map))
        }
    }

    fun getNutritionByDay(date: String): LiveData<Resource<DayWiseWrap>> {
        val planId = PlanRepository.getActivePlan()?.id ?: ""
        // Date d1 with plan p7 gives d1:nutrition:p7; with no active plan nothing follows the last
        // colon.
        val name = "$date:nutrition:$planId"
        val documentRef = UserRepository.getCurrentUser()?.documentOfCollection(UserWrap.SubCollections.DAYWISE, name)
        return documentRef?.let {
            get(it)
        } ?: run {
            // Without a current user a fresh LiveData is returned that never receives a value.
            return MutableLiveData()
        }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<DayWiseWrap>>>
    ) {
        val usersLists: ArrayList<DayWiseWrap> = arrayListOf()
        if (!snapshot!!.isEmpty) {
            snapshot.documents.forEach { doc ->
                val nutritionDayWise = doc.toObject(NutritionDayWise::class.java)?.withId<NutritionDayWise>(doc.id) as NutritionDayWise
                usersLists.add(DayWiseWrap(doc.id, doc.reference.path, nutritionDayWise))
            }
        }
        // The list is empty when the snapshot has no documents and is published on the shared
        // collection LiveData.
        super.collectionLiveData.value = Resource(usersLists)
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        super.onDocumentSnapshot(remotePath, snapshot)
        if (snapshot != null) {
            // A null conversion means the document has no data and is reported as an error
            // Resource on that path's LiveData.
            val nutritionDayWise: NutritionDayWise = snapshot.toObject(NutritionDayWise::class.java)?.withId<NutritionDayWise>(snapshot.id)
                ?: run {
                docsLiveData[remotePath]?.let {
                    it.value = Resource(Exception("Doc not found"))
                }
                return
            }
            val wrap = DayWiseWrap(snapshot.id, snapshot.reference.path, nutritionDayWise)
            docsLiveData[remotePath]?.value = Resource(wrap)
        }
        else {
            docsLiveData[remotePath]?.let {
                it.value = Resource(Exception("Doc not found"))
            }
        }
    }

}
