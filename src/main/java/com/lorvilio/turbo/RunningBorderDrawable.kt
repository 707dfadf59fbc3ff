/*
 * Draws a dashed rectangle whose dashes move around the edge while running is true. attach layers
 * the border over each view's existing background and ties running to the view's focus. draw
 * schedules its own next frame, so the animation lasts only as long as running stays true.
 */
package com.lorvilio.turbo

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.SystemClock
import android.util.TypedValue
import android.view.View

/** Borda tracejada que corre em volta do campo com foco. */
class RunningBorderDrawable(color: Int, private val width: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.style = Paint.Style.STROKE; it.strokeWidth = width; it.color = color }
    /**
     * Setting it redraws; once it is false, the next draw returns early, which also ends the frame
     * loop.
     */
    var running = false
        set(v) { field = v; invalidateSelf() }

    override fun draw(c: Canvas) {
        if (!running) return
        // Inset by half the stroke, so the line, which is centred on the rect edge, stays inside
        // the bounds.
        val r = RectF(bounds).apply { inset(width / 2, width / 2) }
        // Example: 200 × 100 bounds with a 2 px stroke give a 198 × 98 rect and seg = 74, so the
        // 592 px perimeter holds four dash-gap pairs.
        val seg = (r.width() + r.height()) / 4
        // Uma volta do traço a cada 2 s.
        paint.pathEffect = DashPathEffect(floatArrayOf(seg, seg), -(SystemClock.uptimeMillis() % 2000) * seg * 2 / 2000f)
        c.drawRect(r, paint)
        // Calling invalidateSelf from draw asks for another frame right away, which is what drives
        // the animation.
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(cf: ColorFilter?) { paint.colorFilter = cf }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        /** Põe a borda (na cor de destaque do tema) por cima do fundo de cada campo. */
        fun attach(vararg fields: View) = fields.forEach { f ->
            val tv = TypedValue().also { f.context.theme.resolveAttribute(android.R.attr.colorAccent, it, true) }
            // The stroke width is 2 dp converted to pixels.
            val border = RunningBorderDrawable(tv.data, 2 * f.resources.displayMetrics.density)
            // listOfNotNull drops a missing background, so the layer may hold only the border.
            f.background = LayerDrawable(listOfNotNull(f.background, border).toTypedArray())
            // This replaces any focus listener set earlier on the field.
            f.setOnFocusChangeListener { _, has -> border.running = has }
            // Syncs with a field that already has focus at attach time.
            border.running = f.hasFocus()
        }
    }
}
