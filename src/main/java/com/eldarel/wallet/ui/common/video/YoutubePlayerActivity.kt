package com.eldarel.wallet.ui.common.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.binding.YoutubePlayerBinding
import pm.d_2
import pm.e_2
import qm.a_2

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
        // Must come before setContentView below, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(binding.root)
        val code = intent.getStringExtra(EXTRA_VIDEO_CODE)
        // A missing extra becomes "-" so playVideo always gets a non-null code.
        playVideo(code ?: "-")
    }

    /**
     * onCreate ignores the returned value.
     */
    fun playVideo(code: String): Boolean {
        return binding.youtube.run {
            // The player view observes this activity's lifecycle from here on.
            lifecycle.addObserver(this)
            e()
            d(
                object : a_2() {
                    override fun b(youTubePlayer: e_2) {
                        super.b(youTubePlayer)
                        youTubePlayer.e(code, 0f)
                    }

                    override fun o(
                        youTubePlayer: e_2,
                        state: d_2
                    ) {
                        super.o(youTubePlayer, state)
                        // Only ENDED reports RESULT_OK; leaving earlier keeps the default
                        // RESULT_CANCELED.
                        if (state == d_2.ENDED) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            )
        }
    }

}
