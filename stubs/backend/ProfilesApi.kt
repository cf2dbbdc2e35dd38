// Backend stand-in written for this project: the profile look-up of the app's AccountApi
// (com.seltafen.repository.api.AccountApi.getUserProfileByIds), used by group chats to show the
// name and picture of each message's author.
package backend

internal fun Backend.profilesApi() {
    // Body {"cid": ..., "uids": [...]}: the company's client profiles of those users, answered as
    // {"success": true, "data": [UserProfile...]} with the keys of the app's UserProfile model.
    route("POST", "/rpc/getUserProfileByIds") { c ->
        val caller = c.signedIn()
        val cid = c.need("cid")
        if (accountOf(caller.uid)?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "You are not a client of this coach")
        val uids = c.body.getAsJsonArray("uids")?.map { it.asString }?.toSet().orEmpty()
        val profiles = store.collection("user_profiles").whereEqualTo("cid", cid).get().result.documents
            .filter { it.get("uid") as? String in uids }
            .map { doc ->
                val profile = doc.get("profile") as? Map<*, *>
                mapOf(
                    "_id" to doc.id, "cid" to cid, "uid" to doc.get("uid"),
                    "name" to profile?.get("name"), "email" to profile?.get("email"),
                    "image" to profile?.get("image"), "image_data" to profile?.get("image_data"),
                    "time_zone" to profile?.get("time_zone"),
                    "current_plan_status" to doc.get("current_plan_status"),
                )
            }
        mapOf("success" to true, "data" to profiles)
    }
}
