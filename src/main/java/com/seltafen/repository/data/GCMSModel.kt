/*
 * Holds the client version, version number, OS version, device name and device model under
 * hyphenated x- field names, and is Serializable.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName
import java.io.Serializable

/**
 * Every field is non-null and has no default, so each value must be passed when constructing it.
 */
data class GCMSModel(
    @get:PropertyName("x-client-version") @set:PropertyName("x-client-version") var x_client_version: String,
    @get:PropertyName("x-client-version-number") @set:PropertyName("x-client-version-number") var x_client_version_number: Int,
    @get:PropertyName("x-os-version") @set:PropertyName("x-os-version") var x_os_version: String,
    @get:PropertyName("x-device-name") @set:PropertyName("x-device-name") var x_device_name: String,
    @get:PropertyName("x-device-model") @set:PropertyName("x-device-model") var x_device_model: String,
) : Serializable
