/*
 * Enumerates three subtypes, each carrying its string form in value.
 */
package com.seltafen.fitness.ui.onboarding.fragments

enum class PROSUBTYPES(val value:String){
    EMAIL("email"),
    NAME("name"),
    NONE("")
}
