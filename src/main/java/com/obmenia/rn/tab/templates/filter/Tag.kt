/*
 * Holds a tag's display name, an optional id and a count that can be changed later.
 */
package com.obmenia.rn.tab.templates.filter

data class Tag(
    val id: String?,
    val name: String,
    var count: Int
)
