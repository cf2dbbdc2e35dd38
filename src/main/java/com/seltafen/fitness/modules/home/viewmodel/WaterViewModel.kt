/*
 * Keeps one day's water intake log and goal for the home screen, and writes changes through use
 * cases. getWaterDetails joins three streams into one LiveData: the water documents for
 * selectedDate, the plan week, and the current user. Each stream updates shared fields (cellList,
 * waterTotalSum, maximumWater, volume) and emits a WaterDataResource only once both the cells and
 * the goal are known. setSelectedDate and setWorkoutWeekId must be called before getWaterDetails,
 * because that method reads both values when it registers its sources. The add, remove and
 * settings methods turn form cells into log entries or user defaults, using the first water
 * document of the day.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import android.text.InputType
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.home.cell.homeActivity.AddWaterCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterHomeListCell
import com.seltafen.fitness.modules.home.model.WaterEntryData
import com.seltafen.fitness.modules.home.userCases.AddWaterUseCase
import com.seltafen.fitness.modules.home.userCases.InitialWaterUpdateUseCase
import com.seltafen.fitness.modules.home.userCases.RemoveWaterUseCase
import com.seltafen.fitness.modules.home.userCases.UpdateDefaultVolumeUseCase
import com.seltafen.fitness.modules.home.userCases.UpdateWaterTotalUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.roundTo
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.Logs
import com.seltafen.repository.data.Water
import com.seltafen.repository.data.Week
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

class WaterViewModel(val app: Application,private val addWaterUseCase : AddWaterUseCase,private val initialWaterUpdateUseCase: InitialWaterUpdateUseCase,private val removeWaterUseCase: RemoveWaterUseCase,private val updateWaterTotal:UpdateWaterTotalUseCase,private val updateDefaultVolume:UpdateDefaultVolumeUseCase):BaseScopeViewModel(app){
    /**
     * Snapshot sent to the UI: the day's consumed total, the goal and the rows of the intake list.
     */
    data class WaterDataResource(
        var avlWater:Long,
        var maxWater:Double,
        var waterCellList:List<Cell>
    )
    /**
     * Filled from the first water document in getWaterDetails; reading it before that document
     * arrives throws, because it is lateinit.
     */
    lateinit var logsList:ArrayList<Logs>

    /**
     * Payload for initialWaterUpdateUseCase when the day has no water document yet;
     * saveInitialValuesToFirestore always sets type to WATER_TEXT.
     */
    data class InitialWaterDataResource(
        var date: String,
        var logs: ArrayList<Logs>,
        var type: String,
        var plan_id:String
    )

    /**
     * Ties a log entry to the water document it is added to or removed from.
     */
    data class DocumentLogs(
        var documentId: String,
        var logs: Logs
    )

    private val dataSingletonHolder: DataSingletonHolder = DataSingletonHolder.getInstance()
    /**
     * Combines the water, week and user sources; getWaterDetails treats a non-null value as
     * "already registered".
     */
    private val mediatorWaterLiveData: MediatorLiveData<WaterDataResource> = MediatorLiveData()
    /**
     * Its user source runs only while this LiveData has an active observer, since MediatorLiveData
     * activates sources only then.
     */
    val waterDefaultData = MediatorLiveData<Week>()
    /**
     * Turns each remove result into true on success and false otherwise.
     */
    private var removeWaterLiveData=MediatorLiveData<Boolean>()

    lateinit var unitType: String

    /**
     * Built from the logs in getWaterDetails; the isInitialized checks below keep the week and
     * user paths from emitting before any rows exist.
     */
    internal lateinit var cellList:MutableList<Cell>

    /**
     * Glass size used by the default add button; replaced by the user's stored glass volume and by
     * updateSingleGlassVolume.
     */
    var volume = 250.0
    /**
     * A value of -1.0 means no goal is known yet; the emissions in getWaterDetails and
     * userObserver wait until it is >= 0.
     */
    var maximumWater=-1.0
    private var glassQty: Double =0.0
    /**
     * Stays -1.0 until an editable daily goal cell is saved, and then keeps the last saved value
     * for later calls.
     */
    private var dailyGoal=-1.0
    private var defaultData: HashMap<String, HashMap<String, Any>>? = null
    private var TIME_TEXT = "Time"
    private var WATER_INTAKE ="Water Intake"
    lateinit var waterDocList:List<Water>
    /**
     * Sum of the day's log values, as computed by getWaterTotal.
     */
    var waterTotalSum:Long=0
    /**
     * Empty until the first water document arrives; add and remove calls made before that send an
     * empty id.
     */
    var waterDocumentId = ""
    /**
     * Parse patterns for getTimeStampFromTime: the pattern with seconds matches getCurrentTime
     * output, and the minute pattern is used for times typed by hand.
     */
    var dateFormatWithSeconds = "yyyy-MM-dd HH:mm:ss aaa"
    var dateFormat = "yyyy-MM-dd HH:mm aaa"
    /**
     * Used to turn selectedDate from the source pattern into the target pattern before a time is
     * appended.
     */
    var sourceDateFormat ="yyyyMMdd"
    var targetDateFormat ="yyyy-MM-dd"
    var timeWithSeconds = "HH:mm:ss aaa"
    /**
     * Day key in sourceDateFormat; it keys the water LiveData and the total update map.
     */
    private var selectedDate= ""
    /**
     * Set from the week; when false, the user's stored default goal overrides the week's value.
     */
    var waterRequired=false
    private var weekId = ""
    private val DAILY_GOAL="Daily Goal"
    private val ONE_GLASS="1 Glass"
    private val TOTAL_TEXT = "total"
    private val WATER_TEXT = "water"

    /**
     * Wires the remove result mapping and re-applies the user's default goal whenever the current
     * user changes.
     */
    init {
        removeWaterLiveData.addSource(removeWaterUseCase.resultLiveData) { resource ->
            if(resource.isSuccessful()){
                removeWaterLiveData.postValue(true)
            }else
                removeWaterLiveData.postValue(false)
        }

        waterDefaultData.addSource(UserRepository.getCurrent()) {
            if (!waterRequired) {
                if(UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater")!=null){
                   // The stored volume must be a Double, or this cast throws.
                   maximumWater = UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater")?.get("volume") as Double
                }
            }
            // Re-emits with the new goal only after the rows exist, then pushes the total for the
            // day.
            if (::cellList.isInitialized) {
                mediatorWaterLiveData.value =
                    WaterDataResource(
                        waterTotalSum,
                        maximumWater,
                        cellList
                    )
                updateWaterTotal(waterTotalSum.toInt())
            }

        }
    }

    /**
     * Takes the goal from the week's water value, using 0.0 when the week has none; a successful
     * week therefore always makes the goal >= 0.
     */
    private val weekObserver = Observer<Resource<WeekWrap>> {
        if (it.isSuccessful()) {
            val week = it.data()?.week
            maximumWater = week?.water?.value?.toDouble() ?: 0.0
            waterRequired = week?.water?.required ?: false

            // When the week does not require water, a user-defined default goal replaces the
            // week's value.
            if (!waterRequired) {
                if(UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater")!=null){
                    maximumWater = UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater")?.get("volume") as Double
                }
            }
            if (::cellList.isInitialized) {
                mediatorWaterLiveData.value =
                    WaterDataResource(
                        waterTotalSum,
                        maximumWater,
                        cellList
                    )
                updateWaterTotal(waterTotalSum.toInt())
            }
        }
    }

    /**
     * Takes the glass size from the user defaults, and accepts any numeric type by converting
     * through Number.
     */
    private val userObserver = Observer<Resource<UserWrap>> {
        if (it.isSuccessful()) {
            defaultData = it.data()?.user?.defaults
            if (defaultData != null) {
                val glassVolume = defaultData?.get("glass")?.get("volume")
                if(glassVolume is Number) {
                    volume = glassVolume.toDouble()
                }
            }
            // Emits only when a goal is known and the rows are built, so it does not show the -1.0
            // sentinel.
            if (maximumWater >= 0 && ::cellList.isInitialized) {
                mediatorWaterLiveData.value =
                    WaterDataResource(
                        waterTotalSum,
                        maximumWater,
                        cellList
                    )
                updateWaterTotal(waterTotalSum.toInt())
            }
        }
    }

    fun getWaterLiveData(): LiveData<WaterDataResource> {
        return mediatorWaterLiveData
    }
    fun getWaterRemovedResponse():LiveData<Boolean>{
        return removeWaterLiveData
    }

    /**
     * Returns at once after the first emission, so a later call does not register the sources
     * again.
     */
    fun getWaterDetails(){
        if(mediatorWaterLiveData.value!=null){
            return
        }
        // Only the first document for the date is used; its id becomes the target of later adds
        // and removes.
        mediatorWaterLiveData.addSource(dataSingletonHolder.getWaterLiveData(selectedDate)) {
            waterDocList = it.data() ?: ArrayList()
            if (!waterDocList.isEmpty()) {
                waterDocumentId = it.data()?.get(0)?.docId.toString()
                val waterDoc = it.data()?.get(0)
                waterDoc?.let { doc ->
                cellList = ArrayList()
                logsList = doc.logs ?: ArrayList()
                    // Marks the last row so the list can draw it differently.
                    for (i in logsList.indices) {
                        var isLast=false
                        if(i==logsList.size-1){
                            isLast=true
                        }
                    // A log without a time is shown at the current time; the raw seconds and
                    // nanoseconds are kept so the entry can be matched on removal.
                    cellList.add(
                        WaterHomeListCell(
                            WaterEntryData(
                                logsList[i].value,
                                getConvertedTime(logsList[i].time ?: Timestamp(Date())),
                                doc.logs?.get(i)?.time?.nanoseconds,
                                doc.logs?.get(i)?.time?.seconds
                            ),
                            isLast
                        )
                    )
                }
            }
                // Computed even when the rows are not rebuilt, with an empty log list giving 0.
                waterTotalSum =
                    getWaterTotal(
                        waterDoc?.logs ?: ArrayList()
                    )
                if (maximumWater >= 0) {
                    mediatorWaterLiveData.value =
                        WaterDataResource(
                            waterTotalSum,
                            maximumWater,
                            cellList
                        )
                    updateWaterTotal(waterTotalSum.toInt())
                }
        } else{
                // With no document, an empty list and a zero total are shown, but no total is
                // pushed through updateWaterTotal.
                cellList = ArrayList()
                if (maximumWater >= 0) {
                    mediatorWaterLiveData.value =
                        WaterDataResource(
                            0,
                            maximumWater,
                            cellList
                        )
                }
            }
        }
        // The week source is added only when an active plan gives a reference for weekId;
        // otherwise the goal comes only from the init user source.
        FirestoreUtils.toDocRef(
            PlanRepository.activePlanWrap?.documentOfCollection(
                PlanWrap.SubCollections.WEEKS,
                weekId
            )
        )?.let {
            mediatorWaterLiveData.addSource(WeekRepository[it.path], weekObserver)
        }
        mediatorWaterLiveData.addSource(UserRepository.getCurrent(), userObserver)
    }
    /**
     * Appends one entry to the existing day document identified by waterDocumentId.
     */
    fun saveWaterValuesToFirestore(currentTime:Timestamp?, waterValue:Double){
        addWaterUseCase.execute(DocumentLogs(waterDocumentId, Logs(currentTime, waterValue)))
    }
    /**
     * Creates the day's first entry; nothing is sent when the current user has no aplan.
     */
    private fun saveInitialValuesToFirestore(time: Timestamp, amountValue: Double, date: String) {
        val logs = ArrayList<Logs>()
        logs.add(Logs(time,amountValue))
        UserRepository.getCurrentUser()?.user?.aplan?.let { initialWaterUpdateUseCase.execute(InitialWaterDataResource(date,logs,WATER_TEXT,plan_id = it)) }
    }
    /**
     * Each value is truncated before it is added: entries of 250.7 and 100.9 give 250 + 100 = 350.
     */
    private fun getWaterTotal(listWater:ArrayList<Logs>):Long{
        var result:Long=0
        for(i in listWater.indices){
            result+=listWater[i].value.toLong()
        }
        return result
    }
    /**
     * Formats the time in the device zone as HH:mm; hours above 12 lose 12 and get " pm", and
     * others get " am". For 13:05 the hour becomes 1, each part goes through roundTo(2), and " pm"
     * is appended.
     */
    fun getConvertedTime(time: Timestamp):String{
        val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = time.seconds*1000;
        val currTime=  DateFormat.format("HH:mm", calendar).toString()
        val hourOfDay= currTime.split(":")[0]
        val minutes= currTime.split(":")[1]
        return if (hourOfDay.toInt() > 12) {
            (hourOfDay.toInt()-12).roundTo(2)+ ":" +minutes.toInt().roundTo(2)+" pm"
        }else {
            hourOfDay.toInt().roundTo(2)+ ":" +minutes.toInt().roundTo(2)+" am"
        }
    }

    /**
     * Sends a map shaped {selectedDate: {"total": total}} to the total use case.
     */
    private fun updateWaterTotal(total:Int){
        val data=HashMap<String,Int>()
        data[TOTAL_TEXT]=total
        val item=HashMap<String,HashMap<String,Int>>()
        item[selectedDate]=data
        updateWaterTotal.execute(item)
    }

    /**
     * With isDefaultClicked, one glass is logged at the current time; otherwise the time and
     * amount are read from the form cells. In both cases the first entry creates the document and
     * later entries are appended.
     */
    fun addWater(modifiedCellList:List<Cell>?=null,isDefaultClicked:Boolean=false){
        var time: Timestamp?=null
        var milliLiters=0.0
        // Gives waterDocList a value so that isEmpty works before any water document has arrived.
        if(!::waterDocList.isInitialized){
            waterDocList= ArrayList()
        }
        if(isDefaultClicked){
            if(waterDocList.isEmpty()){
                saveInitialValuesToFirestore(getTimeStampFromTime(getCurrentTime(),isDefaultButton = true), volume,selectedDate)
            }
            else{
                saveWaterValuesToFirestore(getTimeStampFromTime(getCurrentTime(),isDefaultButton = true),volume)
            }
        } else{
            // Every cell must be an AddWaterCell with a String value; the intake is converted from
            // the local unit to the server unit.
            modifiedCellList?.size?.let {
                for (i in 0 until it) {
                    val cell = modifiedCellList?.get(i) as AddWaterCell
                    if (cell.key == WATER_INTAKE) {
                        milliLiters = (cell.value as String).toDouble().serverUnit("water")
                    } else if (cell.key == TIME_TEXT) {
                        time =  getTimeStampFromTime(cell.value as String)
                    }
                }
            }
            // When the form has no time cell, nothing is saved.
            time?.let {
                if(waterDocList.isEmpty()){
                    saveInitialValuesToFirestore(it, milliLiters, selectedDate)
                }
                else{
                    saveWaterValuesToFirestore(it,milliLiters)
                }
            }
        }
    }

    /**
     * Sends the entry to remove by its time and its value parsed from text; a value that is not a
     * number throws.
     */
    fun removeElement(time: Timestamp?,value:String){
        removeWaterUseCase.execute(DocumentLogs(waterDocumentId,Logs(time,value.toDouble())))
    }

    /**
     * The goal cell is blank when the week does not require water and the user has no stored goal;
     * it is editable only when the week does not require water.
     */
    fun getWaterSettingList(): List<Cell> {
        val cells=ArrayList<Cell>()
        if(!waterRequired && UserRepository.getCurrentUser()?.user?.defaults?.get("defaultWater")==null) {
            cells.add(AddWaterCell(DAILY_GOAL, app.getString(R.string.dailyGoal),"","--","water".localUnit(),InputType.TYPE_CLASS_NUMBER,!waterRequired))
        }else{
            cells.add(AddWaterCell(DAILY_GOAL, app.getString(R.string.dailyGoal),maximumWater.toString(),"--","water".localUnit() ,InputType.TYPE_CLASS_NUMBER, !waterRequired))
        }
        cells.add(AddWaterCell(ONE_GLASS,app.getString(R.string.oneGlass),volume.toString(),"--","water".localUnit() ,InputType.TYPE_CLASS_NUMBER, lastCell = true))
        return cells
    }

    /**
     * Builds the add form: a time row the user cannot edit, followed by an intake row that accepts
     * decimals.
     */
    fun addWaterList(time:String): List<Cell> {
        val cells=ArrayList<Cell>()
        cells.add(
            AddWaterCell(
                TIME_TEXT,
                app.getString(R.string.time),
                time,
                "",
                textInputType = InputType.TYPE_CLASS_NUMBER,
                etEnabled = false,
                editTextVisible = false
            )
        )
        cells.add(
            AddWaterCell(
                WATER_INTAKE,
                app.getString(R.string.waterIntake),
                "",
                "0",
                "water".localUnit(),
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                editTextVisible = true,
                lastCell = true
            )
        )
        return cells
    }
    /**
     * Saves the glass size and, when a goal was entered, the daily goal as two separate default
     * updates.
     */
    fun updateSingleGlassVolume(cellList:List<Cell>){
        for(i in cellList.indices){
            val cell = cellList[i] as AddWaterCell
            if(cell.key==ONE_GLASS){
                // When no glass cell is present, the glass size saved is the previous glassQty,
                // which starts at 0.0.
                glassQty = (cell.value as String).toDouble().serverUnit("water")
            }
            if(cell.key==DAILY_GOAL){
                // A disabled goal cell is ignored, so a goal set by the week is never replaced
                // here.
                if(cell.etEnabled)
                 dailyGoal = (cell.value as String).toDouble().serverUnit("water")
            }
        }
        val glass = HashMap<String, Any>()
        glass["volume"] = glassQty
        var userDefaults = HashMap<String, HashMap<String, Any>>()
        userDefaults["glass"] = glass
        val defaults = HashMap<String, HashMap<String, HashMap<String, Any>>>()
        defaults["defaults"] = userDefaults
        volume = glassQty
        updateDefaultVolume.execute(defaults)
        if(dailyGoal!=-1.0){
            val defaultWater = HashMap<String, Any>()
            defaultWater["volume"] = dailyGoal
            defaultWater["isUserAdded"] = true
            var userDefaults = HashMap<String, HashMap<String, Any>>()
            userDefaults["defaultWater"] = defaultWater
            val defaults = HashMap<String, HashMap<String, HashMap<String, Any>>>()
            defaults["defaults"] = userDefaults
            updateDefaultVolume.execute(defaults)
            maximumWater=dailyGoal
            // Changes the current snapshot in place without posting it, so observers see the new
            // goal only on their next read.
            mediatorWaterLiveData.value?.maxWater = maximumWater
        }
    }

    /**
     * Joins selectedDate, reformatted, with the given time and parses the result; a parse failure
     * falls back to the current moment.
     */
    fun getTimeStampFromTime(time:String?, isDefaultButton:Boolean=false):Timestamp{
        var date: Date?=null
        val simpleDateFormat: SimpleDateFormat
        var converted=time
        if(isDefaultButton){
            simpleDateFormat=SimpleDateFormat(dateFormatWithSeconds,Locale.getDefault())
        }else{
            // Shift the hour of a "pm" time into 24-hour form before parsing
            if(time?.takeLast(2)=="pm"){
                converted = time?.let { it.replaceFirst(it.take(2), (it.take(2).toInt() + 12).toString()) }
            }
            simpleDateFormat= SimpleDateFormat(dateFormat,Locale.getDefault())
        }
        try {
            date = simpleDateFormat.parse(
                DateHelper.formatDate(
                    sourceDateFormat,
                    targetDateFormat,
                    selectedDate
                )+" "+converted
            )
        }catch (e:Exception){ }
        return Timestamp(date?: Date())
    }
    /**
     * Gives the current time as an HH:mm:ss aaa string, matching the pattern used by the
     * default-button path.
     */
    fun getCurrentTime():String{
        val tz = TimeZone.getTimeZone("GMT+5:30")
        val cal: Calendar = Calendar.getInstance(tz)
        val date: Date = cal.time
        return SimpleDateFormat(timeWithSeconds, Locale.getDefault()).format(date)
    }
    /**
     * Returns the parsed time with the intake text left as entered, not converted to the server
     * unit.
     */
    fun getTimeAndWater(items:List<Cell>):Pair<Timestamp?,String>{
        var time: Timestamp?=null
        var milliLiters =""
        for(i in items.indices){
            val cell = items[i] as AddWaterCell
            if(cell.key==TIME_TEXT){
                time =  getTimeStampFromTime(cell.value as String)
            }else if(cell.key==WATER_INTAKE){
                milliLiters = cell.value+""
            }
        }
        return Pair(time,milliLiters)
    }
    /**
     * Must be set before getWaterDetails, which reads the date once when it registers the water
     * source.
     */
    fun setSelectedDate(selectedDate:String){
        this.selectedDate=selectedDate
    }
    /**
     * Read once by getWaterDetails to find the plan week document.
     */
    fun setWorkoutWeekId(weekId:String){
        this.weekId=weekId
    }

    /**
     * The title uses the given "today" and "yesterday" strings where DateHelper matches those
     * days.
     */
    fun getTitleDate(): String {
        return DateHelper.getFormattedDate(
            selectedDate,
            app.getString(R.string.today),
            app.getString(R.string.yesterday)
        )
    }

    /**
     * The current time applied to selectedDate, as the default add button records it.
     */
    fun getWaterAssignedDate(): Timestamp? = getTimeStampFromTime(getCurrentTime(),isDefaultButton = true)

    /**
     * Returns the intake in the server unit, or 0.0 when the list is null or has no intake cell.
     */
    fun getSavedWaterVolume(list:List<Cell>?):Double?{
        var milliLiters=0.0
        list?.size?.let {
            for (i in 0 until it) {
                val cell = list?.get(i) as AddWaterCell
                if (cell.key == WATER_INTAKE) {
                    milliLiters = (cell.value as String).toDouble().serverUnit("water")
                } else if (cell.key == TIME_TEXT) {
                    getTimeStampFromTime(cell.value as String)
                }
            }
        }
        return milliLiters
    }
    /**
     * Runs the analytics block in viewModelScope, so it is cancelled when the ViewModel is
     * cleared.
     */
    fun logAnalyticEvent(header:String,eventName:String,eventValue:String){
        viewModelScope.launch(block = WaterAnalyticEventLogBlock(header, eventName, eventValue))
    }
}
