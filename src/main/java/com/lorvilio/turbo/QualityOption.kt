package com.lorvilio.turbo

/**
 * Вариант качества внутри одного канала: метка, `url` потока и его `streamId`.
 */
data class QualityOption(val label: String, val url: String, val streamId: String)
