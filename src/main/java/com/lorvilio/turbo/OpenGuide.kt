package com.lorvilio.turbo

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

private suspend fun PlayerActivity.openGuide(c: Play) {
    val nowSec = System.currentTimeMillis() / 1000
    // Keeps programmes overlapping the window from two hours back to 24 hours ahead.
    val list = Epg.full(c.streamId).filter { it.end > nowSec - 7200 && it.start < nowSec + 86400 }
    // The guide may have closed or the channel changed during the suspend.
    if (guideBox.visibility != View.VISIBLE || cur.streamId != c.streamId) return
    if (list.isEmpty()) {
        guideStatus.setText(R.string.guide_empty)
        return
    }
    guideStatus.visibility = View.GONE
    guideAdapter.submit(list)
    // Falls back to the first row when nothing airs now.
    val nowIdx = list.indexOfFirst { it.start <= nowSec && nowSec < it.end }.coerceAtLeast(0)
    (guideList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(nowIdx, 0)
    guideList.post { guideList.layoutManager?.findViewByPosition(nowIdx)?.requestFocus() }
}
