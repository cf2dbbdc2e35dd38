/*
 * Adapts a Recipe to the Food interface so a recipe can be priced, served and logged, and also
 * exposes it as a Wrap. Serving choices go through getServing, which checks categoryQtyMap first
 * and otherwise builds a serving from the recipe's own fields. saveServing writes to both places,
 * so a later getServing for the same category returns what was saved. getMacros scales the
 * recipe's macros by serving size.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.ConsumptionType
import com.seltafen.repository.data.Document
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.data.Ingredients
import com.seltafen.repository.data.IngredientsV2
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Recipe
import com.seltafen.repository.data.Serving
import com.seltafen.repository.data.times
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
class FoodRecipeWrap(
    private val _id: String,
    private val _path: String,
    val recipe: Recipe,
    val tagValue: String?,
    val categoryQtyMap: HashMap<String, Serving?> = HashMap()
) : Food, Wrap {

    override fun isViewOnlyFood(): Boolean {
        return super.isViewOnlyFood()
    }

    /**
     * The Food id is the remote path, not _id, which is what the Wrap id property returns.
     */
    override fun id(): String {
        return remotePath
    }

    /**
     * A null or empty recipe type falls back to the RECIPE value.
     */
    override fun getType(): String? {
        return if (recipe.type.isNullOrEmpty()) FoodType.RECIPE.value else recipe.type
    }

    override val name: String? get() {
        return recipe.displayNameLocalized ?: ""
    }

    override val description: String? get() {
        return recipe.descriptionLocalized
    }

    /**
     * A thumbnail that is null or only whitespace gives null. Otherwise the thumbnail is returned
     * untrimmed.
     */
    override val picUrl: String? get() {
        return if (recipe.thumbnail?.trim().isNullOrEmpty()) null else recipe.thumbnail
    }

    override fun getServing(category: String?): Serving {
        // A category that is already a key in categoryQtyMap takes precedence, and the base
        // serving is used if the stored value is null. Otherwise an FDC recipe with a consumed
        // serving id gets that consumed serving rebuilt, and any other recipe gets the base
        // serving.
        return category?.takeIf { categoryQtyMap.containsKey(it) }?.let {
            categoryQtyMap[it] ?: getBaseServing(null)
        } ?: run {
            // Macros are scaled by consumed size over base size. For example, a
            // consumedServingSize of 150 with a servingSize of 100 multiplies each macro by 1.5.
            if (recipe.type == FoodType.FDC.value && recipe.consumedServingId.isNullOrEmpty().not())
                Serving(
                    recipe.consumedServingId,
                    recipe.consumedServing,
                    recipe.consumedServingSize,
                    recipe.consumedQty,
                    (recipe.macro ?: Macros()).times(recipe.consumedServingSize / recipe.servingSize),
                    ConsumptionType.SERVING.value
                )
            else getBaseServing(category)
        }

    }

    /**
     * Ignores the category and builds the recipe's own serving, labelled with tagValue when it is
     * set. The serving uses the full recipe macros and the recipe's current consumedQty.
     */
    override fun getBaseServing(category: String?): Serving {
        return Serving(
            recipe.serving,
            tagValue ?: recipe.serving,
            recipe.servingSize,
            recipe.consumedQty,
            recipe.macro ?: Macros(),
            ConsumptionType.SERVING.value
        )
    }

    override val servingUnit: String get() {
        return recipe.servingUnit
    }

    /**
     * Scales macros linearly by size. For example, a serving size of 50 on a recipe size of 200
     * gives a quarter of each macro. A missing serving size gives zero, and a recipe size of zero
     * or less returns the unscaled macros.
     */
    override fun getMacros(serving: Serving): Macros {
        return if (recipe.servingSize > 0) {
            (recipe.macro ?: Macros()).times((serving.servingSize ?: 0.0) / recipe.servingSize)
        } else {
            recipe.macro ?: Macros()
        }

    }

    /**
     * With a null category only the recipe fields are updated. getServing then reads them back
     * through the FDC branch, and only for FDC recipes.
     */
    override fun saveServing(serving: Serving, category: String?) {
        category?.let {
            categoryQtyMap[category] = serving
        }
        // Missing values are stored as defaults: the label serving, an empty id, a size of 0 and a
        // quantity of 1. An empty id keeps later getServing calls out of the FDC branch.
        recipe.consumedServing = serving.label ?: "serving"
        recipe.consumedServingId = serving.id ?: ""
        recipe.consumedServingSize = serving.servingSize ?: 0.0
        recipe.consumedQty = serving.qty ?: 1.0
        recipe.selectedType = serving.selectedType
    }

    override fun getServingOptions(): List<Serving>?=null


    override fun ingredients(): List<Ingredients>? = recipe.ingredients

    override fun ingredientsV2(): List<IngredientsV2>? = recipe.ingredientsv2

    override fun stepsToPrepare(): List<String>? = recipe.steps

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the wrapped Recipe itself, which saveServing changes in place.
     */
    override fun toDataObject(): Any = recipe

    override val remotePath: String get() = _path

    override val id: String get() {
        return _id
    }

    override fun getDocumentList(): List<Document>? {
        return recipe.document
    }


}
