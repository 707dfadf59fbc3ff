package com.lorvilio.turbo

/** Loads the items for the given index. */
suspend fun MainActivity.loadItemsFor(i: Int) {
    // The index is passed to loadItems unchanged.
    loadItems(i)
}
