/*
 * Keeps previous's order and breaks its ties by numeric id, largest first.
 */
package com.lorvilio.turbo

class NewestThenByIdComparator(private val previous: Comparator<Item>) : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int =
        previous.compare(a, b).let { if (it != 0) it else
            compareValues(b.id.toLongOrNull() ?: 0L, a.id.toLongOrNull() ?: 0L) }
}
