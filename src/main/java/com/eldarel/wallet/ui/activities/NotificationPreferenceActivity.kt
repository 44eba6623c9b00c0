/*
 * Opens one brand's notification preferences. createIntent packs the brand and preference id into
 * extras, and the Koin view model reads them back as its parameters the first time it is used.
 */
package com.eldarel.wallet.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.suntory.R
import notification.NotificationPrefViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Hosts NotificationPrefFragment for one brand's customer. The view model is made here from the
 * intent's brand and preference id; the fragment shares it.
 */
class NotificationPreferenceActivity : AppCompatActivity() {
    private val viewModel: NotificationPrefViewModel by viewModel {
        // The parameters go in this order: preference id, then brand. A missing id reads as 0, the
        // same value createIntent stores for a null prefId.
        parametersOf(intent.getIntExtra(EXTRA_PREF_ID, 0), intent.getStringExtra(EXTRA_BRAND).orEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call comes before setContentView, so the brand name is already being fetched when
        // the fragment in the layout attaches to this view model.
        viewModel.getBrandName()
        setContentView(R.layout.activity_notification_preference)
    }

    companion object {
        private const val EXTRA_BRAND = "brand"
        private const val EXTRA_PREF_ID = "pref_id"

        fun createIntent(context: Context, brand: String, prefId: Int?): Intent =
            Intent(context, NotificationPreferenceActivity::class.java)
                .putExtra(EXTRA_BRAND, brand)
                .putExtra(EXTRA_PREF_ID, prefId ?: 0)
    }
}
