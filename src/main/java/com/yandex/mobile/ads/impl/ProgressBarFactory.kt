/*
 * Builds a spinner-style progress bar that uses the library's progress drawable, is 45dp square
 * converted to pixels, and is centered in its parent.
 */
package com.yandex.mobile.ads.impl

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.yandex.mobile.ads.R

internal class ProgressBarFactory(
    private val dimensionConverter: DimensionConverter = DimensionConverter()
) {

    fun createProgressBar(context: Context): ProgressBar {
        val progressBar = ProgressBar(context)
        progressBar.indeterminateDrawable = ContextCompat.getDrawable(
            context,
            R.drawable.monetization_ads_video_progress_bar_background,
        )
        val size = dimensionConverter.dpToPx(context, 45F)
        // The gravity setting works only when the bar is placed in a FrameLayout, because these
        // are FrameLayout layout params.
        val layoutParams = FrameLayout.LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
        }
        progressBar.layoutParams = layoutParams
        return progressBar
    }
}
