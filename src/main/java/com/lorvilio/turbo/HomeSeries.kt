package com.lorvilio.turbo

/** Same for series. */
fun MainActivity.homeSeries(allSeries: List<Item>, seriesAdult: Set<String>) =
    newest(visible(allSeries, seriesAdult)).take(20)
