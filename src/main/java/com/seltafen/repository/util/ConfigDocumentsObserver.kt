/*
 * Receives the config collection as a map from document id to snapshot and spreads it into the
 * shared state in ConfigUtils. On success it publishes the map through configMutableLiveData and
 * stores it in configDataMap. It then pulls out the units and custom-units documents and rebuilds
 * the derived unit maps from them. On failure it posts only an error resource, so configDataMap
 * and the unit maps keep whatever they held before.
 */
package com.seltafen.repository.util

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.google.firebase.firestore.DocumentSnapshot

internal object ConfigDocumentsObserver : Observer<Resource<HashMap<String, DocumentSnapshot>>> {
    override fun onChanged(resource: Resource<HashMap<String, DocumentSnapshot>>) {
        // Both checks must pass; otherwise an error resource is posted instead of stale data.
        if (resource.isSuccessful && resource.data() != null) {
            ConfigUtils.configMutableLiveData.postValue(Resource(resource.data()))
            ConfigUtils.configDataMap = resource.data()!!
            // Missing "units" or "unit_options_custom" documents, or data of another type, leave
            // the field null rather than throwing.
            ConfigUtils.unitsData = ConfigUtils.configDataMap["units"]?.data as? HashMap<String, HashMap<String, Any>>
            ConfigUtils.customUnitsData =
                ConfigUtils.configDataMap["unit_options_custom"]?.data as? HashMap<String, HashMap<String, Any>>
            // Runs after the unit maps are assigned, since both steps read them.
            ConfigUtils.updateUnitMap()
            ConfigUtils.createImperialMap()
        } else {
            ConfigUtils.configMutableLiveData.postValue(Resource(Exception("Config collection error")))
        }
    }
}
