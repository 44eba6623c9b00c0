/*
 * Shows a card number full-screen as a QR code, a CODE_128 barcode and grouped digits, with screen
 * brightness raised to maximum while it is open. newInstance builds the argument bundle holding
 * the number, brand and title. A NotificationBroadcast subscription lives from construction until
 * onDestroy. When a notification's deeplink starts with this number, the screen pops back to the
 * card detail screen. onDestroy restores the captured brightness and disposes the subscription.
 */
package com.eldarel.wallet.ui.common.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import app.binding.DialogBarcodeNumberBinding
import common.RxBus
import app.common.ui.onBackPressedFragment
import app.deeplink.TextFormatter.spaceEvery
import app.push.NotificationBroadcast
import com.google.zxing.BarcodeFormat
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.utils.NetworkUtils

class BarcodeNumberFragment : BaseFragment(R.layout.dialog_barcode_number) {
    /**
     * Listens from the moment the fragment is constructed, not from when its view exists.
     */
    private val subscription =
        RxBus.listen(NotificationBroadcast::class.java).subscribe(::navigateBackIfSameCard)

    /**
     * A missing number argument throws on first access.
     */
    val number: String by lazy {
        requireArguments().getString(ARG_NUMBER)!!
    }

    /**
     * Being lazy, this reads the window value at first access, so that access must happen before
     * the brightness is overridden.
     */
    private val defaultBrightness: Float? by lazy {
        return@lazy activity?.window?.attributes?.screenBrightness
    }

    private fun navigateBackIfSameCard(notificationBroadcast: NotificationBroadcast) {
        // Takes the text before the first slash, or the whole deeplink if it has no slash. For
        // example, "1234/info" gives "1234", and a null deeplink gives null, which never matches.
        val docId = notificationBroadcast.deeplink?.substringBefore("/")
        if (number == docId) {
            // Passing false keeps cardDetailFragment on the stack as the visible screen.
            findNavController().popBackStack(R.id.cardDetailFragment, false)
        }
    }

    private fun applyBrightness(value: Boolean) {
        // Capture the original brightness before it gets overridden
        if (value) defaultBrightness
        val params = activity?.window?.attributes
        params?.screenBrightness = if (value) 1f else defaultBrightness!!
        activity?.window?.attributes = params
    }

    private fun generateBarcode(imageView: ImageView, text: String) {
        // Posting defers drawing until the view has been laid out, so the bitmap uses its real
        // width and height.
        imageView.post {
            drawBarcode(text, imageView)
        }
    }

    private fun drawBarcode(text: String, imageView: ImageView) {
        val bitmap = NetworkUtils.createBitmap(
            text, BarcodeFormat.CODE_128,
            imageView.width,
            imageView.height,
            0
        )
        imageView.setImageBitmap(bitmap)
    }

    private fun generateQRCode(imageView: ImageView, text: String) {
        imageView.post {
            drawQrCode(text, imageView)
        }
    }

    private fun drawQrCode(text: String, imageView: ImageView) {
        // The width is used for both sides, so the QR bitmap is always square.
        val bitmap =
            NetworkUtils.createBitmap(text, BarcodeFormat.QR_CODE, imageView.width, imageView.width, 0)
        imageView.setImageBitmap(bitmap)
    }

    private fun applyInsetMargins(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The close button is assumed to sit in a ConstraintLayout. The left, right and bottom
        // margins are kept and the top is set to the status bar inset.
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        val marginLayoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
        lp.setMargins(
            marginLayoutParams?.leftMargin ?: 0,
            insets.systemWindowInsetTop,
            marginLayoutParams?.rightMargin ?: 0,
            marginLayoutParams?.bottomMargin ?: 0
        )
        view.layoutParams = lp
        // Consumed so the insets are not passed on further.
        return insets.consumeSystemWindowInsets()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = DialogBarcodeNumberBinding.inflate(inflater, container, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.btnClose, ::applyInsetMargins)

        // Called before anything else so the original brightness is captured first.
        applyBrightness(true)

        val brand = requireArguments().getString(ARG_BRAND)
        val title = requireArguments().getString(ARG_TITLE)

        // A blank or missing title keeps the layout's default text.
        if (!title.isNullOrBlank()) {
            binding.tvTitle.text = title
        }

        binding.tvBrand.text = if (brand.isNullOrBlank()) {
            binding.root.context.resources.getString(R.string.label_my_code)
        } else {
            brand
        }
        binding.tvNumber.text = number.spaceEvery(4)

        generateQRCode(binding.ivQRCode, number)
        generateBarcode(binding.ivBarcode, number)

        binding.btnClose.setOnClickListener(::onCloseClicked)

        return binding.root
    }

    override fun onDestroy() {
        // Sets the brightness back to the value captured when the view was created.
        applyBrightness(false)
        if (!subscription.isDisposed) subscription.dispose()
        super.onDestroy()
    }

    private fun onCloseClicked(v: View) {
        onBackPressedFragment()
    }

    companion object {
        private const val ARG_BRAND = "brand"
        private const val ARG_NUMBER = "number"
        private const val ARG_TITLE = "title"
        /**
         * Returns only the argument bundle; a null brand shows the "my code" label and a null
         * title keeps the default.
         */
        fun newInstance(brand: String?, number: String, title: String? = null) =
            bundleOf(ARG_BRAND to brand, ARG_NUMBER to number, ARG_TITLE to title)
    }
}
