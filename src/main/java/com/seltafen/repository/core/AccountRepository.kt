/*
 * Fetches other users' profiles and restores purchases through AccountApi, sending a Firebase ID
 * token with each request. Both calls follow the same path: get the token, build a JSON body that
 * carries the trainer id, post it in a coroutine, and then report through a callback.
 * fetchProfiles fills an in-memory map keyed by uid, and getCachedProfile reads from it, so a
 * profile can be looked up only after a fetch that returned it.
 */
package com.seltafen.repository.core

import com.seltafen.repository.api.AccountApi
import com.seltafen.repository.model.account.UserProfile
import com.seltafen.repository.model.fdc.FoodDetails
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.inject

internal object AccountRepository : BaseRemoteRepository<FoodDetails>() {

    private val accountApi: AccountApi by inject()

    /**
     * Holds profiles by uid. Only fetchProfiles writes to it and nothing here clears it, so a
     * profile that has been fetched once is never requested again.
     */
    private val cachedProfiles = hashMapOf<String, UserProfile>()

    /**
     * Calls block(true) only after a successful response. It calls block(false) for empty ids,
     * when nothing is left to fetch, on an HTTP error, or when the token cannot be obtained. For
     * example, with ids {a, b, trainerId} and a already cached, only b is sent.
     */
    fun fetchProfiles(ids: Set<String>, block: (Boolean) -> (Unit)) {
        if (ids.isEmpty()) {
            block(false)
            return
        }

        val userProfile = UserRepository.getCurrentUser()
        val uid = userProfile?.user?.uid
        val trainerId = preference.getTrainerId()
        // Skip the trainer, the current user and profiles that are already cached
        val finalList =
            ids.filter { it != trainerId && it != uid && !cachedProfiles.keys.contains(it) }

        if (finalList.isEmpty()) {
            block(false)
            return
        }

        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener {
            it.token?.let { token ->
                launch {
                    val jsonData = JSONObject()
                    // The server receives the trainer id as "cid" and the ids to look up as
                    // "uids".
                    jsonData.put("cid", preference.getTrainerId())

                    val array = JSONArray()
                    finalList.forEach {
                        array.put(it)
                    }
                    jsonData.put("uids", array)

                    val body = RequestBody.create(
                            "application/json; charset=utf-8".toMediaTypeOrNull(),
                            jsonData.toString()
                    )
                    val response = accountApi
                            .getUserProfileByIds(token, body)
                            .await()

                    if (response.isSuccessful) {
                        response.body()?.profiles?.forEach {
                            // Profiles returned without a uid cannot be keyed, so they are
                            // dropped.
                            it.uid?.let { uid -> cachedProfiles[uid] = it }
                        }
                        // Switches to Main so callers can update the UI directly from block.
                        withContext(Dispatchers.Main) {
                            block(true)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            block(false)
                        }
                    }
                }
            }
        }?.addOnFailureListener {
            block(false)
        }
    }

    fun getCachedProfile(id: String): UserProfile? {
        return cachedProfiles[id]
    }

    /**
     * result gets a success flag and a message. On success the message is the server's, falling
     * back to the HTTP status message.
     */
    fun restorePurchases(
            packageName: String,
            purchaseToken: String,
            result: (Boolean, String) -> (Unit)
    ) {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener {
            it.token?.let { token ->
                launch {
                    val jsonData = JSONObject()
                    jsonData.put("cid", preference.getTrainerId())
                    jsonData.put("packageName", packageName)
                    jsonData.put("token", purchaseToken)

                    val body = RequestBody.create(
                            "application/json; charset=utf-8".toMediaTypeOrNull(),
                            jsonData.toString()
                    )
                    val response = accountApi
                            .getRestorePurchase(token, body)
                            .await()

                    if (response.isSuccessful) {
                        result(true, response.body()?.message ?: response.message())
                    } else {
                        result(false, response.message())
                    }
                }
            }
        }?.addOnFailureListener {
            // Reports a fixed message when the token could not be obtained.
            result(false, "Firebase auth token failed")
        }
    }

}
