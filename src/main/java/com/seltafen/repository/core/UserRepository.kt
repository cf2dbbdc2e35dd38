/*
 * Keeps the signed-in user's profile document in the user_profiles Firestore collection in step
 * with the app. Each snapshot passed to onDocumentSnapshot rebuilds currentUserWrap, pushes it to
 * the LiveData for that path and reapplies unit settings; only the first snapshot in the process
 * also writes app and device info. The write methods target the document whose id is the stored
 * user id. They use update for existing documents, or set with merge to create or extend fields,
 * and many report the outcome to listener objects. logout removes this device's tokens before
 * clearing preferences, caches, local tables and other repositories' observers.
 */
package com.seltafen.repository.core

import android.app.Application
import android.os.Build
import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.utils.Constants
import com.seltafen.repository.BuildConfig
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.FitBitInfo
import com.seltafen.repository.data.GCMSModel
import com.seltafen.repository.data.ProfileAppInfo
import com.seltafen.repository.data.User
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.ConfigUtils
import com.seltafen.repository.util.UnitUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.delay
import timber.log.Timber
import java.util.TimeZone

object UserRepository : BaseFireStoreRepository<UserWrap>() {

    /**
     * Set only by onDocumentSnapshot; read through getCurrentUser or isInitialized, since reading
     * it before the first snapshot throws.
     */
    lateinit var currentUserWrap: UserWrap

    fun getCurrentUser(): UserWrap? {
        // When no snapshot has arrived yet, logs and returns null, so callers must handle null.
        return if (::currentUserWrap.isInitialized) currentUserWrap else null.also {
            Timber.i("User Not initialized")
        }
    }
    private fun userCollectionReference() = fireStore.collection("user_profiles")
    private fun userDocReference(id:String) = userCollectionReference().document(id)

    override fun list(remotePath: String): LiveData<Resource<List<UserWrap>>> {
        TODO("Not yet implemented")
    }

    fun getCurrent() = get(userDocumentRef())

    /**
     * Every write below goes through this path, so it depends on the user id still being in
     * preferences at call time.
     */
    private fun userDocumentRef() = userDocReference(preference.getUserId() ?: "").path

    fun isInitialized() = ::currentUserWrap.isInitialized

    //TODO implement limit to where
    fun getUsers(email:String):LiveData<Resource<List<UserWrap>>>{
        val remotePath = userCollectionReference().path
        // Matches on the nested profile.email field; the listener is kept in collectionObserver
        // and results are delivered through collectionLiveData.
        val query = fireStore.collection(remotePath).whereEqualTo("profile.email",email)
        collectionObserver = query.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // Captured before currentUserWrap is assigned below, so it tells whether this is the first
        // snapshot handled in this process.
        val isInitialized = isInitialized()
        val user = (snapshot?.toObject(User::class.java) as User).apply {
            docId = snapshot!!.id
            // Reads the document entry keyed by uid as a map and takes its read_count; a missing
            // entry or wrong type leaves readCount null.
            val userReadCount = snapshot.data?.get(uid) as? Map<String, Any?>
            readCount = userReadCount?.get("read_count") as? Long
        }
        currentUserWrap = UserWrap(snapshot!!.reference.path, snapshot.id, user)
        docsLiveData[remotePath]?.value = Resource(currentUserWrap)
        // Must run after currentUserWrap is set, because updateUserUnits reads the user through
        // getCurrentUser.
        updateUserUnits()
        // Limits the app and device info write to the first snapshot, not every later change to
        // the document.
        if (!isInitialized) {
            updateProfileAppInfo()
        }
    }

    fun updateFcmToken(token: String) {
        val gcmsModel = GCMSModel(x_client_version = "2.3.06", x_client_version_number = BuildConfig.BuildVersionCode, x_os_version = Build.VERSION.SDK_INT.toString(), x_device_name = Build.MODEL, x_device_model = Build.DEVICE)
        val map = mutableMapOf<String, Any>()
        // The dotted key updates only this token's entry inside the gcms map, so entries for other
        // tokens are kept.
        map["gcms.${token}"] = gcmsModel
        fireStore
            .document(userDocumentRef())
            .update(map)
            .addOnSuccessListener(FcmTokenSavedListener)
    }

    private fun removeFcmToken(token: String): Task<Void> {
        return fireStore
            .document(userDocumentRef())
            .update("gcms.${token}", FieldValue.delete())

    }

    fun updateUserUnitDetails(type: String, selectedSystem: String) {
        val unitDetails = HashMap<String, String>()
        unitDetails[type] = selectedSystem
        userDocumentRef().let {
            // Merge keeps the other keys already in unit_details and creates the document if it is
            // missing, unlike update.
            fireStore.document(it)
                .set(
                    hashMapOf("unit_details" to unitDetails),
                    SetOptions.merge()
                )
        }
    }

    private fun updateUserUnits() {
        // Only a non-null unitSystem changes the selected measure, but the unit map is refreshed
        // either way.
        getCurrentUser()?.user?.unitSystem?.let {
            UnitUtils.setSelectedUnitMeasure(
                it
            )
        }
        ConfigUtils.updateUnitMap()
    }

    fun updateUserUnitSystem(unitValue: String) {
        fireStore
            .document(userDocumentRef())
            .update(mapOf("unit_system" to unitValue))
            .addOnSuccessListener(UnitSystemUpdateSuccessListener)
            .addOnFailureListener(UnitSystemUpdateFailureListener)
    }

    fun updateTncTimestamp() {
        fireStore
            .document(userDocumentRef())
            .update(mapOf("tnc_check_timestamp" to Timestamp.now()))
            .addOnSuccessListener(TncTimestampUpdateSuccessListener)
            .addOnFailureListener(TncTimestampUpdateFailureListener)
    }

    fun addExclusiveToken(token: String): Boolean {
        // Set here and reset to false only on the paths that return false; on the paths that
        // return true it stays true after this method.
        exclusiveTokenOperationStatus=true
        val userDocRef = fireStore.document(userDocumentRef())
        val trainer = TrainerRepository.getTrainer()
        val loginLimit = trainer?.trainer?.appConfig?.exclusiveLoginLimit
        // A null limit, because there is no trainer or no config, falls through to return false
        // with no write.
        loginLimit?.let { maxSize ->
            if (maxSize == 0) {
                exclusiveTokenOperationStatus=false
                return false
            }
            val tokenList = getCurrentUser()?.user?.exclusive_token
            if (tokenList == null) {
                userDocRef
                    .update("exclusive_token", FieldValue.arrayUnion(token))
                    .addOnCompleteListener(ExclusiveTokenCreateListener)
            } else if (maxSize > getCurrentUser()?.user?.exclusive_token?.size ?: 0) {
                userDocRef
                    .update("exclusive_token", FieldValue.arrayUnion(token))
                    .addOnCompleteListener(ExclusiveTokenAppendListener)
            } else {
                val newList = getCurrentUser()?.user?.exclusive_token?.toMutableList() ?: return true
                newList.add(token)
                val start = maxSize
                val end = newList.size
                // keep only the newest maxSize tokens
                newList.reversed().subList(start, end).forEach { newList.remove(it) }
                // The trimmed list replaces the whole field rather than using arrayUnion, so
                // entries beyond the limit are dropped.
                userDocRef
                    .update("exclusive_token", newList)
                    .addOnCompleteListener(ExclusiveTokenTrimListener)
            }
            // if method returned true means the current login will get logout after some time
            return true
        }
        exclusiveTokenOperationStatus=false
        return false
    }

    private fun removeExclusiveToken(token: String) {
        fireStore
            .document(userDocumentRef())
            .update("exclusive_token", FieldValue.arrayRemove(token))
    }

    fun updateFitbitInfo(fitBitInfo: FitBitInfo?) {
        fireStore
            .document(userDocumentRef())
            .update("fitbit_info", fitBitInfo)
    }

    private fun updateProfileAppInfo() {
        // The client_version text matches the one sent with the FCM token in updateFcmToken.
        val profileAppInfo = ProfileAppInfo(
            client_version = "2.3.06",
            client_version_number = BuildConfig.BuildVersionCode.toLong(),
            device_model = Build.DEVICE,
            device_name = Build.MODEL,
            last_seen = Timestamp.now(),
            os_type = Constants.OS_NAME,
            os_version = Build.VERSION.SDK_INT.toString()
        )
        val updateProfileMap = mutableMapOf<String, Any>(
            "app_info_android" to profileAppInfo,
            "featureSet" to FieldValue.arrayUnion("ex_progression", "rearchd")
        )
        val docId = getCurrentUser()?.user?.app_first_login
        // app_first_login is written only when the user has none, with the server's time rather
        // than the device's.
        docId ?: run {
            updateProfileMap["app_first_login"] = FieldValue.serverTimestamp()
        }
        fireStore
            .document(userDocumentRef())
            .update(updateProfileMap)
    }

    fun updateProfileWearables(
        wearableListToAdd: List<String>,
        wearableListToRemove: List<String>
    ) {
        // Both changes go to the same field as two updates, applied in order.
        val docRef = fireStore.document(userDocumentRef())
        // The spread passes each list element as a separate arrayUnion value.
        docRef.update("connected-wearable", FieldValue.arrayUnion(*wearableListToAdd.toTypedArray()))
        docRef.update("connected-wearable", FieldValue.arrayRemove(*wearableListToRemove.toTypedArray()))
    }

    fun updateTimeZone() {
        val tz = TimeZone.getDefault()
        val timeZone = TimeZone.getDefault()
        // rawOffset is in milliseconds and leaves out daylight saving, so this stores seconds:
        // UTC+5:30 gives 19800000 / 1000 = 19800.
        val offsetInMillis = timeZone.rawOffset / 1000
        val map = mutableMapOf<String, Any>()
        // Written as a nested map with merge, so other profile fields are kept and only time_zone
        // and tz change.
        map["profile"] = mutableMapOf<String, Any>().apply {
            this["time_zone"] = tz.id
            this["tz"] = offsetInMillis
        }
        fireStore
            .document(userDocumentRef())
            .set(map,SetOptions.merge())
            .addOnSuccessListener(TimeZoneUpdateSuccessListener)
            .addOnFailureListener(TimeZoneUpdateFailureListener)
    }

    fun updateRestorePurchase() {
        // Adds restored on top of the two flags that updateProfileAppInfo adds; arrayUnion skips
        // values already present.
        val updateProfileMap = mutableMapOf<String, Any>(
            "featureSet" to FieldValue.arrayUnion(
                "ex_progression",
                "rearchd",
                "restored"
            )
        )
        fireStore
            .document(userDocumentRef())
            .update(updateProfileMap)
    }

    fun updateWearableReminder(shouldShow: Boolean) {
        val map = mutableMapOf<String, Any>()
        // Set with merge creates the field if absent, where update would fail on a missing
        // document.
        map["remind_wearable_connect"] = shouldShow
        fireStore
            .document(userDocumentRef())
            .set(map,SetOptions.merge())
            .addOnSuccessListener(WearableReminderUpdateSuccessListener)
            .addOnFailureListener(WearableReminderUpdateFailureListener)
    }



    fun getDurationToShow(): Int {
        // Returns 0 both when no user is loaded and when duration is null.
        return UserRepository.getCurrentUser()?.user?.duration ?: 0
    }

    suspend fun logout(app: Application) {
        // Both token removals run before preferences are cleared, since the token values and the
        // document path come from preferences.
        preference.getSharedPrefs().getString("fcm_token_value", null)?.let { removeFcmToken(it) }
        removeExclusiveToken(preference.getExclusiveLoginToken())
        // Suspends for one second before observers and preferences are torn down.
        delay(1000)
        removeAllObservers()
        app.cacheDir.deleteRecursively()
        preference.apply {
            getSharedPrefs().edit().clear().apply()
        }
        FirebaseAuth.getInstance().signOut()
        fitnessDB.unreadNotificationDao().deleteUnreadNotifications()
        fitnessDB.userChatDao().deleteAllChat()
        DataSingletonHolder.getInstance().clearData()
        PlanRepository.removeAllObservers()
        BookingRepository.removeAllObservers()
        StaffRepository.removeAllObservers()
        OrderRepository.removeAllObservers()
        CheckInRepository.removeAllObservers()
        ChatRepository.clear()
    }

    var localCopy: UserWrap? = null
    /**
     * If no user is loaded, localCopy keeps its previous value and that value is returned.
     */
    fun initLocalCopy(): UserWrap? {
        getCurrentUser()?.let {
            localCopy = UserWrap(
                it.remotePath,
                it.id,
                it.user.copy()
            )
        }
        return localCopy
    }
    fun clearLocalCopy() {
        localCopy = null
    }

    /**
     * Read by callers to tell whether addExclusiveToken started a token write.
     */
    var exclusiveTokenOperationStatus: Boolean = false
}
