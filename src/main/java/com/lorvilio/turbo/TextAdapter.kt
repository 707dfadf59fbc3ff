/*
 * RecyclerView adapter of single TextViews that reports the clicked position to onClick and can
 * keep one row marked as selected. submit replaces the whole list and the selection, and clicks
 * then move the mark.
 */
package com.lorvilio.turbo

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Linhas de texto (temporadas, episódios); o clique informa a posição. */
class TextAdapter(private val layoutRes: Int, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<TextAdapter.VH>() {
    private var items = emptyList<String>()
    /**
     * -1 means no row is marked, and clicks keep it at -1 until submit sets a row.
     */
    private var selected = -1

    /** Com [selected] a linha fica marcada, e um clique muda a marca. */
    fun submit(list: List<String>, selected: Int = -1) { items = list; this.selected = selected; notifyDataSetChanged() }

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(p: ViewGroup, type: Int) =
        VH(LayoutInflater.from(p.context).inflate(layoutRes, p, false) as TextView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(h: VH, i: Int) {
        h.text.text = items[i]
        h.text.isSelected = i == selected
        h.text.setOnClickListener {
            // The position is read at click time because the bound i may be stale; a negative
            // value means the holder is no longer bound.
            val p = h.bindingAdapterPosition
            if (p < 0) return@setOnClickListener
            // The mark moves only when one exists, and both the old and the new row are rebound to
            // update it.
            if (selected >= 0 && selected != p) { notifyItemChanged(selected); selected = p; notifyItemChanged(p) }
            onClick(p)
        }
    }
}
