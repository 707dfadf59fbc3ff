package com.lorvilio.turbo

/** Episódio de uma série. */
data class Episode(val id: String, val title: String, val ext: String, val season: String)
