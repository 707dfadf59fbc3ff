package com.lorvilio.turbo

/** Last 20 visible movies, newest first. */
fun MainActivity.homeMovies(allMovies: List<Item>, movieAdult: Set<String>) =
    newest(visible(allMovies, movieAdult)).take(20)
