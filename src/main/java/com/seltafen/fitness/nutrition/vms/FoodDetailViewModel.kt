/*
 * Builds the list of display cells for one food item's detail screen and writes the user's chosen
 * serving back to stored food items or to the day's nutrition record. dayWise must run first,
 * because it sets the lateinit category that generateCells, onServingCellChange and the update
 * methods read. makeCells resolves the media and passes to generateCells, which posts a full cell
 * list to cellLD. Later edits in the serving cell go through onServingCellChange, which changes
 * the NutritionInfoCell in place and emits it on cellUpdateLD. updateFoodServing and updateDayWise
 * read the selected serving back from the AddServingCell in cellLD's current value.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.switchMap

import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.AddServingCell
import com.seltafen.fitness.nutrition.DocumentCell
import com.seltafen.fitness.nutrition.DummyCell
import com.seltafen.fitness.nutrition.IngredientsContentCell
import com.seltafen.fitness.nutrition.IngredientsTitleCell
import com.seltafen.fitness.nutrition.MediaCell
import com.seltafen.fitness.nutrition.MediaImageCell
import com.seltafen.fitness.nutrition.NutritionInfoCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.model.layoutModels.HeaderModel
import com.seltafen.fitness.support.model.layoutModels.PointDescModel
import com.seltafen.fitness.support.model.layoutModels.TitleModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.HeaderCell
import com.seltafen.fitness.ui.cell.layoutCells.PointDescCell
import com.seltafen.fitness.ui.cell.layoutCells.TitleCell
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.components.BaseAppInfoWrap
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.FavoriteInfoWrap
import com.seltafen.repository.components.deepCopy
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.MealTag
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserFoodItemRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.ConsumptionType
import com.seltafen.repository.data.Document
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.Ingredients
import com.seltafen.repository.data.IngredientsV2
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.times
import com.seltafen.repository.data.Serving
import com.seltafen.repository.data.UserFoodItem
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.model.search.SearchFoodItem
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.TAGS
import com.google.firebase.auth.FirebaseAuth
import kotlin.math.max

class FoodDetailViewModel(
    val app: Application,
    val searchApi: SearchApi,
    val prefs: AppPreference,
) : BaseDayWiseViewModel(app) {

    /**
     * Last food passed to makeCells; isRecipeFavorite and the default id of toggleBookmark read
     * its id.
     */
    private var food: Food? = null
    /**
     * Set by dayWise and onServingCellChange; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var category: String
    /**
     * The LiveData handed out by dayWise's switchMap; each upstream emission reposts
     * selectedDayWise into it.
     */
    private val dayWiseLiveData = MutableLiveData<DayWiseWrap>()
    /**
     * Becomes true only when dayWise had to create the local day copy and onlyAdd was not true;
     * generateCells passes it into the AddServingCell.
     */
    var shouldSave = false
    /**
     * Copied from SearchFoodItem.imgLowRes in makeCells, with false when that is null; other food
     * types leave the previous value unchanged.
     */
    var isImgLowRes = false

    /**
     * VimeoObserver, onServingCellChange, updateFoodServing and updateDayWise all read this value,
     * so they do nothing until a posted list has reached the main thread.
     */
    val cellLD = MutableLiveData<List<Cell>>()
    /**
     * Carries a single NutritionInfoCell after onServingCellChange has modified it in place, so
     * the screen can refresh one cell instead of the whole list.
     */
    val cellUpdateLD = MutableLiveData<Cell>()
    val libraryFoodLD = MutableLiveData<SearchFoodItem>()
    /**
     * Starts as an empty map; onFavoritesObserved replaces it and toggleBookmark edits its lists
     * directly.
     */
    var mFavoriteInfoWrap: FavoriteInfoWrap = FavoriteInfoWrap.makeWrap(HashMap())
    val mFavoriteLive = MutableLiveData<Event<Boolean>>()
    val mVideoUrlLive = MutableLiveData<Event<String>>()

    /**
     * Stores category and day, then switches onto the repository's LiveData for that day. On each
     * emission, successful data replaces selectedDayWise and a local copy is created when none
     * exists. The copy is tagged with the category, and selectedDayWise is reposted. onlyAdd set
     * to true keeps shouldSave false even when the copy had to be created; null or false lets it
     * become true.
     */
    fun dayWise(
        selectedDay: String,
        category: String,
        onlyAdd: Boolean? = null
    ): LiveData<DayWiseWrap> {
        this.category = category
        this.selectedDay = selectedDay

        return DayWiseRepository.getNutritionByDay(selectedDay).switchMap {

            // A failed or empty result leaves the previous selectedDayWise in place.
            if (it.isSuccessful() && it != null) it.data()?.let { selectedDayWise = it }
            // Initialisation runs only while localCopy() returns null, and shouldSave records that
            // this call was the one that triggered it.
            if (localCopy() == null) {
                shouldSave = true
                if (onlyAdd == true) {
                    shouldSave = false
                }
                initDayWiseLocalCopy()
            }
            localCopy()?.activeCategoryType = category
            // postValue delivers asynchronously, so observers of the returned LiveData see the day
            // only after the main thread processes the post.
            dayWiseLiveData.postValue(selectedDayWise)

            return@switchMap dayWiseLiveData
        }
    }

    /**
     * makeCells adds one source with a fresh VimeoObserver for each Vimeo link it sees; as a
     * MediatorLiveData it only pulls from those sources while it has an active observer.
     */
    val vimeoMediator = MediatorLiveData<Resource<VimeoConfig>>()

    /**
     * Records the food and resolves a user-food wrap to its cached copy. It then picks an image
     * and a video URL, starts a Vimeo lookup for Vimeo links, and hands off to generateCells.
     * isUpdate and index pass through so an existing day entry's serving can be preselected.
     */
    fun makeCells(tmpFood: Food?, isUpdate: Boolean = false, index: Int = -1) {
        this.food = tmpFood
        (tmpFood as? SearchFoodItem)?.let { it -> isImgLowRes = it.imgLowRes ?: false }

        // The shadowing value is what generateCells receives; this.food keeps the object exactly
        // as passed in, so a UserFoodItemWrap is stored while its cached data is displayed.
        val tmpFood = when (tmpFood) {
            is UserFoodItemWrap -> UserFoodItemRepository.getCachedData(tmpFood.remotePath)
            else -> tmpFood
        }
        // Recipes default to their thumbnail, other foods to picUrl; the first recipe media item
        // can still override this below.
        var img: String? = if (tmpFood is FoodRecipeWrap) tmpFood.recipe.thumbnail else tmpFood?.picUrl
        var vid: String? = null
        (tmpFood as? FoodRecipeWrap)?.let { food ->
            food.recipe.media.getOrNull(0)?.let {
                // Only media index 0 is checked: an IMAGE type replaces the image, and any other
                // type becomes the video URL.
                if (it.type == MediaEnums.IMAGE.value) {
                    img = it.urls
                } else {
                    vid = it.urls
                }
            }
        }
        if (vid.isNullOrEmpty().not() && vid?.contains("vimeo") == true) {
            val videoId = Uri.parse(vid)?.lastPathSegment
            videoId?.let {
                vimeoMediator.addSource(
                    VimeoRepository.getVimeoConfig(videoId),
                    VimeoObserver()
                )
            }

        }
        generateCells(img, vid, tmpFood, isUpdate, index)
    }


    /**
     * Assembles cells in a fixed order before posting the list once: media or placeholder, header,
     * serving selector, documents, nutrition info, ingredients, then steps. When food is null,
     * only the media or placeholder cell is posted.
     */
    private fun generateCells(
        imageUrl: String?,
        videoUrl: String?,
        food: Food?,
        isUpdate: Boolean = false,
        index: Int = -1
    ) {
        val list = mutableListOf<Cell>()

        // A video takes priority and adds no media cell here; its URL goes out through
        // mVideoUrlLive instead. An image gets a cell flagged low-res, and when there is neither,
        // a DummyCell keeps the slot.
        when {
            !videoUrl.isNullOrEmpty() -> {
                checkForVideo(videoUrl)
            }
            imageUrl.isNullOrEmpty().not() -> {
                list.add(MediaImageCell(imageUrl!!, isLowRes = true))
            }
            else -> {
                list.add(DummyCell())
            }
        }
        if (food != null) {
            list.add(HeaderCell(HeaderModel(food.name, food.description)))


            // The quantity is reset before any serving is read below.
            if (food is SearchFoodItem) {
                food.resetQuantity()
            }
            val servingOptions = arrayListOf<Serving>()
            var selectedSpinner: Serving? = null
            // When the stored entry has no serving, a SearchFoodItem falls back to its no-argument
            // getServing, while other foods use the category-specific one.
            when {
                // when editing, prefer the serving already stored for this day entry
                isUpdate -> selectedSpinner =
                    selectedDayWise?.getFoodItemInCategory(category, index)?.servingObj
                        ?: if (food is SearchFoodItem) food.getServing()
                        else food.getServing(category)
                else -> selectedSpinner = food.getServing(category)
            }

            // qty defaults to 1 and servingSize to 0. For a SERVING_SIZE selection the count is
            // the total amount, e.g. size 50 × qty 2 = 100, converted with localUnit; for any
            // other type it is just qty, e.g. 2.
            val qty = selectedSpinner.qty ?: 1.0
            val defaultAppCount = selectedSpinner.servingSize ?: 0.0
            val servingCount =
                if (selectedSpinner.selectedType == ConsumptionType.SERVING_SIZE.value) (defaultAppCount * qty).localUnit(food.servingUnit) else qty

            servingOptions.add(selectedSpinner)
            if (defaultAppCount > 0) {
                // extra option that lets the user enter the amount in the food's serving unit
                val sizeServing = Serving(
                    id = "dummy_id", label = food.servingUnit.localUnit(),
                    servingSize = defaultAppCount, macros = food.getServing().macros ?: Macros(),
                    selectedType = ConsumptionType.SERVING_SIZE.value
                )
                // A stored size-based serving is switched to SERVING type, and the synthetic
                // option becomes the selection. This changes selectedType on the object obtained
                // above, and the list then holds the original plus one size-based option.
                if (selectedSpinner.selectedType == ConsumptionType.SERVING_SIZE.value) {
                    selectedSpinner.selectedType = ConsumptionType.SERVING.value
                    selectedSpinner = sizeServing
                }

                servingOptions.add(sizeServing)
            }


            // Each key of the meal-category tag wrap becomes a MealTag whose label falls back to
            // the key itself when no value is mapped.
            var mealTagList: MutableList<MealTag> = mutableListOf()
            (TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value))?.let {
                it.hashMap.keys.forEach { key ->
                    mealTagList.add(MealTag(key, it.valueOf(key) ?: key, isAppEnabled = it.isAppEnabled(key), order =  it.orderOf(key)))
                }
            }

            if(mealTagList.size > 1){
                mealTagList.sortWith(MealTagOrderComparator())
            }
            selectedSpinner = when {
                servingOptions.size == 1 -> servingOptions.first()
                else -> selectedSpinner
            }
            // Meal tags are offered, filtered to app-enabled ones, only when no category came in,
            // so the user can choose a meal; with a category an empty list is passed.
            list.add(
                AddServingCell(
                    food,
                    servingOptions,
                    selectedSpinner,
                    servingCount,
                    category,
                    if(category.isEmpty()) mealTagList.filter { it.isAppEnabled } else mutableListOf(),
                    shouldSave
                )
            )

            // Document cells are added only for a non-empty list.
            food.getDocumentList()?.let {
                if (it.isNotEmpty()) list.addAll(getDocumentCell(it))

            }

            // The initial figures come from food.getServing() scaled by qty, not from the selected
            // option. For example, a 40 serving size at qty 1.5 shows 60, with macros multiplied
            // by 1.5.
            val nutritionInfoCell = NutritionInfoCell(
                servingQty = qty,
                servingQtyUnit = food.getServing().toString(),
                servingSize = defaultAppCount * qty,
                servingUnit = food.servingUnit,
                macros = (food.getServing().macros ?: Macros()).times(qty),
                macrosInPercent = (food as? SearchFoodItem)?.tMacrosPercent
            )
            list.add(nutritionInfoCell)

            // V2 ingredients take precedence; the older list is used only when the V2 list is null
            // or empty.
            if (food.ingredientsV2().isNullOrEmpty().not()) list.addAll(
                getIngredientsV2Cell(
                    food.ingredientsV2() ?: emptyList()
                )
            )
            else if (food.ingredients().isNullOrEmpty().not()) food.ingredients()?.let {
                list.addAll(getIngredientsCell(it))
            }
            if (food.stepsToPrepare().isNullOrEmpty().not()) food.stepsToPrepare()?.let {
                list.addAll(getStepsCell(it))
            }

        }
        // Posted asynchronously, so code reading cellLD.value right after this call may still see
        // the previous list.
        cellLD.postValue(list)
    }

    /**
     * For each Vimeo config result, sets the playable link on the first MediaCell in the current
     * list. It then reposts the same list instance so observers are notified. A result without
     * data sets the link to null, and nothing happens before any list exists.
     */
    inner class VimeoObserver : Observer<Resource<VimeoConfig>> {
        override fun onChanged(vimeoResource: Resource<VimeoConfig>?) {
            if (cellLD.value != null) {
                cellLD.value?.filterIsInstance<MediaCell>()?.getOrNull(0)
                    ?.let { it.videoUrl = vimeoResource?.data()?.playableLink }
                cellLD.postValue(cellLD.value)
            }
        }
    }

    /**
     * Returns a title cell followed by one content cell per ingredient, with the unit key replaced
     * by its label from the serving tag wrap, or kept when no label exists. The first item gets
     * the border; because indexOf compares by equality, an item equal to the first one is bordered
     * too. copy leaves the source items with their unit keys.
     */
    internal fun getIngredientsCell(ingredients: List<Ingredients>): List<Cell> {
        val ingredientsCell = mutableListOf<Cell>()
        val titleCell = TitleCell(TitleModel(app.resources.getString(R.string.ingredients)))
        ingredientsCell.add(titleCell)

        ingredients.forEach {
            val border = ingredients.indexOf(it) == 0
            val tagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)
            val key = it.servingUnit
            val unitString = tagWrap?.valueOf(key) ?: key
            ingredientsCell.add(
                IngredientsContentCell(it.copy(servingUnit = unitString), border, false, false)
            )
        }
        return ingredientsCell
    }

    /**
     * For each group, adds a title cell when titleLocalized is non-empty, with firstElement true
     * for group 0. Items follow with the same unit lookup as getIngredientsCell, and the border
     * flag is set on the first item of every group rather than only the first overall.
     */
    internal fun getIngredientsV2Cell(varIngredients: List<IngredientsV2>): List<Cell> {
        val ingredientsCell = mutableListOf<Cell>()
        val titleCell = TitleCell(TitleModel(app.resources.getString(R.string.ingredients)))
        ingredientsCell.add(titleCell)

        for (ingredientsV2 in varIngredients) {
            if (ingredientsV2.titleLocalized.isNotEmpty())
                ingredientsCell.add(
                    IngredientsTitleCell(
                        title = ingredientsV2.titleLocalized,
                        firstElement = varIngredients.indexOf(ingredientsV2) == 0
                    )
                )
            ingredientsV2.items.forEach {
                val border = ingredientsV2.items.indexOf(it) == 0
                val tagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)
                val key = it.servingUnit
                val unitString = tagWrap?.valueOf(key) ?: key
                ingredientsCell.add(
                    IngredientsContentCell(it.copy(servingUnit = unitString), border, false, false)
                )
            }
        }
        return ingredientsCell
    }

    /**
     * Steps are numbered from 1, and only the last one gets the true flag; three steps give 1, 2
     * and 3 with the flag on 3. An empty list yields just the title.
     */
    internal fun getStepsCell(steps: List<String>): List<Cell> {
        val stepsCell = mutableListOf<Cell>()
        val titleCell = TitleCell(TitleModel(app.resources.getString(R.string.howToPrepare)))
        stepsCell.add(titleCell)

        steps.forEachIndexed { index, s ->
            if (index == steps.size - 1) {
                stepsCell.add(PointDescCell(PointDescModel(index + 1, s), true))
            } else {
                stepsCell.add(PointDescCell(PointDescModel(index + 1, s)))
            }
        }
        return stepsCell
    }

    /**
     * A non-empty url is used as the path and marks hasQualifiedUrl true; otherwise s3Path is used
     * with false.
     */
    internal fun getDocumentCell(documentList: List<Document>): List<Cell> {
        return mutableListOf<Cell>().apply {
            documentList.forEach {
                val isFile = it.url.isNotEmpty()
                add(
                    DocumentCell(
                        documentTitle = it.name,
                        documentPath = if (it.url.isEmpty()) it.s3Path else it.url,
                        documentType = it.type,
                        hasQualifiedUrl = isFile
                    )
                )
            }
        }
    }

    /**
     * Keeps every serving option and the nutrition cell consistent with the quantity typed into
     * the serving cell. For a size-based selection, the entered amount, converted to the server
     * unit, becomes its servingSize. Each other option's qty is that amount divided by its own
     * size, so 150 against a 100 option gives 1.5.
     */
    fun onServingCellChange(cell: AddServingCell) {
        this.category = cell.category
        val selectedSpinner = cell.selectedSpinner

        if (selectedSpinner.selectedType == ConsumptionType.SERVING_SIZE.value) {
            selectedSpinner.servingSize = cell.quantity.serverUnit(cell.food.servingUnit)
            cell.list.forEach {
                if (it != selectedSpinner) {
                    it.qty = (selectedSpinner.servingSize ?: 0.0) / (it.servingSize ?: 1.0)
                }
            }

        } else {
            // The stored qty is kept when its value, run through format(…, 2) and read back with
            // localeDouble, equals the entered quantity. It is overwritten when qty is null, when
            // formatting yields null, or when the values differ.
            if (selectedSpinner.qty == null || format(selectedSpinner.qty ?: return, 2).let {
                    it == null || it.localeDouble() != cell.quantity
                })
                selectedSpinner.qty = cell.quantity
            // Other options get qty × size ÷ their size; 2 × 30 = 60 against a 20 option gives qty
            // 3.
            cell.list.forEach {
                if (it != selectedSpinner) {
                    it.qty =
                        (selectedSpinner.qty ?: 1.0) * (selectedSpinner.servingSize
                            ?: 0.0) / (it.servingSize ?: 1.0)
                }
            }
        }

        // The cell is changed in place and emitted with setValue, so this method must run on the
        // main thread.
        cellLD.value?.filterIsInstance<NutritionInfoCell>()?.getOrNull(0)?.let {
            if (selectedSpinner.selectedType == ConsumptionType.SERVING_SIZE.value) {
                // The base serving's macros are scaled by amount ÷ base size; 250 against a base
                // of 100 multiplies them by 2.5. The count and label are cleared because only the
                // amount applies.
                cell.food.getBaseServing().macros?.let { macro ->
                    it.macros = macro.times(cell.quantity.serverUnit(cell.food.servingUnit) / (cell.food.getBaseServing().servingSize ?: 1.0))
                }
                it.servingQty = 0.0
                it.servingQtyUnit = ""
                it.servingSize = cell.quantity.serverUnit(cell.food.servingUnit)

            } else {
                // The ratio is the selected option's size over the base size, with the base
                // floored at 1, and a ratio of 0 is treated as 1. For example, a 30 option with
                // base 100 at qty 2 gives getMacros() × 0.3 × 2 and a displayed size of 60.
                var calculation =
                    (cell.selectedSpinner.servingSize
                        ?: 1.0) / max((cell.food.getBaseServing().servingSize ?: 1.0), 1.0)
                if (calculation == 0.0) calculation = 1.0
                val servingMacros = cell.food.getMacros().times(calculation)
                it.macros = servingMacros.times(cell.selectedSpinner.qty ?: 1.0)
                it.servingQty = cell.selectedSpinner.qty ?: 1.0
                it.servingQtyUnit = cell.selectedSpinner.label ?: ""
                it.servingSize = (cell.selectedSpinner.servingSize ?: 0.0) * it.servingQty

            }
            cellUpdateLD.value = it
        }
    }

    /**
     * Reads the selection from the first AddServingCell and saves it on the food according to its
     * type. It returns the resulting food, or null when there is no cell, when the type is
     * unhandled, or when an ExploreFood has no current user.
     */
    fun updateFoodServing(food: Food, mode: Int?): Food? {
        var updatedFood: Food? = null
        cellLD.value?.filterIsInstance<AddServingCell>()?.firstOrNull()?.let { cell ->
            cell.selectedSpinner.let {
                // A size-based selection is rewritten in place as the base serving: 150 against a
                // base of 100 becomes qty 1.5. This also changes the Serving object the cell
                // holds.
                if (it.selectedType == ConsumptionType.SERVING_SIZE.value) {
                    it.id = food.getBaseServing().id
                    it.label = food.getBaseServing().label
                    val qty = it.servingSize ?: 0.0
                    it.qty = qty / (food.getBaseServing().servingSize ?: 1.0)
                    it.servingSize = food.getBaseServing().servingSize
                }
                when (food) {
                    is SearchFoodItem -> {
                        // The search item becomes a user food stored under the current user's
                        // FOOD_ITEMS collection, keyed by its id. It is marked as a trainer item
                        // only for the TRAINER_FOOD and BROWSE_RECIPE modes, and an empty refName
                        // falls back to displayName.
                        val userFoodObject: UserFoodItem = food.toUserFoodObject()
                        userFoodObject.isTrainerFoodItem =
                            mode == SECTION.TRAINER_FOOD.ordinal || mode == SECTION.BROWSE_RECIPE.ordinal
                        // Without a current user, the search item itself is returned and nothing
                        // is written.
                        updatedFood = food
                        UserRepository.getCurrentUser()?.documentOfCollection(
                            UserWrap.SubCollections.FOOD_ITEMS,
                            food.id()
                        )
                            ?.let { ref -> updatedFood = UserFoodItemWrap(food.id(), ref, userFoodObject, null).apply {
                            if(this.foodItem.refName.isEmpty()) this.foodItem.refName = this.foodItem.displayName
                            saveServing(it)
                            UserFoodItemRepository.update(this)
                        } }
                    }
                    is UserFoodItemWrap -> (food).apply {
                        saveServing(it)
                        UserFoodItemRepository.update(this)
                        updatedFood = this
                    }
                    is FoodRecipeWrap -> (food).apply {
                        // The serving is saved with the category on both this instance and the
                        // repository's cached copy, so later cached lookups see it; no repository
                        // update call is made in this branch.
                        saveServing(it, category)
                        FoodRecipeRepository.getCachedData(this.id())?.saveServing(it, category)
                        updatedFood = this
                    }
                    is ExploreFood -> {
                        val userFoodObject: UserFoodItem = food.toUserFoodObject()
                        userFoodObject.isTrainerFoodItem =
                            mode == SECTION.TRAINER_FOOD.ordinal || mode == SECTION.BROWSE_RECIPE.ordinal
                        UserRepository.getCurrentUser()?.documentOfCollection(
                            UserWrap.SubCollections.FOOD_ITEMS,
                            food.id()
                        )
                            ?.let { ref -> updatedFood = UserFoodItemWrap(food.id(), ref, userFoodObject, null).apply {
                            if(this.foodItem.refName.isEmpty()) this.foodItem.refName = this.foodItem.displayName
                            saveServing(it)
                            UserFoodItemRepository.update(this)
                        } }
                    }
                    else -> {}
                }
            }
        }
        return updatedFood
    }

    /**
     * Writes the selected serving into the local day copy at index under the current category.
     * Only user foods, recipes and explore foods are handled, and nothing is saved here. The
     * size-to-base conversion matches updateFoodServing.
     */
    fun updateDayWise(food: Food, index: Int = -1) {

        cellLD.value?.filterIsInstance<AddServingCell>()?.firstOrNull()?.let { cell ->
            val selectedSpinner = cell.selectedSpinner
            if (selectedSpinner != null) {

                val selectedWrap = localCopy()
                if (selectedWrap != null) {
                    when (food) {
                        is UserFoodItemWrap,
                        is FoodRecipeWrap,
                        is ExploreFood -> {
                            if (selectedSpinner.selectedType == ConsumptionType.SERVING_SIZE.value) {
                                selectedSpinner.id = food.getBaseServing().id
                                selectedSpinner.label = food.getBaseServing().label
                                val qty = selectedSpinner.servingSize ?: 0.0
                                selectedSpinner.qty = qty / (food.getBaseServing().servingSize ?: 1.0)
                                selectedSpinner.servingSize = food.getBaseServing().servingSize
                            }
                            selectedWrap.updateFood(food, category, selectedSpinner, index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes from the local copy only; it does nothing without a copy and does not save.
     */
    fun removeFood(index: Int) {
        val selectedwrap = localCopy()
        selectedwrap?.deleteFood(index)
    }

    /**
     * Adds under the current category and saves immediately; it does nothing when no local copy
     * exists.
     */
    fun addFoodAndSave(food: Food) {
        localCopy()?.let {
            it.addFood(food, category)
            saveDayWise()
        }
    }

    /**
     * Fetches the signed-in user's ID token without forcing a refresh and lets the listener fetch
     * the detail. Without a user, or if token retrieval fails, nothing happens, since only a
     * success listener is attached.
     */
    fun fetchFoodDetail(id: String, type: String, isTrainerFood: Boolean = false) {
        var user = FirebaseAuth.getInstance().currentUser
        user?.getIdToken(false)
            ?.addOnSuccessListener(FoodDetailFetchListener(this, isTrainerFood, id, type))
    }

    /**
     * Copies the detail fields of the fetched item onto the explore food, with null ingredient
     * lists stored as empty. It rebuilds the header at headerCellIndex, where -1 means no header.
     * If any media has a URL, the first image cell and placeholder are removed and the handler
     * resolves the URL against the list.
     */
    internal fun updateExploreFoodItem(
        food: ExploreFood,
        foodItem: SearchFoodItem,
        list: ArrayList<Cell>,
        headerCellIndex: Int,
        cell: AddServingCell
    ) {
        food.ingredients = foodItem.ingredients ?: emptyList()
        food.ingredientsV2 = foodItem.ingredientsv2 ?: emptyList()
        food.steps = foodItem.steps
        food.document = foodItem.document
        food.eDescription = foodItem.desc
        food.steps_locales = foodItem.steps_locales
        food.displayNameLocales = foodItem.title_locales?.toMutableMap()
        food.descriptionLocales = foodItem.description_locales?.toMutableMap()
        if (headerCellIndex > -1) {
            list[headerCellIndex] =
                HeaderCell(HeaderModel(cell.food.name, cell.food.description))
        }
        foodItem.media?.firstOrNull { !it.url.isNullOrEmpty() }?.let { media ->
            list.firstOrNull { it is MediaImageCell }?.let { list.remove(it) }
            list.firstOrNull { it is DummyCell }?.let { list.remove(it) }
            media.resolveUrl(ExploreFoodMediaUrlHandler(media, this, list))
        }
    }

    /**
     * Copies the fetched fields onto the search item and refreshes the header the same way. It
     * then may add a size-based option to n, which, as a LinkedHashSet, keeps insertion order, so
     * the new option comes last.
     */
    internal fun updateSearchFoodItem(
        food: SearchFoodItem,
        foodItem: SearchFoodItem,
        headerCellIndex: Int,
        list: ArrayList<Cell>,
        cell: AddServingCell, n: LinkedHashSet<Serving>
    ) {
        food.ingredients = foodItem.ingredients
        food.ingredientsv2 = foodItem.ingredientsv2
        food.steps = foodItem.steps
        food.steps_locales = foodItem.steps_locales
        food.tMacrosPercent =  foodItem.tMacrosPercent
        food.tServingSize =  foodItem.tServingSize
        food.tServingUnit =   foodItem.tServingUnit
        food.tServingType =   foodItem.tServingType
        food.tServing =  foodItem.tServing
        food.tMacros =   foodItem.tMacros
        food.document =  foodItem.document
        food.title =    foodItem.title
        food.desc =   foodItem.desc
        food.title_locales =   foodItem.title_locales
        food.description_locales =     foodItem.description_locales

        if (headerCellIndex > -1) {
            list[headerCellIndex] =
                HeaderCell(HeaderModel(cell.food.name, cell.food.description))
        }
        // With no serving type, the size is zeroed, so no size-based option is added.
        if(foodItem.tServingType.isNullOrEmpty()) food.tServingSize = 0.0
        if ((food.tServingSize ?: 0.0) > 0) {
            // The "dummy_id" check prevents a second size option on repeated calls. The option
            // whose id or label is "serving" gets the same size, e.g. 28 for a tServingSize of 28.
            if (n.find { it.id == "dummy_id" } == null) {
                val sizeServing = Serving(
                    id = "dummy_id", label = cell.food.servingUnit.localUnit(),
                    servingSize = food.tServingSize, macros = cell.food.getServing().macros
                        ?: Macros(),
                    selectedType = ConsumptionType.SERVING_SIZE.value
                )
                val servingMacros = n.find { it.id == "serving" || it.label == "serving" }
                servingMacros?.servingSize = food.tServingSize

                n.add(sizeServing)
            }
        }
        // Unlike the explore path, the first MediaCell is removed here rather than a
        // MediaImageCell.
        foodItem.media?.firstOrNull { !it.url.isNullOrEmpty() }?.let { media ->
            list.firstOrNull { it is MediaCell }?.let { list.remove(it) }
            list.firstOrNull { it is DummyCell }?.let { list.remove(it) }
            media.resolveUrl(SearchFoodMediaUrlHandler(media, this, list))
        }
    }

    /**
     * Looks for the current food's id in the FOOD_RECIPES list, using an empty id when no food is
     * set; it returns false when the list is missing.
     */
    fun isRecipeFavorite(): Boolean {
        return mFavoriteInfoWrap.data[ExploreEntryType.FOOD_RECIPES.value]?.toMutableList()
            ?.contains(food?.id() ?: "") ?: false
    }

    /**
     * Only successful results count. The event is posted even when the data is not a
     * FavoriteInfoWrap, in which case the previous map is kept.
     */
    fun onFavoritesObserved(fav: Resource<BaseAppInfoWrap>?) {
        if (fav != null && fav.isSuccessful()) {
            val wrap: FavoriteInfoWrap? = fav.data() as? FavoriteInfoWrap
            if (wrap != null)
                mFavoriteInfoWrap = wrap.deepCopy()
            mFavoriteLive.postValue(Event(true))
        }

    }

    /**
     * Removes the id if present and adds it otherwise, so [a] toggled with a becomes [] and
     * toggled again with b becomes [b]. A missing type gets a new list containing the id. The
     * whole map is then written through AppInfoRepository.
     */
    fun toggleBookmark(
        id: String = food?.id() ?: "",
        type: String = ExploreEntryType.FOOD_RECIPES.value
    ) {
        if (mFavoriteInfoWrap.data[type] != null) {
            if ((mFavoriteInfoWrap.data[type] as List<String>).contains(id))
                (mFavoriteInfoWrap.data[type] as MutableList<String>).remove(id)
            else (mFavoriteInfoWrap.data[type] as MutableList<String>).add(id)
        } else mFavoriteInfoWrap.data += type to mutableListOf(id)
        AppInfoRepository.update(mFavoriteInfoWrap)
        mFavoriteLive.postValue(Event(true))
    }

    /**
     * Wraps the URL in an Event so it is consumed once by the observer.
     */
    fun checkForVideo(videoUrl: String) {
        mVideoUrlLive.postValue(Event(videoUrl))
    }

}
