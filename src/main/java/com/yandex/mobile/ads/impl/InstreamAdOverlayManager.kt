/*
 * Manages a full-size overlay view inside a weakly held container and forwards lifecycle calls to
 * two binders. attachOverlays creates the overlay view on first use, adds it to the container and
 * binds it with the friendly overlays, while release removes it and tears the binder down. The
 * overlayView field is the shared state that keeps these two paths consistent.
 */
package com.yandex.mobile.ads.impl

import android.view.ViewGroup
import java.lang.ref.WeakReference

internal class InstreamAdOverlayManager(
    adViewGroup: ViewGroup,
    private val friendlyOverlays: List<FriendlyOverlay>,
    private val binder: InstreamAdBinder,
    private val adViewGroupReference: WeakReference<ViewGroup>,
    private val binderPrivate: OverlayBinderPrivate,
    private var overlayView: InstreamAdView?
) {

    fun release() {
        // If the container has already been collected, removal is skipped, but the field is still
        // cleared and the binder is still torn down.
        adViewGroupReference.get()?.let { adViewGroup ->
            overlayView?.let { overlayView ->
                adViewGroup.removeView(overlayView)
            }
        }
        // Clearing the field lets a later attachOverlays create and add a fresh view.
        overlayView = null
        // The playback listener is cleared first, then the binder is reset, invalidated and
        // released.
        binder.setAdPlaybackListener(null)
        binder.reset()
        binder.invalidateAdPlayer()
        binder.release()
    }

    fun attach() {
        binderPrivate.attach()
    }

    fun detach() {
        binderPrivate.detach()
    }

    fun attachOverlays() {
        adViewGroupReference.get()?.let { adViewGroup ->
            if (overlayView == null) {
                val overlayView = InstreamAdView(adViewGroup.context)
                overlayView.setTag("instream_ad_view")
                this.overlayView = overlayView
                adViewGroup.addView(
                    this.overlayView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
            // Binding runs on every call, including when the view already existed.
            overlayView?.let { overlay ->
                binderPrivate.bind(overlay, friendlyOverlays)
            }
        }
    }

    fun setProxyListener(proxyListener: VideoAdCreativePlaybackProxy?) {
        binder.setProxyListener(proxyListener)
    }
}
