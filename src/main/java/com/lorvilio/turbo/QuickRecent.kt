/*
 * Flattens the lists, keeps visible items once per id, returns up to 100 newest.
 */
package com.lorvilio.turbo

fun MainActivity.quickRecent(lists: List<List<Item>>) =
    newest(visible(lists.flatten()).distinctBy { it.id }).take(100)
