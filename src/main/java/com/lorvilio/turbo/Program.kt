package com.lorvilio.turbo

/** Одна передача телепрограммы: название, начало и конец эфира, описание. */
data class Program(
    val title: String,
    val start: Long,
    val end: Long,
    val description: String = "",
)
