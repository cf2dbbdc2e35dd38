/*
 * Builds the form cells for creating or editing a manual food item and turns the filled-in cells
 * back into a UserFoodItem to save. cells() lays out the name, serving and macro rows, prefilling
 * them from an existing item when one is given. The update overloads pass the edited cells through
 * mealData, default the reference name to the display name and hand the item to
 * UserFoodItemRepository. Cells are matched back to fields by their localized key text, so the
 * keys in cells() and mealData() must stay the same strings.
 */
package com.seltafen.fitness.nutrition.vms

import android.app.Application
import android.text.InputType

import androidx.lifecycle.LiveData

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.model.AddNewMealItems
import com.seltafen.fitness.nutrition.CustomMealHeaderCell
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserFoodItemRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.UserFoodItem
import com.seltafen.repository.data.computeCalories
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.FirestoreUtils

class CustomMealViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Each cell is inserted at its AddNewMealItems ordinal, so the adds must run in enum order.
     * ArrayList.add throws when the index exceeds the number of cells added so far, and a smaller
     * index shifts the later cells.
     */
    fun cells(mealData: UserFoodItemWrap?): List<Cell> {

        //init tags/servings
        val cells = ArrayList<Cell>()
        val tagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)
        val servingList = ArrayList<String>()
        // Spinner choices are the serving tags' display values, falling back to the raw tag key
        // when a key has none; getServingKey later maps the chosen text back to a key.
        tagWrap?.let {
            val definitionMap = tagWrap.hashMap
            definitionMap?.let {
                it.entries.forEach { entry ->
                    var entryName = tagWrap.valueOf(entry.key)
                    if (entryName == null) entryName = entry.key
                    servingList.add(entryName)
                }
            }
        }
        // Ignoring case, "bowl" and "Cup" list as bowl, Cup rather than Cup, bowl.
        servingList.sortWith(String.CASE_INSENSITIVE_ORDER)

        // init serving units
        val servingUnits = ArrayList<String>()
        // These are the weight and volume labels in the user's local units. The first is the unit
        // shown beside the size field of a new meal.
        servingUnits.add("meal_weight".localUnit())
        servingUnits.add("meal_volume".localUnit())

        // name
        cells.add(
            AddNewMealItems.NAME.ordinal,
            UserInputCell(
                key = app.getString(R.string.name),
                value = mealData?.foodItem?.displayName ?: "",
                valueHint = app.getString(R.string.food) + " " + app.getString(R.string.name),
                isOptional = false
            )
        )

        // serving
        cells.add(
            AddNewMealItems.SERVING_HEADER.ordinal,
            CustomMealHeaderCell(app.getString(R.string.servingTitle))
        )
        if (mealData == null) {
            // This spinner shares the name key with the name input cell; mealData tells them apart
            // by cell type and treats the spinner as the serving choice.
            cells.add(
                AddNewMealItems.SERVING_VALUE.ordinal,
                UserInputCellSpinner(
                    key = app.getString(R.string.name),
                    spinnerList = servingList
                )
            )
            cells.add(
                AddNewMealItems.SERVING_UNIT.ordinal,
                UserInputCellSpinner(
                    key = app.getString(R.string.unit),
                    spinnerList = servingUnits
                )
            )

            cells.add(
                AddNewMealItems.SERVING_SIZE.ordinal,
                UserInputCell(
                    key = app.getString(R.string.size),
                    valueHint = "-",
                    units = servingUnits.getOrNull(0) ?: "g",
                    textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                )
            )

        } else {
            val serving = mealData.getServing().toString()
            val servingType = mealData.foodItem.servingUnit
            // The stored size is converted into the item's local unit and shown with two decimals,
            // next to the local label of the stored unit.
            val servingQuantity =
                mealData.foodItem.servingSize.localUnit(servingType).format(2) ?: ""
            val servingUnit = servingType.localUnit()

            cells.add(
                AddNewMealItems.SERVING_VALUE.ordinal,
                UserInputCellSpinner(
                    key = app.getString(R.string.name),
                    spinnerList = servingList,
                    value = serving
                )
            )
            cells.add(
                AddNewMealItems.SERVING_UNIT.ordinal,
                UserInputCellSpinner(
                    key = app.getString(R.string.unit),
                    spinnerList = servingUnits,
                    value = servingUnit
                )
            )
            cells.add(
                AddNewMealItems.SERVING_SIZE.ordinal,
                UserInputCell(
                    key = app.getString(R.string.size),
                    value = servingQuantity,
                    valueHint = "-",
                    units = servingUnit,
                    textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                )
            )
        }

        // nutrition
        cells.add(
            AddNewMealItems.NUTRITION_HEADER.ordinal,
            CustomMealHeaderCell(app.getString(R.string.nutrition))
        )
        // Macros are shown with one decimal. Protein, fat and carbs are required, while calories
        // is optional.
        cells.add(
            AddNewMealItems.PROTEIN.ordinal,
            UserInputCell(
                key = app.getString(R.string.protein),
                value = mealData?.foodItem?.macros?.protein?.format(1) ?: "",
                valueHint = "-",
                units = "g",
                isOptional = false,
                textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
        )
        cells.add(
            AddNewMealItems.FAT.ordinal,
            UserInputCell(
                key = app.getString(R.string.fat),
                value = mealData?.foodItem?.macros?.fat?.format(1) ?: "",
                valueHint = "-",
                units = "g",
                isOptional = false,
                textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
        )
        cells.add(
            AddNewMealItems.CARBS.ordinal,
            UserInputCell(
                key = app.getString(R.string.carb),
                value = mealData?.foodItem?.macros?.carbs?.format(1) ?: "",
                valueHint = "-",
                units = "g",
                isOptional = false,
                textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
        )
        // This cell must stay after protein, fat and carbs, because mealData computes calories
        // from the macros it has already read by the time it reaches this key.
        cells.add(
            AddNewMealItems.CALORIES.ordinal,
            UserInputCell(
                key = app.getString(R.string.calories),
                value = mealData?.foodItem?.macros?.calories?.format(1) ?: "",
                valueHint = "-",
                units = "cals",
                isOptional = true,
                textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                etEnabled = true
            )
        )
        return cells
    }

    /**
     * Copies the cell values into foodItem in place and returns it. Macros start from a fresh
     * Macros(), so a macro with no non-null cell value gets the Macros defaults, not the item's
     * old value.
     */
    private fun mealData(
        cells: List<Cell>?,
        servingText: String,
        servingUnitText: String,
        foodItem: UserFoodItem
    ): UserFoodItem {

        //default init
        var macros = Macros()

        //update serving
        cells?.forEach { it ->

            // Calories are computed from the macros entered so far
            if (it is UserInputCell) {
                // Input cells with a null value are skipped, so name and size keep the item's
                // current values.
                if (it.value != null) {
                    when {
                        (it.key == app.getString(R.string.name)) -> {
                            it.value?.let { foodItem.displayName = it }
                        }
                        (it.key == app.getString(R.string.protein)) -> {
                            it.value?.let { macros.protein = it.localeDouble() }
                        }
                        (it.key == app.getString(R.string.carb)) -> {
                            it.value?.let { macros.carbs = it.localeDouble() }
                        }
                        (it.key == app.getString(R.string.fat)) -> {
                            it.value?.let { macros.fat = it.localeDouble() }
                        }
                        (it.key == app.getString(R.string.calories)) -> {
                            if (it.value != null) {
                                macros.calories = macros.computeCalories()
                            }
                        }
                        (it.key == app.getString(R.string.size)) -> {
                            it.value?.let {
                                // Converts the entered size from servingUnitText into the server
                                // unit and rounds it by formatting: for example, 12.3456 becomes
                                // "12.35" before it is parsed back.
                                val roundedSize = it.localeDouble().serverUnit(servingUnitText).format(2)
                                foodItem.servingSize = roundedSize.localeDouble()
                            }
                        }
                    }
                }
            }

            if (it is UserInputCellSpinner) {
                when (it.key) {
                    app.getString(R.string.name) -> {
                        // The serving is taken from servingText, not from this spinner's own
                        // value, and is stored as its tag key when one matches.
                        val serving = getServingKey(servingText)
                        foodItem.serving = serving
                    }
                    app.getString(R.string.unit) -> {
                        // Unit and type both take servingUnitText as given, without the
                        // server-unit conversion applied to the size.
                        foodItem.servingUnit = servingUnitText
                        foodItem.servingType = servingUnitText
                    }
                }
            }
        }

        foodItem.macros = macros

        return foodItem

    }

    /**
     * Reverse lookup from a display value to its key among the serving tags. The first matching
     * entry wins, and the text comes back unchanged when nothing matches or no serving tags are
     * found.
     */
    private fun getServingKey(value: String): String {
        var serving = value

        // See if we can find corresponding key
        val tagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)
        tagWrap?.hashMap?.entries?.let {
            for (entry in it) {
                if (tagWrap.valueOf(entry.key) == value) {
                    serving = entry.key
                    break
                }
            }
        }
        return serving
    }


    /**
     * Edits the given wrap's food item in place and fills an empty reference name from the display
     * name. The caller observes the returned LiveData for the save.
     */
    fun update(
        foodItemWrap: UserFoodItemWrap,
        list: List<Cell>?,
        servingText: String,
        servingUnitText: String
    ): LiveData<Resource<UserFoodItemWrap>> {
        mealData(list, servingText, servingUnitText, foodItemWrap.foodItem)
        if (foodItemWrap.foodItem.refName.isEmpty()) {
            foodItemWrap.foodItem.refName = foodItemWrap.foodItem.displayName
        }
        return UserFoodItemRepository.update(foodItemWrap)
    }

    /**
     * Creates a new manual food item. It returns null without saving when there is no current
     * user. Otherwise the wrap gets id "-1" and the path of a new document in the user's food
     * items subcollection, and the repository's LiveData is not observed here.
     */
    fun update(list: List<Cell>?, servingText: String, servingUnitText: String): UserFoodItemWrap? {
        val newFoodItem = UserFoodItem()
        newFoodItem.type = FoodType.MANUAL.value
        val newItem = mealData(list, servingText, servingUnitText, newFoodItem)
        val path = UserRepository.getCurrentUser()?.subCollection(
            UserWrap.SubCollections.FOOD_ITEMS
        )?.let { FirestoreUtils.toNewDoc(it).path } ?: return null
        val foodItemWrap = UserFoodItemWrap("-1", path, newItem, null)

        if (foodItemWrap.foodItem.refName.isEmpty()) {
            foodItemWrap.foodItem.refName = foodItemWrap.foodItem.displayName
        }
        UserFoodItemRepository.update(foodItemWrap)
        return foodItemWrap
    }

}
