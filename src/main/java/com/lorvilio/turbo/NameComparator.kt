/*
 * Sorts items alphabetically by lowercased name, so letter case never affects order.
 */
package com.lorvilio.turbo

class NameComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item) =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
