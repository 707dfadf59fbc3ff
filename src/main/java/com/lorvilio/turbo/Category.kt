package com.lorvilio.turbo

/** Categoria do painel. */
data class Category(val id: String, val name: String)
