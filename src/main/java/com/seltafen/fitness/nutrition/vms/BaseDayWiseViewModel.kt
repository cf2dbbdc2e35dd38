/*
 * Base for view models that edit one day's nutrition record: initDayWiseLocalCopy puts an editable
 * copy into DayWiseRepository.dayWiseLocalCopy, subclasses edit that shared copy, isDayWiseChanged
 * compares it with selectedDayWise, and saveDayWise writes it back. Recipe and food item LiveData
 * updates reach the overridable hooks through the inner observers.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.Macros

abstract class BaseDayWiseViewModel(app: Application) :
    BaseScopeViewModel(app) {

    val recipesMediator: MediatorLiveData<Resource<FoodRecipeWrap>> = MediatorLiveData()

    open var selectedDayWise: DayWiseWrap? = null

    open lateinit var selectedDay: String

    open fun localCopy(): DayWiseWrap? {
        return DayWiseRepository.dayWiseLocalCopy
    }

    open fun saveDayWise() {
        DayWiseRepository.dayWiseLocalCopy?.let {
            // Stamps the active plan id, or an empty string with no active plan, before writing;
            // an empty record id means it was never stored, so it is added rather than updated.
            it.dayWise.planId = PlanRepository.getActivePlan()?.id ?: ""
            if (it.id.isEmpty())
                DayWiseRepository.addDayWise(it)
            else
                DayWiseRepository.updateDayWise(it)
        }
    }

    open fun initDayWiseLocalCopy() {
        // A deep copy keeps edits off selectedDayWise, which isDayWiseChanged uses as its
        // baseline. With no selection a blank record is built, and selectedDay must then be set or
        // the lateinit read throws.
        val copy = selectedDayWise?.deepCopy() ?: run {

            val planId = PlanRepository.getActivePlan()?.id ?: ""

            // For example, day "mon" with plan "p1" gives "mon:nutrition:p1"; with no active plan
            // the id ends in "nutrition:".
            val id: String =
                "${selectedDay}:nutrition:${planId}"

            DayWiseWrap.make(id).apply {
                dayWise.date = selectedDay
                dayWise.type = "nutrition"
                dayWise.groups = arrayListOf()
                dayWise.macro = Macros()
                dayWise.planId = planId
            }
        }
        DayWiseRepository.dayWiseLocalCopy = copy
    }

    open fun isDayWiseChanged() : Boolean {
        // Compares the wrapped records by equality. No selection with a local copy present counts
        // as a change, and neither present counts as none.
        return selectedDayWise?.dayWise != localCopy()?.dayWise
    }

    /**
     *  To override on recipe liveData change
     * */
    open fun onRecipeChange(t: Resource<FoodRecipeWrap>?) {}

    /**
     *  To override on foodItem liveData change
     * */
    open fun onFoodItemChange(t: Resource<UserFoodItemWrap>?) {}

    inner class RecipeObserver : Observer<Resource<FoodRecipeWrap>> {
        override fun onChanged(t: Resource<FoodRecipeWrap>) {
            onRecipeChange(t)
        }
    }

    inner class FoodItemObserver : Observer<Resource<UserFoodItemWrap>> {
        override fun onChanged(t: Resource<UserFoodItemWrap>) {
            onFoodItemChange(t)
        }
    }

    class DoubleTrigger<A, B>(a: LiveData<A>, b: LiveData<B>) :
        MediatorLiveData<Pair<A?, B?>>() {
        init {
            // Each emission pairs the new value with the other source's current value, which is
            // null until that source has one.
            addSource(a) { value:A?-> this.setValue(value to b.value) }
            addSource(b) { value: B? -> this.setValue(a.value to value) }
        }
    }
}
