/*
 * Fetches all picked categories concurrently; results follow picked's order, and one failure
 * cancels the rest.
 */
package com.lorvilio.turbo

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun quickRecentLists(picked: List<Category>, k: String) =
    coroutineScope { picked.map { async { fetchCategory(k, it) } }.awaitAll() }
