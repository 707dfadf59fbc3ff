/*
 * Streams itens_<kind>.json, an array of item objects, into Items tagged with the given kind, and
 * returns null when the file is missing, empty or malformed.
 */
package com.lorvilio.turbo

import android.util.JsonReader
import java.io.FileInputStream
import java.io.InputStreamReader

/** Lê itens_<kind>.json. */
fun readItemsFile(kind: String): ArrayList<Item>? {
    val f = Catalog.file("itens_$kind.json") ?: return null
    if (!f.exists()) return null
    return try {
        JsonReader(InputStreamReader(FileInputStream(f), Charsets.UTF_8)).use { r ->
            val out = ArrayList<Item>()
            r.beginArray()
            while (r.hasNext()) {
                // These fields are reset for each object, so a key missing from one entry becomes
                // an empty string, false or 0 instead of keeping the previous entry's value.
                var id = ""; var name = ""; var icon = ""; var ext = ""; var num = ""
                var cat = ""; var adult = false; var added = 0L
                r.beginObject()
                while (r.hasNext()) when (r.nextName()) {
                    "id" -> id = r.nextString()
                    "name" -> name = r.nextString()
                    "icon" -> icon = Xtream.image(r.nextString())
                    "ext" -> ext = r.nextString()
                    "num" -> num = r.nextString()
                    "cat" -> cat = r.nextString()
                    "adult" -> adult = r.nextBoolean()
                    "added" -> added = r.nextLong()
                    else -> r.skipValue()
                }
                r.endObject()
                // kind comes from the function argument, not from the JSON.
                out.add(Item(id, name, icon, ext, num, cat, adult, added, kind))
            }
            r.endArray()
            if (out.isEmpty()) null else out
        }
    } catch (e: Exception) {
        // Any parse error deletes the file before returning null.
        f.delete(); null
    }
}
