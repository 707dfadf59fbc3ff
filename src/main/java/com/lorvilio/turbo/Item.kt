/*
 * Immutable entry that requires only id, name, icon and ext, and can hold further Item values in
 * variants.
 */
package com.lorvilio.turbo

/**
 * progress defaults to -1, whereas added defaults to zero.
 */
data class Item(
    val id: String,
    val name: String,
    val icon: String,
    val ext: String,
    val num: String = "",
    val catId: String = "",
    val adult: Boolean = false,
    val added: Long = 0,
    val kind: String = "",
    val seriesId: String = "",
    val progress: Int = -1,
    val quality: String = "",
    val variants: List<Item> = emptyList(),
)
