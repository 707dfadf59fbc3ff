package com.lorvilio.turbo

import android.os.Build
import android.view.View
import android.widget.ImageView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

// Once the hero image has loaded, show it fully, drop any render effect
// (API 31+) and hide the placeholder poster.
class HeroPosterListener(
    private val img: ImageView,
    private val v: View,
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {}
    override fun onCancel(request: ImageRequest) {}
    /**
     * Only success reacts; on error or cancel the placeholder poster stays visible.
     */
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        img.alpha = 1f
        // setRenderEffect exists only from API 31, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 31) img.setRenderEffect(null)
        v.findViewById<View>(R.id.heroPoster).visibility = View.GONE
    }
    override fun onError(request: ImageRequest, result: ErrorResult) {}
}
