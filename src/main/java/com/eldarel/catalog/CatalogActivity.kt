package com.eldarel.catalog

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseActivity
import filter.SortFilter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Host of the catalog screens, opened from a card (its redeem and shop buttons, its redeem
 * section) with the card's catalog type and store in the extras; its graph starts at the browse
 * screen. Its fragments share the catalog's view model.
 */
class CatalogActivity : BaseActivity() {

    private val viewModel: CatalogViewModel by viewModel { parametersOf(SortFilter.default, intent.extras ?: Bundle()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made here, with its parameters, before the fragments ask for the activity's instance.
        viewModel.catalogType()
        setContentView(R.layout.activity_catalog)
        if (savedInstanceState == null) {
            val navHost = supportFragmentManager.findFragmentById(R.id.container_fragment) as NavHostFragment
            navHost.navController.setGraph(R.navigation.catalog_navigation, intent.extras)
        }
    }
}
