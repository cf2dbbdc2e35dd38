// Backend stand-in written for this project: the endpoints of the app's HomeApi
// (com.seltafen.repository.api.HomeApi).
package backend

internal fun Backend.homeApi() {
    // The interstitials of the caller's company (the app picks which one to show by its rules).
    route("POST", "/rpc/fgcheck") { c ->
        val caller = c.signedIn()
        val cid = c.need("cid")
        if (accountOf(caller.uid)?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "You are not a client of this coach")
        mapOf("interstitials" to interstitials[cid].orEmpty())
    }
}
