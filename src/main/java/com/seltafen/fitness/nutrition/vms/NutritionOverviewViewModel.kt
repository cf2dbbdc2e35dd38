/*
 * Turns week and day nutrition lookups from the repositories into LiveData for a screen to
 * observe. In each getter, switchMap hands a successful result to a field the view model keeps and
 * returns that same field, so repeated calls share one stream and a failure leaves the last value
 * in place.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WeekRepository
import org.koin.core.KoinComponent

class NutritionOverviewViewModel(app: Application) : BaseViewModel(app), KoinComponent {

    /**
     * Set only when a week loads successfully; it becomes false if the week data is null.
     */
    var isMealAssigned = true

    val dayWiseWrapLiveData: MutableLiveData<DayWiseWrap> = MutableLiveData()
    val weekWrapLiveData: MutableLiveData<WeekWrap> = MutableLiveData()

    fun getWeekWrap(weekReference: String, dayIndex: Int): LiveData<WeekWrap> {
        return Transformations.switchMap(WeekRepository.get(weekReference)) {
            if (it.isSuccessful()) {
                isMealAssigned = it.data()?.isPlanAssigned(dayIndex) ?: false
                weekWrapLiveData.postValue(it.data())
            }

            weekWrapLiveData
        }
    }

    fun getDayWise(date: String): LiveData<DayWiseWrap> {
        return Transformations.switchMap(DayWiseRepository.getNutritionByDay(date)) {
            if (it.isSuccessful()) {
                dayWiseWrapLiveData.postValue(it.data())
            }

            dayWiseWrapLiveData
        }
    }

    fun showBrowseRecipe(): Boolean {
        // True only when a trainer exists and browseRecipe is neither null nor empty.
        return !TrainerRepository.getTrainer()?.trainer?.features?.browseRecipe.isNullOrEmpty()
    }
}
