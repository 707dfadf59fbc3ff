/*
 * Serializes items of one kind as a JSON array of objects into itens_<kind>.json, writing a .tmp
 * file first and then putting it in place of the target.
 */
package com.lorvilio.turbo

import android.util.JsonWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

suspend fun writeItems(kind: String, list: List<Item>) {
    // Returns without writing when Catalog.file yields null.
    val target = Catalog.file("itens_$kind.json") ?: return
    val tmp = File(target.path + ".tmp")
    try {
        JsonWriter(OutputStreamWriter(FileOutputStream(tmp), Charsets.UTF_8)).use { w ->
            w.beginArray()
            list.forEach {
                w.beginObject()
                w.name("id").value(it.id)
                w.name("name").value(it.name)
                w.name("icon").value(it.icon)
                w.name("ext").value(it.ext)
                w.name("num").value(it.num)
                w.name("cat").value(it.catId)
                w.name("adult").value(it.adult)
                w.name("added").value(it.added)
                w.endObject()
            }
            w.endArray()
        }
        // The swap happens only after the writer closes; if writing throws, the partial temp file
        // is deleted and the old target stays.
        target.delete(); tmp.renameTo(target)
    } catch (e: Exception) { tmp.delete() }
}
