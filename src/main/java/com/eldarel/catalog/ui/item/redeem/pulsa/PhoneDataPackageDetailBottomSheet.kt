/*
 * Shows a bottom sheet for one data-package variant passed in its arguments, with the variant's
 * name, formatted price and HTML description in a WebView. The redeem button reads the phone
 * number from a view model shared across the navigation graph and saves it as a recent number. It
 * then fetches the full item for the variant and asks the hosting activity to open it with
 * checkout. Arguments should be built with createArgs, because onCreateView requires the variant
 * under ARG_VARIANT.
 */
package com.eldarel.catalog.ui.item.redeem.pulsa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.app.Dialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eldarel.catalog.CatalogActivity
import app.binding.PhoneDataPackageBottomSheetBinding
import app.common.ui.LoadingDialogBuilder
import app.common.ui.NumberFormatter
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import com.eldarel.suntory.R
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.RecentPhoneNumber

class PhoneDataPackageDetailBottomSheet : BottomSheetDialogFragment() {
    companion object {
        const val ARG_VARIANT = "arg-variant"

        fun createArgs(variant: Item.Variant): Bundle = bundleOf(
            ARG_VARIANT to variant,
        )
    }

    /**
     * Scoped to the navigation graph, so other destinations in that graph get the same instance;
     * this sheet only reads selectedPhoneNumber from it.
     */
    private val viewModel: PhoneDataPackageRedemptionViewModel by navGraphViewModels<PhoneDataPackageRedemptionViewModel>(
        com.eldarel.suntory.catalog.R.id.catalog_phone_data_package_navigation
    )

    /**
     * Lazy, so requireContext runs on the first redeem click, when the fragment is attached, not
     * at construction.
     */
    val loader: Dialog? by lazy { LoadingDialogBuilder().build(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = PhoneDataPackageBottomSheetBinding.inflate(inflater, container, false)

        val args = requireArguments()
        // Throws if the arguments hold no variant under ARG_VARIANT.
        val variant = args.getParcelable<Item.Variant>(ARG_VARIANT)!!

        binding.btnClose.setOnClickListener { findNavController().navigateUp() }
        binding.btnRedeem.setOnClickListener {
            // With no selected number, the click does nothing: no loader and no message.
            val phoneNumber = viewModel.selectedPhoneNumber.value
            if (phoneNumber != null) {
                loader?.show()
                // Saved before the fetch, so the number is recorded even when fetching the item
                // fails.
                viewModel.saveRecentPhoneNumber(RecentPhoneNumber(phoneNumber))
                // A null item shows an error toast and closes the loader. Otherwise the host is
                // cast to CatalogActivity, which throws under any other activity, and the item
                // opens with checkout and the number's localNumber.
                viewModel.fetchItem(variant) { item ->
                    if (item == null) {
                        showFragmentToastRes(R.string.something_went_wrong)
                        loader?.dismiss()
                        return@fetchItem
                    }

                    (requireActivity() as CatalogActivity).openItem(
                        item = item,
                        showCheckout = true,
                        phoneNumber = phoneNumber.localNumber
                    )
                    loader?.dismiss()
                }
            }
        }

        with(binding) {
            tvTitle.text = variant.name
            tvPrice.text = NumberFormatter.formatAmount(variant.price)
            wvDescription.apply {
                webViewClient = object : WebViewClient() {
                    // The progress bar stays up and the WebView stays hidden until the page
                    // finishes loading.
                    override fun onPageFinished(view: WebView, url: String) {
                        binding.progressBar.hide()
                        wvDescription.show()
                    }
                }
                // The description is inserted as raw HTML into a template that uses a bundled
                // asset font and limits images to the view width; a null description leaves the
                // wrapper empty.
                loadDataWithBaseURL(
                    null,
                    "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "  <head>\n" +
                            "    <title></title>\n" +
                            "    <style>\n" +
                            "@font-face {" +
                            "            font-family: MyFont;" +
                            "           src: url('file:///android_asset/source_sans_pro.ttf')" +
                            "       }" +
                            "       body {" +
                            "           font-family: MyFont;" +
                            "           font-size: 16px;" +
                            "       }" +
                            "      img{\n" +
                            "        max-width: 100%;height:auto;overflow:hidden;\n" +
                            "      }\n" +
                            "    </style>\n" +
                            "  </head>\n" +
                            "  <body><div class='wrapper'>" + variant.description.orEmpty() + "</div></body>\n" +
                            "</html>",
                    "text/html",
                    "UTF-8",
                    null
                )
                settings.allowFileAccess = true
                scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            }
        }

        return binding.root
    }
}
