/*
 * Flattens two maps of key to Range lists into MasterInfo lists sorted by start, masters from
 * womMap and mealMasters from mlmMap, all during construction.
 */
package com.seltafen.repository.data

class ScheduleMaster(
    val womMap:HashMap<String,List<Range>>,
    val mlmMap:HashMap<String,List<Range>>) {

    val masters = mutableListOf<MasterInfo>()
    val mealMasters = mutableListOf<MasterInfo>()

    init {
        //WOM_MAP (ranges flagged with t are skipped)
        womMap.entries.map {
            it.value.forEach {value->
                if (value.t != true){
                    // A null t counts as unflagged; a null d becomes 1000000 and a null o becomes
                    // 0.
                    masters.add(MasterInfo(it.key, value.s, value.d ?: 1000000, value.o ?: 0))
                }
            }
        }
        if (masters.size > 1) {
            // sortBy is stable, so entries with equal start keep their map iteration order.
            masters.sortBy {it.start}
        }

        //MLM_MAP
        mlmMap.entries.map {
            it.value.forEach {value->
                mealMasters.add(MasterInfo(it.key, value.s, value.d ?: 1000000, value.o ?: 0))
            }
        }
        if (mealMasters.size > 1) {
            mealMasters.sortBy {it.start}
        }
    }
}
