// Backend stand-in written for this project: the account endpoints of the app's AccountApi
// (com.seltafen.repository.api.AccountApi).
package backend

internal fun Backend.accountApi() {
    // Deletes the signed-in user's profile in the company (after checking the password) and their
    // membership of it; an account left in no company is closed.
    route("POST", "/rpc/deleteMe") { c ->
        val caller = c.signedIn()
        val cid = c.need("cid")
        val account = accountOf(caller.uid) ?: fail(404, "No account for this user")
        if (!account.isMemberOf(cid)) fail(403, "You are not a client of this coach")
        if (account.hasPassword && !account.checkPassword(c.str("pwd", "password"))) fail(400, "The password is incorrect")
        store.collection("user_profiles").whereEqualTo("cid", cid).whereEqualTo("uid", caller.uid).get().result
            .documents.forEach { it.reference.delete() }
        account.claims.remove(cid)
        invites.values.removeIf { it.email == account.email && it.cid == cid }
        if (account.claims.isEmpty()) accounts.remove(account.email)
        mapOf("success" to true, "message" to "Your account has been deleted")
    }
}
