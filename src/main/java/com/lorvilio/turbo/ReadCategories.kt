/*
 * Streams a kind's cached categories from a JSON array of objects into Category values, returning
 * null when there is no file, the array is empty or parsing fails.
 */
package com.lorvilio.turbo

import android.util.JsonReader
import java.io.FileInputStream
import java.io.InputStreamReader

private suspend fun readCategories(kind: String): ArrayList<Category>? {
    val f = Catalog.file("categorias_$kind.json") ?: return null
    if (!f.exists()) return null
    return try {
        JsonReader(InputStreamReader(FileInputStream(f), Charsets.UTF_8)).use { r ->
            val out = ArrayList<Category>()
            r.beginArray()
            while (r.hasNext()) {
                var id = ""; var name = ""
                r.beginObject()
                while (r.hasNext()) {
                    // Unknown keys are skipped, so extra fields don't break parsing.
                    when (r.nextName()) {
                        "id" -> id = r.nextString()
                        "name" -> name = r.nextString()
                        else -> r.skipValue()
                    }
                }
                r.endObject()
                out.add(Category(id, name))
            }
            // An empty array is treated the same as no cache.
            r.endArray(); if (out.isEmpty()) null else out
        }
    } catch (e: Exception) {
        // The bad file is deleted, so the next read stops early at the exists check.
        f.delete()
        null
    }
}
