package com.lorvilio.turbo

import kotlin.comparisons.compareValues

class NameComparator : Comparator<Item> {
    /**
     * Lowercasing makes the order case-insensitive: "apple" sorts before "Banana".
     */
    override fun compare(a: Item, b: Item) =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
