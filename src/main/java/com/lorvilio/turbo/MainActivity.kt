package com.lorvilio.turbo

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    fun visible(list: List<Item>, adultCats: Set<String> = emptySet()): List<Item> = list
    fun ordered(list: List<Item>): List<Item> = list
    fun newest(list: List<Item>): List<Item> = list.sortedWith(NewestThenByIdComparator(NewestComparator()))
    suspend fun loadItems(i: Int) {}
}
