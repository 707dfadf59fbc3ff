/*
 * Merges the items into the catalog and keeps the RECENT_KEEP newest, ordered by added and then by
 * numeric id, with non-numeric ids counted as 0.
 */
package com.lorvilio.turbo

private suspend fun quickCheckTop(kind: String, before: List<Item>): List<Item> =
    Catalog.merged(kind, before)
        .sortedWith(compareByDescending<Item> { it.added }.thenByDescending { it.id.toLongOrNull() ?: 0L })
        .take(Catalog.RECENT_KEEP)
