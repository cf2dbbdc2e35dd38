/*
 * Wraps the FitBit OAuth 2.0 PKCE flow and FitBit data requests behind one singleton.
 * startAuthorizationFlowInBrowser opens FitBit's authorize page with a code challenge. The caller
 * then passes the returned authorization code to getUserAccessToken, which sends the matching
 * verifier. The resulting info is stored through saveUserAccessToken, and isAuthorized reads it
 * back. Every network method awaits a Deferred from the injected FitBitRepository and maps it the
 * same way: Result.Success with body and status code, or Result.Failure holding either a
 * RequestException with parsed FitBit errors or the exception thrown while awaiting.
 */
package com.seltafen.repository.fitbit

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.browser.customtabs.CustomTabsIntent
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.FitBitErrorResponse
import com.seltafen.repository.api.repository.FitBitRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.FitBitInfo
import com.seltafen.repository.model.fitbit.FitBitActivityLogResponse
import com.seltafen.repository.model.fitbit.FitBitRefreshUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserActivityResponse
import com.seltafen.repository.model.fitbit.FitBitUserHeartRateResponse
import com.seltafen.repository.model.fitbit.FitBitUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserTokenResponse
import com.seltafen.repository.util.ProofKeyCodeExchangeUtil
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.SecureRandom
import java.util.concurrent.TimeoutException
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Response
import timber.log.Timber

object FitBitApiManager : KoinComponent {
    /**
     * Koin resolves this lazily, on the first method that calls the repository, not when the
     * object is created.
     */
    private val fitBitRepository: FitBitRepository by inject()

    /**
     * The authorize URL and the token request both use this constant, because the token exchange
     * is rejected unless the redirect URI matches the one used at authorization.
     */
    private const val REDIRECT_URI = "com.seltafen.fitness://fitbit"

    /**
     * The verifier is generated once, with SecureRandom, when the object is first initialized, and
     * it is kept for the rest of the process. The challenge sent at authorization is derived from
     * it. So the authorize step and getUserAccessToken must run in the same process: after a
     * restart a new pair exists, and the old authorization code no longer matches.
     */
    private val CODE_VERIFIER = ProofKeyCodeExchangeUtil.generateRandomCodeVerifier(SecureRandom(), ProofKeyCodeExchangeUtil.DEFAULT_CODE_VERIFIER_ENTROPY)

    /**
     * The challenge is sent in the authorize URL with method S256. FitBit checks it against
     * CODE_VERIFIER when the code is exchanged.
     */
    private val CODE_CHALLENGE = ProofKeyCodeExchangeUtil.deriveCodeVerifierChallenge(CODE_VERIFIER)

    /**
     * This is the standard HTTP Basic value: "Basic " followed by the Base64 of the client id and
     * secret joined by a colon. NO_WRAP keeps the encoded text on one line so the header is not
     * broken by a newline. Only the token, refresh and revoke calls use it; the data calls take
     * the caller's header instead.
     */
    private val FITBIT_AUTH_HEADER_BASIC = String.format(
        "%s %s",
        "Basic",
        Base64.encodeToString(
            "YOUR_FITBIT_CLIENT_ID:YOUR_FITBIT_CLIENT_SECRET".toByteArray(),
            Base64.NO_WRAP
        )
    )

    /**
     * Returns false when there is no current user or no FitBit info, or when the token is null or
     * blank. Expiry is not checked, so a true result does not mean the token still works.
     */
    fun isAuthorized() = !(UserRepository.getCurrentUser()?.user?.fitBitInfo?.accessToken.isNullOrBlank())

    fun startAuthorizationFlowInBrowser(context: Context) {
        // The URL carries the client id, the redirect URI, the PKCE challenge with S256, and the
        // activity and heartrate scopes.
        val url = "https://www.fitbit.com/oauth2/authorize?response_type=code&client_id=" +
            "YOUR_FITBIT_CLIENT_ID" +
            "&redirect_uri=" + REDIRECT_URI + "&code_challenge=$CODE_CHALLENGE&code_challenge_method=S256&scope=activity heartrate"
        // The method returns as soon as the Custom Tab opens. The authorization code comes back
        // through the redirect URI, not through this method.
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    /**
     * Accepts null, which clears the stored FitBit info.
     */
    fun saveUserAccessToken(fitBitInfo: FitBitInfo?) {
        // Sets the info on the cached user object if one exists. The same value goes to
        // updateFitbitInfo even when there is no current user.
        UserRepository.getCurrentUser()?.user?.fitBitInfo = fitBitInfo
        UserRepository.updateFitbitInfo(fitBitInfo)
    }

    /**
     * Exchanges an authorization code for tokens with the authorization_code grant and the PKCE
     * verifier created at startup. The error handling below is repeated unchanged in every network
     * method of this object.
     */
    suspend fun getUserAccessToken(authCode: String?): Result<FitBitUserTokenResponse> {
        val request = FitBitUserTokenRequest(
            clientId = "YOUR_FITBIT_CLIENT_ID",
            grantType = "authorization_code",
            redirectUri = REDIRECT_URI,
            authorizationCode = authCode,
            codeVerifier = CODE_VERIFIER
        )
        // The Deferred is created outside the try, so only exceptions raised while awaiting it are
        // turned into Result.Failure.
        val deferred = fitBitRepository.getUserAccessTokenAsync(
            FITBIT_AUTH_HEADER_BASIC,
            request
        )
        return try {
            // await suspends until the call completes. Network and parsing exceptions are thrown
            // here and go to the catch below.
            val response: Response<FitBitUserTokenResponse> = deferred.await()
            if (response.isSuccessful) {
                // body() can be null even on a 2xx code, so callers get a nullable payload
                // together with the status code.
                Result.Success(response.body(), response.code())
            } else {
                // Reads the error body as UTF-8, consuming it so it can be logged and then parsed.
                val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorResponse)

                // A fresh Moshi instance and adapter are built on every failed response; nothing
                // is cached between calls.
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                // If the error body is not valid FitBitErrorResponse JSON, parsing yields null and
                // the code falls through to the branch with an empty map.
                val errorModel = try {
                    jsonAdapter.fromJson(errorResponse)
                } catch (e: Exception) {
                    null
                }

                // The status code is kept either way. Only the error details depend on whether
                // parsing found an errors list.
                if (errorModel?.errors != null) {
                    val map = mutableMapOf<String?, String?>()
                    // Each error maps errorType to message, and a later entry with the same
                    // errorType overwrites an earlier one. For example, a 400 with errors
                    // [{errorType: "invalid_grant", message: "m"}] becomes RequestException(400,
                    // {"invalid_grant": "m"}).
                    errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                    Result.Failure(RequestException(response.code(), map))
                } else {
                    Result.Failure(RequestException(response.code(), emptyMap()))
                }
            }
        } catch (ex: Exception) {
            // Connectivity exceptions are not logged, and any other exception is logged under the
            // "Network Request" tag. Both paths fall through to the same Failure.
            when (ex) {
                is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    //to do no internet exception
                }
                else -> {
                    Timber.tag("Network Request").e(ex)
                }
            }
            // The original exception is returned, so callers can tell network failures apart from
            // HTTP errors, which arrive as RequestException.
            Result.Failure(ex)
        }
    }

    /**
     * Revokes the stored access token using the app's Basic header.
     */
    suspend fun revokeUserAccessToken(): Result<Any> {
        val token = UserRepository.getCurrentUser()?.user?.fitBitInfo?.accessToken
        // Only a null token is rejected here. A blank token is still sent, even though
        // isAuthorized treats a blank token as not authorized.
        if (token != null) {
            val deferred = fitBitRepository.revokeUserAccessToken(
                FITBIT_AUTH_HEADER_BASIC,
                token
            )
            return try {
                val response: Response<Any> = deferred.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorResponse)

                    val moshi = Moshi.Builder().build()
                    val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                    val errorModel = try {
                        jsonAdapter.fromJson(errorResponse)
                    } catch (e: Exception) {
                        null
                    }

                    if (errorModel?.errors != null) {
                        val map = mutableMapOf<String?, String?>()
                        errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                        Result.Failure(RequestException(response.code(), map))
                    } else {
                        Result.Failure(RequestException(response.code(), emptyMap()))
                    }
                }
            } catch (ex: Exception) {
                when (ex) {
                    is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                        //to do no internet exception
                    }
                    else -> {
                        Timber.tag("Network Request").e(ex)
                    }
                }
                Result.Failure(ex)
            }
        } else {
            // No request is made when no token is stored; the caller gets this failure at once.
            return Result.Failure(IllegalArgumentException("FitBit Access Token Not Found"))
        }
    }

    suspend fun refreshUserAccessToken(fitBitRefreshUserTokenRequest: FitBitRefreshUserTokenRequest?): Result<FitBitUserTokenResponse> {
        // The refresh request is forwarded as given, including null. The caller builds the refresh
        // token and grant fields, and this call adds only the Basic header.
        val deferred = fitBitRepository.refreshUserAccessToken(
            FITBIT_AUTH_HEADER_BASIC,
            fitBitRefreshUserTokenRequest
        )
        return try {

            val response: Response<FitBitUserTokenResponse> = deferred.await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorResponse)

                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                val errorModel = try {
                    jsonAdapter.fromJson(errorResponse)
                } catch (e: Exception) {
                    null
                }

                if (errorModel?.errors != null) {
                    val map = mutableMapOf<String?, String?>()
                    errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                    Result.Failure(RequestException(response.code(), map))
                } else {
                    Result.Failure(RequestException(response.code(), emptyMap()))
                }
            }
        } catch (ex: Exception) {
            when (ex) {
                is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    //to do no internet exception
                }
                else -> {
                    Timber.tag("Network Request").e(ex)
                }
            }
            Result.Failure(ex)
        }
    }

    /**
     * Unlike the token methods, the authorization header comes from the caller, and the body stays
     * untyped as Any.
     */
    suspend fun getCal(authHeader: String?, userId: String?): Result<Any> {
        val deferred = fitBitRepository.getIntraDayCaloriesData(
            authHeader,
            userId
        )
        return try {

            val response: Response<Any> = deferred.await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorResponse)

                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                val errorModel = try {
                    jsonAdapter.fromJson(errorResponse)
                } catch (e: Exception) {
                    null
                }

                if (errorModel?.errors != null) {
                    val map = mutableMapOf<String?, String?>()
                    errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                    Result.Failure(RequestException(response.code(), map))
                } else {
                    Result.Failure(RequestException(response.code(), emptyMap()))
                }
            }
        } catch (ex: Exception) {
            when (ex) {
                is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    //to do no internet exception
                }
                else -> {
                    Timber.tag("Network Request").e(ex)
                }
            }
            Result.Failure(ex)
        }
    }

    suspend fun getActivityLogsFrom(
        authHeader: String?,
        userId: String?,
        start: String?
    ): Result<FitBitActivityLogResponse> {
        // The start value and the other arguments are passed to the repository unchanged; this
        // method does no formatting or validation.
        val deferred = fitBitRepository.getActivityLogsFrom(
            authHeader,
            userId,
            start
        )
        return try {

            val response: Response<FitBitActivityLogResponse> = deferred.await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorResponse)

                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                val errorModel = try {
                    jsonAdapter.fromJson(errorResponse)
                } catch (e: Exception) {
                    null
                }

                if (errorModel?.errors != null) {
                    val map = mutableMapOf<String?, String?>()
                    errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                    Result.Failure(RequestException(response.code(), map))
                } else {
                    Result.Failure(RequestException(response.code(), emptyMap()))
                }
            }
        } catch (ex: Exception) {
            when (ex) {
                is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    //to do no internet exception
                }
                else -> {
                    Timber.tag("Network Request").e(ex)
                }
            }
            Result.Failure(ex)
        }
    }

    suspend fun getUserActivitiesData(
        token: String?,
        userId: String?,
        date: String?
    ): Result<FitBitUserActivityResponse?> {
        // The token argument is passed as the header value exactly as given, so it must already be
        // in the form the repository call expects.
        val deferred = fitBitRepository.getUserActivitiesData(
            token,
            userId,
            date
        )
        return try {
            val response: Response<FitBitUserActivityResponse> = deferred.await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorResponse)

                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                val errorModel = try {
                    jsonAdapter.fromJson(errorResponse)
                } catch (e: Exception) {
                    null
                }

                if (errorModel?.errors != null) {
                    val map = mutableMapOf<String?, String?>()
                    errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                    Result.Failure(RequestException(response.code(), map))
                } else {
                    Result.Failure(RequestException(response.code(), emptyMap()))
                }
            }
        } catch (ex: Exception) {
            when (ex) {
                is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    //to do no internet exception
                }
                else -> {
                    Timber.tag("Network Request").e(ex)
                }
            }
            Result.Failure(ex)
        }
    }

    suspend fun getUserHeartRateDate(
        token: String?,
        userId: String?,
        date: String?,
        period: String?
    ): Result<FitBitUserHeartRateResponse?> {
        // The date and period go to the repository unchanged, and the result type is nullable
        // because a successful response can have an empty body.
        val deferred = fitBitRepository.getUserHeartRateDate(
            token,
            userId,
            date,
            period
        )
        return try {
            val response: Response<FitBitUserHeartRateResponse> = deferred.await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                val errorResponse: String? = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorResponse)

                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(FitBitErrorResponse::class.java)
                val errorModel = try {
                    jsonAdapter.fromJson(errorResponse)
                } catch (e: Exception) {
                    null
                }

                if (errorModel?.errors != null) {
                    val map = mutableMapOf<String?, String?>()
                    errorModel.errors?.forEach { map[it?.errorType] = it?.message }
                    Result.Failure(RequestException(response.code(), map))
                } else {
                    Result.Failure(RequestException(response.code(), emptyMap()))
                }
            }
        } catch (ex: Exception) {
            when (ex) {
                is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    //to do no internet exception
                }
                else -> {
                    Timber.tag("Network Request").e(ex)
                }
            }
            Result.Failure(ex)
        }
    }
}
