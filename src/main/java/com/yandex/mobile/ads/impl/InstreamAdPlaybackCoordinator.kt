/*
 * Drives an instream ad through up to three playback stages from the playback bundle: primary,
 * fallback and final. Each stage gets its own listener, and that listener's callbacks decide the
 * next stage. When no stage is left, the coordinator reports completion or failure to the external
 * listener and releases both player controllers. currentPlayback holds the active stage, and
 * isPlaybackPending tells a primary stage prepared through prepare() (report prepared) apart from
 * one prepared through play() (start at once).
 */
package com.yandex.mobile.ads.impl

import android.content.Context

internal class InstreamAdPlaybackCoordinator(
    context: Context,
    sdkEnvironmentModule: SdkEnvironmentModule,
    instreamVideoAd: InstreamVideoAd,
    private val instreamAdPlayerController: InstreamAdPlayerController,
    instreamAdViewsHolderManager: InstreamAdViewsHolderManager,
    private val videoPlayerController: VideoPlayerController,
    customUiElementsHolder: CustomUiElementsHolder,
    videoPlaybackControllerFactory: VideoPlaybackControllerFactory = VideoPlaybackControllerFactory(),
    private val videoAdCreativePlaybackProxyListener: VideoAdCreativePlaybackProxy = VideoAdCreativePlaybackProxy()
) {

    /**
     * Whichever of these three listeners is attached to the current stage determines which stage
     * comes next.
     */
    private val primaryListener = PrimaryListener()
    private val fallbackListener = FallbackListener()
    private val preparedListener = PreparedListener()

    /**
     * The coordinator passes itself to the factory when the controller is created.
     */
    private val videoPlaybackController = videoPlaybackControllerFactory.create(videoPlayerController, this)
    private val playbackBundle = InstreamPlaybackBundle(
        context,
        sdkEnvironmentModule,
        instreamVideoAd,
        instreamAdPlayerController,
        instreamAdViewsHolderManager,
        videoPlayerController,
        videoPlaybackController,
        videoAdCreativePlaybackProxyListener,
        customUiElementsHolder
    )

    private var playbackListener: InstreamAdPlaybackListener? = null
    private var currentPlayback: VideoAdPlayback? = null

    // Whether the primary playback should start as soon as it is prepared.
    private var isPlaybackPending = false

    fun play() {
        // An existing stage is restarted together with the playback controller instead of a new
        // one being chosen.
        if (currentPlayback != null) {
            videoPlaybackController.play()
            currentPlayback?.play()
        } else {
            // primaryPlayback can return null, and in that case the fallback stage is used
            // directly.
            currentPlayback = playbackBundle.primaryPlayback()
            currentPlayback?.let { playback ->
                playback.setListener(primaryListener)
                videoPlaybackController.play()
                // The flag is set before prepare(), so PrimaryListener.onPlaybackPrepared starts
                // playback instead of only reporting that the ad is prepared.
                isPlaybackPending = true
                currentPlayback?.prepare()
            } ?: run {
                // The fallback is used without a null check, and its listener plays it as soon as
                // it is prepared.
                val fallbackPlayback = playbackBundle.fallbackPlayback()
                currentPlayback = fallbackPlayback
                fallbackPlayback.setListener(fallbackListener)
                currentPlayback?.prepare()
            }
        }
    }

    fun bindVideoPlayer() {
        videoPlayerController.setVideoPlaybackController(videoPlaybackController)
        videoPlaybackController.start()
    }

    fun prepare() {
        // A stage is created only when none exists. Otherwise the ad is reported as prepared right
        // away.
        if (currentPlayback == null) {
            currentPlayback = playbackBundle.primaryPlayback()
            currentPlayback?.let { playback ->
                playback.setListener(primaryListener)
                // With the flag false, preparation ends in onInstreamAdPrepared and playback does
                // not start.
                isPlaybackPending = false
                currentPlayback?.prepare()
            } ?: run {
                // With no primary stage, the ad is reported as prepared without preparing the
                // fallback. A later play() selects the fallback.
                playbackListener?.onInstreamAdPrepared()
            }
        } else {
            playbackListener?.onInstreamAdPrepared()
        }
    }

    fun resume() {
        currentPlayback?.resume()
    }

    fun pause() {
        // The controller is paused before the stage, in the same order play() uses when starting
        // both.
        videoPlaybackController.pause()
        currentPlayback?.pause()
    }

    fun release() {
        // With an active stage only resume() is called. Without one, the method completes the ad
        // and releases the controllers in the same way as stopPlayback.
        val playback = currentPlayback
        if (playback != null) {
            playback.resume()
        } else {
            playbackListener?.onInstreamAdCompleted()
            videoPlayerController.release()
            instreamAdPlayerController.release()
        }
    }

    /**
     * currentPlayback and the video player controller are kept here. destroy() releases the video
     * player controller and the playback controller in addition.
     */
    fun reset() {
        currentPlayback?.stop()
        instreamAdPlayerController.release()
    }

    fun destroy() {
        reset()
        videoPlayerController.release()
        videoPlaybackController.release()
    }

    fun attachOverlay() {
        videoPlaybackController.attachOverlay()
    }

    /**
     * Failure ends the ad with no further stage tried.
     */
    fun handleError() {
        playbackListener?.onInstreamAdFailed()
        videoPlayerController.release()
        instreamAdPlayerController.release()
    }

    fun setPlaybackListener(listener: InstreamAdPlaybackListener?) {
        playbackListener = listener
    }

    fun forwardCreativeEvent(event: VideoAdCreativeEvent?) {
        videoAdCreativePlaybackProxyListener.forward(event)
    }

    /**
     * This is the normal terminal path: the final stage ended or failed, or no final stage exists.
     */
    private fun stopPlayback() {
        playbackListener?.onInstreamAdCompleted()
        videoPlayerController.release()
        instreamAdPlayerController.release()
    }

    private fun startPlayback() {
        val playback = playbackBundle.fallbackPlayback()
        currentPlayback = playback
        playback.setListener(fallbackListener)
        currentPlayback?.prepare()
    }

    /**
     * finalPlayback may return null, and in that case the ad is completed immediately.
     */
    private fun resumeOrStartPlayback() {
        currentPlayback = playbackBundle.finalPlayback()
        currentPlayback?.let { playback ->
            playback.setListener(preparedListener)
            currentPlayback?.prepare()
        } ?: run {
            stopPlayback()
        }
    }

    private fun resetPlaybackPending() {
        isPlaybackPending = false
    }

    private fun restartPlayback() {
        currentPlayback?.play()
    }

    private fun getListener(): InstreamAdPlaybackListener? = playbackListener

    private fun isPlaybackPendingOf(): Boolean = isPlaybackPending

    /**
     * On the primary stage, both an error and completion move playback to the fallback stage.
     */
    private inner class PrimaryListener : VideoPlaybackListener {

        override fun onPlaybackError() {
            resetPlaybackPending()
            startPlayback()
        }

        override fun onPlaybackPrepared() {
            // The flag is read and then cleared, so it applies to one preparation only. For
            // example, play() sets it to true, the stage is prepared, and playback starts.
            // prepare() sets it to false, the stage is prepared, and onInstreamAdPrepared is
            // reported.
            val isPlaybackPending = isPlaybackPendingOf()
            resetPlaybackPending()

            if (isPlaybackPending) {
                restartPlayback()
            } else {
                getListener()?.onInstreamAdPrepared()
            }
        }

        override fun onPlaybackCompleted() {
            startPlayback()
        }
    }

    /**
     * The fallback plays as soon as it is prepared. Completion advances to the final stage, and an
     * error ends the ad as failed.
     */
    private inner class FallbackListener : VideoPlaybackListener {

        override fun onPlaybackError() {
            handleError()
        }

        override fun onPlaybackPrepared() {
            restartPlayback()
        }

        override fun onPlaybackCompleted() {
            resumeOrStartPlayback()
        }
    }

    /**
     * The final stage plays once prepared. Both an error and completion end the ad as completed
     * rather than failed.
     */
    private inner class PreparedListener : VideoPlaybackListener {

        override fun onPlaybackError() {
            stopPlayback()
        }

        override fun onPlaybackPrepared() {
            restartPlayback()
        }

        override fun onPlaybackCompleted() {
            stopPlayback()
        }
    }
}
