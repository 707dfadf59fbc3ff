/*
 * Writes one kind's categories as a JSON array of objects, each holding id and name.
 */
package com.lorvilio.turbo

import android.util.JsonWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/** categorias_<kind>.json — array de {id,name}. */
fun writeCategoryFile(kind: String, list: List<Category>) {
    val f = Catalog.file("categorias_$kind.json") ?: return
    try {
        JsonWriter(OutputStreamWriter(FileOutputStream(f), Charsets.UTF_8)).use { w ->
            w.beginArray()
            for (c in list) { w.beginObject(); w.name("id").value(c.id); w.name("name").value(c.name); w.endObject() }
            w.endArray()
        }
    } catch (e: Exception) {
        // A failed write deletes the partial file instead of leaving truncated JSON.
        f.delete()
    }
}
