/*
 * Declares Retrofit calls for mail login links, password set, login, reset links, password change
 * and a profile check. The api/ routes take only a body and no fb-token, so they work before a
 * token exists. The rpc/ routes need the fb-token, so they run after login. Each call returns a
 * Deferred Response.
 */
package com.seltafen.repository.api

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface LoginApi {
    /**
     * This path has no leading slash, so it resolves relative to the base URL's path, unlike the
     * slash-led routes below.
     */
    @POST("api/mailLoginLink")
    fun mailLoginLinkAsync(
        @Body body: LoginLinkRequest
    ): Deferred<Response<LoginLinkResponse>>

    /**
     * This route takes no token, so the request body alone must identify the user.
     */
    @POST("/api/setPassword")
    fun setPasswordAsync(
        @Body body: SetPasswordRequest
    ): Deferred<Response<SetPasswordResponse>>

    /**
     * This call is the password login, and it sends no token.
     */
    @POST("/api/login")
    fun loginAsync(
        @Body body: LoginPasswordRequest
    ): Deferred<Response<LoginPasswordResponse>>

    /**
     * This route requests a reset mail and, like login, runs without a token.
     */
    @POST("/api/mailResetLink")
    fun mailRestLinkAsync(
        @Body body: ResetLinkRequest
    ): Deferred<Response<ResetLinkResponse>>

    /**
     * This route needs a valid fb-token, because the password change applies to the signed-in
     * user.
     */
    @POST("/rpc/changePassword")
    fun changePasswordAsync(
        @Header("fb-token") token: String,
        @Body body: ChangePasswordRequest
    ): Deferred<Response<ChangePasswordResponse>>

    /**
     * The companyId fills the path and must be non-null. This call runs after login with the token
     * just obtained.
     */
    @GET("/rpc/check-profile/{companyId}")
    fun getUserInfoOnLoginAsync(
        @Header("fb-token") token: String,
        @Path("companyId") companyId: String
    ): Deferred<Response<UserInfoResponse>>
}
