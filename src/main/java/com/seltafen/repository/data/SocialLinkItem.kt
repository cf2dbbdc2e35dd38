/*
 * A named social link; both fields are optional and default to null.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model

data class SocialLinkItem(var name: String? = null, var link: String? = null): Model()
