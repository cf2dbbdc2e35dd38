/*
 * Keeps the app's unit-conversion state and resolves theme colors from the trainer's theme or the
 * app config. The unit functions read unitsData, which maps a measure name to a map of per-system
 * and per-unit entries, each holding a conversion number and a unit label. They write the results
 * into the shared UnitMap and ImperialUnitMap entries. updateUnitMap picks metric, imperial or
 * imperial_us from the user's selected measure, or falls back to the user's custom unit for that
 * measure. The color getters try the trainer's color theme, then the app config, then hardcoded
 * hex defaults, and config documents arrive through an observer registered on first access.
 */
package com.seltafen.repository.util

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.config.BMIInfo
import com.seltafen.repository.data.config.Config
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitUtils.ImperialUnitMap
import com.seltafen.repository.util.UnitUtils.UnitMap
import com.google.firebase.firestore.DocumentSnapshot

object ConfigUtils {

    private val dataSingletonHolder = DataSingletonHolder.getInstance()
    /**
     * Internal so module code can post config results; callers outside the module see only the
     * read-only configLiveData view below.
     */
    internal val configMutableLiveData = MutableLiveData<Resource<HashMap<String, DocumentSnapshot>>>()
    /**
     * Config documents keyed by name; only the "appConfig" entry is read here, and getAppConfig
     * parses it again into Config on every call.
     */
    internal var configDataMap = HashMap<String, DocumentSnapshot>()
    /**
     * Null until assigned elsewhere in the module; while null, createImperialMap and updateUnitMap
     * do nothing, since they reach it only through getUnitsData with safe calls.
     */
    internal var unitsData: HashMap<String, HashMap<String, Any>>? = null
    internal var customUnitsData: HashMap<String, HashMap<String, Any>>? = null
    val configLiveData: LiveData<Resource<HashMap<String, DocumentSnapshot>>>
        get() = configMutableLiveData


    /**
     * Fills every ImperialUnitMap entry from the "imperial" sub-map of each measure, whatever
     * system the user has selected, so imperial figures stay available alongside the active
     * UnitMap.
     */
    internal fun createImperialMap() {

        val unitData = getUnitsData()

        unitData?.let {
            // Each measure's value must hold an "imperial" map with a numeric "conversion" and a
            // String "unit"; if that map is missing, the cast throws, and getValue throws for a
            // non-numeric conversion.
            it.forEach { (key, value) ->

                val imperialConversion = getValue((value["imperial"] as HashMap<String, Any>)["conversion"])
                var imperialUnit = (value["imperial"] as HashMap<String, Any>)["unit"] as String
                // The label is passed through the units tag translation, and the raw unit string
                // is kept when no tag wrap exists or it has no translation; a stored "lb" stays
                // "lb" without a wrap.
                val tagWrap = TagsRepository.getTagWrap(TAGS.UNITS.value)

                // Measure keys that match no ImperialUnitMap value fall through without any
                // change.
                when (key) {

                    ImperialUnitMap.HEIGHT.value -> {
                        ImperialUnitMap.HEIGHT.conversion = imperialConversion
                        ImperialUnitMap.HEIGHT.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }

                    ImperialUnitMap.WEIGHT.value -> {
                        ImperialUnitMap.WEIGHT.conversion = imperialConversion
                        ImperialUnitMap.WEIGHT.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }

                    ImperialUnitMap.LENGTH.value -> {
                        ImperialUnitMap.LENGTH.conversion = imperialConversion
                        ImperialUnitMap.LENGTH.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }

                    ImperialUnitMap.MEAL_VOLUME.value -> {
                        ImperialUnitMap.MEAL_VOLUME.conversion = imperialConversion
                        ImperialUnitMap.MEAL_VOLUME.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }

                    ImperialUnitMap.MEAL_WEIGHT.value -> {
                        ImperialUnitMap.MEAL_WEIGHT.conversion = imperialConversion
                        ImperialUnitMap.MEAL_WEIGHT.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }
                    ImperialUnitMap.DISTANCE.value -> {
                        ImperialUnitMap.DISTANCE.conversion = imperialConversion
                        ImperialUnitMap.DISTANCE.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }

                    ImperialUnitMap.BLOOD_PRESSURE.value -> {
                        ImperialUnitMap.BLOOD_PRESSURE.conversion = imperialConversion
                        ImperialUnitMap.BLOOD_PRESSURE.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit

                    }

                    ImperialUnitMap.CHOLESTEROL.value -> {
                        ImperialUnitMap.CHOLESTEROL.conversion = imperialConversion
                        ImperialUnitMap.CHOLESTEROL.unit = tagWrap?.valueOf(imperialUnit) ?: imperialUnit
                    }

                }

            }
        }


    }

    /**
     * Applies a user-picked unit for one measure: selectedPair.second is the unit key looked up
     * under firebaseUnitKey in unitsData, and the matching UnitMap entry takes that unit's
     * conversion and raw label with no tag translation.
     */
    fun updateCustomUnitMap(selectedPair: Pair<String, String>, firebaseUnitKey: String) {

        // For example, firebaseUnitKey "weight" with a second value of "kg" reads
        // unitsData["weight"]["kg"]; an unknown measure key gives null and no branch below runs.
        val value =
            when (firebaseUnitKey) {
                "weight" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "length" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "distance" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "height" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "blood_pressure" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "cholesterol" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "meal_volume" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)
                "meal_weight" -> getUnitsData()?.get(firebaseUnitKey)?.get(selectedPair.second)

                else -> null
            }

        // For a known measure, the value must exist; a missing unit key or a null unitsData leaves
        // value null, and the cast to HashMap then throws.
        when (firebaseUnitKey) {
            "height" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.HEIGHT
            )

            "weight" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.WEIGHT
            )

            "length" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.LENGTH
            )

            "meal_volume" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.MEAL_VOLUME
            )

            "meal_weight" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.MEAL_WEIGHT
            )

            "distance" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.DISTANCE
            )

            "blood_pressure" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.BLOOD_PRESSURE
            )

            "cholesterol" -> updateCustomUnitUnitMap(
                value as HashMap<String, Any>,
                UnitMap.CHOLESTEROL
            )

        }

    }

    /**
     * Recomputes every UnitMap entry for the currently selected measurement system; unitsData must
     * be set first, and the user and tags should be loaded so that custom units and translated
     * labels resolve.
     */
    fun updateUnitMap() {
        getUnitsData()?.let {
            it.forEach { (key, value) ->

                when (key) {

                    UnitMap.HEIGHT.value -> setUnitMap(UnitMap.HEIGHT, value)

                    UnitMap.WEIGHT.value -> setUnitMap(UnitMap.WEIGHT, value)

                    UnitMap.LENGTH.value -> setUnitMap(UnitMap.LENGTH, value)

                    UnitMap.MEAL_VOLUME.value -> setUnitMap(UnitMap.MEAL_VOLUME, value)

                    UnitMap.MEAL_WEIGHT.value -> setUnitMap(UnitMap.MEAL_WEIGHT, value)

                    UnitMap.DISTANCE.value -> setUnitMap(UnitMap.DISTANCE, value)

                    UnitMap.BLOOD_PRESSURE.value -> setUnitMap(UnitMap.BLOOD_PRESSURE, value)

                    UnitMap.CHOLESTEROL.value -> setUnitMap(UnitMap.CHOLESTEROL, value)
                }
            }
        }

    }

    /**
     * Any selected value other than the three standard systems is treated as a custom selection
     * and goes down the per-user path.
     */
    private fun setUnitMap(unitMap: UnitMap, unitModel: HashMap<String, Any>) {
        val selectedUnit = UnitUtils.getSelectedUnitMeasure()
        if (selectedUnit == UnitMeasure.IMPERIAL.value) {
            updateStandardUnitMap(unitModel, unitMap, "imperial")
        } else if (selectedUnit == UnitMeasure.IMPERIAL_US.value){
            updateStandardUnitMap(unitModel, unitMap, "imperial_us")
        } else if (selectedUnit == UnitMeasure.METRIC.value){
            updateStandardUnitMap(unitModel, unitMap, "metric")
        }
        else {
            checkAndUpdateCustomUnitMap(unitModel, unitMap)
        }
    }

    /**
     * Custom mode reads the unit the user chose for this measure from unitDetails, keyed by the
     * measure's value, and uses that as the key inside the measure's entries.
     */
    private fun checkAndUpdateCustomUnitMap(unitModel: HashMap<String, Any>, unitMap: UnitMap) {

        val unitDetails = UserRepository.getCurrentUser()?.user?.unitDetails?.get(unitMap.value)

        // When there is no user, no unitDetails, or no entry for the chosen key, the lookup is
        // null and the UnitMap entry keeps its previous conversion and unit.
        if ((unitModel[unitDetails] as HashMap<String, Any>?) != null) {
            val unitDetails2 = UserRepository.getCurrentUser()?.user?.unitDetails?.get(unitMap.value)
            val value = unitModel[unitDetails2] as HashMap<String, Any>
            updateCustomUnitUnitMap(value, unitMap)
        }
    }

    /**
     * Shared by both custom paths; the entry must carry a numeric "conversion" and a String
     * "unit", or getValue or the cast throws.
     */
    private fun updateCustomUnitUnitMap(value: HashMap<String, Any>, unitMap: UnitMap) {
        unitMap.conversion = getValue(value["conversion"])
        unitMap.unit = value["unit"] as String
    }

    /**
     * Reads the system sub-map ("metric", "imperial" or "imperial_us") of one measure and sets the
     * UnitMap entry from it.
     */
    private fun updateStandardUnitMap(
        unitModel: HashMap<String, Any>,
        unitMap: UnitMap,
        unitSystem: String
    ) {
        val tagWrap = TagsRepository.getTagWrap(TAGS.UNITS.value)
        val conversion =
            getValue((unitModel[unitSystem] as HashMap<String, Any>)["conversion"])
        var unit = (unitModel[unitSystem] as HashMap<String, Any>)["unit"] as String

        unitMap.conversion = conversion

        // The translated label wins when the units tag wrap provides one; otherwise the stored
        // unit string is used as-is.
        unitMap.unit = tagWrap?.valueOf(unit) ?: unit
    }


    private fun getUnitsData(): HashMap<String, HashMap<String, Any>>? {
        return unitsData
    }

    private fun getCustomUnitData(): HashMap<String, HashMap<String, Any>>? {
        return customUnitsData
    }

    /**
     * Runs once, on first access to this object, and registers ConfigDocumentsObserver with
     * observeForever. It is never removed here, so it keeps receiving config updates for as long
     * as the process lives.
     */
    init {
        // observeForever must be called on the main thread, so the first access to this object has
        // to happen there.
        dataSingletonHolder.getConfig().observeForever(ConfigDocumentsObserver)
    }


    /**
     * Always returns exactly two colors, start then end, for the "wo" gradient: the trainer's
     * theme is tried first, then the app config from ConfigRepository.
     */
    fun getWorkoutColors(): IntArray {
        val workoutColorList = mutableListOf<Int>()
        val wo =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("wo")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("wo")

        // Once a gradient is found, each end falls back to its own default when null or empty;
        // stored values are hex without the leading '#', so "123456" is parsed as "#123456".
        if (wo != null) {
            val workoutColorStart = wo.startColor
            val workoutColorEnd = wo.endColor
            workoutColorList.add(
                Color.parseColor(
                    if (workoutColorStart.isNullOrEmpty()) "#c9ace8" else "#$workoutColorStart"
                )
            )

            workoutColorList.add(
                Color.parseColor(
                    if (workoutColorEnd.isNullOrEmpty()) "#9a4bef" else "#$workoutColorEnd"
                )
            )
        } else {
            workoutColorList.add(Color.parseColor("#c9ace8"))
            workoutColorList.add(Color.parseColor("#9a4bef"))
        }

        return workoutColorList.toIntArray()
    }

    /**
     * Single workout color: the trainer theme's workout color, else the app config's, else a fixed
     * default; the stored value must be hex without '#', because parseColor throws on anything it
     * cannot read.
     */
    fun getWorkoutColor(): Int {
        val color =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.colors?.workout
                ?: ConfigRepository.getAppConfig()?.getWorkoutColor()
        return if (color != null) {
            Color.parseColor("#$color")
        } else {
            Color.parseColor("#f14e3f")
        }
    }

    /**
     * Same two-color rule as getWorkoutColors, for the "ml" gradient key.
     */
    fun getMealColors(): IntArray {
        val mealColorList = mutableListOf<Int>()
        val meal =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("ml")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("ml")
        if (meal != null) {
            val mealColorStart = meal.startColor

            val mealColorEnd = meal.endColor

            mealColorList.add(
                Color.parseColor(
                    if (mealColorStart.isNullOrEmpty()) "#3dd971" else "#$mealColorStart"
                )
            )

            mealColorList.add(
                Color.parseColor(
                    if (mealColorEnd.isNullOrEmpty()) "#2e9951" else "#$mealColorEnd"
                )
            )
        } else {
            mealColorList.add(Color.parseColor("#3dd971"))
            mealColorList.add(Color.parseColor("#2e9951"))
        }
        return mealColorList.toIntArray()
    }

    /**
     * Same precedence as getWorkoutColor, for the meal color.
     */
    fun getMealColor(): Int {
        val color =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.colors?.meal
                ?: ConfigRepository.getAppConfig()?.getMealColor()
        return if (color != null) {
            Color.parseColor("#$color")
        } else {
            Color.parseColor("#27AE60")
        }
    }

    /**
     * Two-color gradient for the "water" key, with per-end defaults.
     */
    fun getWaterColors(): IntArray {
        val waterColorList = mutableListOf<Int>()
        val water =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("water")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("water")
        if (water != null) {
            val waterColorStart = water.startColor

            val waterColorEnd = water.endColor

            waterColorList.add(
                Color.parseColor(
                    if (waterColorStart.isNullOrEmpty()) "#01b9e6" else "#$waterColorStart"
                )
            )

            waterColorList.add(
                Color.parseColor(
                    if (waterColorEnd.isNullOrEmpty()) "#0a6cc7" else "#$waterColorEnd"
                )
            )
        } else {
            waterColorList.add(Color.parseColor("#01b9e6"))
            waterColorList.add(Color.parseColor("#0a6cc7"))
        }
        return waterColorList.toIntArray()
    }

    /**
     * Same precedence as getWorkoutColor, for the water color.
     */
    fun getWaterColor(): Int {
        val color =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.colors?.water
                ?: ConfigRepository.getAppConfig()?.getWaterColor()
        return if (color != null) {
            Color.parseColor("#$color")
        } else {
            Color.parseColor("#3896D1")
        }
    }

    /**
     * Two-color gradient stored under the "healthKit" key, with per-end defaults.
     */
    fun getGoogleFitColors(): IntArray {
        val googleFitColorList = mutableListOf<Int>()
        val google_fit =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("healthKit")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("healthKit")
        if (google_fit != null) {
            val googleFitColorStart = google_fit.startColor

            val googleFitColorEnd = google_fit.endColor

            googleFitColorList.add(
                Color.parseColor(
                    if (googleFitColorStart.isNullOrEmpty()) "#FD8847" else "#$googleFitColorStart"
                )
            )

            googleFitColorList.add(
                Color.parseColor(
                    if (googleFitColorEnd.isNullOrEmpty()) "#E6BA73" else "#$googleFitColorEnd"
                )
            )
        } else {
            googleFitColorList.add(Color.parseColor("#FD8847"))
            googleFitColorList.add(Color.parseColor("#E6BA73"))
        }
        return googleFitColorList.toIntArray()
    }

    /**
     * Reads the healthKit color, with the same fallback order as the other single-color getters.
     */
    fun getGoogleFitColor(): Int {
        val color =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.colors?.healthKit
                ?: ConfigRepository.getAppConfig()?.getHealthKitColor()
        return if (color != null) {
            Color.parseColor("#$color")
        } else {
            Color.parseColor("#FF9500")
        }
    }

    /**
     * Returns hex strings rather than parsed ints, so callers do the parsing; only getAppConfig is
     * consulted, and with no config the list is empty.
     */
    fun getComparisonColors(): List<String> {
        val comparisonColorList = mutableListOf<String>()
        val config = getAppConfig()
        // Only null ends get the defaults here; the ends are not checked for empty strings.
        config?.let { data ->
            comparisonColorList.add(
                data.gradient?.get("comparison")?.startColor?.let {
                        res ->
                    "#$res"
                }
                    ?:"#ffbf00"
            )
            comparisonColorList.add(
                data.gradient?.get("comparison")?.endColor?.let {
                        res ->
                    "#$res"
                }
                    ?:"#ffa700"
            )
        }

        return comparisonColorList
    }

    /**
     * Two-color gradient for the "cardio" key, with the usual trainer, then app config, then
     * default order.
     */
    fun getCardioColors(): IntArray {
        val cardioColorList = mutableListOf<Int>()
        val cardio =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("cardio")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("cardio")

        if(cardio!=null) {
            val cardioColorStart = cardio.startColor
            val cardioColorEnd = cardio.endColor

            cardioColorList.add(
                Color.parseColor(
                    if (cardioColorStart.isNullOrEmpty()) "#e67837" else "#$cardioColorStart"
                )
            )
            cardioColorList.add(
                Color.parseColor(
                    if (cardioColorEnd.isNullOrEmpty()) "#f2bb43" else "#$cardioColorEnd"
                )
            )
        } else {
            cardioColorList.add(Color.parseColor("#e67837"))
            cardioColorList.add(Color.parseColor("#f2bb43"))
        }

        return cardioColorList.toIntArray()
    }

    /**
     * Two-color gradient for the "rest_day" key.
     */
    fun getRestDayColors(): IntArray {
        val restDayColorList = mutableListOf<Int>()
        val rest_day =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("rest_day")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("rest_day")

        if(rest_day!=null) {
            val restDayColorStart = rest_day.startColor
            val restDayColorEnd = rest_day.endColor

            restDayColorList.add(
                Color.parseColor(
                    if (restDayColorStart.isNullOrEmpty()) "#414345" else "#$restDayColorStart"
                )
            )
            restDayColorList.add(
                Color.parseColor(
                    if (restDayColorEnd.isNullOrEmpty()) "#232526" else "#$restDayColorEnd"
                )
            )
        } else {
            restDayColorList.add(Color.parseColor("#414345"))
            restDayColorList.add(Color.parseColor("#232526"))
        }

        return restDayColorList.toIntArray()
    }

    /**
     * Two-color gradient for the "rest_wo" key.
     */
    fun getRestWOColors(): IntArray {
        val restWOColorList = mutableListOf<Int>()
        val rest_wo =
            TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("rest_wo")
                ?: ConfigRepository.getAppConfig()?.getGradientColor("rest_wo")

        if(rest_wo!=null) {
            val restDayColorStart = rest_wo.startColor
            val restDayColorEnd = rest_wo.endColor

            restWOColorList.add(
                Color.parseColor(
                    if (restDayColorStart.isNullOrEmpty()) "#196AC6" else "#$restDayColorStart"
                )
            )
            restWOColorList.add(
                Color.parseColor(
                    if (restDayColorEnd.isNullOrEmpty()) "#45B4EE" else "#$restDayColorEnd"
                )
            )
        } else {
            restWOColorList.add(Color.parseColor("#196AC6"))
            restWOColorList.add(Color.parseColor("#45B4EE"))
        }
        return restWOColorList.toIntArray()
    }

    /**
     * The pair comes from getAppConfig when it returns a config, using only null checks per end;
     * the later branch applies only when getAppConfig returned null.
     */
    fun getLiveSessionColors(): IntArray {
        val liveSessionColorList = mutableListOf<Int>()
        val appConfig = getAppConfig()
        appConfig?.let {
            liveSessionColorList.add(
                it.gradient?.get("live_session")?.startColor?.let{
                    data -> Color.parseColor("#$data")
                }
                    ?:Color.parseColor("#575D66")
            )
            liveSessionColorList.add(
                it.gradient?.get("live_session")?.endColor?.let{
                    data -> Color.parseColor("#$data")
                }
                    ?:Color.parseColor("#363C45")
            )
        }
        // Looked up every time, but used only when the list above is still empty, that is, when
        // neither a trainer theme nor an "appConfig" document was available.
        var liveSessionData = TrainerRepository.getTrainer()?.trainer?.colorTheme?.gradient?.get("live_session") ?: ConfigRepository.getAppConfig()?.getGradientColor("live_session")

        if (liveSessionColorList.isNotEmpty()) {
            // The pair was already taken from the app config above.
        } else if (liveSessionData != null) {
            val liveSessionColorStart = liveSessionData.startColor
            val liveSessionColorEnd = liveSessionData.endColor

            liveSessionColorList.add(
                Color.parseColor(
                    if (liveSessionColorStart.isNullOrEmpty()) "#575D66" else "#$liveSessionColorStart"
                )
            )
            liveSessionColorList.add(
                Color.parseColor(
                    if (liveSessionColorEnd.isNullOrEmpty()) "#363C45" else "#$liveSessionColorEnd"
                )
            )
        } else {
            liveSessionColorList.add(Color.parseColor("#575D66"))
            liveSessionColorList.add(Color.parseColor("#363C45"))
        }

        return liveSessionColorList.toIntArray()
    }

    /**
     * Returns an empty array when getAppConfig yields nothing; otherwise two colors from the
     * "measurement" gradient, each end defaulted when null.
     */
    fun getMeasurementColors(): IntArray {
        val measurementColorList = mutableListOf<Int>()
        val appConfig = getAppConfig()
        if (appConfig != null) {
            appConfig.let {
                measurementColorList.add(it.gradient?.get("measurement")?.startColor?.let{
                    data -> Color.parseColor("#$data")
                } ?:Color.parseColor("#9DA6E0"))
                measurementColorList.add(it.gradient?.get("measurement")?.endColor?.let{
                    data -> Color.parseColor("#$data")
                }
                    ?:Color.parseColor("#5464BF"))
            }
        }
        return measurementColorList.toIntArray()
    }

    /**
     * Same shape as getMeasurementColors for "progress_graph"; its two defaults are the
     * measurement defaults in reverse order.
     */
    fun getProgressionMeasurementColors(): IntArray {
        val measurementColorList = mutableListOf<Int>()
        val appConfig = getAppConfig()
        if (appConfig != null) {
            appConfig.let {
                measurementColorList.add(it.gradient?.get("progress_graph")?.startColor?.let{
                    data -> Color.parseColor("#$data")
                } ?:Color.parseColor("#5464BF"))
                measurementColorList.add(it.gradient?.get("progress_graph")?.endColor?.let{
                    data -> Color.parseColor("#$data")
                }
                    ?:Color.parseColor("#9DA6E0"))
            }
        }
        return measurementColorList.toIntArray()
    }

    /**
     * Same shape for "progress_graph_exercise", with its own defaults; empty when no config is
     * found.
     */
    fun getProgressionExerciseColors(): IntArray {
        val measurementColorList = mutableListOf<Int>()
        val appConfig = getAppConfig()
        if (appConfig != null) {
            appConfig.let {
                measurementColorList.add(it.gradient?.get("progress_graph_exercise")?.startColor?.let{
                    data -> Color.parseColor("#$data")
                } ?:Color.parseColor("#FC6371"))
                measurementColorList.add(it.gradient?.get("progress_graph_exercise")?.endColor?.let{
                    data -> Color.parseColor("#$data")
                }
                    ?:Color.parseColor("#FFC072"))
            }
        }
        return measurementColorList.toIntArray()
    }



    /**
     * Returns the BMI ranges from getAppConfig, which is the trainer theme when one exists; null
     * means none could be found.
     */
    fun getBMIConfigList(): List<BMIInfo>? {
        val appConfig = getAppConfig()
        var bmiList: List<BMIInfo>? = null
        appConfig?.let {
            bmiList = it.bmi
        }

        // A trainer theme without bmi data falls through to the global "appConfig" document, so
        // trainer theming does not hide the global BMI list.
        if (bmiList == null) {
            val appConfigSnapshot: DocumentSnapshot? = configDataMap["appConfig"]
            appConfigSnapshot?.apply {
                val config = this.toObject(Config::class.java)
                if (config != null) {
                    bmiList = config.bmi
                }
            }
        }

        return bmiList
    }

    /**
     * Returns null when no config or no notification color exists, or when the stored value cannot
     * be parsed as hex.
     */
    fun getNotificationColor(): Int? {
        val appConfig = getAppConfig()
        var notificationColor: Int? = null
        appConfig?.colors?.notificationColor?.let {
            // Unlike the other getters, a parse failure here is caught and turned into null
            // instead of propagating.
            notificationColor = try {
                Color.parseColor("#$it")
            } catch (e: Exception) {
                null
            }
        }

        return notificationColor
    }

    /**
     * The trainer's colorTheme, which is itself a Config, takes precedence; otherwise the
     * "appConfig" snapshot is converted with toObject on each call.
     */
    private fun getAppConfig(): Config? {
        return TrainerRepository.getTrainer()?.trainer?.colorTheme ?: configDataMap["appConfig"]?.toObject(Config::class.java)
    }

    /**
     * Firestore returns numbers as Long or Double, so both become Float; for example, a Long 2
     * gives 2.0f, and null or any other type throws IllegalArgumentException.
     */
    private fun getValue(value: Any?): Float {
        return when (value) {
            is Long -> value.toFloat()  // Convert Long to Float
            is Double -> value.toFloat()  // Convert Double to Float
            else -> throw IllegalArgumentException("Unsupported data type of conversion")
        }
    }
}
