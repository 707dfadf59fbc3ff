/*
 * Fetches all given categories concurrently and returns their (id, items) pairs in the input
 * order.
 */
package com.lorvilio.turbo

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun quickCheckLists(
    categoryIds: List<String>,
    kind: String,
): List<Pair<String, List<Item>>> = coroutineScope {
    // If any one fetch fails, the scope cancels the others.
    categoryIds.map { id ->
        async { fetchCategoryItems(id, kind) }
    }.awaitAll()
}
