// Backend stand-in written for this project: the catalog search of the app's SearchApi
// (com.seltafen.repository.api.SearchApi.fetchCatalogWorkout / fetchCatalogRecipe, both
// "rpc/fetchCatalog"), searching the company's catalog documents (see HomeExploreApi.kt).
package backend

internal fun Backend.catalogSearchApi() {
    // Body {"cid", "type": "workouts" | "foodRecipes", "storeKey", "dtype": [...], "q", "pg", "n"}: the
    // entries whose title or ref_name contains q (any case), optionally only of the given dtypes,
    // ordered by title, page pg of n. Answered as {"success", "message": number of matches, "data"}
    // with workouts as {"_id", "data": workout} and recipes as {"data": recipe}.
    route("POST", "/rpc/fetchCatalog") { c ->
        val cid = c.need("cid")
        exploreClient(c, cid)
        val type = c.need("type")
        val collection = catalogCollection(type) ?: fail(400, "Unknown catalog type $type")
        val query = c.str("q").orEmpty().trim().lowercase()
        val dtypes = c.body.getAsJsonArray("dtype")?.map { it.asString }?.toSet()
        val page = c.body.get("pg")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        val size = (c.body.get("n")?.takeUnless { it.isJsonNull }?.asInt ?: 15).coerceIn(1, 100)
        val matches = catalogDocs(cid, collection).filter { e ->
            (dtypes == null || e["dtype"] in dtypes) &&
                (query.isEmpty() || listOf(e["title"], e["ref_name"]).any { (it as? String)?.lowercase()?.contains(query) == true })
        }
        val data = matches.drop(page * size).take(size).map { e ->
            if (collection == "workouts") mapOf("_id" to e["id"], "data" to e.also { it["_id"] = it["id"] })
            else mapOf("data" to e.also { it["type"] = it["type"] ?: type })
        }
        mapOf("success" to true, "message" to matches.size, "data" to data)
    }
}
