/*
 * Renders a list of Program entries as guide rows showing start time, title, an optional
 * description and, for the entry airing now, a live tag with a progress bar. Program start and end
 * are epoch seconds, compared with the current clock at bind time, and finished entries are
 * dimmed. submit swaps the whole list and redraws every row.
 */
package com.lorvilio.turbo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GuideAdapter : RecyclerView.Adapter<GuideAdapter.VH>() {
    private var items = emptyList<Program>()
    private val clock = SimpleDateFormat("HH:mm", Locale("pt", "BR"))

    fun submit(list: List<Program>) { items = list; notifyDataSetChanged() }

    override fun onCreateViewHolder(p: ViewGroup, v: Int) =
        VH(LayoutInflater.from(p.context).inflate(R.layout.item_guide, p, false))
    override fun getItemCount() = items.size

    override fun onBindViewHolder(h: VH, i: Int) {
        val pr = items[i]
        // Live and past status are computed only when a row is bound, so they change only when the
        // row is bound again.
        val now = System.currentTimeMillis() / 1000
        // Live means start <= now < end; past means end <= now.
        val live = now in pr.start until pr.end
        val past = pr.end <= now
        h.time.text = clock.format(Date(pr.start * 1000))
        h.title.text = pr.title
        h.desc.text = pr.description
        h.desc.visibility = if (pr.description.isBlank()) View.GONE else View.VISIBLE
        h.tag.visibility = if (live) View.VISIBLE else View.GONE
        h.bar.visibility = if (live) View.VISIBLE else View.GONE
        // Percent elapsed, e.g. start 1000, end 2800, now 1900 gives 900*100/1800 = 50; the floor
        // of 1 prevents division by zero.
        if (live) h.bar.progress =
            ((now - pr.start) * 100 / (pr.end - pr.start).coerceAtLeast(1)).toInt()
        h.itemView.alpha = if (past) 0.55f else 1f
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val time: TextView = v.findViewById(R.id.gTime)
        val tag: TextView = v.findViewById(R.id.gTag)
        val title: TextView = v.findViewById(R.id.gTitle)
        val desc: TextView = v.findViewById(R.id.gDesc)
        val bar: ProgressBar = v.findViewById(R.id.gBar)
    }
}
