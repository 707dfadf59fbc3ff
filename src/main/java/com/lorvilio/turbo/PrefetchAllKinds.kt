package com.lorvilio.turbo

// Prefetch vod+series, ignorando falhas.
suspend fun prefetchAllKinds() {
    for (k in listOf("vod", "series")) {
        // Each kind has its own catch, so a vod failure still lets series load.
        try { Catalog.all(k) } catch (_: Exception) { }
    }
}
