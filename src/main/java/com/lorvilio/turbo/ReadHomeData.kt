/*
 * Reads the home object that writeHomeFile stores in inicio.json back into a HomeData, or returns
 * null when the file is missing, unreadable, or lists neither movies nor series.
 */
package com.lorvilio.turbo

import android.util.JsonReader
import java.io.FileInputStream
import java.io.InputStreamReader

fun readHomeData(): HomeData? {
    val f = Catalog.file("inicio.json") ?: return null
    if (!f.exists()) return null
    return try {
        JsonReader(InputStreamReader(FileInputStream(f), Charsets.UTF_8)).use { r ->
            var movies: List<Item> = emptyList(); var series: List<Item> = emptyList()
            var filtered = true; var heroId = ""; var plot = ""; var backdrop = ""
            r.beginObject()
            // Keys may come in any order; unknown keys are skipped and missing ones keep their
            // defaults, so filtered stays true.
            while (r.hasNext()) when (r.nextName()) {
                "movies" -> movies = Catalog.takeItems(r, "vod")
                "series" -> series = Catalog.takeItems(r, "series")
                "filtered" -> filtered = r.nextBoolean()
                "heroId" -> heroId = r.nextString()
                "plot" -> plot = r.nextString()
                "backdrop" -> backdrop = r.nextString()
                else -> r.skipValue()
            }
            r.endObject()
            if (movies.isEmpty() && series.isEmpty()) null
            else HomeData(movies, series, "", "", filtered, heroId, plot, backdrop)
        }
    } catch (e: Exception) {
        // A file that fails to parse is deleted, so later calls stop at the exists check.
        f.delete(); null
    }
}
