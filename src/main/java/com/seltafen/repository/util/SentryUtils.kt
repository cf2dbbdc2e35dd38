/*
 * Sets the user on the current Sentry scope by copying the id, username, email and extra data of
 * the given user into a new object; other fields of the given user are not carried over.
 */
package com.seltafen.repository.util

import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.protocol.User

object SentryUtils {

    fun addScopeData(userData: User) {
        Sentry.configureScope(object : ScopeCallback {
            override fun run(scope: Scope) {
                scope.user = User().apply {
                    id = userData.id
                    username = userData.username
                    email = userData.email
                    others = userData.others
                }
            }
        })
    }

}
