package com.seltafen.repository.components

import com.seltafen.repository.data.config.Unit

import java.util.HashMap

import org.json.JSONObject

/**
 * Holds unit settings as a map of maps keyed by string; only toDataObject and displayName are
 * usable here.
 */
class UnitConfigWrap(
    private val _id: String,
    private val _path: String,
    var unitConfig: HashMap<String, HashMap<String, Unit>>
) :
    ConfigWrap() {
    override fun getId(): String {
        TODO("Not yet implemented")
    }

    override fun getRemotePath(): String {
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
     * Maps a unit-system name to its display name.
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
            // Any key that matches no UnitSystem name, including an empty one, shows as "Metric".
            UnitSystem.CUSTOM.unitName -> {
                UnitSystem.CUSTOM.unitDisplayName
            }
            else -> {
                "Metric"
            }
        }
    }
}
