/*
 * Declares the login flows: mailing a login link, password login, mailing a reset link, setting
 * and changing a password, and fetching user info after login. Each returns a Deferred Retrofit
 * Response. Only getUserInfoOnLoginAsync and changePasswordAsync take a token; the others carry
 * everything in a request object.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.model.login.ChangePasswordRequest
import com.seltafen.repository.model.login.ChangePasswordResponse
import com.seltafen.repository.model.login.LoginLinkRequest
import com.seltafen.repository.model.login.LoginLinkResponse
import com.seltafen.repository.model.login.LoginPasswordRequest
import com.seltafen.repository.model.login.LoginPasswordResponse
import com.seltafen.repository.model.login.ResetLinkRequest
import com.seltafen.repository.model.login.ResetLinkResponse
import com.seltafen.repository.model.login.SetPasswordRequest
import com.seltafen.repository.model.login.SetPasswordResponse
import com.seltafen.repository.model.login.UserInfoResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Header

interface LoginRepository {

    fun mailLoginLinkAsync(request: LoginLinkRequest): Deferred<Response<LoginLinkResponse>>

    /**
     * The token parameter carries a Retrofit Header annotation naming fb-token. companyId is a
     * second plain String, so argument order matters.
     */
    fun getUserInfoOnLoginAsync(@Header("fb-token") token: String, companyId: String): Deferred<Response<UserInfoResponse>>

    fun loginAsync(request: LoginPasswordRequest): Deferred<Response<LoginPasswordResponse>>

    fun mailRestLinkAsync(request: ResetLinkRequest): Deferred<Response<ResetLinkResponse>>

    fun setPasswordAsync(request: SetPasswordRequest): Deferred<Response<SetPasswordResponse>>

    /**
     * The token comes first, then the request body.
     */
    fun changePasswordAsync(@Header("fb-token") token: String, request: ChangePasswordRequest): Deferred<Response<ChangePasswordResponse>>

}
