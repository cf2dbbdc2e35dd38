/*
 * Holds the ExploreDataItem map for one explore tab behind BaseAggregateWrap. makeWrap uses the
 * tab type's value as the id and also passes it to ExploreRepository.getCollectionOf to get the
 * remote path, so a wrap built that way has an id and a path that come from the same tab.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.ExploreRepository
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreTabType
import org.json.JSONObject

class ExploreWrap(private val _id: String,
                        private val _path: String,
                        val map: HashMap<String,@JvmSuppressWildcards ExploreDataItem>): BaseAggregateWrap(){
    override val id: String get() {
        return _id
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the same HashMap the wrap was built with, so a caller's changes to that map also
     * change this wrap's data.
     */
    override fun toDataObject(): Any {
        return map
    }

    override val remotePath: String get() {
        return _path
    }

    companion object {
        fun makeWrap(type: ExploreTabType, map: HashMap<String,@JvmSuppressWildcards ExploreDataItem>): ExploreWrap{
            return ExploreWrap(type.value,ExploreRepository.getCollectionOf(type.value),map)
        }
    }
}
