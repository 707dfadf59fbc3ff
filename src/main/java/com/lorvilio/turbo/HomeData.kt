package com.lorvilio.turbo

/** Dados da tela inicial: filmes e séries com seus títulos, mais o destaque. */
data class HomeData(
    val movies: List<Item>,
    val series: List<Item>,
    val movieTitle: String = "",
    val seriesTitle: String = "",
    val filtered: Boolean = true,
    val heroId: String = "",
    val plot: String = "",
    val backdrop: String = ""
)
