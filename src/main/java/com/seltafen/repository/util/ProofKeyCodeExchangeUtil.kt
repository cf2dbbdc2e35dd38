/*
 * Produces the PKCE pair: a random verifier is made first, then its SHA-256 challenge is derived
 * from it, and the caller must keep the verifier until the token exchange.
 */
package com.seltafen.repository.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.text.Charsets

object ProofKeyCodeExchangeUtil {
    const val SHA_256 = "SHA-256"
    /**
     * Base64url without padding or line breaks, as PKCE requires for both verifier and challenge.
     */
    const val PKCE_BASE64_ENCODE_SETTINGS = Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE
    /**
     * 64 bytes encode to 86 characters, inside PKCE's 43 to 128 character range.
     */
    const val DEFAULT_CODE_VERIFIER_ENTROPY = 64

    /**
     * Generate a new code verifier with length of [entropyBytes]
     */
    fun generateRandomCodeVerifier(
        entropySource: SecureRandom,
        entropyBytes: Int
    ): String {
        val randomBytes = ByteArray(entropyBytes)
        entropySource.nextBytes(randomBytes)
        return Base64.encodeToString(randomBytes, PKCE_BASE64_ENCODE_SETTINGS)
    }

    /**
     * Generate a new code challenge from a [codeVerifier]
     */
    fun deriveCodeVerifierChallenge(codeVerifier: String): String {
        val digest = MessageDigest.getInstance(SHA_256)
        digest.update(codeVerifier.toByteArray(Charsets.UTF_8))
        val hash = digest.digest()
        return Base64.encodeToString(hash, PKCE_BASE64_ENCODE_SETTINGS)
    }
}
