/*
 * Checks Quality's three steps on channel names: split peels quality words off a name, choose
 * picks one variant for a preferred quality, and group merges channels that differ only in quality
 * into one item whose variants list those qualities.
 */
package com.lorvilio.turbo

import org.junit.Assert.assertEquals
import org.junit.Test

class QualityTest {
    /**
     * Builds a live Item where only id, name and num vary; the tests set quality through copy.
     */
    private fun ch(id: String, name: String, num: String = "") = Item(id, name, "", "ts", num, kind = "live")

    @Test fun splitTakesTheBestQualityWordOut() {
        assertEquals("ESPN" to "FHD", Quality.split("ESPN FHD"))
        assertEquals("ESPN" to "", Quality.split("ESPN"))
        assertEquals("Filme" to "FHD", Quality.split("Filme Full HD"))
        // With HD and UHD together the result is 4K, and H.265 is reported as HEVC.
        assertEquals("Canal" to "4K HEVC", Quality.split("Canal HD UHD H.265"))
        assertEquals("Canal" to "HEVC", Quality.split("Canal HEVC"))
        // Words that only contain a quality word stay in the name.
        assertEquals("HDTV Shd" to "SD", Quality.split("HDTV Shd SD"))
    }

    @Test fun chooseTakesPreferredThenLowerThenHigher() {
        val v = listOf(ch("1", "").copy(quality = "4K"), ch("2", "").copy(quality = "SD"))
        assertEquals("2", Quality.choose(v, "HD").id)
        assertEquals("1", Quality.choose(v, "4K").id)
        assertEquals("3", Quality.choose(v + ch("3", "").copy(quality = "FHD HEVC"), "FHD").id)
        // An unrecognised label such as Padrão still beats the item built without any quality.
        assertEquals("4", Quality.choose(listOf(ch("4", "").copy(quality = "Padrão"), ch("5", "")), "HD").id)
    }

    @Test fun groupJoinsQualitiesOfOneChannel() {
        val out = Quality.group(listOf(ch("101", "ESPN HD", "1"), ch("103", "SporTV", "3"),
            ch("102", "ESPN FHD", "2"), ch("104", "Globo"), ch("105", "Globo"), ch("106", "Globo HEVC")), "Padrão", "HD")
        assertEquals(listOf("ESPN", "SporTV", "Globo"), out.map { it.name })
        val espn = out[0]
        // Variants come best first, yet the group keeps the id and num of the first-seen channel,
        // 101, not those of the FHD one.
        assertEquals(listOf("FHD", "HD"), espn.variants.map { it.quality })
        assertEquals("101" to "1", espn.id to espn.num)
        assertEquals("FHD   HD", espn.quality)
        // Channels with no quality word get the default label passed in, and the second such one
        // gets Padrão (2).
        assertEquals(listOf("Padrão", "Padrão (2)", "HEVC"), out[2].variants.map { it.quality })
        assertEquals(out[1], ch("103", "SporTV", "3"))
    }
}
