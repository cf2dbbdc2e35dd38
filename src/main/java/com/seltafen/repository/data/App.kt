/*
 * Firestore model for app settings; annotations map properties whose stored names differ, such as
 * android and app_update.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import java.util.HashMap

data class App(

    @set:PropertyName("redir")
    @get:PropertyName("redir")
    var redir: String? = null,

    @set:PropertyName("android")
    @get:PropertyName("android")
    var androidPackage: String? = null,

    @set:PropertyName("share_text")
    @get:PropertyName("share_text")
    var shareText: String? = null,

    @set:PropertyName("app_update")
    @get:PropertyName("app_update")
    var appUpdateMap: HashMap<String, AndroidAppUpdate>? = null

    ): Model()
