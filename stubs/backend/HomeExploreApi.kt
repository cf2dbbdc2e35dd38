// Backend stand-in written for this project: the endpoints of the app's HomeExploreApi
// (com.seltafen.repository.api.HomeExploreApi), built from the company's documents in the Firestore
// stand-in:
//   companies/{cid}/explore/{tab}     one document per explore tab (workout, nutrition, resources,
//                                     programs); each field is a section (an ExploreDataItem) keyed by
//                                     its collection id, ordered by an optional "position"
//   companies/{cid}/workouts/{id}     workouts          companies/{cid}/foodRecipes/{id}  recipes
//   companies/{cid}/schedules/{id}    workout programs and, with "dtype": "mlSchedules", meal programs
//   companies/{cid}/meals/{id}        meal plans
// Section items may be bare references ({"type": "workouts", "id": "wo_1"}); they are completed from
// the catalog documents, fields written on the item itself winning. A section with "all": true lists
// every catalog entry of its "kind". Sections marked "hidepaid" are left out for active clients, and
// entries with "packs" ({packId: true|false, "all": ...}) only show for the packs they allow.
package backend

import com.google.firebase.firestore.DocumentReference

/** The signed-in caller, who must be a client of company cid. */
internal fun Backend.exploreClient(c: Call, cid: String): Caller {
    val caller = c.signedIn()
    if (accountOf(caller.uid)?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "You are not a client of this coach")
    return caller
}

/** Deep copy of a store value into plain mutable maps and lists (references as their paths), so answers never alias stored data. */
@Suppress("UNCHECKED_CAST")
internal fun plainCopy(v: Any?): Any? = when (v) {
    is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, x) -> k.toString() to plainCopy(x) }
    is List<*> -> v.mapTo(ArrayList()) { plainCopy(it) }
    is DocumentReference -> v.path
    else -> v
}

@Suppress("UNCHECKED_CAST")
internal fun Any?.asStoreMap(): MutableMap<String, Any?>? = this as? MutableMap<String, Any?>

/** Catalog collection of an explore entry type. */
internal fun catalogCollection(type: String?): String? = when (type) {
    "workouts", "cardios" -> "workouts"
    "foodrecipes", "foodRecipes" -> "foodRecipes"
    "schedules", "mlSchedules", "mlschedules" -> "schedules"
    "meals" -> "meals"
    else -> null
}

internal fun Backend.catalogDoc(cid: String, type: String?, id: String?): MutableMap<String, Any?>? {
    val collection = catalogCollection(type) ?: return null
    if (id.isNullOrEmpty()) return null
    val snap = store.document("companies/$cid/$collection/$id").get().result
    return if (snap.exists()) plainCopy(snap.data).asStoreMap()?.also { it["id"] = id } else null
}

internal fun Backend.catalogDocs(cid: String, collection: String): List<MutableMap<String, Any?>> =
    store.collection("companies/$cid/$collection").get().result.documents
        .mapNotNull { d -> plainCopy(d.data).asStoreMap()?.also { it["id"] = d.id } }
        .sortedBy { (it["title"] as? String).orEmpty().lowercase() }

/** Same rule as the app's ExploreConfig.isConfigEnabledForPack. */
internal fun allowedForPack(entry: Map<String, Any?>, packId: String?): Boolean {
    val packs = entry["packs"] as? Map<*, *>
    if (packs.isNullOrEmpty() || packId == null) return true
    return (packs[packId] ?: packs["all"]) as? Boolean ?: true
}

/** Fields of an explore item taken from its catalog entry. */
private val itemFields = listOf(
    "title", "title_locales", "thumbnail", "dtype", "duration", "durationType", "target_area", "macros",
    "serving", "intensity", "is_single_video", "alt_name", "alt_name_locales", "alt_color", "desc", "sub_type"
)

/** Completes an item from the catalog; alternatives given as ids become items too. */
internal fun Backend.completeItem(cid: String, item: MutableMap<String, Any?>): MutableMap<String, Any?> {
    val type = item["type"] as? String ?: return item
    val entry = catalogDoc(cid, type, item["id"] as? String)
    if (entry != null) {
        for (f in itemFields) if (item[f] == null && entry[f] != null) item[f] = entry[f]
        if (item["alternatives"] == null && entry["alternatives"] != null) item["alternatives"] = entry["alternatives"]
    }
    (item["alternatives"] as? List<*>)?.let { alts ->
        item["alternatives"] = alts.mapNotNull { a ->
            when (a) {
                is String -> completeItem(cid, linkedMapOf("id" to a, "type" to type))
                is Map<*, *> -> completeItem(cid, plainCopy(a).asStoreMap()!!)
                else -> null
            }
        }
    }
    return item
}

/**
 * A section as the client sees it: its items completed, filtered by pack, and for "all" sections
 * every catalog entry of its kind. Null when the section is hidden for this user.
 */
internal fun Backend.sectionFor(cid: String, section: MutableMap<String, Any?>, userState: String, packId: String?): MutableMap<String, Any?>? {
    if (section["hidepaid"] == true && userState == "active") return null
    if (!allowedForPack(section, packId)) return null
    val items = if (section["all"] == true) {
        val kind = section["kind"] as? String
        catalogCollection(kind)?.let { col ->
            catalogDocs(cid, col).filter { kind != "mlSchedules" && kind != "schedules" || (it["dtype"] == "mlSchedules") == (kind == "mlSchedules") }
                .map { e -> linkedMapOf<String, Any?>("id" to e["id"], "type" to kind) }
        }.orEmpty()
    } else (section["items"] as? List<*>).orEmpty().mapNotNull { plainCopy(it).asStoreMap() }
    section["items"] = items.filter { allowedForPack(it, packId) }.map { completeItem(cid, it).also { i -> i.remove("packs") } }
    if (section["mergeable"] == null) section["mergeable"] = false
    section.remove("packs")
    return section
}

/** The sections of companies/{cid}/explore/{tab}, keyed by collection id, in display order. */
internal fun Backend.exploreSections(cid: String, tab: String): List<Pair<String, MutableMap<String, Any?>>> {
    val snap = store.document("companies/$cid/explore/$tab").get().result
    if (!snap.exists()) return emptyList()
    return snap.data.orEmpty().entries
        .mapNotNull { (k, v) -> plainCopy(v).asStoreMap()?.takeIf { it["type"] != null }?.let { k to it } }
        .sortedWith(compareBy({ (it.second["position"] as? Number)?.toInt() ?: Int.MAX_VALUE }, { it.first }))
}

/** Day keys of a schedule document ("w1" -> "d1" -> day) with the workout ids replaced by workouts. */
private fun programWeeks(data: Any?, dayOf: (Any?) -> Any?): Map<String, Any?> =
    (data as? Map<*, *>).orEmpty().entries.associate { (week, days) ->
        week.toString() to (days as? Map<*, *>).orEmpty().entries.associate { (day, value) -> day.toString() to dayOf(value) }
    }

private fun Backend.scheduleWorkout(cid: String, ref: Any?): Map<String, Any?>? = when (ref) {
    "rest" -> linkedMapOf("id" to "rest", "type" to "rest", "isEmpty" to true)
    is String -> catalogDoc(cid, "workouts", ref)?.also { wo ->
        wo["type"] = wo["type"] ?: "workouts"
        wo["cid"] = cid
        (wo["alternatives"] as? List<*>)?.let { alts -> wo["alternates"] = alts.mapNotNull { scheduleWorkout(cid, it) } }
        wo.remove("alternatives")
    }
    is Map<*, *> -> plainCopy(ref).asStoreMap()
    else -> null
}

internal fun Backend.homeExploreApi() {
    fun userState(c: Call) = c.query["user_state"] ?: "lead"
    fun packId(c: Call) = c.query["plan_id"]?.takeIf { it.isNotEmpty() }

    // The sections of one explore tab.
    route("GET", "/explore/{cid}/page/{type}") { c ->
        val cid = c.params.getValue("cid")
        exploreClient(c, cid)
        val sections = exploreSections(cid, c.params.getValue("type"))
            .mapNotNull { (_, s) -> sectionFor(cid, s, userState(c), packId(c)) }
        mapOf("success" to true, "page_data" to sections)
    }

    // One section of a tab with all its items ("see all" and collection deep links).
    route("GET", "/explore/{cid}/{key}/collection/{collectionId}") { c ->
        val cid = c.params.getValue("cid")
        exploreClient(c, cid)
        val id = c.params.getValue("collectionId")
        val section = exploreSections(cid, c.params.getValue("key")).firstOrNull { it.first == id || it.second["id"] == id }?.second
            ?: fail(404, "This collection is no longer available")
        mapOf("success" to true, "data" to (sectionFor(cid, section, userState(c), packId(c)) ?: fail(404, "This collection is not part of your plan")))
    }

    // The programs a client can pick from: the "programs" tab's first section, else every workout program.
    route("GET", "/explore/{cid}/programs") { c ->
        val cid = c.params.getValue("cid")
        exploreClient(c, cid)
        val section = exploreSections(cid, "programs").firstOrNull()?.second ?: linkedMapOf<String, Any?>(
            "title" to "Programs", "type" to "grid", "direction" to "vertical", "mergeable" to false,
            "common_item_config" to mapOf("type" to "text_over_image"), "all" to true, "kind" to "schedules"
        )
        mapOf("success" to true, "data" to (sectionFor(cid, section, userState(c), packId(c)) ?: fail(404, "No programs are available")))
    }

    // A workout program with its weeks: "w1" -> "d1" -> {"main": workout, "other": [workouts]}.
    route("GET", "/explore/{cid}/program/{id}") { c ->
        val cid = c.params.getValue("cid")
        exploreClient(c, cid)
        val program = catalogDoc(cid, "schedules", c.params.getValue("id"))?.takeIf { it["dtype"] != "mlSchedules" }
            ?: fail(404, "This program is no longer available")
        program["data"] = programWeeks(program["data"]) { day ->
            val d = day as? Map<*, *>
            linkedMapOf("main" to scheduleWorkout(cid, d?.get("main")), "other" to (d?.get("other") as? List<*>)?.mapNotNull { scheduleWorkout(cid, it) })
        }
        mapOf("success" to true, "program" to program)
    }

    // A meal program: "w1" -> "d1" -> {"main": meal plan summary}.
    route("GET", "/explore/{cid}/meal-program/{id}") { c ->
        val cid = c.params.getValue("cid")
        exploreClient(c, cid)
        val program = catalogDoc(cid, "schedules", c.params.getValue("id"))?.takeIf { it["dtype"] == "mlSchedules" }
            ?: fail(404, "This meal program is no longer available")
        program["data"] = programWeeks(program["data"]) { day ->
            val ref = (day as? Map<*, *>)?.get("main")
            val meal = if (ref is String) catalogDoc(cid, "meals", ref) else plainCopy(ref).asStoreMap()
            linkedMapOf("main" to meal?.let { m -> linkedMapOf("id" to m["id"], "type" to "meals", "title" to m["title"], "thumbnail" to m["thumbnail"], "macros" to m["macros"]) })
        }
        mapOf("success" to true, "mealProgram" to program)
    }

    // A meal plan with its groups; food items given by recipe id (or reference) are completed from foodRecipes.
    route("GET", "/explore/{cid}/mealplan/{id}") { c ->
        val cid = c.params.getValue("cid")
        exploreClient(c, cid)
        val plan = catalogDoc(cid, "meals", c.params.getValue("id")) ?: fail(404, "This meal plan is no longer available")
        fun food(item: Any?): Map<String, Any?>? {
            val f = plainCopy(item).asStoreMap() ?: return null
            val data = f["data"].asStoreMap() ?: linkedMapOf()
            val recipe = catalogDoc(cid, "foodrecipes", (data["id"] ?: f["id"] ?: (f["ref"] as? String)?.substringAfterLast('/')) as? String)
            if (recipe != null) for ((k, v) in recipe) if (data[k] == null) data[k] = v
            f["data"] = data
            f["type"] = f["type"] ?: "foodRecipes"
            (f["alternatives"] as? List<*>)?.let { alts -> f["alternatives"] = alts.mapNotNull { food(it) } }
            return f
        }
        plan["groups"] = (plan["groups"] as? List<*>).orEmpty().mapNotNull { g ->
            plainCopy(g).asStoreMap()?.also { it["food_items"] = (it["food_items"] as? List<*>).orEmpty().mapNotNull { f -> food(f) } }
        }
        mapOf("success" to true, "mealplan" to plan)
    }
}
