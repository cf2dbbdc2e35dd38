/*
 * Builds the overlay choices offered when sharing a check-in comparison: a header, a None choice,
 * then one choice for each body-fat or weight measurement recorded in the BEFORE_DATA entry of the
 * photo map. setPhotoMapAndGenerateCellList stores the map and fills cellList, and getOverlayList
 * hands that list to the screen.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application
import com.seltafen.fitness.modules.checkin.delegate.MeasurementHeaderCell
import com.seltafen.fitness.modules.checkin.delegate.ShareOverlayCell
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.modules.checkin.models.ComparisonHeaderModel
import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.MeasurementViewType
import com.seltafen.repository.data.Measurements

class CheckInShareViewModel(val app: Application) : BaseScopeViewModel(app) {
    private val cellList: MutableList<Cell> = ArrayList()
    var photoMap: HashMap<String,ComparePhotosModel> = HashMap()

    /**
     * cellList is not cleared here, so a second call appends another full set of cells after the
     * first.
     */
    fun setPhotoMapAndGenerateCellList(map: HashMap<String,ComparePhotosModel>) {
        photoMap = map
        cellList.add(MeasurementHeaderCell(ComparisonHeaderModel(
            app.getString(com.seltafen.fitness.ui.R.string.title_measurement_overlays),
            app.getString(com.seltafen.fitness.ui.R.string.empty_text),
            app.getString(com.seltafen.fitness.ui.R.string.empty_text))))
        cellList.add(ShareOverlayCell(ShareOverlayModel(
            app.getString(com.seltafen.fitness.ui.R.string.title_none),
            "NONE",
            false,
            true,
            ""
        )))
        val measurementsId: List<Measurements> =
            MeasurementUnitUtils.getMeasurementsUnion(false)
        // Only the first matching measurement starts selected. When weight and body fat are both
        // present, whichever comes first in the union list is selected and the other is not.
        var shouldBeSelected = true
        for (item in measurementsId) {
            if(item.value.equals(MeasurementViewType.BODY_FAT.displayText) || item.value.equals(MeasurementViewType.WEIGHT.displayText)){
                // Without a BEFORE_DATA entry or its measurementMap, no measurement choices are
                // added.
                photoMap[BEFORE_DATA]?.measurementMap?.let {
                    if(it.containsKey(item.key)){
                        cellList.add(ShareOverlayCell(ShareOverlayModel(
                            item.value,
                            item.key,
                            shouldBeSelected,
                            true,
                            ""
                        )))
                        shouldBeSelected = false
                    }
                }
            }
        }
    }

    /**
     * Returns the backing mutable list itself, not a copy.
     */
    fun getOverlayList(): List<Cell> {
        return cellList
    }
}

const val KEY_NONE = "NONE"
