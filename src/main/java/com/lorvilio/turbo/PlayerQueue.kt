package com.lorvilio.turbo

/** Lista de reprodução em memória. */
object PlayerQueue {
    var list: List<Play> = emptyList()
    /**
     * Nothing here keeps index within the bounds of list.
     */
    var index: Int = 0
}
