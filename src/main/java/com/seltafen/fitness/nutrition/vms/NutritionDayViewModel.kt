/*
 * Builds the ordered list of cells for one nutrition day: a title cell per meal category, the
 * logged food items under each, and an add-category cell at the end. listCells waits on week data
 * and the day's logged nutrition, rebuilds the title-to-items map in uiCellsMap, fills it through
 * makeCells and flattens it into cellsLiveData through postList. makeCells also registers each
 * logged item's recipe or user food item with recipesMediator, so later changes reach
 * onRecipeChange or onFoodItemChange and rerun postList over the same map. stop detaches
 * repository observers when updates are no longer needed.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.nutrition.AddCategoryCell
import com.seltafen.fitness.nutrition.CategoryPickCell
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.TitleCell
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserFoodItemRepository
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.DayFoodItem
import com.seltafen.repository.data.DayGroup
import com.seltafen.repository.data.TAGS

class NutritionDayViewModel(val app: Application) : BaseDayWiseViewModel(app) {

    /**
     * Returned from every switchMap emission of listCells, so observers keep one stream while
     * postList republishes into it.
     */
    private val cellsLiveData = MutableLiveData<List<Cell>>()
    /**
     * Maps each title cell to its food cells; rebuilt on each emission and replaced by a
     * LinkedHashMap so iteration follows display order.
     */
    private var uiCellsMap = hashMapOf<TitleCell, List<FoodItemCell>?>()
    /**
     * Reused output buffer: postList clears and refills this same list and posts that instance
     * each time.
     */
    private val uiCells = arrayListOf<Cell>()
    private val recipeObserver = RecipeObserver()
    private val userFoodItemObserver = FoodItemObserver()
    private val addCategoryCell = AddCategoryCell()

    /**
     * Yields only app-enabled meal categories, sorted by tag order, as pickable cells; an absent
     * tag wrap or map gives an empty list.
     */
    fun mealCategoryCells(): MutableList<Cell> {
        val tagWrap = TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value)
        return tagWrap?.hashMap?.entries?.map {
            CategoryPickCell(
                it.key,
                tagWrap.valueOf(it.key) ?: "",
                tagWrap.isAppEnabled(it.key)
            )
        }?.filter {
            (it as? CategoryPickCell)?.appEnabled ?: true
        }?.sortedBy { tagWrap.orderOf((it as? CategoryPickCell)?.key) }
            ?.toMutableList() ?: mutableListOf()
    }

    fun listCells(
        weekRef: String,
        dayIndex: Int,
        selectedDate: String
    ): LiveData<List<Cell>> {
        val doubleTrigger: DoubleTrigger<Resource<WeekWrap>, Resource<DayWiseWrap>> =
            DoubleTrigger(WeekRepository[weekRef], DayWiseRepository.getNutritionByDay(selectedDate))
        // Everything in this block reruns whenever either trigger source emits, starting from a
        // cleared map.
        return Transformations.switchMap(doubleTrigger) { pair ->
            uiCellsMap.clear()
            // Failed or missing day data leaves selectedDayWise null, so no food cells are built
            // below and getDayWiseIndex returns -1.
            selectedDayWise =
                if (pair.second?.isSuccessful == true) pair.second?.data() else null
            val tagWrap = TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value)
            // Every meal category gets a title cell with an empty ArrayList; makeCells later casts
            // these values to ArrayList to append to them.
            tagWrap?.hashMap?.entries?.forEach { entry ->
                uiCellsMap[TitleCell(
                    entry.key,
                    tagWrap.valueOf(entry.key) ?: "",
                    tagWrap.orderOf(entry.key),
                    tagWrap.isAppEnabled(entry.key),
                    tagWrap.isDefault(entry.key),
                    null,
                    0.0,
                    pair.first?.data()?.getCaloriesByCategory(entry.key, dayIndex),
                    pair.first?.data()
                        ?.hasCategoryInAssignedMeal(entry.key, dayIndex)
                )] = arrayListOf()
            }

            val cellsList = mutableListOf<Pair<TitleCell, List<FoodItemCell>?>>()

            // Categories that appear as meal groups for this day come first, in the week's group
            // order, and are taken out of the map.
            pair.first?.data()?.mealGroups(dayIndex)?.forEach { group ->
                uiCellsMap.keys.filter { it.tagKey == group.type }.getOrNull(0)?.also {
                    cellsList.add(Pair(it, uiCellsMap[it]))
                    uiCellsMap.remove(it)
                }
            }

            // Place the remaining categories between the meal groups according to their order
            uiCellsMap.keys.sortedBy { it.order }.forEach { titleCell ->
                val iterator = cellsList.listIterator()
                if (cellsList.isNotEmpty()) {
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        val index = cellsList.indexOf(next) + 1
                        val nextListElement = cellsList.getOrNull(index)
                        // A category goes right after the first entry whose order is below it
                        // while the following entry's order is above it, or at the end when no
                        // such gap exists; orders [1, 5] with 3 give [1, 3, 5].
                        if (nextListElement == null || (titleCell.order > next.first.order && titleCell.order < nextListElement.first.order)) {
                            // iterator.add inserts directly after next, and the break ensures each
                            // category is inserted once.
                            iterator.add(Pair(titleCell, uiCellsMap[titleCell]))
                            break
                        }
                    }
                } else {
                    cellsList.add(Pair(titleCell, uiCellsMap[titleCell]))
                }
            }

            // The LinkedHashMap keeps the cellsList order for postList.
            uiCellsMap =
                if (cellsList.isNotEmpty()) cellsList.toMap(LinkedHashMap<TitleCell, List<FoodItemCell>?>()) else hashMapOf()

            val isPlanAssigned = pair.first?.data()?.isPlanAssigned(dayIndex) == true
            selectedDayWise?.dayWise?.groups?.forEach { dayGroup ->
                dayGroup.foodItems?.forEach {
                    makeCells(it, dayGroup)
                }
            }

            with(uiCellsMap.keys.iterator()) {
                forEach {
                    // Only categories explicitly false for both the assigned meal and the logged
                    // day are candidates; a null flag from missing week data keeps the cell.
                    // Candidates are all dropped when a plan is assigned, otherwise only
                    // non-default or app-disabled ones.
                    if (it.isCategoryInAssignedMeal == false && it.isCategoryInDayWiseMeal == false) {
                        if (isPlanAssigned || !it.isDefault || !it.appEnabled) {
                            // This is the iterator's own remove, which deletes the entry from
                            // uiCellsMap during iteration.
                            remove()
                        }
                    }
                }
            }
            postList()
            cellsLiveData
        }
    }

    private fun makeCells(
        foodItem: DayFoodItem,
        dayGroup: DayGroup
    ) {
        // Items without a ref produce neither a cell nor an observer.
        foodItem.ref?.also {
            // True only for the last item in the group; every item except the last shows a divider
            // below it.
            val isFinalItem =
                dayGroup.foodItems?.indexOf(foodItem) == ((dayGroup.foodItems?.size ?: 1)) - 1

            (getTitleCell(dayGroup.type) as? TitleCell)?.also { cell ->
                cell.apply {
                    // getTitleCell yields Unit when no category matches the group type, so the
                    // cast fails and the item gets no cell, although its source is still observed
                    // below.
                    group = dayGroup
                    consumedMacros = dayGroup.calories
                    isCategoryInDayWiseMeal = true
                }
                // The cast relies on the ArrayList created for every title in listCells.
                val foodCells = uiCellsMap[cell] as ArrayList
                it.path?.also { path ->
                    foodCells.add(
                        FoodItemCell(
                            path,
                            cell.tagKey,
                            null,
                            foodItem,
                            showDivider = !isFinalItem
                        )
                    )
                }
            }

            // Recipes and user food items come from different repositories with separate
            // observers, both routed through recipesMediator.
            if (FoodRecipeRepository.isFoodRecipe(it.path)) {
                recipesMediator.addSource(
                    FoodRecipeRepository[it.path],
                    recipeObserver
                )
            } else {
                recipesMediator.addSource(
                    UserFoodItemRepository[it.path],
                    userFoodItemObserver
                )
            }
        }
    }

    override fun onRecipeChange(t: Resource<FoodRecipeWrap>?) {
        postList()
    }

    override fun onFoodItemChange(t: Resource<UserFoodItemWrap>?) {
        postList()
    }

    private fun postList() {
        uiCells.clear()
        // Before flattening, each food cell's food is refreshed from the recipe cache, falling
        // back to the user food item cache.
        uiCellsMap.entries.forEach {
            it.value?.forEach { foodItem ->
                foodItem.food = FoodRecipeRepository.getCachedData(foodItem.path)
                    ?: UserFoodItemRepository.getCachedData(foodItem.path)
            }
            uiCells.add(it.key)
            it.value?.also { list -> uiCells.addAll(list) }
            // Removing then re-adding on every entry leaves exactly one add-category cell, at the
            // end; an empty map adds none. Breakfast[a, b], Lunch[] gives Breakfast, a, b, Lunch,
            // add-category.
            uiCells.removeAll { cell -> cell is AddCategoryCell }
            uiCells.add(addCategoryCell)
        }

        cellsLiveData.postValue(uiCells)
    }

    /**
     * Reruns the cache refresh and flattening without reloading week or day data.
     */
    fun requestUpdate() {
        postList()
    }

    /**
     * Position of the cell's logged item within its category in the loaded day, or -1 when the
     * day, category or list is missing or the item is absent.
     */
    fun getDayWiseIndex(cell: FoodItemCell) =
        selectedDayWise?.getCategory(cell.category)?.foodItems?.indexOf(cell.loggedItem) ?: -1

    private fun getTitleCell(key: String) = uiCellsMap.keys.find {
        it.tagKey == key
    } ?: Unit

    /**
     * Detaches the day-wise list observer and all recipe repository observers.
     */
    fun stop() {
        DayWiseRepository.removeListObserver()
        FoodRecipeRepository.removeAllObservers()
    }

}
