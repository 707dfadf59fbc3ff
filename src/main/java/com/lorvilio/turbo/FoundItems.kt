/*
 * Keeps visible items whose name contains q, ignoring case, then orders them.
 */
package com.lorvilio.turbo

fun MainActivity.foundItems(all: List<Item>, q: String) =
    ordered(visible(all).filter { it.name.contains(q, true) })
