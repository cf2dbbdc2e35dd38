/*
 * Builds the graph model and the list of daily entry cells for one compared measurement key by
 * combining two repository streams, the measurements aggregate and the current user. getData adds
 * both streams as sources of a MediatorLiveData. Each successful emission is stored in
 * resourceHashMap, and createDataModel runs again. The build waits until both sources have been
 * stored. It then runs as a coroutine on the default dispatcher and publishes cellList,
 * graphEntries and the LiveData value together on the main thread. Sources are only observed while
 * something observes the LiveData returned by getGraphLiveData.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.MeasurementModel
import com.seltafen.fitness.modules.progress.model.ProgressGraphDataModel
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.layoutModels.DailyEntryData
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.StringDateComparator
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.DailyEntryCell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.ProgressViewType
import com.seltafen.fitness.ui.extension.toRequiredUnit
import com.seltafen.repository.components.MeasurementAggregateWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.toberemoved.DataSingletonHolder
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Number of sources (measurements and user profile) needed before the model is built
const val SOURCE_COUNT = 2

class ComparisonDetailViewModel(val app: Application) : BaseScopeViewModel(app) {

    private val dataSingletonHolder = DataSingletonHolder.getInstance()
    private var progressLiveData: MediatorLiveData<ProgressGraphDataModel> =
        MediatorLiveData<ProgressGraphDataModel>()
    /**
     * Keeps the latest successful result of each source under "measurements" or "user_profiles". A
     * later emission overwrites its own entry, so the key count reaches SOURCE_COUNT only once
     * each source has succeeded at least once.
     */
    private val resourceHashMap = hashMapOf<String, ProgressDataResource>()
    /**
     * Assigned only in the main-thread publish block, so reading it before the first build
     * finishes throws.
     */
    private lateinit var progressGraphDataModel: ProgressGraphDataModel
    /**
     * Each new build cancels the previous one, so quick successive emissions lead to one running
     * build.
     */
    private var buildJob: Job? = null
    /**
     * Cleared and refilled in place on the main thread, so anyone holding this list sees the new
     * cells.
     */
    val cellList: MutableList<Cell> = arrayListOf()
    /**
     * Replaced by a new list on each build, so a reference obtained earlier keeps the older
     * entries.
     */
    var graphEntries: MutableList<GraphEntryModel> = mutableListOf()
        private set

    fun getData(
        progressViewType: ProgressViewType,
        comparisonValueModel: ComparisonValueModel?
    ) {
        // Does nothing when the comparison model is null, when a model has already been published,
        // or for view types other than MEASUREMENT.
        if (progressLiveData.value == null && comparisonValueModel != null) {
            when (progressViewType) {
                ProgressViewType.MEASUREMENT -> {
                    val measurementLiveData = AggregateRepository.observeMeasurements()
                    // Failed results leave the map unchanged, so no build starts until a
                    // successful result arrives.
                    progressLiveData.addSource(measurementLiveData) { result ->
                        if (result.isSuccessful()) {
                            resourceHashMap["measurements"] = ProgressDataResource(
                                ReferenceIdType.MEASUREMENT_PROGRESS,
                                result
                            )
                            createDataModel(comparisonValueModel)
                        }
                    }
                    progressLiveData.addSource(UserRepository.getCurrent()) { resource ->
                        if (resource.isSuccessful()) {
                            resourceHashMap["user_profiles"] =
                                ProgressDataResource(ReferenceIdType.USER_DATA, resource)
                            createDataModel(comparisonValueModel)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun createDataModel(comparisonValueModel: ComparisonValueModel) {
        // Counts keys rather than checking values. If only measurements have arrived the size is 1
        // and nothing happens. The first successful user result brings it to 2 and starts the
        // build.
        if (resourceHashMap.keys.size == SOURCE_COUNT) {
            buildJob?.cancel()
            buildJob = viewModelScope.launch(Dispatchers.Default) {
                // Both lists are built on a background dispatcher and published on the main
                // thread once complete.
                val newCells = mutableListOf<Cell>()
                // If the data is not of the expected type, the aggregate is null and nothing is
                // published.
                val measurementResource =
                    resourceHashMap["measurements"]?.resource?.data() as? MeasurementAggregateWrap
                val measurementAggregate = measurementResource?.measurementAggregate
                if (measurementAggregate != null) {
                    // Day keys in yyyyMMdd form are sorted by their parsed dates in ascending
                    // order, so index 0 is the oldest day.
                    val dayList = measurementAggregate.keys.toMutableList()
                    val daysCount = dayList.size
                    Collections.sort(
                        dayList, StringDateComparator(
                            SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                        )
                    )

                    val newGraphEntries = mutableListOf<GraphEntryModel>()

                    val measurementObjectModel: MeasurementModel =
                        ProgressUtils.getMeasurementObject(dayList, comparisonValueModel, measurementAggregate)

                    // One pass fills both lists. Index i walks the days oldest first for the
                    // graph, and reverseIndex walks them newest first for the cells. With 3 days,
                    // i=0 pairs graph day 0 with cell day 2 and i=2 pairs graph day 2 with cell
                    // day 0. A day without the key is skipped in both lists.
                    for (i in dayList.indices) {
                        measurementAggregate[dayList[i]]?.get(
                            comparisonValueModel.firestoreKey
                        )?.let {
                            // The stored value goes through toString, is parsed by localeDouble
                            // and is converted to the comparison's unit type.
                            newGraphEntries.add(
                                GraphEntryModel(
                                    dayList[i],
                                    (localeDouble(
                                        measurementAggregate[dayList[i]]?.get(
                                            comparisonValueModel.firestoreKey
                                        ).toString()
                                    )).toRequiredUnit(comparisonValueModel.unitType)
                                )
                            )
                        }
                        // Cells are listed newest first
                        val reverseIndex: Int = daysCount - i - 1

                        measurementAggregate[dayList[reverseIndex]]?.get(
                            comparisonValueModel.firestoreKey
                        )?.let {
                            // The date is reformatted from yyyyMMdd to dd MMM yyyy. The converted
                            // value is formatted and joined with the unit symbol through the
                            // unit_value string.
                            newCells.add(
                                DailyEntryCell(
                                    DailyEntryData(
                                        DateHelper.formatDate(
                                            "yyyyMMdd",
                                            "dd MMM yyyy",
                                            dayList[reverseIndex]
                                        ),
                                        app.getString(
                                            R.string.unit_value,
                                            NumberFormatter.formatNumber(
                                                (localeDouble(
                                                    measurementAggregate[dayList[reverseIndex]]?.get(comparisonValueModel.firestoreKey)
                                                        .toString()
                                                )).toRequiredUnit(
                                                    comparisonValueModel.unitType
                                                )
                                            ),
                                            comparisonValueModel.unitType.unit
                                        )
                                    )
                                )
                            )
                        }

                    }

                    val userResource =
                        (resourceHashMap["user_profiles"]?.resource?.data() as? UserWrap)?.user
                    // Null when the user, that measurement entry or its target is missing. The
                    // null is passed on to the graph model.
                    val target =
                        userResource?.measurements?.get(comparisonValueModel.firestoreKey)?.target?.toFloat()

                    // Both lists and the LiveData value change together in this one main-thread
                    // block, so main-thread readers never see a half-filled list.
                    withContext(Dispatchers.Main) {
                        cellList.clear()
                        cellList.addAll(newCells)
                        graphEntries = newGraphEntries
                        progressGraphDataModel =
                            ProgressGraphDataModel(measurementObjectModel, graphEntries, target)
                        // The value is set directly because this block runs on the main thread.
                        progressLiveData.value = progressGraphDataModel
                    }
                }
            }
        }
    }

    /**
     * Returns the same non-null instance on every call. Observing it is what activates the two
     * repository sources.
     */
    fun getGraphLiveData(): MediatorLiveData<ProgressGraphDataModel>? {
        return progressLiveData
    }
}
