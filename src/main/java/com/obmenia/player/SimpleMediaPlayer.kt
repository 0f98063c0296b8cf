/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle into a StateFlow of PlayInfoState that
 * callers observe. The player's prepared, error and completion callbacks post state changes on a
 * main-thread coroutine scope. A collector reacts to each state change: it starts playback once
 * the player is PREPARED with playWhenReady set, and refreshes progress every second while
 * STARTED. Callers open a Uri, then play or pause; release cancels the scope and frees the player.
 */
package com.obmenia.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import androidx.annotation.FloatRange
import app.log.LogUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SimpleMediaPlayer(private val context: Context) {

    enum class State {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        ERROR,
        RELEASED
    }

    /**
     * One immutable snapshot; duration and progress are in milliseconds as MediaPlayer reports
     * them, and every change goes through copy inside update.
     */
    data class PlayInfoState(
        val state: State = State.IDLE,
        val playWhenReady: Boolean = false,
        val duration: Int = 0,
        val progress: Int = 0,
        val videoWidth: Int = 0,
        val videoHeight: Int = 0
    )

    companion object {
        private const val TAG = "SimpleMediaPlayer"
    }

    private val mediaPlayer: MediaPlayer = MediaPlayer()

    private val mutableState: MutableStateFlow<PlayInfoState> = MutableStateFlow(PlayInfoState())
    private var sourceUri: Uri? = null

    val state: StateFlow<PlayInfoState> = mutableState.asStateFlow()
    private val scope = MainScope()

    init {
        mediaPlayer.setOnPreparedListener { onPrepared() }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            onError(what, extra)
        }
        mediaPlayer.setOnCompletionListener {
            onCompletion()
        }
        scope.launch {
            launch {
                // Restart the position polling on every state change
                state.map { state -> state.state }.distinctUntilChanged().collectLatest {
                    // collectLatest cancels the previous pollPosition, whose loop never ends on
                    // its own, before starting a new one, so at most one polling loop runs; a move
                    // from STARTED to PAUSED stops polling because the PAUSED call returns at
                    // once.
                    pollPosition()
                }
            }
            launch {
                state.map { state -> state.playWhenReady }.distinctUntilChanged().collectLatest { playWhenReady ->
                    LogUtil.debugFormat(TAG, "playWhenReady: %s", playWhenReady)
                }
            }
        }
    }

    private fun onPrepared() {
        scope.launch {
            // Duration is stored before the state turns PREPARED, so collectors seeing PREPARED
            // already have it; video size follows as a separate update.
            mutableState.update { it.copy(duration = mediaPlayer.duration) }
            setState(State.PREPARED)
            mutableState.update {
                it.copy(
                    videoWidth = mediaPlayer.videoWidth,
                    videoHeight = mediaPlayer.videoHeight
                )
            }
        }
    }

    private fun onError(what: Int, extra: Int): Boolean {
        LogUtil.debugFormat(TAG, "error, what: %s, extra: %s", what, extra)
        scope.launch {
            setState(State.ERROR)
            setPlayWhenReady(false)
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }

    private fun onCompletion() {
        scope.launch {
            setState(State.COMPLETED)
            setPlayWhenReady(false)
        }
    }

    private suspend fun pollPosition() {
        LogUtil.debugFormat(TAG, "state: %s", mutableState.value.state)
        // This performs a deferred start: play() called while PREPARING only sets playWhenReady,
        // and the move to PREPARED brings control here.
        if (mutableState.value.state == State.PREPARED && mutableState.value.playWhenReady) {
            play()
        }
        if (mutableState.value.state != State.STARTED) {
            return
        }
        while (true) {
            mutableState.update {
                it.copy(
                    progress = mediaPlayer.currentPosition
                )
            }
            // currentPosition is read once per 1000 ms delay, so progress lags the real position
            // by up to a second.
            delay(1000)
        }
    }

    private fun setPlayWhenReady(playWhenReady: Boolean) {
        mutableState.update {
            it.copy(playWhenReady = playWhenReady)
        }
    }

    private fun setState(state: State) {
        mutableState.update {
            it.copy(state = state)
        }
    }

    fun pause() {
        // The flag is cleared even when the pause is ignored, which cancels a start still pending
        // from PREPARING.
        setPlayWhenReady(false)
        if (mutableState.value.state != State.STARTED) {
            LogUtil.warn(TAG, "[pause] ignore, state: %s", mutableState.value.state)
            return
        }
        LogUtil.debug(TAG, "[pause]")
        setState(State.PAUSED)
        mediaPlayer.pause()
    }

    fun play() {
        setPlayWhenReady(true)
        when (mutableState.value.state) {
            State.PREPARED,
            State.PAUSED -> {
                LogUtil.debug(TAG, "[play] start")
                setState(State.STARTED)
                mediaPlayer.start()
            }

            State.ERROR -> {
                LogUtil.debug(TAG, "[play] restart from error")
                // reset returns the player to idle so open can set the data source again;
                // playWhenReady stays true, so playback resumes once preparation finishes.
                mediaPlayer.reset()
                open(sourceUri!!)
            }

            State.COMPLETED -> {
                LogUtil.debug(TAG, "[play] restart from completed")
                // From COMPLETED the player restarts at position 0 without being prepared again.
                mediaPlayer.seekTo(0)
                setState(State.STARTED)
                mediaPlayer.start()
            }

            else -> {
                LogUtil.warn(TAG, "[play] ignore, state: %s", mutableState.value.state)
            }
        }
    }

    fun open(uri: Uri) {
        sourceUri = uri
        setState(State.INITIALIZED)
        mediaPlayer.setDataSource(context, uri)
        setState(State.PREPARING)
        // prepareAsync returns at once; onPrepared later moves the state to PREPARED.
        mediaPlayer.prepareAsync()
    }

    fun release() {
        LogUtil.debug(TAG, "[release]")
        setPlayWhenReady(false)
        setState(State.RELEASED)
        // Cancelling first stops polling and any queued state updates before the player is
        // released.
        scope.cancel()
        mediaPlayer.release()
    }

    fun seekToFraction(@FloatRange(
        from = 0.0,
        to = 1.0
    ) fraction: Float) {
        // With duration 120000 ms and fraction 0.25 this seeks to 30000 ms; progress only reflects
        // it on the next poll.
        mediaPlayer.seekTo((mediaPlayer.duration * fraction).toInt())
    }

    fun setDisplay(holder: SurfaceHolder?) {
        mediaPlayer.setDisplay(holder)
    }
}
