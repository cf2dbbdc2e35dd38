/*
 * Builds a before/after comparison of two check-ins for display: measurement rows for a list plus
 * photo and measurement data for each side. Each side's check-in arrives through its own LiveData,
 * wired as a source of a MediatorLiveData. The shared counters count and sourceCount gate
 * rendering so that getData runs only once every expected side has delivered. Date pickers can
 * later swap one side by looking up a document reference in the aggregate held in checkIn. getData
 * then rebuilds comparisonList and posts the result on comparisonLiveData.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.delegate.MeasurementCardCell
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.modules.checkin.models.MeasurementModel
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.checkin.utils.ComparisonDataModel
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.CheckInAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.ConfigUtils
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.launch
import java.util.Locale

class CheckInComparisonViewModel(app: Application) : BaseScopeViewModel(app) {
    private lateinit var leftCheckInLiveData: LiveData<Resource<CheckIn>>
    private lateinit var rightCheckInLiveData: LiveData<Resource<CheckIn>>
    internal lateinit var leftCheckIn: CheckIn
    internal lateinit var rightCheckIn: CheckIn
    private val dataSingletonHolder: DataSingletonHolder = DataSingletonHolder.getInstance()
    internal var datesList: MutableList<String>? = null
    private val comparisonList: MutableList<Cell> = mutableListOf()
    /**
     * Carries the rendered comparison and also hosts the left source, so it must have an active
     * observer for left check-ins to arrive at all.
     */
    val comparisonLiveData: MediatorLiveData<ComparisonDataModel> = MediatorLiveData()
    internal var checkInAggregateLiveData: MediatorLiveData<ComparisonDataModel>? = null
    /**
     * Never given a value; it only hosts the right source, and a MediatorLiveData watches its
     * sources only while it has active observers.
     */
    val comparisonLiveDataRightCheckIn: MediatorLiveData<ComparisonDataModel> = MediatorLiveData()
    /**
     * Number of sides that must report before rendering: 2 for a normal comparison, 1 when only
     * the left check-in is shown.
     */
    internal var sourceCount = 2
    /**
     * Counts check-in sides that have delivered data and is compared with sourceCount; the date
     * pickers decrement it before swapping one source so the new emission brings it back to sourceCount.
     */
    private var count = 0
    private var leftLoaded = false
    private var rightLoaded = false
    val errorLiveData = MutableLiveData<Boolean>()
    internal var firstCheckInDate: String = ""
    /**
     * Read once at construction, so a plan change afterwards does not alter week labels.
     */
    private val activePlanData: PlanWrap? = PlanRepository.getActivePlan()
    /**
     * Aggregate whose checkInAggregates data maps "yyyyMMdd" keys to document references, used by
     * the date pickers.
     */
    var checkIn: Resource<CheckInAggregateWrap>? = null

    fun getCheckInData() {
        // viewModelScope cancels this block when the ViewModel is cleared.
        viewModelScope.launch(block = CheckInComparisonLoadBlock(this))
    }

    private fun fetchLeftCheckInOnly(leftDocReference: DocumentReference) {
        leftCheckInLiveData = dataSingletonHolder.getCheckInLiveData(leftDocReference)
        sourceCount = 1
        count = 0
        leftLoaded = false
        rightLoaded = false
        // An empty right check-in lets getData read rightCheckIn without it being uninitialized.
        rightCheckIn = CheckIn()
        getLeftCheckInData(leftCheckInLiveData)
    }

    /**
     * Resets the gate before wiring, so data left over from a previous load cannot trigger an
     * early render.
     */
    internal fun fetchCheckInData(leftDocReference: DocumentReference?, rightDocReference: DocumentReference?) {
        sourceCount = 2
        count = 0
        leftLoaded = false
        rightLoaded = false
        if (leftDocReference != null && rightDocReference != null) {
            leftCheckInLiveData = dataSingletonHolder.getCheckInLiveData(leftDocReference)
            rightCheckInLiveData = dataSingletonHolder.getCheckInLiveData(rightDocReference)
            getLeftCheckInData(leftCheckInLiveData)
            getRightCheckInData(rightCheckInLiveData)
        } else {
            errorLiveData.postValue(true)
        }
    }

    private fun getRightCheckInData(checkInLiveData: LiveData<Resource<CheckIn>>) {
        // Detaching the previous source first keeps only one right check-in feeding updates;
        // rightCheckInLiveData must already be assigned, or this line throws.
        comparisonLiveDataRightCheckIn.removeSource(rightCheckInLiveData)
        rightCheckInLiveData = checkInLiveData
        comparisonLiveDataRightCheckIn.addSource(checkInLiveData, object : Observer<Resource<CheckIn>> {
            override fun onChanged(resource: Resource<CheckIn>) {
                if (resource.isSuccessful && resource.data() != null) {
                    rightCheckIn = resource.data()
                    // A side is counted only on its first successful emission, so later updates
                    // re-render without inflating count.
                    if (!rightLoaded) {
                        rightLoaded = true
                        count++
                    }
                    // Example: if right arrives first, count becomes 1 and nothing renders; when
                    // left arrives, count reaches 2 and the left observer renders.
                    if (count >= sourceCount && leftLoaded) getData()
                } else {
                    errorLiveData.postValue(true)
                }
            }
        })
    }

    private fun getLeftCheckInData(checkInLiveData: LiveData<Resource<CheckIn>>) {
        comparisonLiveData.removeSource(leftCheckInLiveData)
        leftCheckInLiveData = checkInLiveData
        comparisonLiveData.addSource(checkInLiveData, object : Observer<Resource<CheckIn>> {
            override fun onChanged(resource: Resource<CheckIn>) {
                if (resource.isSuccessful && resource.data() != null) {
                    leftCheckIn = resource.data()
                    if (!leftLoaded) {
                        leftLoaded = true
                        count++
                    }
                    // Unlike the right observer, this does not check rightLoaded, because with
                    // sourceCount 1 only the left side is awaited.
                    if (count >= sourceCount) getData()
                } else {
                    errorLiveData.postValue(true)
                }
            }
        })
    }

    fun getCheckInAggregateData(): MediatorLiveData<ComparisonDataModel>? {
        return checkInAggregateLiveData
    }

    /**
     * Both lateinit check-ins must be set before this runs; the observers call it only after the
     * count gate passes.
     */
    fun getData() {
        val leftData = leftCheckIn
        val rightData = rightCheckIn
        val startDate = activePlanData?.plan?.startDate

        val beforeDate = DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", leftData.date)
        val afterDate = DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", rightData.date

        ) ?: " - "

        // A week label is computed only when the check-in belongs to the active plan; otherwise it
        // is an empty string.
        val beforeWeek = if (activePlanData?.id == leftData.plan_id) CheckInUtils.getWeekNumber(startDate, leftData.tag) else ""
        val afterWeek = if (activePlanData?.id == rightData.plan_id) CheckInUtils.getWeekNumber(startDate, rightData.tag) else ""

        parseRecyclerList(leftData, rightData)
        val comparePhotosMap: HashMap<String, ComparePhotosModel> = HashMap()
        comparePhotosMap["before"] = parsePhotosList(leftData, beforeWeek, beforeDate)
        comparePhotosMap["after"] = parsePhotosList(rightData, afterWeek, afterDate)
        comparisonLiveData.value = ComparisonDataModel(comparisonList, comparePhotosMap)
    }

    private fun parsePhotosList(checkInData: CheckIn, checkInTag: String?, date: String?): ComparePhotosModel {
        val photoList = CheckInUtils.getPhotos(checkInData.date, checkInData.photos).toMutableList()
        val measurementModelList = getMeasurementHashMap(checkInData)
        // Calling toString on the nullable result turns a null tag into the text "null".
        return ComparePhotosModel(checkInTag?.toUpperCase(Locale.getDefault()).toString(), date, photoList, measurementModelList)
    }

    private fun getMeasurementHashMap(checkInData: CheckIn): HashMap<String, MeasurementModel> {
        val measurement = HashMap<String, MeasurementModel>()
        val measureModel = MeasurementUnitUtils.getMeasurablesFromObject(checkInData.measurements)
        val measureModelLength = measureModel.size
        for (i in 0 until measureModelLength) {
            // Keyed by firestoreKey; a repeated key keeps the last measurable.
            measurement[measureModel[i].firestoreKey] = measureModel[i]
        }
        return measurement
    }

    private fun parseRecyclerList(beforeCheckIn: CheckIn, afterCheckIn: CheckIn) {
        comparisonList.clear()
        val measurables = MeasurementUnitUtils.getMeasurable()
        val colorArray = ConfigUtils.getComparisonColors()
        // Integer division: with 8 measurables this is 12, so index 0 gives 36 for before and 48
        // for after. An empty list would throw ArithmeticException.
        val incrementPercent = 100 / measurables.size

        val measurableSize = measurables.size
        for (index in 0 until measurableSize) {
            val beforeLevel: Double? = beforeCheckIn.measurements?.get(measurables[index].firestoreKey)
            val afterLevel: Double? = afterCheckIn.measurements?.get(measurables[index].firestoreKey)
            // A missing value counts as 0.0, so a row appears only when at least one side has a
            // positive reading.
            if ((beforeLevel ?: 0.0) > 0.0 || (afterLevel ?: 0.0) > 0.0) {
                val data = ComparisonValueModel(
                    measurables[index].firestoreKey,
                    measurables[index].displayName,
                    beforeLevel,
                    afterLevel,
                    measurables[index].unitType, getColor(colorArray[0], incrementPercent * (index + 3)), getColor(colorArray[1], incrementPercent * (index + 4)))
                val measurementCellData = MeasurementCardCell(data)
                comparisonList.add(measurementCellData)
            }
        }
    }

    /**
     * Converts the picked display date back to the aggregate key; an unknown date or format leaves
     * the current comparison unchanged.
     */
    fun getLeftCheckInData(date: String?) {
        date?.let {
            val indexCheckInDate = DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", it)

            val checkInData = checkIn?.data()?.checkInAggregates?.data
            val documentReference = checkInData?.get(indexCheckInDate)
            if (indexCheckInDate != null && documentReference != null) {
                // Uncounting the side first means the new source's first emission raises count
                // back to sourceCount and re-renders.
                if (leftLoaded) {
                    leftLoaded = false
                    count--
                }
                // The !! throws if the stored object cannot be turned into a document reference.
                getLeftCheckInData(dataSingletonHolder.getCheckInLiveData(FirestoreUtils.getDocumentReferenceFromObject(documentReference)!!))
            }
        }
    }

    fun getRightCheckInData(date: String?) {
        date?.let {
            val indexCheckInDate = DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", it)
            val checkInData = checkIn?.data()?.checkInAggregates?.data
            val documentReference = checkInData?.get(indexCheckInDate)
            if (indexCheckInDate != null && documentReference != null) {
                if (rightLoaded) {
                    rightLoaded = false
                    count--
                }
                getRightCheckInData(dataSingletonHolder.getCheckInLiveData(FirestoreUtils.getDocumentReferenceFromObject(documentReference)!!))
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private fun getColor(color: String, incrementPercent: Int): Int {
        // The hex value of the percent is computed but not applied to the colour
        String.format("%02X", incrementPercent)
        return Color.parseColor(color)
    }

}

/**
 * Match the "before" and "after" keys used for the photo map in getData.
 */
const val BEFORE_DATA = "before"
const val AFTER_DATA = "after"
/**
 * Equal to the patterns passed as literals to DateHelper.formatDate in this class.
 */
const val SOURCE_FORMAT = "yyyyMMdd"
const val TARGET_FORMAT = "dd MMM yyyy"
