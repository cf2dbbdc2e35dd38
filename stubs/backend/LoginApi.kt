// Backend stand-in written for this project: the sign-in endpoints of the app's LoginApi
// (com.seltafen.repository.api.LoginApi), working on the stand-in's accounts, invite codes and user_profiles.
package backend

import com.google.firebase.Timestamp
import java.net.URLEncoder

// The app-link host SplashActivity handles (its https VIEW filter in the manifest)
private const val APP_LINK = "https://demo.app-domain.example"

internal fun Backend.loginApi() {
    // Tells the app the next step for this email: 2002 password sign-in, 2003 set a password with the
    // returned code, 2001 a sign-in link was mailed.
    route("POST", "/api/mailLoginLink") { c ->
        val cid = c.need("cid")
        val account = member(cid, c.need("email"))
        val invite = invites.values.firstOrNull { it.email == account.email && it.cid == cid }
        when {
            account.hasPassword -> mapOf("statusCode" to 2002, "message" to "Enter your password to sign in")
            invite != null -> mapOf("statusCode" to 2003, "message" to "Set a password to sign in", "ftbdcode" to invite.code)
            else -> {
                // the link's oobCode names the account (as a custom token does), which the FirebaseAuth stand-in's
                // signInWithEmailLink signs in
                val code = token(mapOf("uid" to account.uid, "email" to account.email, "claims" to account.claims), "signin-" + newCode())
                mail(account.email, "Sign in", "$APP_LINK/login?mode=signIn&oobCode=${URLEncoder.encode(code, "UTF-8")}&cid=$cid")
                mapOf("statusCode" to 2001, "message" to "We sent a sign-in link to ${account.email}")
            }
        }
    }

    route("POST", "/api/login") { c ->
        val account = member(c.need("cid"), c.need("email"))
        if (!account.hasPassword) fail(400, "No password is set for this account yet; use the sign-in link")
        if (!account.checkPassword(c.str("password"))) fail(401, "The password is incorrect")
        signIn(account, isNew = false)
    }

    // Sets the password named by an invite or reset code (used once) and signs the account in; an
    // invite for an email without an account opens one in the invite's company.
    route("POST", "/api/setPassword") { c ->
        val invite = invites[c.need("ftbdcode")] ?: fail(400, "This link is invalid or has already been used")
        val password = c.need("password")
        if (password.length < 6) fail(400, "The password must be at least 6 characters long")
        invites.remove(invite.code)
        val account = account(invite.email)
            ?: Account(newCode().take(28), invite.email, null, mutableMapOf(invite.cid to mutableListOf("u")), 0).also { add(it) }
        account.setPassword(password)
        signIn(account, invite.isNew)
    }

    route("POST", "/api/mailResetLink") { c ->
        val cid = c.need("cid")
        val account = member(cid, c.need("email"))
        val code = token(mapOf("email" to account.email, "uid" to account.uid, "cid" to cid, "isNew" to false), "reset-" + newCode())
        invites[code] = Invite(code, account.email, cid, false)
        mail(account.email, "Reset your password", "$APP_LINK/set-password?ftbdcode=" + URLEncoder.encode(code, "UTF-8"))
        mapOf("message" to "We sent a password reset link to ${account.email}")
    }

    route("POST", "/rpc/changePassword") { c ->
        val account = accountOf(c.signedIn().uid) ?: fail(404, "No account for this user")
        if (!account.checkPassword(c.str("oldPassword"))) fail(400, "The current password is incorrect")
        val password = c.need("newPassword")
        if (password.length < 6) fail(400, "The password must be at least 6 characters long")
        account.setPassword(password)
        mapOf("message" to "Your password has been changed")
    }

    // Confirms the signed-in user is a client of the company, opening their user_profiles document there
    // if they have none yet.
    route("GET", "/rpc/check-profile/{cid}") { c ->
        val cid = c.params.getValue("cid")
        val caller = c.signedIn()
        val account = accountOf(caller.uid)
        if (account?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "${caller.email ?: caller.uid} is not a client of this coach")
        val email = account?.email ?: caller.email
        val id = profileOf(cid, caller.uid)?.id ?: store.collection("user_profiles").document().also {
            it.set(hashMapOf("cid" to cid, "uid" to caller.uid, "profile" to hashMapOf("email" to email),
                "onboarding_complete" to false, "app_first_login" to Timestamp.now()))
        }.id
        mapOf("success" to true, "cid" to cid, "uid" to caller.uid, "email" to email, "profileId" to id)
    }
}

private fun Backend.signIn(account: Account, isNew: Boolean): Map<String, Any> {
    val first = account.logins == 0
    account.logins++
    return mapOf("token" to customToken(account, isNew), "isFirstLogin" to first)
}
