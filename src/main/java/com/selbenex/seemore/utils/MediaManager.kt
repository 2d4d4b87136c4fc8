/*
 * Plays voice clips through one shared MediaPlayer, created on first use and reused until release.
 * The paused flag records a pause made through pause(), so resume only restarts a clip paused that
 * way.
 */
package com.selbenex.seemore.utils

import android.media.MediaPlayer

/**
 * 语音播放：同一时间只放一段
 */
object MediaManager {

    private var player: MediaPlayer? = null
    private var paused = false

    /**
     * 播完（或文件放不了）时回调 listener
     */
    fun playSound(path: String?, listener: MediaPlayer.OnCompletionListener) {
        // The player is reused; reset stops any clip already playing before the new source is set.
        val mediaPlayer = player ?: MediaPlayer().also { player = it }
        mediaPlayer.reset()
        paused = false
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.setOnCompletionListener(listener)
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            // Any failure while setting up or starting calls the listener directly, so callers
            // handle it like the end of playback.
            listener.onCompletion(mediaPlayer)
        }
    }

    fun stop() {
        player?.reset()
        paused = false
    }

    fun pause() {
        if (player?.isPlaying == true) {
            player?.pause()
            // Only set when something was actually playing, so resume after an idle pause does
            // nothing.
            paused = true
        }
    }

    fun resume() {
        if (paused) {
            player?.start()
            paused = false
        }
    }

    fun release() {
        player?.release()
        // After release the next playSound creates a fresh player.
        player = null
        paused = false
    }
}
