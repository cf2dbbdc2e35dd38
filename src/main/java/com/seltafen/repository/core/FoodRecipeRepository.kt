/*
 * Firestore repository for recipe documents. Each snapshot becomes a FoodRecipeWrap holding the
 * recipe, its serving tag from TagsRepository and a per-category quantity map. That map carries
 * over to later snapshots of the same path until clearCategoryMapping empties it. isFoodRecipe
 * sorts document paths by their parent collection name.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Recipe
import com.seltafen.repository.data.TAGS
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Recipes observed one document at a time by their path; the last value of each is cached, along
 * with the serving picked for it per meal category.
 */
object FoodRecipeRepository : BaseFireStoreRepository<FoodRecipeWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<FoodRecipeWrap>>> {
        TODO("Not yet implemented")
    }

    /**
     * True when the document at path lies in a food recipes collection.
     */
    fun isFoodRecipe(path: String): Boolean {
        val segments = path.split("/")
        // For a path a/b/c/d, only c is compared with the FOODRECIPES value. A path with no slash
        // has one segment and returns false.
        return segments.size >= 2 && segments[segments.size - 2] == TrainerWrap.SubCollections.FOODRECIPES.value
    }

    /**
     * Forgets the servings picked per category on every cached recipe.
     */
    fun clearCategoryMapping() {
        // Entries with no value or no data are skipped. Each map is cleared in place, so every
        // wrap holding it sees it empty.
        docsLiveData.values.forEach { it.value?.data()?.categoryQtyMap?.clear() }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // Throws if the snapshot is null or does not map to Recipe; the base listener reports that
        // as a failure on this path.
        val recipe = snapshot?.toObject(Recipe::class.java)!!
        // Null when the serving tags are not loaded or hold no entry for this serving.
        val servingTag = TagsRepository.getTagWrap(TAGS.SERVING.value)?.valueOf(recipe.serving)
        // A new snapshot keeps the servings already picked per category for this recipe.
        val categoryQtyMap = docsLiveData[remotePath]?.value?.data()?.categoryQtyMap ?: HashMap()
        // The old map is reused by reference, so a later clearCategoryMapping also empties the map
        // inside this new wrap.
        docsLiveData[remotePath]?.let { ld ->
            ld.value = Resource(FoodRecipeWrap(snapshot.id, remotePath, recipe, servingTag, categoryQtyMap))
        }
    }
}
