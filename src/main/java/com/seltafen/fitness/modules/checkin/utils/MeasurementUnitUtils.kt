/*
 * Builds the measurement lists used by check-ins by merging the current user's own measurement
 * settings with the trainer's check-in configuration and the user's overrides of it.
 * checkInMeasurementsArray resolves trainer config plus overrides, getMeasurementsUnion merges
 * that result with the user's measurements, and the public builders turn merged entries into
 * MeasurementModel or MeasurementWrap items, labelled and unit-converted through the measurements
 * tag. A priority-sorted copy of the user's measurements is cached in sortedMap when the object is
 * first used and refreshed only by updateSortedMap. Two builders return empty lists while that
 * cache is null. Several steps write keys and flags into Measurements objects in place.
 */
package com.seltafen.fitness.modules.checkin.utils

import com.seltafen.fitness.modules.checkin.models.MeasurementModel
import com.seltafen.fitness.ui.extension.toRequiredUnit
import com.seltafen.repository.components.MeasurementWrap
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.Measurements
import com.seltafen.repository.data.User
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitUtils
import java.util.LinkedList
import org.koin.core.KoinComponent

object MeasurementUnitUtils : KoinComponent {

    private var userData: User? = null
    /**
     * Keyed by measurement key and iterated in ascending priority; stays null until a current user
     * with measurements has been seen.
     */
    private var sortedMap: HashMap<String, Measurements>? = null

    init {
        userData = UserRepository.getCurrentUser()?.user
        userData?.measurements?.let { sortedMap = sortByValues(it) }
    }

    fun getMeasurablesFromObject(measurement: Map<String, Double?>?): MutableList<MeasurementModel> {
        val measurementTag = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
        val list = arrayListOf<MeasurementModel>()
        // Returns an empty list when there are no readings or sortedMap was never built; a tracked
        // key absent from the readings still yields a model with a null value.
        if (measurement != null && sortedMap != null)
            getMeasurementsUnion(true).forEach {
                it.key?.let { key ->
                    list.add(
                        MeasurementModel(
                            measurementTag?.valueOf(key),
                            measurement[key]?.toRequiredUnit(
                                UnitUtils.getUnitTypeFromUnitString(
                                    measurementTag?.unitTypeOf(
                                        key
                                    )
                                )
                            ),
                            UnitUtils.getUnitTypeFromUnitString(measurementTag?.unitTypeOf(key)),
                            key
                        )
                    )
                }

            }
        return list
    }

    fun getMeasurementForCheckinList(measurement: Map<String, Double?>?): MutableList<MeasurementModel> {

        val measurementTag = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
        val list = arrayListOf<MeasurementModel>()
        // Holds priorities only for union entries that are tracked; every other key falls back
        // during sorting.
        val orderedList = hashMapOf<String?, Long?>()
        if (measurement != null && sortedMap != null) {
            // Every key known to the measurements tag gets a model, whether or not the user tracks
            // it.
            measurementTag?.hashMap?.keys?.forEach {
                list.add(
                    MeasurementModel(
                        measurementTag.valueOf(it),
                        measurement[it]?.toRequiredUnit(
                            UnitUtils.getUnitTypeFromUnitString(measurementTag.unitTypeOf(it))
                        ),
                        UnitUtils.getUnitTypeFromUnitString(measurementTag.unitTypeOf(it)),
                        it
                    )
                )
            }
            getMeasurementsUnion(false).forEach {
                if (it.tracking == true) {
                    orderedList[it.key] = it.priority
                }
            }
            if (list.size > 1)
                // Missing priorities sort as 1000, and sortBy is stable, so those keep tag order:
                // waist priority 1, weight 2 and untracked chest give waist, weight, chest.
                list.sortBy { item -> (orderedList[item.firestoreKey]) ?: 1000L }
        }
        return list
    }

    fun getMeasurableWrapFromObject(measurement: Map<String, Double?>?): MutableList<MeasurementWrap> {
        val measurementTag = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
        val list = arrayListOf<MeasurementWrap>()
        getMeasurementsUnion(false).forEach {
            // A measurement without a key is wrapped under an empty key rather than skipped.
            val key = it.key ?: ""
            list.add(
                MeasurementWrap(
                    key,
                    if (measurement != null && measurement[key] != null) (measurement[key] ?: 0.0).toRequiredUnit(
                        UnitUtils.getUnitTypeFromUnitString(measurementTag?.unitTypeOf(key))
                    ) else 0.0,
                    measurementTag,
                    sortedMap?.get(key)?.priority,
                    it
                )
            )
        }
        // Readings whose keys are not in the union are appended afterwards with no Measurements
        // entry attached.
        val keyList = measurement?.filterNot { list.map { it1 -> it1.key }.contains(it.key) }
        keyList?.forEach {
            list.add(
                MeasurementWrap(
                    it.key,
                    if (measurement != null && measurement[it.key] != null) (measurement[it.key] ?: 0.0).toRequiredUnit(
                        UnitUtils.getUnitTypeFromUnitString(measurementTag?.unitTypeOf(it.key))
                    ) else 0.0,
                    measurementTag,
                    sortedMap?.get(it.key)?.priority, null
                )
            )
        }
        return list
    }

    fun getMeasurementsUnion(onlyTracking: Boolean): MutableList<Measurements> {
        val list = arrayListOf<Measurements>()
        // When filtering, a user measurement passes if it is tracked itself or the check-in config
        // marks it mandatory or tracked; its map key is written into the entry.
        UserRepository.getCurrentUser()?.user?.measurements?.forEach {
            if (!onlyTracking || it.value.tracking == true || isMandatoryOrTrackingMeasurement(it.key)) {
                it.value.key = it.key
                list.add(it.value)
            }
        }

        checkInMeasurementsArray().forEach {
            // Config entries join only when tracked, or, without filtering, also when
            // user-enabled; a matching entry takes the config's value, optional, userEnabled and
            // unit, and stays tracked if either side was.
            if ((onlyTracking && it.tracking == true) || (!onlyTracking && (it.userEnabled == true || it.tracking == true)))
                list.firstOrNull { item -> item.key == it.key }?.also { existing ->
                    existing.value = it.value
                    existing.optional = it.optional
                    existing.userEnabled = it.userEnabled
                    existing.unit = it.unit
                    existing.tracking = (existing.tracking == true || it.tracking == true)
                } ?: list.add(
                    it.copy().apply { tracking = it.tracking == true || it.tracking == true })
        }

        // The final order comes from the natural ordering of Measurements, not from insertion
        // order.
        list.sort()
        return list
    }

    fun isMandatoryOrTrackingMeasurement(key: String): Boolean {
        val checkInConfigMeasurements = checkInMeasurementsArray()
        if (key.isNotEmpty()) {
            val measurement = checkInConfigMeasurements.firstOrNull { it.key == key }
            // Only an explicit false for optional counts as mandatory; a null flag or a key absent
            // from the config gives false.
            return measurement?.optional == false || measurement?.tracking == true
        }
        return false
    }

    fun checkInMeasurementsArray(): MutableList<Measurements> {
        val list = arrayListOf<Measurements>()
        val userMeasurements =
            UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.measurements
        // With user overrides present, trainer entries are copied first, so applying the overrides
        // does not change the trainer's objects.
        if (userMeasurements != null) {
            TrainerRepository.getTrainer()?.trainer?.checkInConfig?.measurements?.map {
                it.value.copy().apply { key = it.key }
            }?.also {
                list.addAll(it)
                userMeasurements.forEach { userEntry ->
                    list.find { it.key == userEntry.key }?.also { existing ->
                        existing.tracking = userEntry.value.tracking
                        existing.optional = userEntry.value.optional
                        existing.userEnabled = userEntry.value.userEnabled
                    } ?: run {
                        // New item introduced by the user
                        val newItem = userEntry.value.copy().apply { key = userEntry.key }
                        list.add(newItem)
                    }
                }
            } ?: userMeasurements.forEach {
                it.value.key = it.key
                list.add(it.value)
            }
        } else {
            // Without overrides, the trainer's entries are added directly, not copied, with their
            // keys written into them.
            TrainerRepository.getTrainer()?.trainer?.checkInConfig?.measurements?.forEach {
                it.value.key = it.key
                list.add(it.value)
            }
        }
        return list
    }

    fun getMeasurable(): MutableList<MeasurementModel> {
        val measurement = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
        val list = arrayListOf<MeasurementModel>()
        getMeasurementsUnion(true).forEach {
            it.key?.let { key ->
                if (it.tracking == true || it.optional == false) {
                    list.add(
                        MeasurementModel(
                            measurement?.valueOf(key),
                            null,
                            UnitUtils.getUnitTypeFromUnitString(measurement?.unitTypeOf(key)),
                            key,
                            it.target,
                            it.optional
                        )
                    )
                }
            }
        }
        return list
    }


    private fun sortByValues(map: HashMap<String, Measurements>): HashMap<String, Measurements> {
        val entryList = LinkedList(map.entries)

        // Kotlin's sortBy places null priorities first, so {a:3, b:1, c:null} becomes c, b, a.
        entryList.sortBy { it.value.priority }

        // copying the sorted list in LinkedHashMap to preserve the iteration order
        val checkinConfigs =
            (UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.measurements
                ?: TrainerRepository.getTrainer()?.trainer?.checkInConfig?.measurements)
        val sortedMap = linkedMapOf<String, Measurements>()
        for ((key, value) in entryList) {
            sortedMap[key] = value
            checkinConfigs?.let {
                // optional is copied even when the key is absent from the config, which sets it to
                // null; tracking is only ever raised to true, never cleared.
                sortedMap[key]?.optional = checkinConfigs[key]?.optional
                if (checkinConfigs[key]?.tracking == true) {
                    sortedMap[key]?.tracking = true
                }
            }
        }
        // linkedMapOf returns a LinkedHashMap, which is a subclass of HashMap, so it is returned as
        // is and keeps the order sorted by priority.
        return sortedMap
    }

    fun updateSortedMap(user: User) {
        // A user without measurements leaves the previously cached map in place.
        user.measurements?.let { sortedMap = sortByValues(it) }
    }
}
