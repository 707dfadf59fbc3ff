package com.lorvilio.turbo

import android.view.View

/**
 * Efeitos sutis de foco. attach cresce de leve e eleva o card;
 * attachSlide desloca para a DIREITA com transição suave.
 */
object FocusFx {
    /** Desliza o card para a direita ao receber foco (volta com animação). */
    fun attachSlide(view: View) {
        // Six dp in pixels, e.g. 12 px at density 2.
        val dx = 6 * view.resources.displayMetrics.density
        view.setOnFocusChangeListener { v, has ->
            v.animate().translationX(if (has) dx else 0f).setDuration(130).start()
        }
    }

    fun attach(view: View, scale: Float) {
        view.setOnFocusChangeListener { v, has ->
            val s = if (has) scale else 1f
            v.animate().scaleX(s).scaleY(s).setDuration(140).start()
            // Elevation changes at once and is not animated.
            v.translationZ = if (has) 12f else 0f
        }
    }
}
