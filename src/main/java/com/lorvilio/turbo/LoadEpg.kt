package com.lorvilio.turbo

private suspend fun PlayerActivity.loadEpg(c: Play) {
    val list = Epg.get(c.streamId)
    // Drops the result if the channel changed while the guide was loading.
    if (cur.streamId == c.streamId) { epgList = list; showEpg() }
}
