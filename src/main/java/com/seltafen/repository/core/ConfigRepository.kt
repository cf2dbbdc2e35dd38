/*
 * Loads the Firestore config collection once and keeps its documents in memory as typed wrappers
 * for synchronous lookup. list() attaches a snapshot listener, and onCollectionSnapshot rebuilds
 * the cache from the first snapshot, publishes it on the shared collection LiveData, then removes
 * the listener. makeConfigWrap picks a parser by document id. The getters read only the cache, so
 * they return null until a snapshot has arrived.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.AppConfigWrap
import com.seltafen.repository.components.ConfigWrap
import com.seltafen.repository.components.UnitConfigWrap
import com.seltafen.repository.components.UnitOptionWrap
import com.seltafen.repository.data.config.Option
import com.seltafen.repository.data.config.Unit
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ConfigRepository : BaseFireStoreRepository<ConfigWrap>() {

    private val configs = ArrayList<ConfigWrap>()

    private fun configsReference(): CollectionReference = fireStore.collection("config")

    override fun list(remotePath: String): LiveData<Resource<List<ConfigWrap>>> {
        // The registration is stored so onCollectionSnapshot can remove it; every caller gets the
        // same shared LiveData.
        collectionObserver = fireStore.collection(remotePath).addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    fun list(): LiveData<Resource<List<ConfigWrap>>> {
        return list(configsReference().path)
    }

    fun isConfigEmpty(): Boolean = configs.isEmpty()

    fun getConfig(id: String): ConfigWrap? = configs.filter { it.id == id }.getOrNull(0)

    fun getUnitConfig(): UnitConfigWrap? {
        return configs.filterIsInstance<UnitConfigWrap>().getOrNull(0)
    }

    fun getAppConfig(): AppConfigWrap? {
        return configs.filterIsInstance<AppConfigWrap>().getOrNull(0)
    }

    fun getCustomOptionsUnitConfig(): UnitOptionWrap? {
        return configs.filterIsInstance<UnitOptionWrap>().getOrNull(0)
    }

    override fun onCollectionSnapshot(remotePath: String, snapshot: QuerySnapshot?, ld: MutableLiveData<Resource<List<ConfigWrap>>>) {
        // A null or empty snapshot leaves the old cache untouched, and that old, possibly empty,
        // list is republished below.
        if (snapshot != null && !snapshot.isEmpty) {
            configs.clear()
            snapshot.documents.forEach { doc ->
                makeConfigWrap(doc)
            }
        }
        collectionLiveData.value = Resource(configs)
        collectionObserver?.remove()
    }

    private fun makeConfigWrap(doc: DocumentSnapshot) {
        val id = doc.id
        val path = doc.reference.path
        // Documents whose id matches none of the three CONFIG values are skipped and never cached.
        if (id == CONFIG.UNITS.value) {
            val data = makeUnitConfigMap(doc)
            configs.add(UnitConfigWrap(id, path, data))
        } else if (id == CONFIG.UNIT_OPTIONS.value) {
            val data = makeUnitOptions(doc)
            configs.add(UnitOptionWrap(id, path, data))
        } else if (id == CONFIG.APP_CONFIG.value) {
            val data = makeAppConfigMap(doc)
            configs.add(AppConfigWrap(id, path, data))
        }
    }

    private fun makeAppConfigMap(doc: DocumentSnapshot): HashMap<String, HashMap<String, Any>> {
        val data = doc.data!!
        val map = HashMap<String, HashMap<String, Any>>()
        // Only the seven listed top-level fields are kept and any other field is dropped; each
        // kept field must be a map or the cast throws.
        data.forEach { x ->
            if (x.key == "video" ||
                x.key == "settings" ||
                x.key == "fitnessTracker" ||
                x.key == "progression" ||
                x.key == "complianceMark" ||
                x.key == "gradient" ||
                x.key == "colors") {
                // Each nested value is round-tripped through a Gson JSON tree into Any, so nested
                // objects become maps and numbers become doubles.
                val nestedData = HashMap<String, Any>()
                (x.value as Map<String, Any>).forEach { y ->
                    nestedData[y.key] = Gson().fromJson(Gson().toJsonTree(y.value), Any::class.java)
                }
                map[x.key] = nestedData
            }
        }
        return map
    }


    private fun makeUnitConfigMap(doc: DocumentSnapshot): HashMap<String, HashMap<String, Unit>> {
        val data = doc.data!!
        val map = HashMap<String, HashMap<String, Unit>>()
        // Every field must be a map whose entries become the imported config Unit class, not
        // Kotlin's Unit; another shape makes the cast throw.
        data.forEach { x ->
            val nestedData = HashMap<String, Unit>()
            (x.value as Map<String, Any>).forEach { y ->
                nestedData[y.key] = Gson().fromJson(Gson().toJsonTree(y.value), Unit::class.java)
            }
            map[x.key] = nestedData
        }
        return map
    }

    private fun makeUnitOptions(doc: DocumentSnapshot): HashMap<String, List<Option>> {
        val data = doc.data!!
        val map = HashMap<String, List<Option>>()
        // The TypeToken keeps the generic ArrayList<Option> type a class literal would lose, so
        // each field becomes a list of Option.
        data.forEach { x ->
            map[x.key] = Gson().fromJson(Gson().toJsonTree(x.value),
                    object : TypeToken<ArrayList<Option>>() {}.type)
        }
        return map
    }

}
