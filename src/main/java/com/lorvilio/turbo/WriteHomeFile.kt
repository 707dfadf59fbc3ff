/*
 * Writes a HomeData to inicio.json under the keys that readHomeData parses, with each item written
 * through Catalog.putItem.
 */
package com.lorvilio.turbo

import android.util.JsonWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter

fun writeHomeFile(data: HomeData) {
    val f = Catalog.file("inicio.json") ?: return
    try {
        JsonWriter(OutputStreamWriter(FileOutputStream(f), Charsets.UTF_8)).use { w ->
            w.beginObject()
            w.name("movies").beginArray(); for (i in data.movies) Catalog.putItem(w, i); w.endArray()
            w.name("series").beginArray(); for (i in data.series) Catalog.putItem(w, i); w.endArray()
            w.name("filtered").value(data.filtered)
            w.name("heroId").value(data.heroId)
            w.name("plot").value(data.plot)
            w.name("backdrop").value(data.backdrop)
            w.endObject()
        }
    } catch (e: Exception) {
        // If writing fails partway, the file is deleted, so readHomeData finds no file instead of
        // a truncated object.
        f.delete()
    }
}
