package com.seltafen.repository.toberemoved

/**
 * Fixed document id used for the onboarding document.
 */
const val ONBOARDING_DOCUMENT_ID: String = "sample"
