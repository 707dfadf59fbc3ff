/*
 * Holds an account's nullable expiry time together with its connection counts, which are stored as
 * strings.
 */
package com.lorvilio.turbo

data class Account(
    val expires: Long?,
    val maxCons: String,
    val activeCons: String,
)
