/*
 * Shows a list of Item in one of four layouts, with the layout picked for the whole list at each
 * submit. Each bind fills the name, number, quality and progress, loads the cover with Coil and,
 * when the layout has EPG views, the current and next programme. Slow work runs as coroutines in
 * the given scope: a fallback cover lookup through Covers and an EPG fetch through Epg. The
 * holder's job and boundId let a rebind or recycle cancel pending work and let late results that
 * belong to an earlier item be dropped.
 */
package com.lorvilio.turbo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.dispose
import coil.load

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Adapter con 4 modos: CARD, ROW (canal en lista), POSTER, POSTER_ROW */
class ItemAdapter(
    private val scope: CoroutineScope,            // para jobs de carátula/EPG
    private val onClick: (Item, List<Item>) -> Unit,
    private val onLongClick: (Item) -> Boolean,   // devuelve true si consumió el evento
    private val isFavorite: (Item) -> Boolean
) : RecyclerView.Adapter<ItemAdapter.VH>() {

    /**
     * View types run from 0 to 3. The scale-type check in onBindViewHolder relies on POSTER and
     * POSTER_ROW being the two highest values.
     */
    companion object {
        const val CARD = 0
        const val ROW = 1
        const val POSTER = 2
        const val POSTER_ROW = 3
    }

    private var items = listOf<Item>()
    private var mode = CARD
    /**
     * The list and the mode are replaced together, and every visible holder is rebound because
     * there is no diffing.
     */
    fun submit(list: List<Item>, newMode: Int) { items = list; mode = newMode; notifyDataSetChanged() }

    /**
     * Every position returns the current mode, so all rows share one layout.
     */
    override fun getItemViewType(position: Int) = mode

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val img: ImageView = v.findViewById(R.id.img)
        val name: TextView = v.findViewById(R.id.name)
        val num: TextView? = v.findViewById(R.id.num)
        val qual: TextView? = v.findViewById(R.id.qual)
        val progress: ProgressBar? = v.findViewById(R.id.progress)
        val epgNow: TextView? = v.findViewById(R.id.epgNow)
        val epgNext: TextView? = v.findViewById(R.id.epgNext)
        val epgBar: ProgressBar? = v.findViewById(R.id.epgBar)
        /**
         * The most recently launched cover or EPG coroutine for this holder. It is cancelled on
         * rebind and on recycle.
         */
        var job: Job? = null
        /**
         * Id of the item last bound here. Async callbacks compare it with their item's id and
         * discard results once the holder shows another item.
         */
        var boundId: String = ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = when (viewType) {
            CARD -> R.layout.item_card
            ROW -> R.layout.item_channel_row
            POSTER_ROW -> R.layout.item_poster_row
            else -> R.layout.item_poster
        }
        val v = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val vh = VH(v)
        // Clips the image to the view's outline, so it follows a shaped background.
        vh.img.clipToOutline = true
        FocusFx.attach(v, scale = if (viewType == ROW) 1.02f else 1.06f)
        return vh
    }

    override fun getItemCount() = items.size

    override fun onViewRecycled(holder: VH) {
        // cancelar trabajos pendientes del ViewHolder reciclado
        holder.job?.cancel()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // Cancelling first keeps a lookup started for the previous item from writing into this
        // reused view.
        holder.job?.cancel()
        holder.boundId = item.id
        holder.name.text = if (isFavorite(item)) "★ ${item.name}" else item.name
        holder.num?.text = item.num
        holder.qual?.let { t ->
            t.text = item.quality
            t.visibility = if (item.quality.isEmpty()) View.GONE else View.VISIBLE
        }
        holder.progress?.let { bar ->
            bar.progress = item.progress.coerceAtLeast(0) // negativo = sin progreso: se oculta la barra
            bar.visibility = if (item.progress >= 0) View.VISIBLE else View.GONE
        }

        // ScaleType según formato de carátula: logos live → FIT_CENTER; resto → CENTER_CROP
        if (getItemViewType(position) >= POSTER) {
            holder.img.scaleType = if (item.kind == "live") ImageView.ScaleType.FIT_CENTER
                              else ImageView.ScaleType.CENTER_CROP
        }

        // carátula. Película/serie: si la icon primaria falla o falta, buscar otra vía Covers.
        val fallback = item.kind == "vod" || item.kind == "series"
        if (item.icon.isBlank()) {
            // Cancels any Coil request still in flight for this view, so an older image cannot
            // land after the view has been cleared.
            holder.img.dispose()
            holder.img.setImageDrawable(null)
            if (fallback) findCover(holder, item)
        } else {
            holder.img.load(item.icon) {
                crossfade(item.kind != "live") // logos live: cambio instantáneo
                if (fallback) listener(onError = { _, _ ->
                    if (holder.boundId == item.id) findCover(holder, item)
                })
            }
        }

        // EPG
        if (holder.epgNow != null) bindEpg(holder, item)

        holder.itemView.setOnClickListener {
            // The position is read at click time, not bind time, because the list may have
            // shifted. A negative value means the holder is no longer bound.
            val p = holder.bindingAdapterPosition
            if (p >= 0) onClick(items[p], items)
        }
        holder.itemView.setOnLongClickListener {
            val p = holder.bindingAdapterPosition
            if (p < 0) return@setOnLongClickListener false
            val r = onLongClick(items[p])
            // A consumed long press is assumed to have changed the item's state, such as its
            // favourite star, so the row is redrawn.
            if (r && p < items.size) notifyItemChanged(p)
            r
        }
    }

    /** Carátula alternativa de película/serie: primero la caché de Covers; si no hay,
     *  búsqueda tras un retardo de 300 ms. */
    private fun findCover(h: VH, item: Item) {
        val ctx = h.itemView.context
        val cached = Covers.cached(ctx, item.kind, item.id)
        // A non-null cache entry means a lookup was already made. A blank entry stops without
        // searching again.
        if (cached != null) {
            if (cached.isNotBlank() && cached != item.icon) h.img.load(cached) { crossfade(true) }
            return
        }
        h.job?.cancel()
        h.job = scope.launch {
            delay(300) // si el holder se recicla antes, el job se cancela sin buscar
            val url = Covers.find(ctx, item.kind, item.id, item.icon)
            if (h.boundId == item.id && url.isNotBlank()) h.img.load(url) { crossfade(true) }
        }
    }

    private fun bindEpg(h: VH, item: Item) {
        // The cached programmes are shown at once, or the EPG views are hidden when there are
        // none. A fetch is started only for live items.
        val cached = Epg.cached(item.id)
        showEpg(h, cached)
        if (cached == null && item.kind == "live") {
            h.job = scope.launch {
                delay(350) // si el holder se recicla antes, el job se cancela sin pedir la EPG
                val bundle = Epg.get(item.id)
                if (h.boundId == item.id) showEpg(h, bundle)
            }
        }
    }

    private fun showEpg(h: VH, bundle: List<Program>?) {
        val now = System.currentTimeMillis() / 1000
        // Times are epoch seconds, and each interval includes its start but not its end. The next
        // programme is taken as the following list entry.
        val idx = bundle?.indexOfFirst { it.start <= now && now < it.end } ?: -1
        val cur = if (idx >= 0) bundle?.get(idx) else null
        val nxt = if (idx >= 0) bundle?.getOrNull(idx + 1) else null
        // INVISIBLE keeps the row's height when there is no EPG data, while GONE collapses the
        // space.
        val hide = if (Epg.reserveSpace()) View.INVISIBLE else View.GONE

        h.epgNow?.let {
            it.text = cur?.let { p -> it.context.getString(R.string.epg_now, p.title) } ?: ""
            it.visibility = if (cur != null) View.VISIBLE else hide
        }
        h.epgNext?.let {
            it.text = nxt?.let { p -> it.context.getString(R.string.epg_next, p.title) } ?: ""
            it.visibility = if (nxt != null) View.VISIBLE else hide
        }
        h.epgBar?.let {
            if (cur != null && cur.end > cur.start) {
                // Percent elapsed, for example start 1000, end 2000 and now 1500 give (500 * 100)
                // / 1000 = 50.
                it.progress = (((now - cur.start) * 100) / (cur.end - cur.start)).toInt()
                it.visibility = View.VISIBLE
            } else it.visibility = hide
        }
    }
}
