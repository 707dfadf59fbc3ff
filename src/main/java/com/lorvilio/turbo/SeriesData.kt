package com.lorvilio.turbo

/** Ficha da série e todos os episódios. */
data class SeriesData(val info: Info, val episodes: List<Episode>)
