/*
 * Wraps a string-keyed map of DayActivity values as a BaseAggregateWrap, together with an id and a
 * remote path. makeWrap sets the id to AGGREGATES.ACTIVITY.value and the path to what
 * AggregateRepository.activeAggregateOf returns for that same id, so the path follows whichever
 * aggregate is active when the wrap is built.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.DayActivity
import org.json.JSONObject

class ActivityAggregateWrap(_id: String, _path: String, val map : HashMap<String, DayActivity>)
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
     * Hands back the constructor map itself, so any change made through it shows in this wrap.
     */
    override fun toDataObject(): HashMap<String, DayActivity> {
        return map;
    }

    companion object{
        fun makeWrap(map: HashMap<String, DayActivity>): ActivityAggregateWrap {
            return ActivityAggregateWrap(
                AGGREGATES.ACTIVITY.value, AggregateRepository.activeAggregateOf(AGGREGATES.ACTIVITY.value), map
            );
        }
    }
}
