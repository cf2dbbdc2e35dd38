/*
 * Builds the food lists for one meal category of one day and tracks which foods the user logs into
 * it. dayWise loads the day and sets up the base class's editable local copy, and cells merges the
 * week's meal plan with the user's quick-access foods into meal plan, own-food and recent lists.
 * Every change passes through postUpdate, which resolves each cell's food from the repository
 * caches, filters by the search query, inserts separators and posts the lists. Remote searches
 * start only after a Firebase ID token is obtained, in listener objects that receive this view
 * model.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.OrSeparatorCell
import com.seltafen.fitness.nutrition.SearchCell
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserFoodItemRepository
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodItem
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.data.TAGS
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import java.util.Locale

class NutritionCategoryViewModel(val app: Application,
                                 val searchApi: SearchApi,
                                 val prefs: AppPreference) :
    BaseDayWiseViewModel(app) {

    private val QUICK_ACCESS_LIMIT = 20L

    /**
     * Lateinit: set by dayWise or setCategory; reading it earlier, including through the default
     * argument of onFoodAddedFromDetailScreen, throws.
     */
    internal lateinit var category: String
    /**
     * The same instance is returned from every switchMap emission in dayWise, so observers stay
     * attached across repository updates.
     */
    private val dayWiseLiveData = MutableLiveData<DayWiseWrap>()
    private val cellsLiveData = MutableLiveData<List<Cell>>()
    private val recipeObserver = RecipeObserver()

    internal var allFoodNextQuery: String? = null
    internal var searchQuery = ""
    /**
     * Paging cursors for trainer and recipe searches: new searches reset them to an empty string,
     * and a null cursor makes fetchTrainerFood send no request.
     */
    internal var trainerFoodNextQuery: String? = ""
    internal var recipeDefaultNextQuery: String? = ""
    internal var recipeNextQuery: String? = ""
    val headerLiveData = MutableLiveData<String>()
    val serverSearchLiveData = MutableLiveData<String>()
    val selectedTabLiveData = MutableLiveData<Int>()
    val addedBrowsedRecipeLiveData = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    // Cells marked for deletion; empty when not in deletion mode
    var deletionModeLiveData = MutableLiveData<List<Cell>>()

    /**
     * Working lists behind the posted cells. cells rebuilds them, addFoodItem and the deletion
     * methods change them, and postUpdate reads them; a cell's path is its lookup key across all
     * three.
     */
    private val mealPlanItems = ArrayList<FoodItemCell>()
    private val myFoodItems = ArrayList<FoodItemCell>()
    private val recentItems = ArrayList<FoodItemCell>()
    internal val allFoodSearchItems = ArrayList<FoodItemCell>()
    internal val trainerFoodSearchItems = ArrayList<FoodItemCell>()
    internal val browseRecipeDefaultItems = ArrayList<FoodItemCell>()

    val mealPlanCells = MutableLiveData<List<Cell>>()
    val recentCells = MutableLiveData<List<Cell>>()
    val myFoodCells = MutableLiveData<List<Cell>>()
    val allFoodSearchCells = MutableLiveData<List<Cell>>()
    val trainerFoodSearchCells = MutableLiveData<List<Cell>>()

    val selectedCells = MutableLiveData<List<Cell>>()

    /**
     * Stores category and day, then maps each nutrition resource for that day onto
     * dayWiseLiveData. A failed or empty resource leaves selectedDayWise as it was, but the local
     * copy is still initialised and given the category.
     */
    fun dayWise(selectedDay: String, category: String): LiveData<DayWiseWrap> {
        this.category = category
        this.selectedDay = selectedDay
        return Transformations.switchMap(DayWiseRepository.getNutritionByDay(selectedDay)) {
            if (it.isSuccessful && it != null) {
                it.data()?.let { wrap ->
                    selectedDayWise = wrap
                }
            }
            initDayWiseLocalCopy()

            localCopy()?.activeCategoryType = category
            dayWiseLiveData.postValue(selectedDayWise)
            dayWiseLiveData
        }
    }

    /**
     * Rebuilds the three working lists whenever the week or the quick-access foods change. The
     * mealPlanItems list itself is posted, so later edits to it are visible to whoever holds the
     * value.
     */
    fun cells(weekRef: String, dayIndex: Int, category: String): LiveData<List<Cell>> {
        return Transformations.switchMap(
            DoubleTrigger(
                WeekRepository.get(weekRef),
                UserFoodItemRepository.quickAccessFoodItems()
            )
        ) { pair ->
            // Meal Plan goes into meal plan cell
            val addedAlternativePaths = HashSet<String>()
            // New cells are fresh objects, so added paths are collected before clearing to carry
            // isAdded over.
            mealPlanItems.forEach {
                if (it.isAdded) {
                    addedAlternativePaths.add(it.path)
                }
            }

            mealPlanItems.clear()

            // An item with alternatives yields one hasAlts cell per alternative that has a ref; a
            // non-null but empty alternatives list yields none. Example: items [A with a1, a2; B
            // without alternatives] give cells a1, a2, B.
            pair.first?.data()?.getFoodItemsByCategory(category, dayIndex)?.foodItems?.let { foodItems ->
                if (foodItems.isNotEmpty()) {
                    foodItems.forEach { item ->
                        item.alternatives?.forEach { alternative ->
                            alternative.ref?.let { ref ->
                                mealPlanItems.add(
                                    FoodItemCell(
                                        ref.path,
                                        category,
                                        null,
                                        null,
                                        assignedFoodItem = FoodItem(null, alternative.quantity, ref = alternative.ref),
                                        isAdded = addedAlternativePaths.contains(ref.path),
                                        hasAlts = true
                                    )
                                )
                                recipesMediator.addSource(FoodRecipeRepository.get(ref.path),
                                    recipeObserver)
                            }
                        }
                        if (item.alternatives == null) {
                            item.ref?.let { ref ->
                                mealPlanItems.add(
                                    FoodItemCell(
                                        ref.path,
                                        category,
                                        null,
                                        null,
                                        assignedFoodItem = item,
                                        isAdded = addedAlternativePaths.contains(ref.path),
                                        hasAlts = false
                                    )
                                )
                                recipesMediator.addSource(FoodRecipeRepository.get(ref.path),
                                    recipeObserver)
                            }
                        }
                    }
                }
            }
            // User Items goes into my food item cell & quick access food items goes into quick access cell
            val favAddedFoodItems = ArrayList<FoodItemCell>()
            // User foods carry isAdded over by path the same way, and each new cell copies the
            // deletion mark from the old cell before the lists are cleared below.
            val addedFoodItemPaths = HashSet<String>()
            recentItems.forEach {
                if (it.isAdded) {
                    addedFoodItemPaths.add(it.path)
                }
            }
            myFoodItems.forEach {
                if (it.isAdded) {
                    addedFoodItemPaths.add(it.path)
                }
            }


            pair.second?.data()?.let { list ->
                if (list.isNotEmpty()) {
                    list.forEach { wrap ->

                        if (wrap.foodItem.isDeleted != true) {
                            favAddedFoodItems.add(
                                FoodItemCell(
                                    wrap.remotePath, category, wrap, null, isAdded = addedFoodItemPaths.contains(wrap.remotePath),
                                    isMarkedForDeletion = getFoodItemCell(wrap.remotePath)?.isMarkedForDeletion
                                )
                            )
                        }
                    }
                }
            }
            myFoodItems.clear()
            recentItems.clear()

            // By Kotlin precedence this reads (is UserFoodItemWrap and type empty) or type is
            // MANUAL, so own foods are those with an empty or MANUAL type.
            favAddedFoodItems.filter { it.food is UserFoodItemWrap && (it.food as UserFoodItemWrap).foodItem.type.isEmpty() || (it.food as UserFoodItemWrap).foodItem.type == FoodType.MANUAL.value }.let {
                myFoodItems.addAll(it)
            }
            // Every user item whose type is neither empty nor MANUAL goes to recent items.
            favAddedFoodItems.filter { it.food is UserFoodItemWrap && (it.food as UserFoodItemWrap).foodItem.type.isNotEmpty() && (it.food as UserFoodItemWrap).foodItem.type != FoodType.MANUAL.value }.let {
                recentItems.addAll(it)
            }

            postUpdate()
            cellsLiveData.postValue(mealPlanItems)
            cellsLiveData
        }
    }


    fun hasSuggestedMeal() = mealPlanItems.isNotEmpty()


    /**
     * When the recipe of a known cell loads, its consumedQty becomes that cell's assigned
     * quantity, or 1.0 without one: an alternative assigned 2.5 gives 2.5. The lists refresh even
     * for failed resources.
     */
    override fun onRecipeChange(t: Resource<FoodRecipeWrap>?) {
        super.onRecipeChange(t)
        if (t != null && (t.isSuccessful)) {
            t.data()?.remotePath?.let {
                val recipeWrap = t.data()
                getFoodItemCell(it)?.let { foodItemCell ->
                    recipeWrap?.let {
                        it.recipe?.consumedQty = foodItemCell.assignedFoodItem?.quantity ?: 1.0
                    }
                }
            }
        }
        postUpdate()
    }

    override fun onFoodItemChange(t: Resource<UserFoodItemWrap>?) {
        super.onFoodItemChange(t)
        postUpdate()
    }

    fun category(): String {
        return category
    }

    fun setCategory(value: String) {
        category = value
    }

    /**
     * Resolves food and logged state on every cell, posts the selected cells, posts the three
     * lists filtered or unfiltered, then the header; it can also leave deletion mode.
     */
    private fun postUpdate() {

        val quickAccessFoodItems = myFoodItems.sortedWith(FoodItemCellNameComparator())

        val selectedItems = getSelectedItems(mealPlanItems, myFoodItems, recentItems)

        updateFood(selectedItems, mealPlanItems, myFoodItems, recentItems)

        selectedCells.postValue(selectedItems)

        // The trimmed query only picks this branch; matching is a case-insensitive substring test
        // against searchQuery as typed, cells without a resolved name never match, and each list
        // ends with a SearchCell.
        if (searchQuery.trim().isNotEmpty()) {

            mealPlanCells.postValue(withSeparators(ArrayList<Cell>().apply {
                addAll(mealPlanItems.filter { it.food?.name?.lowercase(Locale.getDefault())?.contains(searchQuery.lowercase(Locale.getDefault())) ?: false })
                add(SearchCell(searchQuery))
            }))

            myFoodCells.postValue(withSeparators(ArrayList<Cell>().apply {
                addAll(quickAccessFoodItems.filter { it.food?.name?.lowercase(Locale.getDefault())?.contains(searchQuery.lowercase(Locale.getDefault())) ?: false })
                add(SearchCell(searchQuery))
            }))

            recentCells.postValue(withSeparators(ArrayList<Cell>().apply {
                addAll(recentItems.filter { it.food?.name?.lowercase(Locale.getDefault())?.contains(searchQuery.lowercase(Locale.getDefault())) ?: false })
                add(SearchCell(searchQuery))
            }))
        } else {
            mealPlanCells.postValue(addSeparators())
            myFoodCells.postValue(withSeparators(quickAccessFoodItems))
            recentCells.postValue(withSeparators(recentItems))
        }

        // clearDeletionCells calls postUpdate again, but it sets the deletion list to empty
        // synchronously first, so this check is false on the second pass.
        if (isInDeletionMode() && myFoodItems.isEmpty() && recentItems.isEmpty()) {
            clearDeletionCells()
        }
        headerLiveData.postValue(getCategoryName(category).toString())
    }

    fun getCategoryName(key: String): String? {
        val wrap = TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value)
        return wrap?.valueOf(key)
    }


    /**
     * The recipe cache is tried before the user food cache; a path in neither sets food to null
     * and leaves loggedItem as it was.
     */
    private fun updateFood(vararg foodItemCells: List<FoodItemCell>) {
        foodItemCells.forEach { foodItemCellList ->
            foodItemCellList.forEach { cell ->
                cell.food =
                    FoodRecipeRepository.getCachedData(cell.path) ?: UserFoodItemRepository.getCachedData(
                        cell.path)
                cell.food?.let { food ->
                    cell.loggedItem = localCopy()?.getFoodItemInCategory(category, food)
                }
            }
        }
    }

    /**
     * Inserts an OrSeparatorCell between adjacent meal plan cells, flagged true only when both
     * neighbours have alternatives. ListIterator.add inserts before the next element and moves
     * past it, so separators are never examined. Example: [a1, a2, B] becomes a1, Or(true), a2,
     * Or(false), B.
     */
    private fun addSeparators(): List<Cell> {
        return ArrayList<Cell>().apply {
            this.addAll(mealPlanItems)
            val iterator = this.listIterator()
            while (iterator.hasNext()) {
                val cell = iterator.next()
                if (cell is FoodItemCell && iterator.hasNext() && this[iterator.nextIndex()] is FoodItemCell) {

                    val hashAlts = cell.hasAlts && (this[iterator.nextIndex()] as FoodItemCell).hasAlts

                    iterator.add(OrSeparatorCell(hashAlts))
                }

            }
        }
    }

    /**
     * Unlike addSeparators, puts one shared separator after every item including the last: [x, y]
     * becomes x, sep, y, sep; an empty list stays empty.
     */
    internal fun withSeparators(items: List<Cell>): List<Cell> {
        return ArrayList<Cell>().apply {
            val separator = OrSeparatorCell(false)
            items.forEach {
                add(it)
                add(separator)
            }
        }
    }

    private fun getSelectedItems(vararg foodItemCells: List<FoodItemCell>): List<FoodItemCell> {
        val list = ArrayList<FoodItemCell>()
        foodItemCells.forEach {
            list.addAll(it.filter { item -> item.isAdded })
        }
        return list
    }

    /**
     * Searches own foods, then recent, then meal plan, returning the first match, so a path in
     * several lists resolves to the user-food cell.
     */
    private fun getFoodItemCell(path: String): FoodItemCell? {
        return getFoodItemCell(path, myFoodItems, recentItems, mealPlanItems)
    }

    private fun getFoodItemCell(path: String, vararg items: List<FoodItemCell>): FoodItemCell? {
        items.forEach {
            it.forEach { foodItemCell ->
                if (foodItemCell.path == path)
                    return foodItemCell
            }
        }
        return null
    }

    /**
     * A food already shown in a cell is re-added, removed first if added so addFoodItem does not
     * skip it, and a tab is chosen: 0 for recipes, 2 or 1 for MANUAL foods and 1 or 0 otherwise,
     * the higher value when a meal plan exists. Any other food is logged directly under cat, which
     * also replaces category.
     */
    fun onFoodAddedFromDetailScreen(food: Food?, cat: String = category) {
        food?.id()?.let {
            getFoodItemCell(it)?.let { foodItemCell ->
                if (foodItemCell.isAdded) {
                    removeFoodItem(foodItemCell)
                }
                addFoodItem(foodItemCell)
                if (food is FoodRecipeWrap) {
                    selectedTabLiveData.value = 0
                } else if (food is UserFoodItemWrap && (food.getType() == FoodType.MANUAL.value)) {
                    selectedTabLiveData.value = if (hasSuggestedMeal()) 2 else 1
                } else {
                    selectedTabLiveData.value = if (hasSuggestedMeal()) 1 else 0
                }
            } ?: kotlin.run {
                category = cat
                // A user food from the detail screen holds the size of its whole quantity; the log
                // takes it per serving, as the repository loads it.
                (food as? UserFoodItemWrap)?.foodItem?.run { consumedServingSize /= consumedQty }
                // With consumedServingSize 300 and consumedQty 2 the food is logged with 150.
                addFood(food)
                addedBrowsedRecipeLiveData.postValue(true)
            }
        }
    }

    private fun addFood(food: Food) {
        localCopy()?.addFood(food, category)
    }

    /**
     * Only cached user foods are handled. Non-LIBRARY foods reuse an own-food cell with the same
     * path or append one; LIBRARY foods are always appended to recent items, without a duplicate
     * check. The next rebuild in cells splits the lists by the MANUAL rule instead.
     */
    fun addFoodItem(path: String) {
        UserFoodItemRepository.getCachedData(path)?.let { wrap ->
            val cell = FoodItemCell(wrap.remotePath, category, wrap, null, null, wrap.foodItem.consumedQty, true)
            val foodItem = if (wrap.foodItem.type != FoodType.LIBRARY.value) {
                myFoodItems.find { it.path == path }?.run {
                    this
                } ?: run {
                    myFoodItems.add(cell)
                    cell
                }
            } else {
                recentItems.add(cell)
                cell
            }
            addFoodItem(foodItem)
        }
    }

    /**
     * Does nothing for an unresolved food or an already added cell, so repeating the call never
     * logs the food twice.
     */
    fun addFoodItem(foodItemCell: FoodItemCell) {
        foodItemCell.food?.let {
            if (!foodItemCell.isAdded) {
                addFood(it)
                foodItemCell.isAdded = true
                postUpdate()
            }
        }

    }

    /**
     * If the saved day already holds this food in the category, the local copy is reset to that
     * saved entry; otherwise the food is deleted from the local copy by id. The lists refresh even
     * when nothing changed.
     */
    fun removeFoodItem(foodItemCell: FoodItemCell) {
        foodItemCell.food?.let {
            localCopy()?.let { localDay ->
                if (foodItemCell.isAdded) {
                    selectedDayWise?.let { selectedDayWise ->
                        selectedDayWise.getFoodItemInCategory(category, it)?.let { foodItem ->
                            localDay.reset(foodItem, category)
                        } ?: run {
                            localDay.deleteFood(it.id())
                        }
                    } ?: kotlin.run {
                        localDay.deleteFood(it.id())
                    }
                    foodItemCell.isAdded = false
                }
            }
        }

        postUpdate()
    }

    fun isInDeletionMode(): Boolean {
        return !(deletionModeLiveData.value.isNullOrEmpty())
    }

    // Collects the user food cells marked for deletion into the deletion list.
    // The unmarked ones are reset to false
    fun requestDeletionCells() {
        // isMarkedForDeletion has three states: null outside deletion mode, false for unmarked and
        // true for marked; meal plan cells are always forced to false, so they never join.
        var isAnyFoodMarked = false
        val markedForDeletion = ArrayList<Cell>(0)
        myFoodItems.forEach {
            if (it.isMarkedForDeletion == true) {
                isAnyFoodMarked = true
                markedForDeletion.add(it)
            } else {
                it.isMarkedForDeletion = false
            }
        }

        recentItems.forEach {
            if (it.isMarkedForDeletion == true) {
                isAnyFoodMarked = true
                markedForDeletion.add(it)
            } else {
                it.isMarkedForDeletion = false
            }
        }

        mealPlanItems.forEach {
            it.isMarkedForDeletion = false
        }

        if (!isAnyFoodMarked) {
            clearDeletionCells()
            return
        }

        // postValue applies later, so the postUpdate below still reads the previous deletion list.
        deletionModeLiveData.postValue(markedForDeletion)
        postUpdate()
    }

    /**
     * Uses setValue, so it must run on the main thread, and isInDeletionMode is false right after
     * the call.
     */
    fun clearDeletionCells() {
        myFoodItems.forEach {
            it.isMarkedForDeletion = null
        }
        recentItems.forEach {
            it.isMarkedForDeletion = null
        }
        mealPlanItems.forEach {
            it.isMarkedForDeletion = null
        }
        deletionModeLiveData.value = ArrayList<Cell>()
        postUpdate()
    }

    /**
     * Each user-food cell in the deletion list is unlogged first if added, then flagged isDeleted
     * and saved. Cells stay in the lists until cells rebuilds and skips flagged items, and the
     * deletion list is not cleared here.
     */
    fun saveDeletion() {
        deletionModeLiveData.value?.forEach { item ->
            if (item is FoodItemCell) {
                if (item.food is UserFoodItemWrap) {

                    // Unselect the food before deletion
                    if (item.isAdded) {
                        removeFoodItem(item)
                    }
                    (item.food as UserFoodItemWrap).foodItem.isDeleted = true
                    UserFoodItemRepository.update(item.food as UserFoodItemWrap)
                }
            }
        }
    }

    fun requestUpdate() {
        postUpdate()
    }

    fun requestSearchQuery(query: String) {
        searchQuery = query
        postUpdate()
    }

    /**
     * Filters the locally held default recipes only; an empty query restores the full list, while
     * a query of spaces still filters.
     */
    fun requestBrowseSearch(query: String) {
        searchQuery = query
        if (query.isNotEmpty()) {
            val items = browseRecipeDefaultItems.filter { it.food?.name?.lowercase(Locale.getDefault())?.contains(searchQuery.lowercase(Locale.getDefault())) ?: false }
            trainerFoodSearchCells.postValue(withSeparators(items))
        } else {
            trainerFoodSearchCells.postValue(withSeparators(browseRecipeDefaultItems))
        }
    }

    /**
     * Trainer results and both search cursors reset, while recipeDefaultNextQuery keeps its
     * position.
     */
    fun requestRecipeSearch(query: String) {
        searchQuery = query
        loading.postValue(true)
        trainerFoodSearchItems.clear()
        trainerFoodNextQuery = ""
        recipeNextQuery = ""
        fetchTrainerFood(query, FoodType.RECIPE.value)
    }

    /**
     * Publishes the query, clears both result lists, resets their cursors and starts the general
     * and trainer searches.
     */
    fun requestServerSearch(query: String = searchQuery) {
        serverSearchLiveData.postValue(query)
        allFoodSearchItems.clear()
        trainerFoodSearchItems.clear()
        loading.postValue(true)
        allFoodNextQuery = null
        trainerFoodNextQuery = ""
        fetchFoods(query)
        fetchTrainerFood(query)
    }

    /**
     * Blank queries return without a request; without a signed-in user nothing happens either.
     */
    fun fetchFoods(query: String = searchQuery, isBarcode: Boolean = false) {
        if (query.trim().isEmpty()) {
            return
        }

        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener(AllFoodSearchListener(this, isBarcode, query))
    }

    /**
     * A non-recipe search needs a non-blank query; a recipe search with a blank query pages with
     * recipeDefaultNextQuery and stops once that is null.
     */
    fun fetchTrainerFood(query: String = searchQuery, type: String = "") {
        if (type != FoodType.RECIPE.value && query.trim().isEmpty()) {
            loading.postValue(false)
            return
        } else if (type == FoodType.RECIPE.value && query.trim().isEmpty() && recipeDefaultNextQuery == null) {
            loading.postValue(false)
            return
        }
        // Cursor choice tests isEmpty, not trim: a recipe search for "  " passes the guard above
        // yet pages with recipeNextQuery.
        val nextQuery: String? = if (type == FoodType.RECIPE.value && query.isEmpty()) {
            recipeDefaultNextQuery
        } else if (type == FoodType.RECIPE.value && query.isNotEmpty()) {
            recipeNextQuery
        } else {
            trainerFoodNextQuery
        }
        nextQuery?.let {
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnSuccessListener(TrainerFoodSearchListener(it, this, query, type))
        }
    }

    /**
     * Resets the cursors only; result lists and searchQuery stay as they are.
     */
    fun onSearchClose() {
        allFoodNextQuery = null
        trainerFoodNextQuery = ""
    }

}
