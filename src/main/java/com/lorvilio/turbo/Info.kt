/*
 * Metadata record in which plot and backdrop are required and every other field defaults to empty.
 */
package com.lorvilio.turbo

data class Info(val plot: String, val backdrop: String, val year: String = "", val genre: String = "",
    val duration: String = "", val rating: String = "", val cast: String = "", val director: String = "")
