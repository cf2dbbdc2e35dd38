// Backend stand-in written for this project: the endpoints of the app's HomeApi
// (com.seltafen.repository.api.HomeApi).
package backend

internal fun Backend.homeApi() {
    // The interstitials of the caller's company meant for the caller (the app picks which one to show by its
    // rules). A seeded interstitial's "audience" names whom it is for: "leads" (the caller's user profile in
    // the company has no active plan, aplan), "clients" (it has one); without an audience, everyone.
    route("POST", "/rpc/fgcheck") { c ->
        val caller = c.signedIn()
        val cid = c.need("cid")
        if (accountOf(caller.uid)?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "You are not a client of this coach")
        val hasPlan = !(profileOf(cid, caller.uid)?.get("aplan") as? String).isNullOrBlank()
        mapOf("interstitials" to interstitials[cid].orEmpty().filter {
            when (it.get("audience")?.asString) {
                "leads" -> !hasPlan
                "clients" -> hasPlan
                else -> true
            }
        })
    }
}
