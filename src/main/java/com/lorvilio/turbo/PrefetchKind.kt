package com.lorvilio.turbo

// Carrega o catálogo do tipo, ignorando falhas.
suspend fun prefetchKind(kind: String) {
    // The result is discarded and any failure is swallowed, so callers never see errors.
    try { Catalog.all(kind) } catch (_: Exception) { }
}
