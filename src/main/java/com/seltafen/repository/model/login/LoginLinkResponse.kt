package com.seltafen.repository.model.login

/**
 * statusCode tells the next step: 2001 link mailed, 2002 password set, 2003 password to be set
 * with ftbdcode.
 */
data class LoginLinkResponse(
    val statusCode: Int = 0,
    val message: String = "",
    val ftbdcode: String? = null
)
