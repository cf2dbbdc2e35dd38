/*
 * Wraps a string-keyed map of DayActivityTarget values, with an id and a remote path, for use as a
 * BaseAggregateWrap. makeWrap takes the id from AGGREGATES_TARGET.ACTIVITY.value and asks
 * AggregateRepository.activeAggregateOf for the path under that id, so the path is fixed when the
 * wrap is built.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES_TARGET
import com.seltafen.repository.data.DayActivityTarget
import org.json.JSONObject

class ActivityTargetWrap(_id: String, _path: String, val map : HashMap<String, DayActivityTarget>)
    : BaseAggregateWrap(){

    private var _id : String = "";
    private var _path: String = "";

    init {
        this._id = _id;
        this._path = _path;
    }

    override val id: String get() {
        return this._id;
    }

    override val remotePath: String get() {
        return this._path;
    }

    override fun toJSON(): JSONObject {
      TODO("Not yet implemented");
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the same map instance that was given to the constructor, not a copy.
     */
    override fun toDataObject(): HashMap<String, DayActivityTarget> {
        return map;
    }

    companion object{
        fun makeWrap(map: HashMap<String, DayActivityTarget>): ActivityTargetWrap {
            return ActivityTargetWrap(
                AGGREGATES_TARGET.ACTIVITY.value, AggregateRepository.activeAggregateOf(AGGREGATES_TARGET.ACTIVITY.value), map
            );
        }
    }
}
