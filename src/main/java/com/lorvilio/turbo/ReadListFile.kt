/*
 * Reads a named file as a JSON item array through Catalog.takeItems and treats an empty list like
 * a missing file.
 */
package com.lorvilio.turbo

import android.util.JsonReader
import java.io.FileInputStream
import java.io.InputStreamReader

/** Lê o arquivo [name] como array de itens. */
fun readListFile(name: String, kind: String): List<Item>? {
    val f = Catalog.file(name) ?: return null
    if (!f.exists()) return null
    return try {
        JsonReader(InputStreamReader(FileInputStream(f), Charsets.UTF_8)).use { r ->
            val items = Catalog.takeItems(r, kind)
            if (items.isEmpty()) null else items
        }
    } catch (e: Exception) {
        // Files that cannot be parsed are deleted and reported as null.
        f.delete(); null
    }
}
