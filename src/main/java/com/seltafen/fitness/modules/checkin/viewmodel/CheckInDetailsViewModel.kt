/*
 * Loads check-ins from CheckInRepository in pages of five and turns them into cells for a check-in
 * history screen: a header cell built from the active plan and the newest check-in, then one
 * detail cell per check-in. getCheckInLiveData must be called first, because it creates the
 * MediatorLiveData that getCheckInLimitData feeds. Each successful query result goes through
 * createCellList, which rebuilds the shared cellList for the first page or appends to it for later
 * pages, and then posts a copy. getCheckInModel and getPhotos read the same cellList, so their
 * indexes are cell positions with the header included.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInHeaderCell
import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.data.PlanState

private const val CHECKIN_PAGE_LIMIT = 5L

private const val SOURCE_DATE_FORMAT = "yyyyMMdd"
private const val TARGET_DATE_FORMAT = "dd MMM yyyy"

class CheckInDetailsViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Set when a page comes back empty; it blocks further paged requests until a request without
     * afterValue resets it.
     */
    private var isLastLoaded = false
    private val cellList: MutableList<Cell> = ArrayList()

    private lateinit var checkInLiveData: MediatorLiveData<List<Cell>>
    val planLiveData = MediatorLiveData<List<Cell>>()

    var checkInTempList: ArrayList<CheckIn> = ArrayList()

    /**
     * A null afterValue asks for the first page and rebuilds the list; a non-null value asks for
     * the page after that value and appends to it.
     */
    fun getCheckInLimitData(afterValue: String? = null, ) {
        if (isLastLoaded && afterValue != null) return
        if (afterValue == null) isLastLoaded = false
        val query = CheckInRepository.listLimitCheckin(CHECKIN_PAGE_LIMIT, afterValue)
        // Removing the query first keeps the same LiveData from being registered twice on the
        // mediator.
        checkInLiveData.removeSource(query)
        checkInLiveData.addSource(query) {
            if (it.isSuccessful) {
                checkInTempList = ArrayList()
                // An empty first page still falls through, so the header cell is built; an empty
                // later page ends paging and leaves the cells unchanged.
                if(it.data()?.isEmpty() == true){
                    isLastLoaded = true
                    if(afterValue != null){
                        return@addSource
                    }
                }
             it.data()?.forEach {i->
                 checkInTempList.add(i.checkIn)
                }
                createCellList(checkInTempList, afterValue == null)
            }
        }
    }

    /**
     * A new mediator is created on every call, so observers must subscribe to the instance
     * returned by the latest call.
     */
    fun getCheckInLiveData(): MediatorLiveData<List<Cell>> {
        checkInLiveData = MediatorLiveData()
        return checkInLiveData
    }

    /**
     * Synchronized because each query callback changes the shared cellList.
     */
    @Synchronized
    private fun createCellList(latestCheckIns: List<CheckIn>?, isInitial: Boolean = true) {
        val activePlan = PlanRepository.getActivePlan()
        val planStartDate = activePlan?.plan?.startDate
        if (isInitial) {
            cellList.clear()
        }
        // Sorted ascending by numeric date, so lastOrNull is the newest dated check-in; dates that
        // don't parse become null and sort first.
        val checkInList = latestCheckIns?.sortedBy { it.date?.toIntOrNull() }

        if (isInitial) {
            // Add header cell
            val model = CheckInUtils.getCheckInCard(
                app,
                if (CheckInUtils.isCheckInAllowed()) PlanRepository.getActivePlan()?.plan else null,
                checkInList?.lastOrNull(),
                checkInConfig = TrainerRepository.getTrainer()?.trainer?.checkInConfig
            )
            model?.let {
                val week = CheckInUtils.getWeekNumber(planStartDate, it.targetTag)
                val targetTag = it.targetTag
                // An all-zero target tag is replaced by today's date before it is formatted.
                val checkTag =
                    if (targetTag == "00000000") DateHelper.getCurrentDate(SOURCE_FORMAT)
                    else targetTag
                val formatedDate = DateHelper.formatDate(SOURCE_FORMAT, "EEE, dd MMM yyyy", checkTag)
                cellList.add(
                    CheckInHeaderCell(
                        CheckInHeaderModel(
                            week,
                            formatedDate,
                            it,
                            checkInList?.size != 0
                        )
                    )
                )
            }
        }
        if (checkInList != null) {
            // When a page is appended, the previous page's last detail cell has no bottom
            // connector, and it gets one if this page has check-ins. For example, page one ends at
            // index 4 with showBottomConnector false; page two brings 3 check-ins, so the flag
            // flips to true.
            val lastCell = cellList.lastOrNull()
            if (lastCell != null) {
                ((lastCell as? CheckInDetailCell)?.checkInDetail)?.showBottomConnector =
                    checkInList.isNotEmpty()
            }
            val checkInListSize = checkInList.sortedByDescending { it.tag?.toIntOrNull() ?: 0 }.size
            // The newest tag comes first; missing or non-numeric tags count as 0 and go last.
            checkInList.sortedByDescending { it.tag?.toIntOrNull() ?: 0 }.forEachIndexed { index, checkIn ->
                var date = checkIn.date
                if (date == "00000000") {
                    date = DateHelper.getCurrentDate(SOURCE_FORMAT)
                }
                val formattedDate = date?.let { DateHelper.formatDate(SOURCE_FORMAT, TARGET_FORMAT, it) }

                // The week number is filled only for check-ins on the user's current aplan. The
                // first check-in of the first page has no top connector and is the only one that
                // can be editable. The last check-in of each page has no bottom connector until a
                // later page arrives.
                cellList.add(
                    CheckInDetailCell(
                        CheckInDetailModel(
                            week = if (UserRepository.getCurrentUser()?.user?.aplan != null && UserRepository.getCurrentUser()?.user?.aplan == checkIn.plan_id)
                                CheckInUtils.getWeekNumber(planStartDate, checkIn.tag) else "",
                            date = formattedDate,
                            photos = CheckInUtils.getPhotos(checkIn.date, checkIn.photos),
                            measurementValues = CheckInUtils.getMeasurements(checkIn.measurements),
                            showBottomConnector = index != checkInListSize - 1,
                            showTopConnector = !(isInitial && index == 0),
                            checkIn = checkIn,
                            canEdit = isInitial && index == 0 && CheckInUtils.isCheckInEditAllowed()
                        )
                    )
                )
            }
        }
        // Posts a copy, so later changes to cellList don't alter a list that observers already
        // hold; postValue also allows this call off the main thread.
        checkInLiveData.postValue(cellList.toList())
    }

    /**
     * The index counts the header cell, so when a header exists the first check-in is at 1; an
     * index past the end returns null.
     */
    fun getCheckInModel(index: Int): CheckInDetailModel? {
        var model: CheckInDetailModel? = null
        if (cellList.size > index) {
            model = (cellList[index] as CheckInDetailCell).checkInDetail
        }
        return model
    }

    /**
     * Keeps only photos whose photoData is set; an out-of-range index or a non-detail cell gives
     * an empty list.
     */
    fun getPhotos(index: Int): List<PhotoModel> {
        val photos = ArrayList<PhotoModel>()
        if (cellList.size > index) {
            val modelPhotos = (cellList[index] as? CheckInDetailCell)?.checkInDetail?.photos
            modelPhotos?.forEach {
                if (it.photoData != null) photos.add(it)
            }
        }
        return photos
    }

    fun getGender(): String {
        var gender = UserRepository.getCurrentUser()?.user?.profile?.gender ?: ""

        // Only the exact strings Male and Female are kept. Anything else, including empty, falls
        // back to the trainer's defaultGender, or to empty if that is missing too.
        if (gender != "Male" && gender != "Female") {
            gender = TrainerRepository.getTrainer()?.trainer?.features?.defaultGender ?: ""
        }

        return gender
    }

    private fun isPlanActive(): Boolean {
        return UserRepository.getCurrentUser()?.user?.current_plan_status == PlanState.Activated.value
    }
}
