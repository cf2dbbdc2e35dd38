package com.seltafen.repository.model.login

/**
 * Answer of check-profile for the signed-in user in one company; the callers only need the call
 * to succeed.
 */
class UserInfoResponse
