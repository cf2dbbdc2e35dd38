/*
 * Holds one day's NutritionDayWise and edits its category groups in place. Callers add, update,
 * reset or delete food items, and after each edit updateAllMacros recomputes every group's
 * calories and the day's total macros. Items are found by category type, then by the food document
 * path or by list index. activeCategoryType is lateinit: it must be set before deleteFood(index)
 * is called, while deleteFood(id) treats an unset value as no category. deepCopy produces a copy
 * whose groups, items and item macros can be edited without touching this wrap.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ConsumptionType
import com.seltafen.repository.data.DayFoodItem
import com.seltafen.repository.data.DayGroup
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.NutritionDayWise
import com.seltafen.repository.data.Serving
import com.seltafen.repository.data.add
import com.seltafen.repository.data.times
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.DocumentReference
import org.json.JSONObject

class DayWiseWrap(
    private val _id: String,
    private val _path: String,
    val dayWise: NutritionDayWise
) : Wrap {

    /**
     * Category used by deleteFood(index) and as the default for deleteFood(id); reading it before
     * assignment throws because it is lateinit.
     */
    lateinit var activeCategoryType: String


    override val id: String
        get() = _id
    override val remotePath: String
        get() = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return dayWise
    }

    /**
     * Returns the first group whose type matches, or null when groups is null or no group matches.
     */
    fun getCategory(categoryType: String): DayGroup? {
        return dayWise.groups?.filter {
            it.type == categoryType
        }?.getOrNull(0)
    }

    private fun createCategory(category: String): DayGroup {
        return DayGroup(0.0, mutableListOf(), category)
    }

    /**
     * Builds a new list without any group of the same type, then appends group at the end, so a
     * group is replaced rather than duplicated and a null groups list becomes a one-item list.
     */
    private fun addCategory(group: DayGroup) {
        (dayWise.groups ?: listOf()).let { it ->
            val removedIfExists = it.filter { it.type != group.type }.toMutableList()
            removedIfExists.add(group)
            dayWise.groups = removedIfExists
        }
    }

    /**
     * Matches an item whose reference path equals food.id(); the first match wins, and a missing
     * category or item list gives null.
     */
    fun getFoodItemInCategory(
        categoryType: String,
        food: Food
    ): DayFoodItem? {
        return getCategory(categoryType)?.foodItems?.filter {
            it.ref?.path == food.id()
        }?.getOrNull(0)
    }

    /**
     * Index lookup; a negative or out-of-range index, such as updateFood's default of -1, gives
     * null instead of throwing.
     */
    fun getFoodItemInCategory(
        categoryType: String,
        index: Int
    ): DayFoodItem? {
        return getCategory(categoryType)?.foodItems?.getOrNull(index)
    }

    /**
     * Same lookup as the Food overload, but compares the reference path with a raw id string.
     */
    fun getFoodItemInCategory(
        categoryType: String,
        id: String
    ): DayFoodItem? {
        return getCategory(categoryType)?.foodItems?.filter {
            it.ref?.path == id
        }?.getOrNull(0)
    }

    /**
     * servingUnit is stored both as servingUnit and as servingType, and the food path is turned
     * into a document reference.
     */
    private fun createFoodItem(
        foodRef: String,
        qty: Double,
        macro: Macros,
        servingId: String,
        servingSize: Double,
        servingUnit: String = "",
        selectedType: String,
        servingName: String
    ): DayFoodItem {
        return DayFoodItem(
            macro = macro,
            quantity = qty,
            ref = FirestoreUtils.toDocRef(foodRef),
            serving = servingName,
            servingId = servingId,
            servingSize = servingSize,
            servingUnit = servingUnit,
            selectedType = selectedType,
            servingType = servingUnit
        )
    }

    /**
     * Adds [food] to [category], merging it into the existing entry of the same food if there is one.
     * The serving size stored on the item is the total serving size of [servingObj].
     */
    fun addFood(
        food: Food,
        category: String,
        servingObj: Serving = food.getServing(category),
        quantity: Double = servingObj.qty ?: 1.0//based on this set/add SERVINGS
    ) {

        // A missing serving id or label falls back to "serving", and a missing selected type falls
        // back to the SERVING consumption type.
        val servingId = servingObj.id ?: "serving"
        val servingSize = servingObj.totalServingSize()
        val servingLabel = servingObj.label ?: "serving"
        val selectedType = servingObj.selectedType ?: ConsumptionType.SERVING.value
        val servingUnit = food.servingUnit

        // The created group is the same object that addCategory stores in groups, so the item
        // added below lands in dayWise.
        var categoryOfFood = getCategory(category)
        if (categoryOfFood == null) {
            categoryOfFood = createCategory(category)
            addCategory(categoryOfFood)
        }

        val foodItem = getFoodItemInCategory(category, food)
        // A fresh category already has a list, but an existing one may have a null list, which
        // would make the add below a no-op.
        if (categoryOfFood.foodItems == null) {
            categoryOfFood.foodItems = mutableListOf()
        }

        if (foodItem != null) {
            // Serving sizes accumulate across adds. For example, an existing 100 plus an added 50
            // gives 150, and with a per-unit servingSize of 50 the quantity becomes 150 / 50 = 3.
            foodItem.servingSize = foodItem.servingSize + servingSize

            if (foodItem.servingSize > 0) {
                //qty==(serivng totalize added)/selected serving unit
                // add->total/ total of per qty
                foodItem.quantity = foodItem.servingSize.div(servingObj.servingSize ?: 1.0)// in case in qty selection is multiple undefined
            } else {
                //qty= add qty for serving label
                foodItem.quantity=foodItem.quantity +quantity
            }

            foodItem.servingId = servingId
            foodItem.servingUnit = servingUnit
            foodItem.servingType = servingUnit
            foodItem.selectedType = selectedType
            foodItem.serving = servingLabel
            // The serving's total macros are added to the stored ones; an item whose macros were
            // null keeps null.
            foodItem.macro = foodItem.macro?.let { it.add(servingObj.totalMacros() ?: Macros()) }
        } else {
            // A new item starts from an empty Macros plus the serving's totals and keeps the
            // quantity that was passed in.
            categoryOfFood.foodItems?.add(
                createFoodItem(
                    food.id(), quantity, Macros().add(
                        servingObj.totalMacros() ?: Macros()
                    ), servingId, servingSize, servingUnit, selectedType,
                    servingLabel
                )
            )
        }
        // Totals are recomputed after every add, so group calories and day macros stay in step
        // with the items.
        updateAllMacros()

    }

    /**
     * Overwrites the item at index with serving and scales its macros by how much the serving
     * changed. A missing category is still created, but an index with no item changes no item.
     */
    fun updateFood(
        food: Food,
        category: String,
        serving: Serving,
        index: Int = -1
    ) {
        val servingId = "serving"

        var categoryOfFood = getCategory(category)
        if (categoryOfFood == null) {
            categoryOfFood = createCategory(category)
            addCategory(categoryOfFood)
        }
        val foodItem = getFoodItemInCategory(category, index)

        // A category whose item list is null is left as it is, and totals are not recomputed.
        if (categoryOfFood.foodItems == null) {
            return
        }
        if (foodItem != null) {
            // The old values are captured before the fields are overwritten, because the ratio
            // below needs them.
            val previousServing = Serving(
                foodItem.servingId,
                foodItem.serving,
                foodItem.servingSize,
                foodItem.quantity
            )
            foodItem.quantity = serving.qty ?: 1.0
            foodItem.servingId = serving.id ?: servingId
            foodItem.servingSize = serving.totalServingSize()
            foodItem.servingUnit = food.servingUnit
            foodItem.servingType = food.servingUnit
            foodItem.selectedType = serving.selectedType ?: ConsumptionType.SERVING.value
            foodItem.serving = serving.label ?: servingId

            // Macros scale by the new serving size over the old one; for example, 200 after 100
            // doubles them. If the old size was 0, the quantity ratio is used instead, so 3 after
            // 1.5 gives a factor of 2.
            val ratio = if (previousServing.servingSize == 0.0) foodItem.quantity.div(
                previousServing.qty ?: 1.0
            ) else foodItem.servingSize.div(previousServing.servingSize ?: 1.0)
            foodItem.macro = foodItem.macro?.times(ratio)
        }
        updateAllMacros()
    }

    fun reset(
        dayFoodItem: DayFoodItem,
        categoryType: String
    ) {
        // Restores the item with the same reference path from the dayFoodItem snapshot, taking a
        // copy of its macros. With no matching category, path or item, nothing changes and nothing
        // is recomputed.
        getCategory(categoryType)?.apply {
            dayFoodItem.ref?.path?.let { path ->
                foodItems?.firstOrNull {
                    it.ref?.path == path
                }?.let {
                    it.macro = dayFoodItem.macro?.copy()
                    it.servingSize = dayFoodItem.servingSize
                    it.serving = dayFoodItem.serving
                    it.selectedType = dayFoodItem.selectedType
                    it.servingUnit = dayFoodItem.servingUnit
                    it.servingType = dayFoodItem.servingUnit
                    it.servingId = dayFoodItem.servingId
                    it.quantity = dayFoodItem.quantity
                    updateAllMacros()
                }
            }
        }
    }


    /**
     * Removes the item at index from the active category; totals are recomputed even when nothing
     * was removed.
     */
    fun deleteFood(index: Int) {
        getCategory(activeCategoryType)?.run {
            getFoodItemInCategory(activeCategoryType, index)?.let { foodItem ->
                foodItems?.remove(foodItem)
            }
        }
        updateAllMacros()
    }

    /**
     * The default uses the active category only once it has been assigned. With a null category,
     * nothing is removed or recomputed.
     */
    fun deleteFood(
        id: String,
        categoryType: String? = if (this::activeCategoryType.isInitialized) activeCategoryType else null
    ) {
        categoryType?.let {
            getCategory(categoryType)?.run {
                getFoodItemInCategory(categoryType, id)?.let { foodItem ->
                    foodItems?.remove(foodItem)
                }
            }
            updateAllMacros()
        }
    }

    private fun updateFoodItemMacros(
        foodItem: DayFoodItem,
        macro: Macros
    ) {
        foodItem.macro = macro.times(foodItem.quantity)
    }

    /**
     * Each group's calories become the sum of its items' calories, and every item's calories,
     * carbs, protein and fat go into a new day Macros that replaces the old one. Items with null
     * macros count as zero. For example, groups of 300 and 200 calories give a day total of 500.
     */
    private fun updateAllMacros() {
        val droppingMacro = Macros()
        dayWise.groups?.forEach { group ->
            var calories = 0.0
            group.foodItems?.forEach { foodItem ->
                foodItem.macro?.let { macro ->
                    calories += macro.calories
                    droppingMacro.apply {
                        this.calories += macro.calories
                        this.carbs = this.carbs + macro.carbs
                        this.protein = this.protein + macro.protein
                        this.fat = this.fat + macro.fat
                    }
                }
            }
            group.calories = calories
        }
        dayWise.macro = droppingMacro

    }

    /**
     * Deep copies the object upto [DayFoodItem]
     * Note : The id and path of the copy are the same as the original's
     */
    fun deepCopy(): DayWiseWrap {
        // Groups, items and item macros get new copies, so edits to the copy do not reach this
        // wrap; the day-level macro is copied too.
        return DayWiseWrap(id, _path,
            NutritionDayWise(
                date = dayWise.date,
                groups = dayWise.groups?.toMutableList()?.map { group ->
                    group.copy().apply {
                        foodItems = group.foodItems?.toMutableList()?.map { foodItem ->
                            foodItem.copy().apply {
                                macro = foodItem.macro?.copy()
                            }
                        }?.toMutableList()
                    }
                },
                macro = dayWise.macro?.copy(), planId = dayWise.planId, type = dayWise.type
            ))
    }

    companion object {
        /**
         * Builds an empty day whose path lies under the current user's day-wise subcollection;
         * with no current user, the path falls back to an empty string.
         */
        fun make(nutritionDayWiseId: String): DayWiseWrap {
            val path = UserRepository.getCurrentUser()?.documentOfCollection(
                UserWrap.SubCollections.DAYWISE,
                nutritionDayWiseId
            ) ?: ""
            val nutritionDayWise = NutritionDayWise()
            return DayWiseWrap(nutritionDayWiseId, path, nutritionDayWise)
        }

        fun stringToRef(path: String): DocumentReference {
            return DayWiseRepository.stringToDocRef(path)
        }
    }


}
