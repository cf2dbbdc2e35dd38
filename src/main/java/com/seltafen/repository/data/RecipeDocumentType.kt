/*
 * Pairs each recipe document kind's stored string with its display name.
 */
package com.seltafen.repository.data

enum class RecipeDocumentType
    constructor(val value: String, val displayName: String) {
    FILE(value = "file", displayName = "Document"),
    LINK(value = "link", displayName = "Link");
}
