package com.lorvilio.turbo

/**
 * Метки качества в названиях каналов/фильмов: разбор названия,
 * выбор варианта под желаемое качество и группировка вариантов.
 */
object Quality {

    /** Порядок базовых разрешений. */
    val ORDER = listOf("4K", "FHD", "HD", "SD")

    private val TOKEN =
        Regex("""(?<![A-Za-z0-9])(4K|UHD|FHD|FULL ?HD|HD|SD|H\.?265|HEVC)(?![A-Za-z0-9])""",
            RegexOption.IGNORE_CASE)
    private val SPACES = Regex(" {2,}")

    /** Разбирает название на ЧИСТОЕ (без токенов качества) и метку качества. */
    fun split(name: String): Pair<String, String> {
        var q = ""
        var hevc = false
        for (m in TOKEN.findAll(name)) {
            when (m.groupValues[1].uppercase().replace(" ", "").replace(".", "")) {
                "4K" -> q = "4K"
                "HD", "SD" -> if (q.isEmpty()) q = m.groupValues[1].uppercase()
                "FHD" -> if (q != "4K") q = "FHD"
                "UHD" -> q = "4K"
                "FULLHD" -> if (q != "4K") q = "FHD"
                "H265", "HEVC" -> hevc = true
            }
        }
        val base = name.replace(TOKEN, " ").replace(SPACES, " ").trim()
        val label = when {
            q.isNotEmpty() && hevc -> q + " HEVC"
            q.isNotEmpty() -> q
            !hevc -> ""
            else -> "HEVC"
        }
        return base.ifEmpty { name } to label
    }

    /** Базовое разрешение из произвольной метки. */
    fun resolution(label: String): String =
        ORDER.firstOrNull { label == it || label.startsWith("$it ") } ?: ""

    /** Сортировочный вес метки: варианты упорядочиваются по его возрастанию. */
    private fun rank(label: String): Int {
        val base = ORDER.indexOf(resolution(label)).let { if (it >= 0) it * 10 else if (label == "") 45 else 50 }
        return base + if (label.contains("HEVC") && label != "HEVC") 1 else 0
    }

    /**
     * Выбор варианта под желаемое качество: сначала `prefer` и следующие за ним
     * по [ORDER], затем предшествующие ему в обратном порядке. Если ничего
     * не подошло — первый вариант.
     */
    fun choose(variants: List<Item>, prefer: String): Item {
        val idx = ORDER.indexOf(prefer).coerceAtLeast(0)
        val order = ORDER.subList(idx, ORDER.size) + ORDER.subList(0, idx).asReversed()
        for (q in order) {
            // сначала точное совпадение метки,
            // потом по базовому разрешению (любой вариант этого качества)
            variants.firstOrNull { it.quality == q }?.let { return it }
            variants.firstOrNull { resolution(it.quality) == q }?.let { return it }
        }
        return variants.first()
    }

    /**
     * Сгруппировать однотипные позиции (одинаковое чистое имя) в одну,
     * выбрав вариант под `prefer`; все варианты — в [Item.variants].
     */
    fun group(list: List<Item>, plain: String, prefer: String): List<Item> {
        val map = LinkedHashMap<String, MutableList<Pair<Item, Pair<String, String>>>>()
        for (item in list) {
            val (base, label) = split(item.name)
            map.getOrPut(base.lowercase()) { mutableListOf() } += item to (base to label)
        }
        return map.values.map { group ->
            if (group.size == 1) return@map group[0].first
            val ranked = group.sortedBy { rank(it.second.second) }
            // Повторяющиеся метки нумеруются: "метка (2)", "метка (3)" и т.д.
            val dupes = HashMap<String, Int>()
            val variants = ranked.map { (item, parts) ->
                val lbl = parts.second.ifEmpty { plain }
                val k = (dupes[lbl] ?: 0) + 1; dupes[lbl] = k
                item.copy(name = parts.first, quality = if (k > 1) "$lbl ($k)" else lbl)
            }
            val pick = choose(variants, prefer)
            // Без иконки у выбранного варианта берём первую непустую из остальных.
            val icon = pick.icon.ifBlank { variants.firstOrNull { it.icon.isNotBlank() }?.icon ?: "" }
            pick.copy(
                icon = icon,
                num = group[0].first.num,
                quality = variants.joinToString("   ") { it.quality },
                variants = variants,
            )
        }
    }
}
