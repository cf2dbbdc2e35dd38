/*
 * Caches Firestore data in one lazily created, process-wide holder. User, onboarding, check-in
 * aggregate and water defaults are read by suspend calls and kept as Resource values, while
 * landing page, tags, config, exercises, water, check-ins and the profile UUID are exposed as
 * LiveData built over documents, collections or queries. Most getters build their source on first
 * use and return the stored one afterwards; the water and check-in getters build a new LiveData on
 * every call. fetchUserDataForOnBoarding must succeed and find an aplan before
 * fetchCheckInAggregateData runs, because that method reads aPlanReference.
 */
package com.seltafen.repository.toberemoved

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.CollectionDocMapLiveData
import com.seltafen.fitness.support.common.DocumentLiveData
import com.seltafen.fitness.support.common.QueryLiveData
import com.seltafen.fitness.support.common.RawCollectionLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.data.CheckInAggregate
import com.seltafen.repository.data.Defaults
import com.seltafen.repository.data.ExerciseModel
import com.seltafen.repository.data.LandingPage
import com.seltafen.repository.data.OnBoardingData
import com.seltafen.repository.data.User
import com.seltafen.repository.data.Water
import com.seltafen.repository.data.WorkoutProgress
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

const val ONBOARDING_DOCUMENT_ID: String = "sample"

class DataSingletonHolder private constructor() : KoinComponent {

    companion object {
        /**
         * Volatile, so a write made under the lock is visible to the unlocked first read in
         * getInstance on other threads.
         */
        @Volatile
        private var instance: com.seltafen.repository.toberemoved.DataSingletonHolder? = null

        /**
         * Uses double-checked locking: the field is checked again inside the lock, so two threads
         * that both pass the first null check still create only one holder.
         */
        fun getInstance(): com.seltafen.repository.toberemoved.DataSingletonHolder =
                instance ?: synchronized(this) {
                    instance
                            ?: createInstance().also { instance = it }
                }

        private fun createInstance(): com.seltafen.repository.toberemoved.DataSingletonHolder {
            return com.seltafen.repository.toberemoved.DataSingletonHolder()
        }
    }

    /**
     * Set to null by clearData, which does so on the main dispatcher.
     */
    internal var userLiveData: LiveData<Resource<User>>? = null
    /**
     * Assigned only when the user document loads successfully and carries an aplan value. Reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var aPlanReference: DocumentReference

    private val firestore: FirebaseFirestore by inject()

    private val weeklyWaterMap = HashMap<String, Int>()

    /**
     * Keyed by date string. Each getWaterLiveData call overwrites the entry, so the map holds only
     * the latest LiveData for each date.
     */
    private val dailyWaterLiveDataMap = HashMap<String, LiveData<Resource<List<Water>>>>()

    /**
     * Each getCheckInLiveData call overwrites the entry for its reference. It is never read back
     * to reuse a LiveData.
     */
    private val checkInLiveDataMap =
            HashMap<DocumentReference, LiveData<Resource<CheckIn>>>()

    /**
     * Read by getExercisesLiveData, so each exercise document gets a single shared LiveData.
     */
    private val exercisesLiveDataMap =
            HashMap<DocumentReference, LiveData<Resource<ExerciseModel>>>()

    private lateinit var workoutProgressLiveData: LiveData<Resource<HashMap<String, WorkoutProgress>>>

    internal lateinit var tagsLiveData: LiveData<Resource<Map<String, Map<String, Tag>>>>

    internal lateinit var landingPageLiveData: LiveData<Resource<LandingPage>>

    internal lateinit var configLiveData: LiveData<Resource<HashMap<String, DocumentSnapshot>>>

    internal lateinit var userData: Resource<User>

    private lateinit var waterDefaultData: Resource<Defaults>

    internal lateinit var onBoardingDataData: Resource<OnBoardingData>

    internal lateinit var checkInAggregateData: Resource<CheckInAggregate>

    internal lateinit var uuidLiveData: MutableLiveData<Resource<String>>

    /**
     * aPlanReference is set only on success with a non-null aplan; otherwise it keeps any earlier
     * value or stays uninitialised.
     */
    internal suspend fun fetchUserDataForOnBoarding() {
        val docRef = FirestoreUtils.getUserDocReference()
        userData = docRef.getData(User::class.java)
        if (userData.isSuccessful) {
            userData.data()?.aplan?.let {
                aPlanReference = FirestoreUtils.createAPlanReference(it)
            }
        }
    }

    private fun fetchLandingPageData() {
        landingPageLiveData =
                DocumentLiveData(
                        FirestoreUtils.getCompanyReference(),
                        LandingPage::class.java
                )
    }

    /**
     * Built on the first call; every later call returns the same LiveData object to all callers.
     */
    fun getLandingPageLiveData(): LiveData<Resource<LandingPage>> {
        if (!this::landingPageLiveData.isInitialized) {
            fetchLandingPageData()
        }
        return landingPageLiveData
    }

    /**
     * Has no caching getter. Every call re-reads the user document and overwrites
     * waterDefaultData.
     */
    internal suspend fun fetchWaterDefaultData(): Resource<Defaults> {
        val defaultReference =
                FirestoreUtils.getUserDocReference()
        waterDefaultData = defaultReference.getData(Defaults::class.java)
        return waterDefaultData
    }

    internal suspend fun fetchOnBoardingData() {
        val onBoardingDocReference =
                FirestoreUtils.getCompanyReference()
                        .collection("questionnaire")
                        .document("sample")
        onBoardingDataData = onBoardingDocReference.getData(OnBoardingData::class.java)
    }

    /**
     * Depends on aPlanReference, which fetchUserDataForOnBoarding sets.
     */
    internal suspend fun fetchCheckInAggregateData() {
        val docRef =
                aPlanReference.collection("aggregate").document("checkins")
        checkInAggregateData = docRef.getData(CheckInAggregate::class.java)
    }

    private fun fetchTagsLiveData() {
        val tagsRef = firestore.collection("tags")
        tagsLiveData = CollectionDocMapLiveData(
                tagsRef,
                Tag::class.java
        )
    }

    private fun fetchConfigData() {
        val ref = firestore.collection("config")
        configLiveData = RawCollectionLiveData(
                ref
        )
    }

    /**
     * Fetches at most once. A failed Resource is also kept, because the field counts as
     * initialised once it is assigned, so a failure is never retried here.
     */
    suspend fun getUserDataForOnBoarding(): Resource<User> {
        if (!this::userData.isInitialized)
            fetchUserDataForOnBoarding()
        return userData
    }

    /**
     * With forceLoad true the aggregate is always re-read. With false, a stored result is reused.
     */
    suspend fun getCheckInAggregateData(forceLoad: Boolean): Resource<CheckInAggregate> {
        if (!this::checkInAggregateData.isInitialized || forceLoad)
            fetchCheckInAggregateData()
        return checkInAggregateData
    }

    suspend fun getOnBoardingData(): Resource<OnBoardingData> {
        if (!this::onBoardingDataData.isInitialized)
            fetchOnBoardingData()
        return onBoardingDataData
    }

    fun getExercisesLiveData(docReference: DocumentReference): LiveData<Resource<ExerciseModel>> {
        // Looks up the cache by reference. Only non-null LiveData are ever stored, so the null
        // check never changes the outcome.
        return if (exercisesLiveDataMap.containsKey(docReference) && exercisesLiveDataMap[docReference] != null) {
            exercisesLiveDataMap[docReference]!!
        } else {
            val exerciseLiveData = DocumentLiveData(
                    docReference,
                    ExerciseModel::class.java
            )
            exercisesLiveDataMap[docReference] = exerciseLiveData
            exerciseLiveData
        }
    }

    /**
     * Queries the user's daywise collection for documents whose type is water and whose date
     * equals the argument. A new QueryLiveData is built on every call, even for a date already in
     * the map.
     */
    fun getWaterLiveData(date: String):
            LiveData<Resource<List<Water>>> {
        val waterCollectionRef = FirestoreUtils.getUserDocReference()
                .collection("daywise")
                .whereEqualTo("type", "water")
                .whereEqualTo("date", date)

        val capLiveData = QueryLiveData(
                waterCollectionRef,
                Water::class.java
        )
        dailyWaterLiveDataMap[date] = capLiveData
        return capLiveData
    }

    /**
     * Builds a new DocumentLiveData on every call, even for the same reference.
     */
    fun getCheckInLiveData(docReference: DocumentReference): LiveData<Resource<CheckIn>> {
        val exerciseLiveData = DocumentLiveData(
                docReference,
                CheckIn::class.java
        )
        checkInLiveDataMap[docReference] = exerciseLiveData
        return exerciseLiveData
    }

    fun getConfig(): LiveData<Resource<HashMap<String, DocumentSnapshot>>> {
        if (!this::configLiveData.isInitialized) {
            fetchConfigData()
        }
        return configLiveData
    }

    fun getTagsLiveData(): LiveData<Resource<Map<String, Map<String, Tag>>>> {
        if (this::tagsLiveData.isInitialized)
            return tagsLiveData
        fetchTagsLiveData()
        return tagsLiveData
    }

    /**
     * The cid and uid from the first call fix the query. Later calls return that same LiveData
     * even if they pass different arguments.
     */
    fun getUUID(cid: String, uid: String?): LiveData<Resource<String>> {
        if (!this::uuidLiveData.isInitialized) {
            fetchUUid(cid, uid)
        }
        return uuidLiveData
    }

    private fun fetchUUid(cid: String, uid: String?) {
        uuidLiveData = MutableLiveData()
        val userProfileRef = firestore.collection("user_profiles")
        val query = userProfileRef.whereEqualTo("cid", cid).whereEqualTo("uid", uid)
        // The registration returned by addSnapshotListener is not kept, so the listener stays
        // attached for the life of the query.
        query.addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                // Errors are only logged. Observers receive no error Resource and keep their
                // previous value.
                if (e != null) {
                    Timber.e(e)
                    return
                }

                // The id of the first matching profile document is published as the UUID
                if (snapshot?.documents!!.size > 0) {
                    uuidLiveData.postValue(Resource(snapshot.documents[0].id))
                }
            }
        })
    }

    /**
     * The static reference is dropped at once, while userLiveData on the old holder is cleared
     * later on the main thread. The next getInstance then builds a holder with empty caches and
     * unset lateinit fields.
     */
    fun clearData() {
        GlobalScope.launch(Dispatchers.Main) {
            userLiveData = null
        }
        instance = null
    }

}
