/*
 * Plays one video full screen from a code passed in the launching intent, then closes itself with
 * RESULT_OK once playback ends. createIntent stores the code under a private extra key. onCreate
 * hides the title bar and sets full-screen flags before setting the content view, then reads the
 * code back and hands it to playVideo. playVideo ties the player view to the activity lifecycle
 * and defers loading until the player reports it is ready.
 */
package com.eldarel.wallet.ui.common.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.binding.YoutubePlayerBinding
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class YoutubePlayerActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_VIDEO_CODE = "video-code"

        fun createIntent(context: Context, code: String): Intent {
            return Intent(context, YoutubePlayerActivity::class.java).apply {
                putExtra(EXTRA_VIDEO_CODE, code)
            }
        }
    }

    private val binding: YoutubePlayerBinding by lazy(LazyThreadSafetyMode.NONE) {
        YoutubePlayerBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(binding.root)
        val code = intent.getStringExtra(EXTRA_VIDEO_CODE)
        // A missing extra falls back to "-" so the non-null code parameter always gets a value.
        playVideo(code ?: "-")
    }

    /**
     * The Boolean result is whatever addYouTubePlayerListener returns, as it is the last
     * expression in run.
     */
    fun playVideo(code: String): Boolean {
        return binding.youtube.run {
            // Registering the view as an observer makes it receive this activity's lifecycle
            // events.
            lifecycle.addObserver(this)
            enterFullScreen()
            addYouTubePlayerListener(
                object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        super.onReady(youTubePlayer)
                        // Loading waits for onReady and always starts at 0 seconds.
                        youTubePlayer.loadVideo(code, 0f)
                    }

                    override fun onStateChange(
                        youTubePlayer: YouTubePlayer,
                        state: PlayerConstants.PlayerState
                    ) {
                        super.onStateChange(youTubePlayer, state)
                        // Only ENDED closes the screen; pausing or buffering leave it open.
                        if (state == PlayerConstants.PlayerState.ENDED) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            )
        }
    }

}
