package com.lorvilio.turbo

/** Item guardado na biblioteca (favorito ou progresso); pos e dur em ms. */
data class Saved(
    val kind: String,
    val id: String,
    val name: String,
    val icon: String,
    val ext: String,
    val seriesId: String = "",
    val pos: Long = 0L,
    val dur: Long = 0L,
)
