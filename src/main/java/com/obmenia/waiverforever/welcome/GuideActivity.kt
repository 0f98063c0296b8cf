/*
 * Shows a welcome screen that plays a landing video from a string-resource URL and offers three
 * ways on: a demo document, login and registration. onCreate sets AutoSize density, inflates the
 * layout, records a page view, wires the views and player in initNavigationBar, then starts
 * collectPlayerState to follow the player's state flow while resumed. The video controller calls
 * onFullscreenRequest to switch between an embedded frame and landscape fullscreen, with
 * savedUiVisibility carrying the system UI flags between the two branches. Back leaves fullscreen
 * before closing, and the player is paused in onPause and released in onDestroy.
 */
package com.obmenia.waiverforever.welcome

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.GuideBinding
import app.report.EventTracker
import app.ui.HtmlLinkifier
import app.ui.ScreenOrientationUtil
import ui.ScrollUtil
import com.obmenia.extensions.launchRepeatOnLifecycleResumed
import com.obmenia.player.SimpleMediaPlayer
import com.obmenia.player.VideoControllerView
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.home.DocumentActivity
import com.obmenia.waiverforever.login.LoginActivity
import com.obmenia.waiverforever.login.RegisterActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.internal.CustomAdapt
import java.util.Locale
import kotlin.math.min

class GuideActivity : BaseFragmentActivity(), CustomAdapt, VideoControllerView.FullscreenDelegate {

	private lateinit var binding: GuideBinding

	/**
	 * Decor flags captured on entering fullscreen and restored on leaving; stays 0 until the first
	 * fullscreen request.
	 */
	private var savedUiVisibility = 0
	/**
	 * One player is shared by the surface callback, the controller view and every state collector.
	 */
	private val mediaPlayer = SimpleMediaPlayer(this)

	private fun initNavigationBar() {
		binding.logoImage.setColorFilter(Color.WHITE)
		centerReactiveText()

		binding.tryText.setOnClickListener { onDemoClick(it) }
		binding.signInButton.setOnClickListener { onLoginClick(it) }
		binding.signUpButton.setOnClickListener { onRegisterClick(it) }

		// The source is opened before the surface exists; the display is attached only once
		// surfaceCreated fires.
		mediaPlayer.open(Uri.parse(getString(R.string.landing_video_url)))
		binding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
			override fun surfaceCreated(holder: SurfaceHolder) {
				mediaPlayer.setDisplay(holder)
			}

			override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
			}

			override fun surfaceDestroyed(holder: SurfaceHolder) {
			}
		})
		binding.videoControllerView.setPreview(R.drawable.ic_guide_video_preview)
		binding.videoControllerView.mediaPlayer = mediaPlayer
		binding.videoControllerView.delegate = this

		// Simplified Chinese locale shows a different count in the slogan
		val count =
				if (Locale.SIMPLIFIED_CHINESE.language == Locale.getDefault().language && Locale.SIMPLIFIED_CHINESE.country == Locale.getDefault().country) "4" else "40,000+"
		// The count is both the format argument and the text to colour, so only the inserted
		// number is highlighted.
		val slogan = resources.getString(R.string.guide_slogan_2, count)
		binding.slogan2Text.text = HtmlLinkifier.colorText(
				slogan,
				resources.getColor(R.color.text_color_primary),
				count
		)
	}

	override fun onBackPressed() {
		// While fullscreen, back only exits fullscreen instead of finishing the activity.
		if (binding.videoControllerView.fullscreenState.value) {
			binding.videoControllerView.toggleFullscreen()
		} else {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Density is adjusted before inflation so the inflated dimensions use the custom design
		// size.
		AutoSize.autoConvertDensityOfCustomAdapt(this, this)
		binding = GuideBinding.inflate(LayoutInflater.from(this))
		setContentView(binding.root)
		EventTracker("PV_GUIDE").track()
		initNavigationBar()
		collectPlayerState()
	}

	override fun onDestroy() {
		super.onDestroy()
		mediaPlayer.release()
	}

	override fun onPause() {
		super.onPause()
		mediaPlayer.pause()
	}

	override fun onFullscreenRequest(fullscreen: Boolean): Boolean {
		if (fullscreen) {
			// Scrolling is reset and locked so the video frame stays pinned at the top.
			binding.scrollView.scrollTo(0, 0)
			binding.scrollView.scrollable = false
			binding.videoBorderView.visibility = View.GONE
			ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			(binding.surfaceBgView.layoutParams as ConstraintLayout.LayoutParams).apply {
				width = ConstraintLayout.LayoutParams.MATCH_PARENT
				// The shorter display side gives the landscape height even if the rotation has not
				// applied yet, e.g. 1080x2340 gives 1080.
				height = min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
				topMargin = 0
				binding.surfaceBgView.layoutParams = this
			}
			binding.buttonsLayout.visibility = View.GONE
			// Read before the flags below overwrite it, so the exit branch can restore it.
			savedUiVisibility = window.decorView.systemUiVisibility
			// hide status and navigation bars while the video is fullscreen
			window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
		} else {
			binding.scrollView.scrollable = true
			binding.videoBorderView.visibility = View.VISIBLE
			ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
			(binding.surfaceBgView.layoutParams as ConstraintLayout.LayoutParams).apply {
				width = resources.getDimensionPixelOffset(R.dimen.guide_video_width)
				height = resources.getDimensionPixelOffset(R.dimen.guide_video_height)
				topMargin = resources.getDimensionPixelOffset(R.dimen.guide_video_margin_top)
				binding.surfaceBgView.layoutParams = this
			}
			binding.buttonsLayout.visibility = View.VISIBLE
			window.decorView.systemUiVisibility = savedUiVisibility
		}
		// Every request is reported as handled.
		return true
	}

	private fun collectPlayerState() {
		launchRepeatOnLifecycleResumed {
			launch {
				// The spinner shows only while play is requested and the player is still
				// preparing; distinctUntilChanged keeps it from reloading the animation on each
				// state emission.
				mediaPlayer.state
						.map { it.playWhenReady && it.state == SimpleMediaPlayer.State.PREPARING }
						.distinctUntilChanged()
						.collect { playing ->
							if (playing) {
								Glide.with(binding.loadingImage).load(R.raw.ic_progress).into(binding.loadingImage)
							} else {
								binding.loadingImage.setImageBitmap(null)
							}
						}
			}

			launch {
				// Dimension changes are collected without any action.
				mediaPlayer.state
						.map { it.videoWidth to it.videoHeight }
						.distinctUntilChanged()
						.collect { }
			}

			launch {
				// A play event is sent on each change of playWhenReady to true, including a first
				// emission that is already true.
				mediaPlayer.state
						.map { it.playWhenReady }
						.distinctUntilChanged()
						.collect {
							if (it) {
								EventTracker("WELCOME_VIDEO_PLAY").track()
							}
						}
			}

		}
	}

	private fun openLogin() {
		LoginActivity.start(this, null, null, 0)
	}

	private fun openRegister() {
		RegisterActivity.start(this, null)
	}

	private fun openDemoDocument() {
		DocumentActivity.startWithMode(this, 2, getString(R.string.demo_template_id))
	}

	private fun centerReactiveText() {
		// Posting waits for layout, so the height is measured rather than 0.
		binding.tryText.post {
			ScrollUtil.scrollToCenter(binding.tryText, -1, binding.tryText.height / 2)
		}
	}

	private fun onDemoClick(v: View) {
		openDemoDocument()
	}

	private fun onLoginClick(v: View) {
		openLogin()
	}

	private fun onRegisterClick(v: View) {
		openRegister()
	}

	/**
	 * AutoSize scales from the design size in dp given by this integer resource.
	 */
	override fun getSizeInDp(): Float {
		return resources.getInteger(R.integer.design_width_in_dp).toFloat()
	}

	override fun isBaseOnWidth(): Boolean {
		// Scaling follows width in portrait and height in any other orientation.
		return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
	}

}
