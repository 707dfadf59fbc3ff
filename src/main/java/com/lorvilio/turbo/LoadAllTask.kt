package com.lorvilio.turbo

/**
 * Pending is cleared whether the load succeeds or throws, so a failed load never leaves this kind
 * stuck pending.
 */
internal suspend fun loadAllTask(kind: String): List<Item> {
    try {
        val cached = Catalog.readItems(kind)
        // Sem cache local: o patch pendente deixa de valer e o catálogo é baixado de novo.
        if (cached == null) Catalog.patch.remove(kind)
        val list = cached ?: Xtream.items(kind, null).also { Catalog.writeItems(kind, it) }
        val merged = Catalog.merged(kind, list)
        Catalog.full[kind] = merged
        Catalog.saveRecent(kind, merged)
        return merged
    } finally {
        Catalog.pending.remove(kind)
    }
}
