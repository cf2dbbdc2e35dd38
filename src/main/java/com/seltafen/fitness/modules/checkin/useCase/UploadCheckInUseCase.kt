/*
 * Saves a check-in as a new document under the user's checkins collection, then starts separate
 * Firestore writes: a date-keyed reference into the active plan's checkins aggregate, a server
 * timestamp of the last check-in, and the latest weight in the profile. The writes aren't chained,
 * so result can receive several Resource values in any order, and each failure is reported on its
 * own.
 */
package com.seltafen.fitness.modules.checkin.useCase

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.CheckInAggregate
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

/**
 * Use case to upload checkin data
 */
class UploadCheckInUseCase : MediatorUseCase<HashMap<String, Any?>, Unit>() {

    override fun execute(parameters: HashMap<String, Any?>) {
        val checkInRef = FirestoreUtils.getUserDocReference().collection("checkins")

        // Without an active plan, plan_id is stored as null and no aggregate is written.
        val isCoachFeedbackEnabled = UserRepository.getCurrentUser()?.hasActivePlan() == true
        val aggPlanRef: DocumentReference?
        if (isCoachFeedbackEnabled) {
            //Check if user has active plan enabled
            val planRef = FirestoreUtils.toDocRef(PlanRepository.getActivePlan()?.remotePath)
            // let, not ?.let, runs even for a null id, so plan_id is set to null when the plan
            // path yields no reference.
            planRef?.id.let { parameters["plan_id"] = it }
            aggPlanRef = planRef?.collection("aggregate")?.document("checkins")
        } else {
            parameters["plan_id"] = null
            aggPlanRef = null
        }

        //Doc value for aggregation
        val aggCheckinDocValue = HashMap<String, Any>()
        //Save checkin data
        val docRef = checkInRef.document()
        docRef.set(parameters).addOnSuccessListener {
            result.value = Resource(Unit)
        }.addOnFailureListener {
            result.value = Resource(it)
        }

        //Aggregate date based new checkin data
        val date = parameters["date"] as? String
        // The aggregate maps the date string to the new document's reference; without a date, an
        // empty map is merged.
        if (date != null) aggCheckinDocValue[date] = docRef

        //Aggregate date based checkin data
        aggPlanRef?.set(CheckInAggregate(aggCheckinDocValue), SetOptions.merge())
            ?.addOnSuccessListener {
                result.value = Resource(Unit)
            }?.addOnFailureListener { result.value = Resource(it) }

        //Update last check in timestamp
        val mapValue = HashMap<String, Any>()
        mapValue["last_checkin_timestamp"] = FieldValue.serverTimestamp()
        val userDocRef = FirestoreUtils.getUserDocReference()
        userDocRef
            .set(mapValue, SetOptions.merge())
            .addOnSuccessListener {
                result.postValue(Resource(Unit))
            }.addOnFailureListener {
                result.postValue(Resource(it))
            }

        //Update last weight entry in user profile
        val measurements = parameters["measurements"]
        // Weight is merged into profile.weight, leaving other profile fields intact; it's written
        // only when measurements holds a weight.
        if (measurements != null && (measurements as HashMap<*, *>)["weight"] != null) {
            val weight = measurements["weight"]!!
            val profile = hashMapOf("weight" to weight)
            val rawUserData = HashMap<String, Any>()
            rawUserData["profile"] = profile
            userDocRef.set(rawUserData, SetOptions.merge())
                .addOnSuccessListener {
                    result.postValue(Resource(Unit))
                }.addOnFailureListener {
                    result.postValue(Resource(it))
                }
        }
    }
}
