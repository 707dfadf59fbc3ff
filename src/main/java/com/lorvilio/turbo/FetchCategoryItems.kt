package com.lorvilio.turbo

// Modo Rápido: busca o conteúdo de uma categoria (uma request) e devolve o par (id, itens).
internal suspend fun fetchCategoryItems(id: String, kind: String): Pair<String, List<Item>> =
    id to Xtream.items(kind, id)
