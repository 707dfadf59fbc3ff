/*
 * Poster image view that clips drawing to its outline and, after the normal measure pass, forces
 * its height to one and a half times the measured width.
 */
package com.lorvilio.turbo

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView, который:
 *  1) клипит содержимое по контуру (clipToOutline),
 *  2) меряет себя в пропорции 2:3 (постер).
 */
class RatioImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    init { clipToOutline = true }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth
        // Integer math rounds down, so a width of 201 gives height 301, and the parent's height
        // spec is ignored.
        setMeasuredDimension(w, w * 3 / 2)
    }
}
