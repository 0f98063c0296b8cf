/*
 * A ConstraintLayout overlay drives a SimpleMediaPlayer and mirrors its state. Taps on the play
 * button or the root toggle playback, the back and fullscreen buttons ask the delegate to switch
 * modes, and releasing the seek bar seeks by fraction. While attached, coroutines collect the
 * player's state flow to update the play button, preview, seek bar and top controls. Assigning
 * mediaPlayer bumps a timestamp flow so that collection restarts against the new player. Every
 * touch down makes the controller opaque and schedules a check five seconds later that hides it
 * while playback continues.
 */
package com.obmenia.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.VideoControllerBinding
import app.ui.AppContext
import app.ui.ToastUtils
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.extension.launchRepeatOnLifecycleResumed
import com.obmenia.waiverforever.extension.viewLifecycleScope
import com.obmenia.waiverforever.utils.NetworkUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import listener.OnViewClickListener

class VideoControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    interface FullscreenDelegate {
        /**
         * Returning true accepts the request and flips fullscreenState; false leaves it unchanged.
         */
        fun onFullscreenRequest(request: Boolean): Boolean
    }

    private val binding = VideoControllerBinding.inflate(LayoutInflater.from(context), this, true)
    var delegate: FullscreenDelegate? = null
    private val mutableFullscreen = MutableStateFlow(false)
    val fullscreenState: StateFlow<Boolean> = mutableFullscreen.asStateFlow()

    var mediaPlayer: SimpleMediaPlayer? = null
        set(value) {
            field = value
            // The fresh timestamp makes the flow emit, so the collector in onAttachedToWindow
            // re-reads mediaPlayer and collectLatest cancels the previous player's collectors.
            lastUpdateTime.value = System.currentTimeMillis() // update trigger
        }
    private val lastUpdateTime = MutableStateFlow(0L)

    /**
     * Pending auto-hide check, replaced on each touch down and cancelled on detach.
     */
    private var interactJob: Job? = null

    init {
        setupListeners()
    }

    private fun setupListeners() {
        binding.vFullscreen.setOnClickListener { onFullscreenClick(it) }
        binding.vBack.setOnClickListener { onBackClick(it) }
        binding.root.setOnClickListener(object : OnViewClickListener {
            override fun onViewClick(v: View?) {
                onRootClick()
            }
        })
        binding.vPlay.setOnClickListener { onPlayClick(it) }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(v: SeekBar?, p: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                binding.seekBar.setThumb(resources.getDrawable(R.drawable.ic_seekbar_thumb))
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is read as a percentage, so progress 40 seeks to 0.4. It is then reset
                // to 0 and the thumb hidden, so the primary bar only shows during a drag.
                mediaPlayer?.seekToFraction(binding.seekBar.getProgress() / 100f)
                binding.seekBar.setProgress(0)
                binding.seekBar.setThumb(resources.getDrawable(R.drawable.ic_seekbar_thumb_none))
            }
        })
    }

    private fun togglePlayback() {
        mediaPlayer?.let { player ->
            if (player.state.value.playWhenReady) {
                player.pause()
            } else {
                // Only resuming checks the network; without it a toast is shown and the player
                // stays paused.
                if (!NetworkUtil.isNetworkConnected(AppContext.getApplication())) {
                    ToastUtils.showShort(R.string.toast_check_network)
                    return
                }
                player.play()
            }
        }
    }

    private fun onPlayClick(v: View) {
        togglePlayback()
    }

    private fun onRootClick() {
        togglePlayback()
    }

    private fun onBackClick(v: View) {
        toggleFullscreen()
    }

    private fun onFullscreenClick(v: View) {
        toggleFullscreen()
    }

    fun toggleFullscreen() {
        // The requested value is the opposite of the current one. With no delegate the comparison
        // is null == true, which is false, so nothing changes.
        if (delegate?.onFullscreenRequest(!mutableFullscreen.value) == true) {
            mutableFullscreen.value = !mutableFullscreen.value
        }
    }

    private fun updateViews(isFullscreen: Boolean) {
        // Inline mode hides the back button and top shadow and offers the fullscreen button;
        // fullscreen does the reverse.
        if (!isFullscreen) { // 非全屏播放器特别处理
            binding.vBack.visibility = View.GONE
            binding.vTopShadow.visibility = View.GONE
            binding.vFullscreen.visibility = View.VISIBLE
        } else {
            binding.vBack.visibility = View.VISIBLE
            binding.vTopShadow.visibility = View.VISIBLE
            binding.vFullscreen.visibility = View.GONE
        }
    }

    private var lifecycleJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The returned job is kept so that detaching cancels all of these collectors.
        lifecycleJob = launchRepeatOnLifecycleResumed {
            launch {
                lastUpdateTime.mapNotNull { mediaPlayer }.collectLatest { player ->
                    launch {
                        player.state.map { it.playWhenReady }.distinctUntilChanged()
                            .collectLatest { updatePlayButton(it) }
                    }
                    launch {
                        // Skipping a zero duration avoids dividing by zero. For example, progress
                        // 30000 of duration 120000 gives round(25.0) = 25 percent.
                        player.state.filter { it.duration > 0 }
                            .map { it.duration to it.progress }.distinctUntilChanged()
                            .collectLatest { (duration, progress) ->
                                binding.seekBar.setSecondaryProgress(Math.round(progress * 100f / duration))
                            }
                    }
                    launch {
                        player.state.map {
                            // Enum comparison uses declaration order, so seeking is enabled only
                            // for states from PREPARED to COMPLETED inclusive.
                            it.state >= SimpleMediaPlayer.State.PREPARED &&
                                it.state <= SimpleMediaPlayer.State.COMPLETED
                        }
                            .distinctUntilChanged().collectLatest { binding.seekBar.isEnabled = it }
                    }
                }
            }
            launch { fullscreenState.collectLatest { updateViews(it) } }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleJob?.cancel()
        interactJob?.cancel()
    }

    private fun updatePlayButton(isPlaying: Boolean) {
        // The preview is hidden once playback is requested and is not shown again on pause.
        binding.vPlay.visibility = if (isPlaying) View.GONE else View.VISIBLE
        if (isPlaying) {
            binding.vPreview.visibility = View.GONE
        }
    }

    // 设置预览图
    fun setPreview(@DrawableRes iRes: Int) {
        // The image stays visible as the background until updatePlayButton first sees playback
        // requested.
        binding.vPreview.setBackgroundResource(iRes)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // Any touch down that reaches this view, including one on a child button, restarts the
            // hide timer before the children handle it.
            scheduleAutoHide()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun scheduleAutoHide() {
        this@VideoControllerView.alpha = 1f
        // Cancelling first keeps only the newest timer alive.
        interactJob?.cancel()
        interactJob = viewLifecycleScope().launch {
            delay(5000)
            // The controller becomes transparent only if the player is STARTED or PAUSED with
            // playWhenReady true; otherwise it stays fully visible.
            this@VideoControllerView.alpha = if (mediaPlayer?.state?.value?.state in listOf(
                    SimpleMediaPlayer.State.STARTED, SimpleMediaPlayer.State.PAUSED
                ) && mediaPlayer?.state?.value?.playWhenReady == true
            ) 0f else 1f
        }
    }
}
