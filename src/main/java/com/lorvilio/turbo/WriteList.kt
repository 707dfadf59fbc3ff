/*
 * Writes items as a JSON array straight into the named catalog file, each through Catalog.putItem,
 * and deletes the file if writing fails.
 */
package com.lorvilio.turbo

import android.util.JsonWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter

suspend fun writeList(name: String, list: List<Item>) {
    val target = Catalog.file(name) ?: return
    try {
        JsonWriter(OutputStreamWriter(FileOutputStream(target), Charsets.UTF_8)).use { w ->
            w.beginArray()
            list.forEach { Catalog.putItem(w, it) }
            w.endArray()
        }
    } catch (e: Exception) { target.delete() }
}
