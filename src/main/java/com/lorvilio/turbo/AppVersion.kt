/*
 * Groups one release's integer code, its name, apk and notes strings, and a boolean mandatory
 * flag.
 */
package com.lorvilio.turbo

data class AppVersion(
    val code: Int,
    val name: String,
    val apk: String,
    val notes: String,
    val mandatory: Boolean,
)
