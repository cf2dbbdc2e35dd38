/*
 * Holds unit definitions keyed by measurement type and then by unit-system name, and converts
 * values and labels between metric server values and the user's chosen unit system. Each
 * conversion runs the same chain. mapFoodTypes turns a raw unit or type into a config key.
 * localUnitSystem picks the user's system, resolving a custom system per type.
 * ConfigRepository.getUnitConfig() then supplies the Unit entry with its conversion factor and
 * label. localUnit multiplies by the factor and serverUnit divides by it, so for the same type and
 * system one undoes the other.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.config.Unit
import java.util.HashMap
import org.json.JSONObject
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.UserRepository
import java.util.Locale
import kotlin.math.roundToInt

class UnitConfigWrap(
    private val _id: String,
    private val _path: String,
    var unitConfig: HashMap<String, HashMap<String, Unit>>
) :
    ConfigWrap() {
    override val id: String get() {
        TODO("Not yet implemented")
    }

    override val remotePath: String get() {
        TODO("Not yet implemented")
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return unitConfig
    }

    /**
     * Any key that matches no UnitSystem name is shown as "Metric".
     */
    fun displayName(key: String): String {
        return when (key) {
            UnitSystem.METRIC.unitName -> {
                UnitSystem.METRIC.unitDisplayName
            }
            UnitSystem.IMPERIAL.unitName -> {
                UnitSystem.IMPERIAL.unitDisplayName
            }
            UnitSystem.IMPERIAL_US.unitName -> {
                UnitSystem.IMPERIAL_US.unitDisplayName
            }
            UnitSystem.CUSTOM.unitName -> {
                UnitSystem.CUSTOM.unitDisplayName
            }
            else -> {
                "Metric"
            }
        }
    }
}

/**
 * Values from the server are metric; this name is also the fallback system when the user has none.
 */
const val CURRENT_SERVER_UNIT = "metric"

/**
 * Returns the label for the user's system. With no unit config loaded, the receiver comes back
 * unchanged. With no matching entry, "none" becomes an empty string and anything else is returned
 * as is.
 */
fun String.localUnit(): String {
    val mappedType = mapFoodTypes(this)
    val unitSystem = localUnitSystem(mappedType)
    val unitConfig = ConfigRepository.getUnitConfig() ?: return this
    return unitConfig.unitConfig[mappedType]?.get(unitSystem)?.unit
        ?: if (this == "none") "" else this
}

/**
 * For a non-metric user the value is multiplied by the entry's factor, e.g. 100.0 with a factor of
 * 0.5 gives 50.0; a missing entry uses 1.0 and leaves the value unchanged.
 */
fun Double.localUnit(type: String): Double {
    val mappedType = mapFoodTypes(type)
    val unitSystem = localUnitSystem(mappedType)
    var value = this
    if (unitSystem != UnitSystem.METRIC.unitName) {
        value *=
            ConfigRepository.getUnitConfig()?.unitConfig?.get(mappedType)?.get(unitSystem)?.conversion
                ?: 1.0
    }
    return value
}

/**
 * Inverse of localUnit: dividing 50.0 by the same 0.5 factor restores 100.0 for storage on the
 * server.
 */
fun Double.serverUnit(type: String): Double {
    val mappedType = mapFoodTypes(type)
    val unitSystem = localUnitSystem(mappedType)
    var value = this
    if (unitSystem != UnitSystem.METRIC.unitName) {
        value /=
            ConfigRepository.getUnitConfig()?.unitConfig?.get(mappedType)?.get(unitSystem)?.conversion
                ?: 1.0
    }
    return value
}

/**
 * Metric heights are rounded to a whole number. Otherwise the value is taken as feet, so 5.5
 * becomes 66 inches and prints as 5'6".
 */
fun Double.heightNotation(): String {
    if (localUnitSystem("height") == UnitSystem.METRIC.unitName) {
        return this.roundToInt().toString()
    } else {
        // Non-metric heights are shown as feet and inches
        val inches = (this * 12).roundToInt()
        return "${inches / 12}'${inches % 12}\""
    }
}

/**
 * Without a loaded config this returns factor 1.0 with the receiver as label. Without a matching
 * entry it returns factor 1.0 with an empty label. imperialUnit follows the same rules for the
 * imperial entry.
 */
fun String.metricUnit(): Unit {
    val mappedType = mapFoodTypes(this)
    val unitConfig = ConfigRepository.getUnitConfig() ?: return Unit(1.0, this)
    return unitConfig.unitConfig[mappedType]?.get(UnitSystem.METRIC.unitName)
        ?: Unit(1.0, "")
}

fun String.imperialUnit(): Unit {
    val mappedType = mapFoodTypes(this)
    val unitConfig = ConfigRepository.getUnitConfig() ?: return Unit(1.0, this)
    return unitConfig.unitConfig[mappedType]?.get(UnitSystem.IMPERIAL.unitName)
        ?: Unit(1.0, "")
}

/**
 * Returns the first (type, system) pair whose trimmed label equals the trimmed notation; because
 * the maps are hash maps, which pair wins for a duplicated label is not defined.
 */
fun fromNotationToType(notation: String, configWrap: UnitConfigWrap): Pair<String, String>? {
    configWrap.unitConfig.forEach { (ftype, u) ->
        for ((k, v) in u) {
            if (notation.trim() == v.unit?.trim()) return ftype to k
        }
    }
    return null
}

/**
 * The country code of the default locale decides: "US" maps to the US imperial system, "GB", "LR"
 * and "MM" to imperial, and every other country to metric.
 */
fun checkDeviceUnitSystem(): String {
    return when (Locale.getDefault().country) {
        "US" -> UnitSystem.IMPERIAL_US.unitName
        "GB",
        "LR",
        "MM" -> UnitSystem.IMPERIAL.unitName
        else -> UnitSystem.METRIC.unitName
    }
}

/**
 * A system name that matches no UnitSystem, including the empty string, falls back to METRIC.
 */
fun String.getUnitSystem(): UnitSystem {
    val localType = localUnitSystem(mapFoodTypes(this))
    return when (localType) {
        UnitSystem.METRIC.unitName -> {
            UnitSystem.METRIC
        }
        UnitSystem.IMPERIAL.unitName -> {
            UnitSystem.IMPERIAL
        }
        UnitSystem.IMPERIAL_US.unitName -> {
            UnitSystem.IMPERIAL_US
        }
        UnitSystem.CUSTOM.unitName -> {
            UnitSystem.CUSTOM
        }
        else -> {
            UnitSystem.METRIC
        }
    }
}

/**
 * Returns "" before UserRepository is initialised. A user with the custom system gets the per-type
 * choice from unitDetails, or "metric" when that type has no entry.
 */
fun localUnitSystem(type: String): String =
    when {
        UserRepository.isInitialized() ->
            UserRepository.getCurrentUser()?.user?.unitSystem ?: CURRENT_SERVER_UNIT
        else -> ""
    }.let {
        if (it == UnitSystem.CUSTOM.unitName) {
            UserRepository.getCurrentUser()?.user?.unitDetails?.get(type) ?: CURRENT_SERVER_UNIT
        } else it
    }

/**
 * For example "fl oz" maps to "meal_volume", "g" to "meal_weight", and "abs" or a blank string to
 * "none"; any other type passes through unchanged.
 */
fun mapFoodTypes(type: String) =
    when (type) {
        "ml", "fl oz" -> "meal_volume"
        "gm", "g", "oz" -> "meal_weight"
        "abs" -> "none"
        else -> if (type == "none" || type.trim().isEmpty()) "none" else type
    }
