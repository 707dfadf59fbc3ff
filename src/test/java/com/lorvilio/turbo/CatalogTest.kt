package com.lorvilio.turbo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogTest : AppTest() {
    @Test fun failedLoadCanBeTriedAgain() {
        Catalog.init(app)
        Session.set("http://127.0.0.1:1", "maria", "1234")
        assertTrue(await { Catalog.all("vod") }.isFailure)
        login()
        assertEquals(5, await { Catalog.all("vod") }.getOrThrow().size)
    }

    @Test fun quickCheckAddsNewItemsToRecent() {
        Catalog.init(app); login()
        await { Catalog.all("vod") }.getOrThrow()
        assertFalse(await { Catalog.quickCheck("vod", listOf("10")) }.getOrThrow())
        val movie = standIn.data["vod"].asJsonArray[0].asJsonObject.deepCopy()
        movie.addProperty("stream_id", 206); movie.addProperty("name", "Estreia")
        movie.addProperty("added", (System.currentTimeMillis() / 1000).toString())
        standIn.data["vod"].asJsonArray.add(movie)
        // A check within ten minutes of the last one is skipped.
        assertFalse(await { Catalog.quickCheck("vod", listOf("10")) }.getOrThrow())
        val lastQuick = Catalog::class.java.getDeclaredField("lastQuick").apply { isAccessible = true }
        (lastQuick.get(null) as HashMap<*, *>).clear()
        assertTrue(await { Catalog.quickCheck("vod", listOf("10")) }.getOrThrow())
        assertEquals("Estreia", await { Catalog.recent("vod") }.getOrThrow()!!.first().name)
        assertEquals(6, await { Catalog.all("vod") }.getOrThrow().size)
    }
}
