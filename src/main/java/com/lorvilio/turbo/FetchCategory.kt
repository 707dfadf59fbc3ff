/*
 * Loads one category's items from Catalog, using k and the category's id.
 */
package com.lorvilio.turbo

suspend fun fetchCategory(k: String, c: Category) =
    Catalog.items(k, c.id)
