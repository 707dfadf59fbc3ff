/*
 * Holds one playable item: its stream URL, title and live flag, plus optional series, metadata and
 * quality choices.
 */
package com.lorvilio.turbo

/**
 * Only url, title and live are required; every other field defaults to empty or null.
 */
data class Play(
    val url: String,
    val title: String,
    val live: Boolean,
    val seriesId: String = "",
    val meta: Saved? = null,
    val streamId: String = "",
    val icon: String = "",
    val num: String = "",
    val quality: String = "",
    val qualities: List<QualityOption> = emptyList(),
)
