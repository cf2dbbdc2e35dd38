/*
 * Implements LoginRepository by forwarding each call unchanged to LoginApi and returning its
 * Deferred. No retries, validation or error mapping happen here, so the caller awaits the Response
 * and reads its status and body.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.LoginApi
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

class LoginRepositoryImpl(private val loginApi: LoginApi) : LoginRepository {

    override fun mailLoginLinkAsync(request: LoginLinkRequest): Deferred<Response<LoginLinkResponse>> =
loginApi.mailLoginLinkAsync(request)


    /**
     * The override carries no Header annotation. The token goes to loginApi by position, ahead of
     * companyId.
     */
    override fun getUserInfoOnLoginAsync(token: String, companyId: String): Deferred<Response<UserInfoResponse>> =
        loginApi.getUserInfoOnLoginAsync(token, companyId)

    override fun loginAsync(request: LoginPasswordRequest): Deferred<Response<LoginPasswordResponse>> =
        loginApi.loginAsync(request)

    /**
     * The name mailRestLinkAsync is shared with the interface and LoginApi, so renaming it means
     * changing all three.
     */
    override fun mailRestLinkAsync(request: ResetLinkRequest): Deferred<Response<ResetLinkResponse>> = loginApi.mailRestLinkAsync(request)

    override fun setPasswordAsync(request: SetPasswordRequest): Deferred<Response<SetPasswordResponse>> = loginApi.setPasswordAsync(request)

    /**
     * The token goes first and the request body second, matching the order of
     * loginApi.changePasswordAsync.
     */
    override fun changePasswordAsync(
        token: String,
        request: ChangePasswordRequest
    ): Deferred<Response<ChangePasswordResponse>> = loginApi.changePasswordAsync(token,request)


}
