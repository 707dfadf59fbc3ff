/*
 * Keeps the Catalog.RECENT_KEEP newest items by added, then by numeric id, with non-numeric ids
 * counted as 0.
 */
package com.lorvilio.turbo

fun sortRecent(all: List<Item>) =
    all.sortedWith(compareByDescending<Item> { it.added }
        .thenByDescending { it.id.toLongOrNull() ?: 0L }).take(Catalog.RECENT_KEEP)
