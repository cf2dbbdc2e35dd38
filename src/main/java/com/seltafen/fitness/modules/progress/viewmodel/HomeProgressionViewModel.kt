package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.modules.checkin.models.MeasurementModel
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.progress.cell.HomeProgressionEmptyImageCell
import com.seltafen.fitness.modules.progress.cell.HomeProgressionImageCell
import com.seltafen.fitness.modules.progress.cell.HomeProgressionSingleImageCell
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.modules.progress.model.ProgressionComparisonImageModel
import com.seltafen.fitness.modules.progress.model.ProgressionComparisonSingleImageModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.modules.progress.model.ProgressionValueModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.CheckInAggregateWrap
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.MeasurementAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseType
import com.google.firebase.firestore.DocumentReference
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * State lives in plain fields next to the LiveData, so values computed in one observer callback
 * are read by later callbacks. Sources attached with addSource only run while their
 * MediatorLiveData has an active observer, so nothing loads until the UI observes mPlanLive.
 */
class HomeProgressionViewModel(val app: Application) : BaseScopeViewModel(app) {


    /**
     * Latest check-in aggregate. It is replaced only by a successful CheckInAggregateWrap emission
     * and is re-posted as it stands after failed ones.
     */
    private var mCheckInAggregateWrap: CheckInAggregateWrap? = null

    /**
     * Keys into mFirstLastCheckIn. FIRST_CHECKIN holds the earlier photo check-in or the single
     * fallback check-in, and LAST_CHECKIN holds the later photo check-in.
     */
    private val FIRST_CHECKIN = "first"
    private val LAST_CHECKIN = "last"
    /**
     * DocumentReferences or path strings of the documents that feed the header. The aggregate
     * observer clears it and adds at most two entries, last key first; the collection fallback
     * appends to it. It is a var because an empty aggregate replaces it with a new ArrayList.
     */
    private var mLatestCheckInDoc = mutableListOf<Any?>()
    /**
     * Resolved check-ins for the header, kept unique by remotePath so a re-emitted document
     * replaces its old copy.
     */
    private val mLatestCheckInList = mutableListOf<CheckInWrap>()
    /**
     * Resolved check-ins for the photo comparison and for sharing, keyed by FIRST_CHECKIN and
     * LAST_CHECKIN. getCheckInComparisonData and getComparisonDataForShare read only this map.
     */
    private val mFirstLastCheckIn = mutableMapOf<String, CheckInWrap>()


    /**
     * Emits the active plan, or null when there is no plan source or a plan emission fails.
     * getCheckInCollectionData checks whether it holds a value before building the header.
     */
    val mPlanLive: MediatorLiveData<PlanWrap> = MediatorLiveData<PlanWrap>()

    /**
     * Entry point for the whole screen. Calling it again removes the plan source and re-attaches
     * it, instead of leaving a second observer in place.
     */
    fun observePlanLiveData() {
        val observable = PlanRepository.activePlan()
        observable?.let { activeAggregate ->
            mPlanLive.removeSource(activeAggregate)
            mPlanLive.addSource(activeAggregate) {
                // Each successful plan emission re-attaches all three aggregate observers; each
                // loader removes its previous source before adding it again.
                if (it.isSuccessful) {
                    loadCheckInAggregate()
                    loadMeasurementAggregate()
                    loadExerciseAggregate()
                    mPlanLive.postValue(it.data())
                } else {
                    // A failed plan emission posts null and leaves the aggregate observers as they
                    // were.
                    mPlanLive.postValue(null)
                }
            }
        } ?: run {
            // With no plan source, the header and comparison come from the single newest check-in
            // in the collection. Passing null to both builders posts empty measurement and
            // exercise lists.
            mPlanLive.postValue(null)
            getCheckInCollectionData()
            getMeasurementData(null)
            getExerciseData(null)
        }
    }

    /**
     * Posts the size of mLatestCheckInDoc after a successful aggregate emission, and 1 after a
     * failed one.
     */
    val mCheckInCountLive = MutableLiveData<Event<Int>>()
    /**
     * Re-posts mCheckInAggregateWrap after every aggregate emission, whether it succeeded or
     * failed.
     */
    val mCheckInAggregateLive: MediatorLiveData<CheckInAggregateWrap> = MediatorLiveData<CheckInAggregateWrap>()

    /**
     * Turns each check-in aggregate emission into the inputs of the later stages:
     * mLatestCheckInDoc for the header and firstCheckIn/lastCheckIn for the photo comparison. It
     * then starts both stages, or the collection fallback on failure.
     */
    private fun loadCheckInAggregate() {
        val observable = AggregateRepository.observeCheckIns()
        mCheckInAggregateLive.removeSource(observable)
        mCheckInAggregateLive.addSource(observable) { resource ->
            if (resource.isSuccessful && resource.data() is CheckInAggregateWrap) {
                // Cleared first so each emission starts a fresh header selection.
                mLatestCheckInDoc.clear()
                mCheckInAggregateWrap = resource.data() as CheckInAggregateWrap
                // Keys are ordered by CheckInDataKeysComparator, and only the last one or two keys
                // are used.
                val keys =
                    mCheckInAggregateWrap?.checkInAggregates?.data?.keys?.toList()?.sortedWith(
                        CheckInDataKeysComparator()
                    ) ?: emptyList()
                // Example: keys [a, b, c] in comparator order give [doc of c, doc of b]; a single
                // key a gives [doc of a]; no keys give an empty list.
                if (keys.size > 1) {
                    mCheckInAggregateWrap?.checkInAggregates?.data?.get(keys[keys.size - 1])?.let { it1 ->
                        mLatestCheckInDoc.add(
                            it1
                        )
                    }
                    mCheckInAggregateWrap?.checkInAggregates?.data?.get(keys[keys.size - 2])?.let { it1 ->
                        mLatestCheckInDoc.add(
                            it1
                        )
                    }
                } else if (keys.size == 1) {
                    mCheckInAggregateWrap?.checkInAggregates?.data?.get(keys.first())?.let { it1 ->
                        mLatestCheckInDoc.add(
                            it1
                        )
                    }
                } else mLatestCheckInDoc = ArrayList()

                // Photo keys use their own comparator and are then kept only if the data map has
                // the same key. A photo flag without a matching document is therefore never
                // picked.
                val photoKeys =
                    mCheckInAggregateWrap?.checkInAggregates?.photos?.keys?.toList()
                        ?.sortedWith(CheckInPhotoKeysComparator())
                        ?: emptyList()

                val filteredPhotoKeys = photoKeys.filter {
                    mCheckInAggregateWrap?.checkInAggregates?.data?.keys?.contains(it) == true
                }

                // firstKey and lastKey are the first and last kept keys whose photo flag is
                // exactly true; a false or null flag skips the key. Both searches run over the
                // same list with the same test, so either both are null or both are set. Example:
                // {a: true, b: false, c: true} gives a and c, while {a: false, b: true} gives b
                // twice.
                val firstKey = filteredPhotoKeys.firstOrNull { key ->
                    mCheckInAggregateWrap?.checkInAggregates?.photos?.get(key) == true
                }

                val lastKey = filteredPhotoKeys.lastOrNull { key ->
                    mCheckInAggregateWrap?.checkInAggregates?.photos?.get(key) == true
                }

                // No photo check-in clears both sources. A single photo check-in becomes the only
                // source, and the stored LAST entry is removed so the comparison falls back to
                // single-image cells. Two or more take the first and the last.
                if (firstKey == null && lastKey == null) {
                    firstCheckIn = null
                    lastCheckIn = null
                } else if (firstKey == lastKey) {
                    firstCheckIn = firstKey?.let {
                        mCheckInAggregateWrap?.checkInAggregates?.data?.get(it)
                    }
                    lastCheckIn = null
                    mFirstLastCheckIn.remove(LAST_CHECKIN)
                } else {
                    firstCheckIn = firstKey?.let {
                        mCheckInAggregateWrap?.checkInAggregates?.data?.get(it)
                    }
                    lastCheckIn = lastKey?.let {
                        mCheckInAggregateWrap?.checkInAggregates?.data?.get(it)
                    }
                }
            }
            // Success runs both stages from the fields set above. Failure asks the collection for
            // one check-in instead.
            if (resource.isSuccessful) {
                getCheckInForComparison()
                getCheckInLiveData()
            } else {
                getCheckInCollectionData()
            }
            // A failed aggregate reports 1, the same count as the single check-in the fallback
            // query requests.
            mCheckInCountLive.postValue(
                Event(
                    if (resource.isSuccessful) mLatestCheckInDoc.size else 1
                )
            )
            mCheckInAggregateLive.postValue(mCheckInAggregateWrap)
        }
    }

    /**
     * Aggregate data values for the first and last photo check-ins, each a DocumentReference or a
     * path String; null means there is none. getCheckInForComparison resolves them into
     * mFirstLastCheckIn.
     */
    internal var firstCheckIn: Any? = null
    internal var lastCheckIn: Any? = null


    /**
     * Emits the header model, or a Resource wrapping a plain Exception when CheckInUtils returns
     * no card.
     */
    val mCheckinCellLive: MediatorLiveData<Resource<CheckInHeaderModel?>> = MediatorLiveData<Resource<CheckInHeaderModel?>>()
    /**
     * Resolves every document in mLatestCheckInDoc and builds the header once enough emissions
     * have arrived. With no documents it builds the header at once from an empty list.
     */
    private fun getCheckInLiveData() {
        // The lambdas below capture these locals, so all callbacks started by one call share one
        // counter and one target.
        var sourceCount = mLatestCheckInDoc.size
        var observeCount = 0
        mLatestCheckInList.clear()
        // An empty list still reaches createCheckInHeaderModel, which then passes no latest
        // check-in to getCheckInCard.
        if (mLatestCheckInDoc.size == 0) {
            createCheckInHeaderModel(mLatestCheckInList.map { it.checkIn })
        } else {
            mLatestCheckInDoc.forEach {
                // A DocumentReference contributes its path; any other entry is cast to a path
                // String.
                val checkInLiveData =
                    CheckInRepository.getCheckInDocLiveData(if (it is DocumentReference) it.path else it as String)
                // Removing the source first lets a rerun attach the same document LiveData again
                // with the new lambda and fresh counters.
                mCheckinCellLive.removeSource(checkInLiveData)
                dumpError("Observer ${mCheckinCellLive.hasActiveObservers()}")
                mCheckinCellLive.addSource(checkInLiveData) { checkInResource ->
                    dumpError("checkInResource ${checkInResource.isSuccessful}")
                    if (checkInResource.isSuccessful) {
                        // This counts successful emissions, not distinct documents, so after the
                        // threshold every later update rebuilds the header. Example with two
                        // documents: the first answer makes 1 (no header), the second makes 2
                        // (header from both), and a later update makes 3 (header rebuilt).
                        observeCount += 1
                        checkInResource.data()?.let {
                            // An entry with the same remotePath is removed before the new copy is
                            // added, so an update replaces a document instead of duplicating it.
                            mLatestCheckInList.firstOrNull { e ->
                                e.remotePath == it.remotePath
                            }?.let { e -> mLatestCheckInList.remove(e) }
                            mLatestCheckInList.add(it)
                        }
                        // Build the header only once every requested check-in has arrived
                        if (observeCount >= sourceCount) {
                            createCheckInHeaderModel(mLatestCheckInList.map { it1 -> it1.checkIn })
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the header from the check-in that sorts last under CheckInsByDateComparator. A null
     * or empty list gives getCheckInCard no latest check-in.
     */
    private fun createCheckInHeaderModel(latestCheckIns: List<CheckIn>?) {
        val checkIns = latestCheckIns?.sortedWith(CheckInsByDateComparator())
        val planStartDate = PlanRepository.getActivePlan()?.plan?.startDate
        // The active plan is passed only while CheckInUtils.isCheckInAllowed() returns true;
        // otherwise the card is built without a plan. The trainer's check-in config goes in as a
        // named argument.
        val checkInCard = CheckInUtils.getCheckInCard(
            app,
            if (CheckInUtils.isCheckInAllowed()) {
                PlanRepository.getActivePlan()?.plan
            } else {
                null
            },
            checkIns?.lastOrNull(),
            checkInConfig = TrainerRepository.getTrainer()?.trainer?.checkInConfig
        )
        val headerModel = checkInCard?.let {
            // The card's target tag serves twice: with the plan start date it gives the week
            // number, and reformatted from yyyyMMdd to dd MMM yyyy it becomes the displayed date.
            val weekNumber =
                CheckInUtils.getWeekNumber(
                    planStartDate,
                    checkInCard.targetTag
                )
            val startDate = checkInCard.targetTag

            CheckInHeaderModel(
                weekNumber,
                DateHelper.formatDate(
                    "yyyyMMdd",
                    "dd MMM yyyy",
                    // a zeroed target tag stands for today
                    if (startDate == "00000000") DateHelper.getCurrentDate("yyyyMMdd") else startDate
                ),
                checkInCard,
                false
            )
        }
        // When there is no card, observers still receive a result, as an error Resource.
        headerModel?.let {
            mCheckinCellLive.postValue(
                Resource(
                    it
                )
            )
        } ?: mCheckinCellLive.postValue(Resource(Exception()))
    }

    /**
     * Comparison cells that getCheckInComparisonData clears and refills on each build.
     */
    val mComparisonImageList = mutableListOf<Cell>()
    /**
     * Hosts the per-document comparison sources and the collection fallback source. It emits the
     * comparison cells, and every emitted list holds at least one cell.
     */
    val mComparisonImageListLive: MediatorLiveData<Event<List<Cell>>> = MediatorLiveData<Event<List<Cell>>>()
    /**
     * Resolves firstCheckIn and lastCheckIn into mFirstLastCheckIn, then builds the comparison
     * cells.
     */
    private fun getCheckInForComparison() {
        var sourceCount = 0
        firstCheckIn?.let {
            sourceCount += 1
        }
        lastCheckIn?.let {
            sourceCount += 1
        }
        // If neither is set, the cells are built straight away from whatever mFirstLastCheckIn
        // already holds.
        if (sourceCount == 0) {
            getCheckInComparisonData()
            return
        }
        // One counter is shared by both observers. The build runs only on the emission that makes
        // it exactly equal to sourceCount. Example with both set: the first answer makes 1, the
        // second makes 2 and builds, and a later update makes 3 and does not build again. Failed
        // emissions are not counted; a successful one with no data is counted but stores nothing.
        var observeCount = 0
        firstCheckIn?.let { data ->
            val checkInLiveData =
                CheckInRepository.getCheckInDocLiveData(if (data is DocumentReference) data.path else data as String)
            mComparisonImageListLive.removeSource(checkInLiveData)
            mComparisonImageListLive.addSource(checkInLiveData) {
                if (it.isSuccessful) {
                    observeCount += 1
                    it.data()?.let { it1 ->
                        mFirstLastCheckIn.put(
                            FIRST_CHECKIN,
                            it1
                        )
                    }
                    if (observeCount == sourceCount) {
                        getCheckInComparisonData()
                    }
                }
            }
        }
        lastCheckIn?.let {
            val checkInLiveData =
                CheckInRepository.getCheckInDocLiveData(if (it is DocumentReference) it.path else it as String)
            mComparisonImageListLive.removeSource(checkInLiveData)
            mComparisonImageListLive.addSource(checkInLiveData) {
                if (it.isSuccessful) {
                    observeCount += 1
                    // The later check-in is stored under LAST_CHECKIN, so getCheckInComparisonData
                    // pairs it with FIRST_CHECKIN.
                    it.data()?.let { it1 -> mFirstLastCheckIn.put(LAST_CHECKIN, it1) }
                    if (observeCount == sourceCount) {
                        getCheckInComparisonData()
                    }
                }
            }
        }
    }

    /**
     * Fallback used when there is no plan source or the aggregate fails. It fetches at most one
     * check-in and makes it the only comparison source.
     */
    private fun getCheckInCollectionData() {
        mLatestCheckInList.clear()
        // limit = 1 requests a single check-in, and only element 0 of the result is used.
        val listCheckInLiveData = CheckInRepository.listLimitCheckin(limit = 1)
        mComparisonImageListLive.removeSource(listCheckInLiveData)
        mComparisonImageListLive.addSource(listCheckInLiveData) { result ->
            if (result.isSuccessful && result.data() is List<*>) {
                // The check-in's remotePath goes into mLatestCheckInDoc for the header, and the
                // wrap itself becomes FIRST_CHECKIN.
                result.data()?.let { checkInsData ->
                    checkInsData.getOrNull(0)?.let { checkInWrap ->
                        mLatestCheckInDoc.add(checkInWrap.remotePath)
                        mFirstLastCheckIn.put(FIRST_CHECKIN, checkInWrap)
                    }
                }
            }
            // Runs on every emission, including failed ones, so the comparison always receives at
            // least the empty-state cell.
            getCheckInComparisonData()
            // The header is built only when mPlanLive already holds a plan.
            mPlanLive.value?.let {
                getCheckInLiveData()
            }
        }
    }

    /**
     * Builds the comparison cells from mFirstLastCheckIn. A LAST entry gives paired before/after
     * cells, its absence gives single-image cells, and an empty map or photo-less slots give one
     * empty-state cell.
     */
    private fun getCheckInComparisonData() {

        mComparisonImageList.clear()
        if (mFirstLastCheckIn.isNotEmpty()) {
            // The non-null cast expects a FIRST entry whenever the map has any entry.
            val firstCheckIn = mFirstLastCheckIn.get(FIRST_CHECKIN)?.checkIn as CheckIn
            val lastCheckIn = mFirstLastCheckIn.get(LAST_CHECKIN)?.checkIn

            val planStartDate = PlanRepository.getActivePlan()?.plan?.startDate
            val bullet = app.getString(R.string.bullet)
            val mDay = DateHelper.formatDate(
                "yyyyMMdd",
                "dd",
                firstCheckIn.date
            )
            val mDate = mDay + "\n" + DateHelper.formatDate(
                "yyyyMMdd",
                "MMM yyyy",
                firstCheckIn.date
            )
            val dateText = SpannableString(mDate);
            val semiBoldFont =
                ResourcesCompat.getFont(app, R.font.montserratsemibold);
            val boldFont =
                ResourcesCompat.getFont(app, R.font.montserratbold);
            boldFont?.let { CustomTypefaceSpan("", it) }?.let {
                dateText.setSpan(
                    it,
                    0,
                    mDay?.length ?: 0,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            };
            semiBoldFont?.let { CustomTypefaceSpan("", it) }?.let {
                dateText.setSpan(
                    it,
                    mDay?.length ?: 0,
                    dateText.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            };
            dateText.setSpan(
                RelativeSizeSpan(2.2f),
                0,
                mDay?.length ?: 0,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )


            // getPhotos turns the check-in's date and photos into a list of photo slots; only
            // slots 0 to 2 are read below.
            val beforeUrls =
                CheckInUtils.getPhotos(firstCheckIn.date, firstCheckIn.photos).toMutableList()

            lastCheckIn?.let {

                val secondMonth = DateHelper.formatDate(
                    "yyyyMMdd",
                    "dd MMM",
                    lastCheckIn.date
                )
                val secondWeek =
                    CheckInUtils.getWeekNumber(planStartDate, lastCheckIn.tag)

                val afterUrls =
                    CheckInUtils.getPhotos(lastCheckIn.date, lastCheckIn.photos).toMutableList()

                // A pair cell is added for a slot when either side has photo data, so a slot empty
                // on both sides is left out. Direct indexing expects both lists to hold at least
                // three slots. Example: before-photos in slots 0 and 2 and an after-photo in slot
                // 2 give two cells, for slots 0 and 2.
                for (index in 0..2) {
                    if (beforeUrls[index].photoData != null || afterUrls[index].photoData != null) {
                        mComparisonImageList.add(
                            HomeProgressionImageCell(
                                ProgressionComparisonImageModel(
                                    beforeUrls[index],
                                    afterUrls[index],
                                    firstCheckIn.date ?: "",
                                    lastCheckIn.date ?: ""
                                )
                            )
                        )
                    }
                }

            } ?: run {
                // With no LAST check-in, each slot with photo data gets a single-image cell.
                // getOrNull allows the list to be shorter than three.
                for (index in 0..2) {
                    if (beforeUrls.getOrNull(index)?.photoData != null) {
                        mComparisonImageList.add(
                            HomeProgressionSingleImageCell(
                                ProgressionComparisonSingleImageModel(
                                    beforeUrls[index],
                                    firstCheckIn.date ?: ""
                                )
                            )
                        )
                    }
                }
            }
        } else {
            mComparisonImageList.add(HomeProgressionEmptyImageCell())
        }
        // Covers a FIRST check-in whose slots all lack photo data, so the posted list is never
        // empty.
        if (mComparisonImageList.isEmpty())
            mComparisonImageList.add(HomeProgressionEmptyImageCell())
        mComparisonImageListLive.postValue(Event(mComparisonImageList))

    }

    /**
     * Measurement values grouped by measurement key and then by date, e.g. weight -> {d1: 80, d2:
     * 75}; rebuilt on every getMeasurementData call.
     */
    private val mMeasurementList = HashMap<String, HashMap<String, Any>>()

    /**
     * Models from the last build: one per measurable when a MeasurementAggregateWrap was given,
     * otherwise none.
     */
    val mMeasurementCellList = mutableListOf<ProgressionMeasurementModel>()

    val mMeasurementListLive: MediatorLiveData<Event<List<ProgressionMeasurementCell>>> = MediatorLiveData<Event<List<ProgressionMeasurementCell>>>()
    /**
     * Emits true when no measurable has a target above zero, and false otherwise.
     */
    val mMeasurementTargetLive: MediatorLiveData<Event<Boolean>> = MediatorLiveData<Event<Boolean>>()

    /**
     * Observes the measurement aggregate. Success rebuilds the rows; failure posts an empty list
     * and refreshes the target flag.
     */
    private fun loadMeasurementAggregate() {
        val observable = AggregateRepository.observeMeasurements()
        mMeasurementListLive.removeSource(observable)
        mMeasurementListLive.addSource(observable) { resource ->
            if (resource.isSuccessful) {
                getMeasurementData(resource.data())
            } else {
                mMeasurementListLive.postValue(Event(emptyList()))
                checkMeasurementTargetValues()
            }
        }
    }

    /**
     * Turns a measurement aggregate into one row per measurable, with the first and last non-zero
     * values in HomeMeasurableDatesComparator order and a trend flag. A null aggregate, or one
     * that is not a MeasurementAggregateWrap, posts an empty list.
     */
    private fun getMeasurementData(measurementAggregateWrap: BaseAggregateWrap?) {
        mMeasurementList.clear()
        mMeasurementCellList.clear()
        // updateSortedMap is called with the current user before getMeasurable() is read; without
        // a user it is skipped.
        UserRepository.getCurrentUser()?.let {
            MeasurementUnitUtils.updateSortedMap(
                it.user
            )
        }
        val measurable = MeasurementUnitUtils.getMeasurable()
        checkMeasurementTargetValues()
        // Stays empty unless the aggregate is a MeasurementAggregateWrap, whose dates are visited
        // in HomeMeasurementAggregateDatesComparator order and regrouped per key.
        val modelList = mutableListOf<ProgressionMeasurementModel>()
        (measurementAggregateWrap as? MeasurementAggregateWrap)?.let { wrap ->
            wrap.measurementAggregate.keys.toList().sortedWith(HomeMeasurementAggregateDatesComparator())
                .forEach { date ->
                    wrap.measurementAggregate[date]?.keys?.forEach { key ->
                        wrap.measurementAggregate[date]?.get(key)
                            ?.let { value ->
                                if (value.toString().toDoubleOrNull() != 0.0) {
                                    // Values that parse to 0.0 were dropped by the check above. A
                                    // value that is not a number parses to null, which is not 0.0,
                                    // so it is kept.
                                    mMeasurementList[key]?.let { hashMap ->
                                        hashMap[date] = value
                                    } ?: run {
                                        mMeasurementList[key] = hashMapOf(date to value)
                                    }
                                }
                            }
                    }
                }

            // Every measurable gets a row, including one with no stored values, so the rows follow
            // the order of getMeasurable().
            measurable.forEach {
                if (mMeasurementList[it.firestoreKey] != null) {
                    val value = mMeasurementList[it.firestoreKey] ?: hashMapOf()
                    val keys = value.keys.toList()
                        .sortedWith(HomeMeasurableDatesComparator())
                    // With a single date only previousData exists, and both currentData and the
                    // trend stay null.
                    val size = keys.size > 1
                    // lastDate holds keys.first() and supplies previousData; keys.last() supplies
                    // currentData.
                    val lastDate = keys.first()
                    // A stored value that does not parse as a number is shown as 0.0.
                    val previousData = ProgressionValueModel(
                        lastDate,
                        (value[lastDate]?.toString()?.toDoubleOrNull() ?: 0.0)
                    )
                    val currentData = if (size) {
                        keys.last().let { nextDate ->
                            ProgressionValueModel(
                                nextDate,
                                (value[nextDate].toString().toDoubleOrNull() ?: 0.0)
                            )
                        }
                    } else null

                    // With a non-zero target the trend is true when the value moved toward it,
                    // false when the target lies between the two values, and null when the value
                    // did not change. Example: target 70, previous 80, current 75: the max of the
                    // three is 80, not the target, but the min is 70, so the result is 75 < 80,
                    // true. Target 78 with the same values is neither max nor min, so the result
                    // is false.
                    val isTrendUp = if (size) {
                        if (it.target != null && it.target != 0.0) {
                            currentData?.let { it1 ->
                                if (it.target == (max(
                                        it.target ?: 0.0,
                                        max(previousData.value, it1.value)
                                    ))
                                ) {
                                    if (it1.value != previousData.value) {
                                        it1.value > previousData.value
                                    } else null
                                } else if (it.target == min(
                                        it.target ?: 0.0,
                                        min(previousData.value, it1.value)
                                    )
                                ) {
                                    if (it1.value != previousData.value) {
                                        it1.value < previousData.value
                                    } else null
                                } else false
                            }
                        } else {
                            // Without a non-zero target a rise gives true and a fall gives false;
                            // for example, 60 to 62 is true and 62 to 60 is false.
                            if ((currentData?.value ?: 0.0) != previousData.value) {
                                (currentData?.value ?: 0.0) > previousData.value
                            } else null
                        }
                    } else null
                    modelList.add(
                        ProgressionMeasurementModel(
                            it.firestoreKey,
                            it.displayName ?: " - ",
                            previousData,
                            currentData,
                            isTrendUp,
                            it.target,
                            it.unitType.value
                        )
                    )
                } else {
                    // A measurable without data gets a row with no values and no trend.
                    modelList.add(
                        ProgressionMeasurementModel(
                            it.firestoreKey,
                            it.displayName ?: " - ",
                            null,
                            null,
                            null,
                            it.target,
                            it.unitType.value
                        )
                    )
                }
            }
        }
        mMeasurementCellList.addAll(modelList)
        mMeasurementListLive.postValue(Event(mMeasurementCellList.map { ProgressionMeasurementCell(it) }))
    }

    /**
     * Finds any measurable with a target above zero, counting a null target as 0.0.
     */
    private fun checkMeasurementTargetValues() {
        val unit = MeasurementUnitUtils.getMeasurable().firstOrNull {
            (it.target ?: 0.0) > 0.0
        }
        mMeasurementTargetLive.postValue((Event(if (unit == null) true else false)))
    }

    private val mExerciseLogs = HashMap<String, HashMap<String, ExerciseMax>>()

    /**
     * Emits exercise cards sorted by ExerciseCellsByNameComparator, or an empty list on failure or
     * when no aggregate is given.
     */
    val mExerciseProgressionLive: MediatorLiveData<Event<List<ProgressionExerciseCell>>> = MediatorLiveData<Event<List<ProgressionExerciseCell>>>()

    private fun loadExerciseAggregate() {
        val observable = AggregateRepository.observeExercise()
        mExerciseProgressionLive.removeSource(observable)
        mExerciseProgressionLive.addSource(observable) { resource ->
            mExerciseLogs.clear()
            if (resource.isSuccessful && resource.data() is ExerciseAggregateWrap) {
                getExerciseData(resource.data() as ExerciseAggregateWrap)
            } else {
                mExerciseProgressionLive.postValue(Event(emptyList()))
            }
        }
    }

    /**
     * Builds up to three cards per exercise, one each for reps with weight, duration and reps,
     * when that type has at least one non-zero best value. Each value model holds the first entry
     * and, when there is more than one date, the last entry in that type's comparator order.
     */
    private fun getExerciseData(data: ExerciseAggregateWrap?) {
        val exerciseAggregateMap = data?.map
        val exerciseData = mutableListOf<ProgressionExerciseCell>()
        exerciseAggregateMap?.let { it ->
            it.keys.forEach {
                exerciseAggregateMap[it]?.let { exerciseMaxReps ->
                    val durationMaxAggregate =
                        exerciseMaxReps.duration
                    val maxRepsAggregate =
                        exerciseMaxReps.reps
                    val repsMaxWithWeightAggregate =
                        exerciseMaxReps.repsAndWeight

                    // An exercise whose three maps are all null or empty is skipped.
                    if ((durationMaxAggregate?.isNotEmpty() == true) || (maxRepsAggregate?.isNotEmpty() == true) || (repsMaxWithWeightAggregate?.isNotEmpty() == true)) {
                        // typeValue collects one value model per exercise type, keyed by the
                        // ExerciseType value. All cards of the exercise share this map and differ
                        // only in their selected type.
                        val typeValue = hashMapOf<String, ProgressionExerciseValueModel>()
                        val name = exerciseMaxReps.name

                        // Entries with a maxWeight of 0.0 are dropped before the dates are sorted;
                        // the chosen entries are then read from the unfiltered map by date.
                        repsMaxWithWeightAggregate?.let { repMax ->
                            val sortedValue = repMax.filterValues {
                                it.maxWeight.let { max ->
                                    if (max != 0.0) {
                                        true
                                    } else {
                                        false
                                    }
                                }
                            }
                            if (sortedValue.isNotEmpty()) {
                                val sortedKeys =
                                    sortedValue.keys.toList().sortedWith(HomeWeightMaxDatesComparator())
                                // A single remaining date leaves currentData null. Example: d1 and
                                // d3 with non-zero weights and d2 with 0.0 give previous d1 and
                                // current d3 when the comparator orders them that way.
                                val sortedKey = sortedKeys.size > 1
                                val previousData =
                                    sortedKeys.first().let { previousDate ->

                                        Pair(
                                            previousDate,
                                            repMax[previousDate]
                                        )
                                    }

                                val currentData = if (sortedKey) {
                                    sortedKeys.last().let { nextDate ->
                                        Pair(
                                            nextDate,
                                            repMax[nextDate]
                                        )
                                    }
                                } else null
                                val exerciseValueModel =
                                    ProgressionExerciseValueModel(
                                        previousData,
                                        currentData
                                    )

                                typeValue[ExerciseType.REPS_W_WEIGHT.value] =
                                    exerciseValueModel
                            }
                        }

                        // Same steps for duration, dropping entries whose maxDuration is 0.
                        durationMaxAggregate?.let { durationMax ->

                            val sortedValue = durationMax.filterValues {
                                it.maxDuration.let { max ->
                                    if (max != 0) {
                                        true
                                    } else {
                                        false
                                    }
                                }
                            }
                            if (sortedValue.isNotEmpty()) {
                                val sortedKeys =
                                    sortedValue.keys.toList()
                                        .sortedWith(HomeDurationMaxDatesComparator())
                                val sortedKey = sortedKeys.size > 1
                                val previousData =
                                    sortedKeys.first()
                                        .let { previousDate ->
                                            Pair(previousDate,durationMax[previousDate]) }

                                val currentData = if (sortedKey) {
                                    sortedKeys.last().let { nextDate ->
                                            Pair(nextDate,durationMax[nextDate]) }
                                } else null
                                val exerciseValueModel =
                                    ProgressionExerciseValueModel(
                                        previousData,
                                        currentData
                                    )

                                typeValue[ExerciseType.DURATION.value] =
                                    exerciseValueModel
                            }
                        }
                        // Same steps for reps, dropping entries whose maxReps is 0.
                        maxRepsAggregate?.let { maxReps ->

                            val sortedValue = maxReps.filterValues {
                                it.maxReps.let { max ->
                                    if (max != 0) {
                                        true
                                    } else {
                                        false
                                    }
                                }
                            }

                            if (sortedValue.isNotEmpty()) {
                                val sortedKeys =
                                    sortedValue.keys.toList()
                                        .sortedWith(HomeRepsMaxDatesComparator())
                                val sortedKey = sortedKeys.size > 1

                                val previousData =
                                    sortedKeys.first()
                                        .let { previousDate -> Pair(previousDate,maxReps[previousDate]) }

                                val currentData = if (sortedKey) {
                                    sortedKeys.last().let { nextDate ->Pair(nextDate,maxReps[nextDate]) }
                                } else null
                                val exerciseValueModel =
                                    ProgressionExerciseValueModel(
                                        previousData,
                                        currentData
                                    )
                                typeValue[ExerciseType.REPS.value] =
                                    exerciseValueModel
                            }
                        }

                        // Cards are added in the order reps with weight, duration, reps, before
                        // the final sort by name. Each card's bookmark flag is looked up for its
                        // own type and is false when missing.
                        if (typeValue.isNotEmpty()) {


                            if (typeValue[ExerciseType.REPS_W_WEIGHT.value] != null) {
                                exerciseData.add(
                                    ProgressionExerciseCell(
                                        ProgressionExerciseModel(
                                            it,
                                            name ?: "",
                                            ExerciseType.REPS_W_WEIGHT.value,
                                            typeValue,
                                            exerciseMaxReps.bookmark?.get(
                                                ExerciseType.REPS_W_WEIGHT.value
                                            ) ?: false
                                        )
                                    )
                                )
                            }
                            if (typeValue[ExerciseType.DURATION.value] != null) {
                                exerciseData.add(
                                    ProgressionExerciseCell(
                                        ProgressionExerciseModel(
                                            it,
                                            name ?: "",
                                            ExerciseType.DURATION.value,
                                            typeValue,
                                            exerciseMaxReps.bookmark?.get(
                                                ExerciseType.DURATION.value
                                            ) ?: false
                                        )
                                    )
                                )
                            }

                            if (typeValue[ExerciseType.REPS.value] != null) {
                                exerciseData.add(
                                    ProgressionExerciseCell(
                                        ProgressionExerciseModel(
                                            it,
                                            name ?: "",
                                            ExerciseType.REPS.value,
                                            typeValue,
                                            exerciseMaxReps.bookmark?.get(
                                                ExerciseType.REPS.value
                                            ) ?: false
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        // A null aggregate reaches this line with no cards, so an empty list is posted.
        mExerciseProgressionLive.postValue(Event(exerciseData.sortedWith(ExerciseCellsByNameComparator())))
    }

    /**
     * The trainer setting is read first, through toString, so a number or a numeric string both
     * work. A value that does not parse as an Int falls through to the app config, and then to 5.
     * Example: "8" gives 8, while "eight" gives the app config's value or 5.
     */
    fun getExerciseCardLimit(): Int {
        return (TrainerRepository.getTrainer()?.trainer?.appConfig?.progression?.get("exercise_card_limit")?.toString()?.toIntOrNull() ?: ConfigRepository.getAppConfig()?.getProgressInfo()?.exercise_card_limit) ?: 5
    }

    /**
     * Only the exact strings "Male" and "Female" are kept. Any other value, including an empty one
     * or different casing, uses the trainer's default gender, or an empty string when that is
     * missing too.
     */
    fun getGender(): String {
        val gender = UserRepository.getCurrentUser()?.user?.profile?.gender ?: ""
        return if (gender == "Male" || gender == "Female") gender else TrainerRepository.getTrainer()?.trainer?.features?.defaultGender ?: ""
    }

    /**
     * Builds the before/after share data only when both FIRST_CHECKIN and LAST_CHECKIN hold
     * check-ins; otherwise it returns null.
     */
    fun getComparisonDataForShare(): HashMap<String, ComparePhotosModel>? {

        val firstCheckIn = mFirstLastCheckIn.get(FIRST_CHECKIN)?.checkIn
        val secondCheckIn = mFirstLastCheckIn.get(LAST_CHECKIN)?.checkIn

        return if (firstCheckIn != null && secondCheckIn != null) {
            val planStartDate = PlanRepository.getActivePlan()?.plan?.startDate
            // Both dates are reformatted from yyyyMMdd to dd MMM yyyy. Only the second date and
            // week get fallback text when the helpers return null.
            val firstMonth = DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                firstCheckIn.date
            )

            val secondMonth = DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                secondCheckIn.date
            ) ?: " - "

            val firstWeek = CheckInUtils.getWeekNumber(
                planStartDate,
                firstCheckIn.tag
            )
            val secondWeek = CheckInUtils.getWeekNumber(
                planStartDate,
                secondCheckIn.tag
            ) ?: "Week  - "

            // "before" maps to the first check-in and "after" to the last.
            HashMap<String, ComparePhotosModel>().apply {
                put("before", parsePhotosList(firstCheckIn, firstWeek, firstMonth))
                put("after", parsePhotosList(secondCheckIn, secondWeek, secondMonth))
            }
        } else {
            null
        }
    }

    /**
     * Packs one check-in for sharing: its week label upper-cased in the default locale, its date
     * text, its photo list and its measurements keyed by firestoreKey.
     */
    private fun parsePhotosList(checkIn: CheckIn, week: String?, month: String?): ComparePhotosModel {
        val photoList = CheckInUtils.getPhotos(checkIn.date, checkIn.photos).toMutableList()
        val measurementHashMap = getMeasurementHashMap(checkIn)
        return ComparePhotosModel(week?.uppercase(Locale.getDefault()).toString(), month, photoList, measurementHashMap)
    }

    /**
     * Keyed by firestoreKey, so if two measurables share a key the later one in the list wins.
     */
    private fun getMeasurementHashMap(checkIn: CheckIn): HashMap<String, MeasurementModel> {
        val hashMap = HashMap<String, MeasurementModel>()
        val list = MeasurementUnitUtils.getMeasurablesFromObject(checkIn.measurements)
        for (position in 0 until list.size) {
            hashMap[list[position].firestoreKey] = list[position]
        }
        return hashMap
    }

}
