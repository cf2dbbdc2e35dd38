/*
 * Builds the display cells for one day's meal plan or supplement plan and keeps each food cell's
 * added state in step with a local copy of the day's logged nutrition. cells and supplementCells
 * read a week's groups for a day into uiCellsMap, one header cell per group, and register every
 * referenced recipe with recipesMediator. postList flattens that map into uiCells behind a title
 * cell, fills recipe data from the repository cache, inserts separators and posts the list.
 * dayWise loads the logged day and initialises the local copy that getCell and the add and remove
 * methods read and change.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.MealPlanHeaderCell
import com.seltafen.fitness.nutrition.MealPlanTitleCell
import com.seltafen.fitness.nutrition.OrSeparatorCell
import com.seltafen.fitness.nutrition.SupplementItemCell
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.Alternatives
import com.seltafen.repository.data.ConsumptionType
import com.seltafen.repository.data.DayFoodItem
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodItem
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.TAGS

class MealPlanViewModel(val app: Application) :
    BaseDayWiseViewModel(app) {

    private val cellsLiveData = MutableLiveData<List<Cell>>()
    private val uiCellsMap = linkedMapOf<MealPlanHeaderCell,List<Cell>>()

    /**
     * The same list instance is cleared and refilled on every postList and is the object posted to
     * cellsLiveData.
     */
    private val uiCells: ArrayList<Cell> = arrayListOf()

    /**
     * Last meal read by cells or supplementCells; postList shows it in the title cell.
     */
    private var meals: Meals? = null
    private var canAdd = false

    private val recipeObserver = RecipeObserver()
    private val dayWiseLiveData = MutableLiveData<DayWiseWrap>()

    fun dayWise(selectedDay: String): LiveData<DayWiseWrap> {
        this.selectedDay = selectedDay
        // On a failed load the previous selectedDayWise is kept, and the local copy, cell list and
        // dayWiseLiveData are still refreshed from it.
        return Transformations.switchMap(DayWiseRepository.getNutritionByDay(selectedDay)) {
            if (it.isSuccessful) {
                it.data()?.also { wrap ->
                    selectedDayWise = wrap
                }
            }
            initDayWiseLocalCopy()
            postList()
            dayWiseLiveData.postValue(selectedDayWise)
            dayWiseLiveData
        }
    }

    fun cells(weekId: String, day: Int): LiveData<List<Cell>> {

        // Fetched once per call, outside the switchMap; a null tag gives header cells a null
        // title.
        val tag = TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value)
        return Transformations.switchMap(WeekRepository.get(weekId)) { week ->

            week.data()?.also { weekWrap ->

                weekWrap.getMeals(day)?.also { meal ->

                    meals = meal

                    //Clearing and adding only the required cells.
                    uiCellsMap.clear()

                    // Each group becomes a list of cells: an item without alternatives gives one
                    // cell from its own ref, an item with alternatives gives one cell per
                    // alternative that has a ref, and items without a ref give none.
                    meal.groups?.forEach { group ->

                        val list = arrayListOf<Cell>()
                        group.foodItems?.forEach { foodItem ->

                            if (foodItem.alternatives == null) {
                                foodItem.ref?.also {
                                    observeRecipe(it.path)
                                    // The ref path is both the recipe to observe and the key for
                                    // finding the logged item in getCell.
                                    list.add(getCell(foodItem, null, group.type, it.path))
                                }
                            } else {
                                foodItem.alternatives?.forEach { alt ->
                                    alt.ref?.also {
                                        observeRecipe(it.path)
                                        list.add(
                                            getCell(
                                                FoodItem(
                                                    null,
                                                    alt.quantity,
                                                    alt.ref
                                                ), alt, group.type, it.path
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        // The list is reposted after each group, so the screen fills group by
                        // group.
                        uiCellsMap[MealPlanHeaderCell(tag?.valueOf(group.type), group)] = list
                        postList()
                    }
                }
            }

            // Returned even when the week has no data or no meals for the day; the map is then not
            // cleared and the previous cells remain.
            cellsLiveData

        }
    }

    private fun observeRecipe(id: String) {
        // Every recipe source shares recipeObserver.
        recipesMediator.addSource(FoodRecipeRepository.get(id), recipeObserver)
    }

    private fun getCell(fi: FoodItem, alt: Alternatives?, category: String, ref: String): FoodItemCell {

        // Looks up what is already logged in this category for the same ref path.
        val localFoodCopy = localCopy()?.getFoodItemInCategory(category, ref)

        val isAdded = isFoodItemAdded(fi, localFoodCopy)

        // Worked case: assigned 2.0 and logged 1.5 gives 1.5; assigned 2.0 and nothing logged
        // gives 2.0; no quantity at all gives 1.0.
        val quantityToAdd = if (isAdded) {
            localFoodCopy?.quantity ?: 1.0
        } else {
            fi.quantity ?: 1.0
        }

        // food starts null and is filled from the recipe cache by postList.
        return FoodItemCell(
            path = ref,
            category = category,
            food = null,
            loggedItem = localFoodCopy,
            assignedFoodItem = fi,
            quantityToAdd = quantityToAdd,
            hasAlts = alt != null,
            isAdded = isAdded
        )
    }

    private fun isFoodItemAdded(fi: FoodItem, localFoodCopy: DayFoodItem?): Boolean {

        val id = fi.ref?.id ?: ""
        val foodItemId = localFoodCopy?.ref?.id ?: ""
        // Missing refs become empty ids, and an empty id never matches, so two items that both
        // lack a ref are not treated as added.
        return id.isNotEmpty() && foodItemId.isNotEmpty() && id == foodItemId
    }

    /**
     * Unlike cells, this neither clears uiCellsMap nor calls postList, so its groups join any meal
     * groups already in the map and appear at the next postList.
     */
    fun supplementCells(weekId: String, day: Int): LiveData<List<Cell>> {

        return Transformations.switchMap(WeekRepository.get(weekId)) { week ->
            week.data()?.also { weekWrap ->
                weekWrap.getSupplements(day)?.also { meal ->
                    meals = meal
                    // Read inside the switchMap, so it is fetched again on every week emission.
                    val tag = TagsRepository.getTagWrap(TAGS.SUPPLEMENT_CATEGORIES.value)
                    meal.groups?.forEach { group ->
                        val list = arrayListOf<Cell>()
                        group.supplements?.forEach { foodItem ->
                            //Check if the food item has alternatives.
                            if (foodItem.alternatives == null) {
                                foodItem.ref?.also {
                                    observeRecipe(it.path)
                                }
                            } else {
                                foodItem.alternatives?.forEach { alt ->

                                    alt.ref?.also {
                                        observeRecipe(it.path)
                                        list.add(
                                            SupplementItemCell(
                                                foodItem,
                                                alt,
                                                recipeWrap = null
                                            )
                                        )
                                    }
                                }
                            }
                            // This plain cell is added only for a supplement without
                            // alternatives; ones with alternatives get only their alternative
                            // cells.
                            if (foodItem.alternatives == null) {
                                // Added even when the supplement has no ref, although only
                                // supplements with a ref are observed.
                                list.add(
                                    SupplementItemCell(
                                        foodItem,
                                        null,
                                        recipeWrap = null
                                    )
                                )
                            }
                        }
                        uiCellsMap[MealPlanHeaderCell(tag?.valueOf(group.type), group)] = list
                    }
                }
            }
            cellsLiveData
        }

    }

    private fun postList() {
        uiCells.clear()
        uiCells.add(MealPlanTitleCell(meals))
        uiCellsMap.forEach {
            it.value.forEach { cell ->
                if(cell is FoodItemCell) {
                    // Replaced on every call from the cache, so the cell can become null again if
                    // the recipe is not cached.
                    cell.food = FoodRecipeRepository.getCachedData(cell.path)
                    val recipeWrap = cell.food
                    if(recipeWrap is FoodRecipeWrap) {
                        // Seeds the category's serving from the recipe's default serving when
                        // missing, then overwrites its qty so the recipe shows the cell's quantity
                        // for that category.
                        recipeWrap.categoryQtyMap?.also {
                            if(it[cell.category]==null) {
                                it[cell.category] = cell.food?.getServing()
                            }
                            it[cell.category]?.qty = cell.quantityToAdd
                        }
                    }
                    // For logged cells the serving type follows the logged item, falling back to
                    // SERVING.
                    if (cell.food is FoodRecipeWrap && cell.loggedItem != null) {
                        cell.food?.getServing(cell.category)?.selectedType =
                            cell.loggedItem?.selectedType ?: ConsumptionType.SERVING.value
                    }
                } else if( cell is SupplementItemCell) {
                    cell.supplement.ref?.path?.let { path ->
                        cell.recipeWrap = FoodRecipeRepository.getCachedData(path)
                    }
                }
            }
            uiCells.add(it.key)
            uiCells.addAll(it.value)
            // Rescans the whole list after each group; earlier item pairs already have a separator
            // between them and each pass ends with a closing separator, so only adjacent item
            // cells of the newly appended group gain new separators.
            addSeparators()
        }
        cellsLiveData.postValue(uiCells)
    }

    private fun addSeparators() {

        val listIterator = uiCells.listIterator()
        while (listIterator.hasNext()) {
            val next = listIterator.next()
            // ListIterator.add inserts between the current cell and the one after it, so next()
            // then returns that following cell and checks it against its own successor.
            if ((next is FoodItemCell || next is SupplementItemCell) && listIterator.hasNext()) {
                if (uiCells[listIterator.nextIndex()] is FoodItemCell) {
                    // The flag is true only when both neighbours are alternatives: alt then alt
                    // gives OrSeparatorCell(true), plain then alt gives false.
                    val add = (next as FoodItemCell).hasAlts && (uiCells[listIterator.nextIndex()] as FoodItemCell).hasAlts
                    listIterator.add(OrSeparatorCell(add))
                } else if (uiCells[listIterator.nextIndex()] is SupplementItemCell) {
                    val add =
                        (next as SupplementItemCell).alternative != null && (uiCells[listIterator.nextIndex()] as SupplementItemCell).alternative != null
                    listIterator.add(OrSeparatorCell(add))
                }
            }
        }
        // Closes every group with a false separator.
        uiCells.add(OrSeparatorCell(false))
    }

    fun addFoodItem(item: FoodItemCell) {
        // Does nothing without cached recipe data; loggedItem is not set here.
        item.food?.also {
            addFood(it, item.quantityToAdd, item.category)
            item.isAdded = true
            postList()
        }
    }

    fun addFood(food: Food, quantity: Double, category: String) {
        localCopy()?.addFood(food, category, quantity = quantity)
    }

    fun removeFoodItem(foodItemCell: FoodItemCell) {
        // When the cell has no recipe data nothing is deleted or reset, but the list is still
        // reposted.
        foodItemCell.food?.also {
            localCopy()?.also { dayWise ->
                dayWise.deleteFood(it.id(), foodItemCell.category)

                foodItemCell.apply {
                    isAdded = false
                    // Resets to the plan's assigned quantity, defaulting to 1.0, and the serving
                    // type to SERVING.
                    quantityToAdd = foodItemCell.assignedFoodItem?.quantity ?: 1.0
                    it.getServing(foodItemCell.category).selectedType = ConsumptionType.SERVING.value
                    loggedItem = null
                }
            }
        }
        postList()
    }

    fun addFoodFromDetails(food: Food?, category: String?) {

        uiCellsMap.forEach { map ->
            map.value.forEach {
                // Matches cells by recipe path against the food id and by category.
                if (it is FoodItemCell && it.path == food?.id() && it.category == category) {

                    // Captured before any removal, because removeFoodItem resets the serving type
                    // of the cell's recipe to SERVING.
                    val foodType = food.getServing(category).selectedType

                    // An already-added cell is removed from the local copy first, then added again
                    // with the quantity from the details.
                    if (it.isAdded) {
                        removeFoodItem(it)
                    }

                    it.isAdded = true

                    it.quantityToAdd = food.getServing(category).qty ?: 1.0
                    it.food?.also { recipeWrap ->
                        recipeWrap.getServing(category).selectedType = foodType
                    }

                    addFood(
                        food,
                        food.getServing(category).qty ?: 1.0,
                        it.category
                    )

                    // Refreshes the logged item from the local copy after the add.
                    it.loggedItem = localCopy()?.getFoodItemInCategory(category, it.path)
                }
            }
        }

        postList()
    }

    override fun onRecipeChange(resource: Resource<FoodRecipeWrap>?) {
        // Any recipe change rebuilds the whole list so cells pick up newly cached recipe data.
        postList()
    }
}
