/*
 * Fetches the card named by its extra and takes its first lead-generation program, closing the
 * activity when there is none. The card number and program id go to the shared MGLViewModel before
 * the navigation graph is set, so the graph's screens start against an already loading view model.
 * An error state goes to handleErrorState. openWhatsApp and openSecondAction open a link outside
 * the app, and only the first records a share.
 */
package com.eldarel.mgl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.common.ui.handleErrorState
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.suntory.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import sortfilter.SortFilterHost

/**
 * The card's lead generation: its detail, from which the member shares it or contacts the store.
 * Started with the card's "card_number".
 */
class MGLActivity : AppCompatActivity(), SortFilterHost {
    private val api: MerchantWalletApi by inject()
    /**
     * viewModels() scopes this to the activity, the same instance that fragments get through
     * activityViewModels.
     */
    override val viewModel: MGLViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mgl)
        lifecycleScope.launch {
            when (val res = ApiCallHelper.safeApiCall { api.getCardDetail(no = intent.getStringExtra("card_number").orEmpty()) }) {
                is Resource.ResourceSuccess -> {
                    val mgl = res.data.leadGeneration?.firstOrNull() ?: return@launch finish()
                    // load sets its loading state at once, before setGraph creates the first
                    // screen.
                    viewModel.load(res.data.card.number.orEmpty(), mgl.id.orEmpty())
                    (supportFragmentManager.findFragmentById(R.id.nav_host_mgl) as NavHostFragment)
                        .navController.setGraph(R.navigation.mgl_navigation)
                }
                is Resource.ErrorState -> handleErrorState(res)
                else -> Unit
            }
        }
    }

    /** Sends the link to a WhatsApp chat. */
    fun openWhatsApp(link: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(link))))
        // Recorded as "whatsapp" once the chat intent starts, whether or not the user then sends
        // anything.
        viewModel.share("whatsapp")
    }

    /** Opens the link. */
    fun openSecondAction(link: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
