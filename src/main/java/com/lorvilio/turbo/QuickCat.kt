package com.lorvilio.turbo

/** Tipos com catálogo completo, aquecidos em segundo plano. */
object QuickCat {
    val KINDS = listOf("vod", "series")
}
