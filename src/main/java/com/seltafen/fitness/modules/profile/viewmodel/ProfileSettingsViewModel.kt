/*
 * Builds the cell lists for a profile settings screen and for a unit-system detail screen, and
 * publishes them through LiveData. getSettingData posts a single row naming the current user's
 * unit system. getUnitSystemDetails works out which unit system is selected and fills either
 * editable per-measure spinners (custom) or read-only suffix rows (every other system). Both paths
 * reuse one cellList, clearing it first and publishing a copy, so their calls must not overlap.
 * Cholesterol rows are added only when isCholesterolTrackable finds a measurement whose unit type
 * resolves to cholesterol.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.profile.cell.unitsystem.UnitSystemSpinnerCell
import com.seltafen.fitness.modules.profile.cell.unitsystem.UnitValueSpinnerCell
import com.seltafen.fitness.modules.profile.cell.usersettings.SettingUnitSystemCell
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum
import com.seltafen.fitness.modules.profile.useCases.UnitSettingUseCase
import com.seltafen.fitness.modules.profile.utils.UserProfileUtils
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.genericCells.ListDisplayCell
import com.seltafen.fitness.ui.genericCells.SeparatorCell
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.config.Option
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitUtils

/**
 * Holds no unit state of its own, since each build reads the current selection from
 * UserRepository, UnitUtils and ConfigRepository at call time.
 */
class ProfileSettingsViewModel(
    val app: Application,
    private val unitSettingUseCase: UnitSettingUseCase
) : BaseScopeViewModel(app) {

    /**
     * Shared scratch buffer for both screens, because getSettingData and getUnitSystemDetails each
     * clear and refill it; observers only ever receive copies made with toList.
     */
    private val cellList: MutableList<Cell> by lazy { mutableListOf<Cell>() }
    /**
     * Only ever written here with postValue, and exposed read-only through
     * profileSettingListLiveData below.
     */
    private val _profileSettingListLiveData: MediatorLiveData<Event<DataState<List<Cell>>>> by lazy {
        MediatorLiveData<Event<DataState<List<Cell>>>>()
    }
    val profileSettingListLiveData: LiveData<Event<DataState<List<Cell>>>> by lazy {
        _profileSettingListLiveData
    }
    private val _unitSystemLiveData: MutableLiveData<List<Cell>> by lazy {
        MutableLiveData<List<Cell>>()
    }

    val unitSystemLiveData: LiveData<List<Cell>> by lazy {
        _unitSystemLiveData
    }

    fun getSettingData() {
        // The clear is required because the buffer may still hold cells from an earlier
        // getUnitSystemDetails call, which would otherwise be posted along with the settings row.
        cellList.clear()
        cellList.add(
            SettingUnitSystemCell(
                app.resources.getString(R.string.unitSystem),
                UserRepository.getCurrentUser()?.getUnitSystemName() ?: ""
            )
        )
        // postValue lets this run off the main thread, and the value reaches observers on a later
        // main-thread pass.
        _profileSettingListLiveData.postValue(Event(DataState.Success(cellList.toList())))
    }

    fun getUnitSystemDetails(unitType: String) {

        // A stored selection takes priority, so the unitType argument is used only when
        // getSelectedUnitMeasure returns null.
        val userSelectedUnitMeasure = UnitUtils.getSelectedUnitMeasure()

        val selectedUnit = userSelectedUnitMeasure ?: unitType
        cellList.clear()

        // The add order fixes the spinner positions 0 to 3 that the when below relies on;
        // reordering these lines would preselect the wrong entry.
        val unitList = ArrayList<String>()
        unitList.add(UserProfileUtils.getDisplayTextForSelectedUnit(UnitSystemEnum.METRIC.value))

        unitList.add(UserProfileUtils.getDisplayTextForSelectedUnit(UnitSystemEnum.IMPERIAL_UK.value))

        unitList.add(UserProfileUtils.getDisplayTextForSelectedUnit(UnitSystemEnum.IMPERIAL_US.value))

        unitList.add(UserProfileUtils.getDisplayTextForSelectedUnit(UnitSystemEnum.CUSTOM.value))

        // For example, IMPERIAL_US maps to position 2, so the spinner opens on the third label. A
        // value matching no branch adds nothing and leaves the cleared buffer unpublished, so
        // observers keep their previous list.
        when (selectedUnit) {
            UnitSystemEnum.METRIC.value -> getMeasuringUnitList(unitList)
            UnitSystemEnum.IMPERIAL_UK.value -> getMeasuringUnitList(unitList, 1)
            UnitSystemEnum.IMPERIAL_US.value -> getMeasuringUnitList(unitList, 2)
            UnitSystemEnum.CUSTOM.value -> getMeasuringUnitList(unitList, 3)
        }
    }

    /**
     * The position is an index into unitList, and the default 0 corresponds to METRIC.
     */
    private fun getMeasuringUnitList(unitList: List<String>, position: Int = 0) {
        cellList.add(
            UnitSystemSpinnerCell(
                app.resources.getString(R.string.unit),
                unitList, position
            )
        )

        cellList.add(SeparatorCell(25, true))

        // Position 3 is the CUSTOM entry, and only it gets per-measure choosers; other systems
        // show fixed suffixes.
        if (position == 3) {
            prepareSelectableUnitValues()
        } else {
            prepareUnitValues()
        }
        // Posts a snapshot copy, so a later clear() in this view model does not alter
        // what observers already hold. Set with value, so this must run on the main
        // thread, unlike getSettingData which uses postValue.
        _unitSystemLiveData.value = cellList.toList()
    }

    /**
     * For each measure key, the code lists that key's configured options and preselects the first
     * one whose second value equals the user's stored unitDetails entry for the same key. No user,
     * no stored entry or no match gives index -1, which is turned into 0 so the first option is
     * shown. For example, if the stored weight value equals the second element of the option at
     * index 1, the weight spinner opens at 1. The key string passed last to each cell is the same
     * one used for lookup.
     */
    private fun prepareSelectableUnitValues() {

        val weightList = getUnitListForCustom("weight")
        val weightSelectedPosition = weightList.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("weight")
        }
        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.weight),
                weightList,
                if (weightSelectedPosition == -1) 0 else weightSelectedPosition,
                "weight"
            )
        )

        val heightList = getUnitListForCustom("height")
        val heightSelectedPosition = heightList.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("height")
        }
        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.height),
                heightList,
                if (heightSelectedPosition == -1) 0 else heightSelectedPosition,
                "height"
            )
        )

        val lengthList = getUnitListForCustom("length")
        val lengthSelectedPosition = lengthList.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("length")
        }
        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.circumference),
                lengthList,
                if (lengthSelectedPosition == -1) 0 else lengthSelectedPosition,
                "length"
            )
        )

        val waterList = getUnitListForCustom("water")
        val waterSelectedPosition = waterList.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("water")
        }

        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.water),
                waterList,
                if (waterSelectedPosition == -1) 0 else waterSelectedPosition,
                "water"
            )
        )

        val foodVolume = getUnitListForCustom("meal_volume")
        val foodVolumeSelectedPosition = foodVolume.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("meal_volume")
        }
        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.food_volume),
                foodVolume,
                if (foodVolumeSelectedPosition == -1) 0 else foodVolumeSelectedPosition,
                "meal_volume"
            )
        )

        val foodWeight = getUnitListForCustom("meal_weight")
        val foodWeightSelectedPosition = foodWeight.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("meal_weight")
        }
        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.food_weight),
                foodWeight,
                if (foodWeightSelectedPosition == -1) 0 else foodWeightSelectedPosition,
                "meal_weight"
            )
        )



        val distanceList = getUnitListForCustom("distance")
        val distanceSelectedPosition = distanceList.indexOfFirst {
            it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get("distance")
        }
        cellList.add(
            UnitValueSpinnerCell(
                app.resources.getString(R.string.distance),
                distanceList,
                if (distanceSelectedPosition == -1) 0 else distanceSelectedPosition,
                "distance"
            )
        )


        // The cholesterol spinner is included only when a cholesterol measurement exists. Its
        // lookup uses firstOrNull and then indexOf, which yields the same index as the
        // indexOfFirst pattern used for the other keys.
        if (isCholesterolTrackable()) {
            val cholesterolList = getUnitListForCustom("cholesterol")
            val cholesterolSelectedPositionValue =
                cholesterolList.firstOrNull {
                    it.second == UserRepository.getCurrentUser()?.user?.unitDetails?.get(
                        "cholesterol"
                    )
                }

            val cholesterolSelectedPosition =
                if (cholesterolSelectedPositionValue == null) -1 else cholesterolList.indexOf(
                    cholesterolSelectedPositionValue
                )

            cellList.add(
                UnitValueSpinnerCell(
                    app.resources.getString(R.string.cholesterol),
                    cholesterolList,
                    if (cholesterolSelectedPosition == -1) 0 else cholesterolSelectedPosition,
                    "cholesterol"
                )
            )
        }
    }

    /**
     * These are read-only rows showing the suffix currently in effect for each measure, in the
     * same order as the custom spinners.
     */
    private fun prepareUnitValues() {
        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.weight),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.WEIGHT)
            )
        )

        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.height),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.HEIGHT)
            )
        )

        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.circumference),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.LENGTH)
            )
        )

        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.water),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_VOLUME)
            )
        )

        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.food_volume),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_VOLUME)
            )
        )

        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.food_weight),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_WEIGHT)
            )
        )

        cellList.add(
            ListDisplayCell(
                app.resources.getString(R.string.txt_distance),
                UnitUtils.getUnitSuffix(UnitUtils.UnitMap.DISTANCE)
            )
        )

        // As with the custom spinners, the cholesterol row is present only when
        // isCholesterolTrackable returns true.
        if (isCholesterolTrackable())
            cellList.add(
                ListDisplayCell(
                    app.resources.getString(R.string.cholesterol),
                    UnitUtils.getUnitSuffix(UnitUtils.UnitMap.CHOLESTEROL), false
                )
            )
    }

    /**
     * Each pair holds the option's display text first and its system value second;
     * prepareSelectableUnitValues compares that second value with the stored unitDetails entry.
     */
    private fun getUnitListForCustom(type: String): List<Pair<String, String>> {
        val optionList = ArrayList<Pair<String, String>>()
        val customOptionsUnitConfig =
            ConfigRepository.getCustomOptionsUnitConfig()?.getOptionsFor(type) as List<Option>

        customOptionsUnitConfig.forEach {
            optionList.add(Pair(it.text as String, it.system as String))
        }
        return optionList
    }

    /**
     * The payload carries only the unit_system key with the chosen value; saving is left to the
     * use case.
     */
    fun setUserSelectedUnitOnFirebase(unitType: String) {
        val payload = HashMap<String, Any>()
        payload["unit_system"] = unitType
        unitSettingUseCase.execute(payload)
    }

    /**
     * Walks the keys of the measurement union and resolves each key's unit string through the
     * measurements tag. It returns true at the first key whose unit type value is cholesterol, and
     * false when none matches or the map is empty. getUnitSystemDetails can call it again on every
     * build.
     */
    fun isCholesterolTrackable(): Boolean {
        // A missing tag yields null, and the safe call below then passes null to
        // getUnitTypeFromUnitString for every key.
        val measurementsUnionList = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
        val measurementMap = MeasurementUnitUtils.getMeasurementsUnion(true)
        measurementMap.forEach { map ->
            val unitType =
                UnitUtils.getUnitTypeFromUnitString(measurementsUnionList?.unitTypeOf(map.key)).value
            if (unitType == "cholesterol")
                return true
        }
        return false
    }
}
