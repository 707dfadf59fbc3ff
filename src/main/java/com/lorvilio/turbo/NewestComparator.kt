/*
 * Sorts items by added in descending order, so the newest come first.
 */
package com.lorvilio.turbo

class NewestComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item) = compareValues(b.added, a.added)
}
