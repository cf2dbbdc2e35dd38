// Backend stand-in written for this project: the food endpoints of the app's SearchApi
// (com.seltafen.repository.api.SearchApi: rpc/foodSearch, rpc/trainerFoodSearch, rpc/foodDetails,
// rpc/browsableRecipes), all POST with the user's ID token in the "fb-token" header and a JSON body.
// The food library is the "foods" table of seed-nutrition.json (read here, not by Backend.seed); trainer
// foods and recipes are the company's documents companies/{cid}/foodRecipes in the Firestore stand-in.
// Answers are {"success", "message": number of matches, "next": cursor or null, ...} with each food as a
// SearchFoodItem. The app reads them with a reflective Moshi (no Kotlin adapter), which matches JSON names
// to the Kotlin field names (sourceType, desc, refName, tServing, tServingSize, tMacros, servingOption,
// foodItems / foodItem ...), so the stand-in answers under those names.
package backend

import com.google.gson.JsonParser
import java.io.File

private const val FOOD_PAGE = 10

/** The food library: the "foods" member of seed-nutrition.json, stored-field names as in the seed. */
internal val foodTable: List<Map<String, Any?>> by lazy {
    val text = Backend::class.java.getResourceAsStream("/backend/seed-nutrition.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
        ?: File("stubs/backend/seed-nutrition.json").readText()
    JsonParser.parseString(text).asJsonObject.getAsJsonArray("foods")?.map { e ->
        @Suppress("UNCHECKED_CAST")
        (plainCopy(Backend.toStore(e)) as Map<String, Any?>)
    }.orEmpty()
}

/** A stored food (seed or Firestore field names) as the SearchFoodItem the app parses. */
private fun searchItem(f: Map<String, Any?>, id: String? = f["id"] as? String): Map<String, Any?> = linkedMapOf(
    "sourceType" to f["type"], "media" to f["media"], "title" to f["title"], "title_locales" to f["title_locales"],
    "desc" to f["description"], "description_locales" to f["description_locales"], "refName" to (f["ref_name"] ?: f["title"]),
    "thumbnail" to f["thumbnail"], "tServing" to f["serving"], "tServingType" to f["serving_type"],
    "tServingUnit" to f["serving_unit"], "tServingSize" to f["serving_size"],
    "servingOption" to (f["serving_options"] as? List<*>)?.map { o -> (o as Map<*, *>).let { mapOf("id" to it["id"], "label" to it["label"], "servingSize" to it["serving_size"]) } },
    "fdcId" to f["fdcId"], "id" to id, "tMacros" to f["macros"], "ingredients" to f["ingredients"],
    "ingredientsv2" to f["ingredientsv2"], "steps" to f["steps"], "steps_locales" to f["steps_locales"],
    "quantity" to f["quantity"], "document" to f["document"]
).filterValues { it != null }

/** Whether every word of query is in the food's title or ref_name (any case); a blank query matches all. */
private fun matches(f: Map<String, Any?>, query: String): Boolean {
    val text = "${f["title"] ?: ""} ${f["ref_name"] ?: ""}".lowercase()
    return query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }.all { text.contains(it) }
}

/** One page of found items from the cursor {"offset": n}, answered with the next cursor while more remain. */
private fun page(c: Call, found: List<Map<String, Any?>>): Map<String, Any?> {
    val offset = c.body.getAsJsonObject("next")?.get("offset")?.asDouble?.toInt() ?: 0
    val more = offset + FOOD_PAGE < found.size
    return mapOf("success" to true, "message" to found.size, "next" to if (more) mapOf("offset" to offset + FOOD_PAGE) else null,
        "foodItems" to found.drop(offset).take(FOOD_PAGE))
}

private fun Backend.trainerFoods(cid: String): List<Pair<String, Map<String, Any?>>> =
    store.collection("companies/$cid/foodRecipes").get().result.documents.map { d ->
        @Suppress("UNCHECKED_CAST")
        d.id to (plainCopy(d.data) as Map<String, Any?>)
    }.sortedBy { it.second["title"] as? String }

private fun Backend.foodClient(c: Call, cid: String?) {
    val caller = c.signedIn()
    if (cid != null && accountOf(caller.uid)?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "You are not a client of this coach")
}

internal fun Backend.foodApi() {
    // {"q": words} or {"upc": barcode}, "next": cursor: the library foods whose title has every word, or
    // whose barcode is upc.
    route("POST", "/rpc/foodSearch") { c ->
        foodClient(c, null)
        val upc = c.str("upc")?.trim()
        val query = c.str("q")?.trim()
        val found = when {
            !upc.isNullOrEmpty() -> foodTable.filter { it["upc"] == upc }
            !query.isNullOrEmpty() -> foodTable.filter { matches(it, query) }
            else -> fail(400, "q or upc is required")
        }
        page(c, found.map { searchItem(it) })
    }

    // {"q", "cid", "foodType": "recipe" | "food" | absent, "next"}: the coach's foods/recipes of that type
    // whose title has every word of q (a blank q lists them all), by title.
    route("POST", "/rpc/trainerFoodSearch") { c ->
        val cid = c.need("cid")
        foodClient(c, cid)
        val type = c.str("foodType")?.takeIf { it.isNotEmpty() }
        val query = c.str("q").orEmpty()
        page(c, trainerFoods(cid).filter { (_, f) -> (type == null || f["type"] == type) && matches(f, query) }
            .map { (id, f) -> searchItem(f, id) })
    }

    // {"id": library food id} or {"tid": the coach's food/recipe id, "cid"}, "type": the food with all its
    // servings, as {"success", "message", "foodItem"}.
    route("POST", "/rpc/foodDetails") { c ->
        val tid = c.str("tid")?.takeIf { it.isNotEmpty() }
        val food = if (tid != null) {
            val cid = c.need("cid")
            foodClient(c, cid)
            trainerFoods(cid).firstOrNull { it.first == tid }?.let { (id, f) -> searchItem(f, id) }
        } else {
            foodClient(c, null)
            val id = c.need("id")
            foodTable.firstOrNull { it["id"] == id || it["fdcId"] == id }?.let { searchItem(it) }
        } ?: fail(404, "No food with this id")
        mapOf("success" to true, "message" to 1, "foodItem" to food)
    }

    // {"cid", "q", "next"}: the coach's recipes a client may browse (type "recipe"), by title.
    route("POST", "/rpc/browsableRecipes") { c ->
        val cid = c.need("cid")
        foodClient(c, cid)
        val query = c.str("q").orEmpty()
        page(c, trainerFoods(cid).filter { (_, f) -> f["type"] == "recipe" && matches(f, query) }.map { (id, f) -> searchItem(f, id) })
    }
}
