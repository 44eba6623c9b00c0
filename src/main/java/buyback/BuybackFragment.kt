/*
 * Collects the details for a buyback of a card balance: the bank account, phone, email, an ID card
 * image and an amount. It validates them, asks for confirmation, uploads a new ID card image if
 * needed, then sends the create request and shows the result. The view model's LiveData (card
 * detail, buyback value, bank list and saved bank account) is observed in onViewCreated and drives
 * the bind methods. A camera or gallery pick is saved through viewModel.saveImage and kept as
 * viewModel.idCard. That file decides whether confirming goes through uploadIdCard before
 * submitBuyback. A successful create ends the hosting activity with RESULT_OK.
 */
package buyback

import adapter.BankAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.sheet.FileOptionsBottomSheet
import buyback.BuybackViewModel.BankDetail
import buyback.BuybackViewModel.BuybackForm
import buyback.BuybackViewModel.BuybackValue
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.binding.DialogBuybackConfirmationBinding
import app.binding.DialogBuybackSuccessBinding
import app.binding.FragmentBuybackBinding
import com.eldarel.catalog.ui.category.buyback.BuybackBankActivity
import com.eldarel.common.model.network.request.BuybackRequest
import com.eldarel.common.model.network.response.CreateBuybackResponse
import com.eldarel.suntory.R
import com.eldarel.suntory.catalog.R as CatalogR
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.ui.home.detail.transactions.detail.TrxDetailActivity
import com.eldarel.wallet.utils.NetworkUtils
import model.BankAccount
import pub.devrel.easypermissions.EasyPermissions
import app.wallet.api.Resource
import app.location.ImageStorage.LoadState
import app.location.ImageStorage.SaveCode
import app.common.ui.AmountFormatter
import utils.CardNumberFormatter
import app.common.ui.NumberFormatter
import app.common.ui.UriPathResolver
import app.common.ui.createImageFile
import app.common.ui.hide
import app.common.ui.handleFragmentGenericState
import app.common.ui.hideKeyboard
import app.common.ui.loadUrlInto
import app.common.ui.openCameraWithResult
import app.common.ui.pickImage
import app.common.ui.provideViewModel
import app.common.ui.showFragmentToast
import app.common.ui.showFragmentToastRes
import app.common.ui.show
import viewbinding.viewBinding
import watcher.AmountTextWatcher
import java.io.IOException

class BuybackFragment : BaseFragment(CatalogR.layout.fragment_buyback), EasyPermissions.PermissionCallbacks {

    /**
     * Shared state for the whole flow lives here: idCard holds the local ID card file, and the
     * LiveData fields feed the observers registered in onViewCreated.
     */
    val viewModel: BuybackViewModel by lazy { provideViewModel(BuybackViewModel()) }
    /**
     * Both permissions must already be granted before the file options sheet opens. The same array
     * is passed when asking for them.
     */
    val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    private val binding by viewBinding(FragmentBuybackBinding::bind)
    private val galleryLauncher = pickImage { uri -> onGalleryResult(uri) }
    /**
     * The capture's uri is forwarded, but onCameraResult reads the target file from
     * viewModel.idCard, which takePhoto sets before launching.
     */
    private val cameraLauncher = openCameraWithResult { result -> onCameraResult(result?.uri) }

    /* ============================= Launcher Handler ============================= */

    /**
     * Handles the result from the image capture intent.
     */
    private fun onCameraResult(uri: Uri?) {
        // The loader is dismissed first, whatever the outcome.
        loader?.dismiss()
        try {
            // No file means no capture was started from this fragment. A capture that cannot be
            // decoded is dropped silently and its file is cleared.
            val file = viewModel.idCard ?: return
            val b = BitmapFactory.decodeFile(file.absolutePath)
            if (b != null) {
                // The capture file's own path goes to saveImage together with the decoded bitmap.
                saveIdCardImage(b, file.absolutePath)
            } else {
                viewModel.setIdCardFile(null)
            }
        } catch (e: Exception) {
            // Any exception here, including one from saveIdCardImage, ends in the generic error
            // toast.
            showFragmentToastRes(R.string.something_went_wrong)
            e.printStackTrace()
        }
    }

    /**
     * Handles the result from the image chooser intent.
     */
    private fun onGalleryResult(uri: Uri?) {
        loader?.dismiss()
        // A null uri means the chooser closed without a pick, so nothing changes.
        uri ?: return
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
            if (bitmap != null) {
                // The resolved file path is passed to saveImage alongside the loaded bitmap.
                val path = UriPathResolver(context).resolvePath(uri)
                saveIdCardImage(bitmap, path)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            showFragmentToastRes(R.string.something_went_wrong)
        }
    }

    /* ============================= Event Handler ============================= */

    private fun onIdCardClick(view: View) {
        val context = requireContext()
        // Granting the permissions does not open the sheet by itself, because onPermissionsGranted
        // does nothing. The user has to tap the image again.
        if (EasyPermissions.hasPermissions(context, *permissions)) {
            // The camera option runs takePhoto. The gallery option launches the picker with 0 as
            // its input.
            FileOptionsBottomSheet(::takePhoto, { galleryLauncher.launch(0) }).show(childFragmentManager, "")
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_desc_camera),
                7,
                *permissions
            )
        }
    }

    private fun onBankListChanged(adapter: BankAdapter, bankList: List<BankAccount>?) {
        // A null list is shown as an empty list rather than leaving stale rows.
        adapter.submitList(bankList ?: emptyList())
    }

    /**
     * Fills the form from the saved bank detail. When the account is null, the bank fields are
     * cleared, but phone and email still fall back to the card's values. The account image URL is
     * loaded as the ID card preview, and validateAndSubmit later reuses it as idCardPath when no
     * new file was picked.
     */
    private fun bindBuybackDetail(binding: FragmentBuybackBinding, fragment: BuybackFragment, bankAccount: BankDetail?) {
        if (bankAccount == null) return
        val account = bankAccount.account
        binding.etBankName.setText(account?.name)
        binding.etAccountNumber.setText(account?.number)
        binding.etAccountHolder.setText(account?.holder)
        binding.etPhone.setText(account?.phone ?: bankAccount.card.phone)
        binding.etEmail.setText(account?.email ?: bankAccount.card.email)
        Glide.with(fragment).load(account?.image).diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.ivIdCard)
    }

    /**
     * The first balance's amount is the ceiling for the input, or 0 when there is none. The
     * watcher's callback clamps what the user types. For example, with a maximum of 50000, typing
     * 80000 posts 50000 and checks the box, while typing 20000 posts 20000 and unchecks it. Each
     * emission resets the percent to 0.0, then the merchant country may set its own value and the
     * bank name mode.
     */
    private fun bindCardDetail(textWatcher: AmountTextWatcher, binding: FragmentBuybackBinding, fragment: BuybackFragment, cardDetail: CardDetail?) {
        if (cardDetail == null) return
        val maxBalance = cardDetail.balances.firstOrNull()?.amount ?: 0.0
        textWatcher.setOnPercentChanged { _, value ->
            val percent = value ?: 0.0
            val result = if (percent > maxBalance) maxBalance else percent
            fragment.viewModel.percentAmount.postValue(result)
            // Changing the box from unchecked to checked fires updatePercentAmount, which writes
            // the maximum back into the input.
            binding.cbPercent.isChecked = result >= maxBalance
        }
        textWatcher.setBalance(maxBalance)

        val displayNumber = cardDetail.displayNumber
        val amount = cardDetail.balances.firstOrNull()?.amount ?: 0.0
        binding.tvCardNumber.text = CardNumberFormatter.format(4, displayNumber)
        binding.tvBalance.text = AmountFormatter.format(amount, cardDetail.merchant?.id)

        // Handle checkbox percent
        binding.cbPercent.setOnCheckedChangeListener { buttonView, isChecked -> updatePercentAmount(binding, maxBalance, isChecked) }
        // This reset runs on every card detail emission, before the country-specific value below.
        fragment.viewModel.setPercent(0.0)

        // Disable bank name editable for ID
        when (cardDetail.merchant?.country) {
            // With no country, the bank name field keeps whatever configuration it already had.
            null -> Unit
            "ID" -> {
                fragment.viewModel.setPercent(10_000.0)
                val hint = fragment.getString(R.string.choose_bank)
                // The field becomes a picker. With focus in touch mode turned off, a tap reaches
                // the click listener instead of first taking focus and opening the keyboard.
                binding.etBankName.setOnClickListener { openBankPicker(fragment, it) }
                binding.etBankName.isClickable = true
                binding.etBankName.isFocusableInTouchMode = false
                binding.etBankName.hint = hint
                binding.tilBankName.hint = hint
            }
            else -> {
                val hint = fragment.getString(R.string.bank_name)
                // Other countries type the bank name directly, so the field is not a picker.
                binding.etBankName.isClickable = false
                binding.etBankName.isFocusableInTouchMode = true
                binding.etBankName.hint = hint
                binding.tilBankName.hint = hint
            }
        }
    }

    /**
     * Only checking acts. Unchecking leaves the typed amount as it is.
     */
    private fun updatePercentAmount(binding: FragmentBuybackBinding, maxPercent: Double, isChecked: Boolean) {
        if (isChecked) {
            binding.etInputAmount.setText(NumberFormatter.formatAmount(maxPercent))
        }
    }

    private fun openBankPicker(fragment: BuybackFragment, ev: View) {
        // Request code 123 is matched in onActivityResult to read the chosen bank.
        fragment.startActivityForResult(
            Intent(
                fragment.requireContext(), BuybackBankActivity::class.java
            ), 123
        )
    }

    private fun onSubmitClick(view: View) {
        validateAndSubmit()
    }

    /**
     * Colours the value green once it reaches minBuybackAmount. The form shows only for a positive
     * amount at or above the minimum. For example, with a minimum of 50000, an amount of 30000 and
     * a non-blank input, the form is hidden and the minimum note is shown. With a blank input,
     * both panels are hidden.
     */
    private fun bindBuybackValue(binding: FragmentBuybackBinding, fragment: BuybackFragment, value: BuybackValue?) {
        if (value == null) return

        binding.tvBuybackValue.text = AmountFormatter.format(value.amount, fragment.viewModel.cardDetail.value?.merchant?.id)
        binding.tvBuybackValue.setTextColor(ContextCompat.getColor(fragment.requireContext(), if (value.amount >= fragment.viewModel.minBuybackAmount) R.color.lighterGreenAppColor else R.color.text_tertiary))

        if (value.amount > 0 && value.amount >= fragment.viewModel.minBuybackAmount) {
            binding.llBuybackForm.show()
            binding.llBuybackRestricted.hide()
        } else {
            binding.llBuybackForm.hide()
            if (binding.etInputAmount.text.toString().isBlank()) {
                binding.llBuybackRestricted.hide()
            } else {
                binding.llBuybackRestricted.show()
                binding.tvMinNote.text = fragment.getString(R.string.min_buyback_note, AmountFormatter.format(fragment.viewModel.minBuybackAmount))
            }
        }
    }

    /**
     * Every check runs, so all field errors and toasts appear together instead of stopping at the
     * first failure. The form goes to the confirmation dialog only if no check failed.
     */
    private fun validateAndSubmit() {
        var validForm = true

        val bankName = binding.etBankName.text.toString().trim()
        val bankAccount = binding.etAccountNumber.text.toString().trim()
        val bankHolder = binding.etAccountHolder.text.toString().trim()
        val phone = binding.etPhone.text.toString().trim()
        val email = binding.etEmail.text.toString().trim()
        // This stored image URL is the ID card path unless a new file is uploaded later, which
        // replaces it.
        val idCardPath = viewModel.bankAccount.value?.account?.image
        val amount = viewModel.buybackValue.value?.amount ?: 0.0
        val fee = viewModel.buybackValue.value?.fee ?: 0.0


        if (bankName.isBlank()) {
            binding.etBankName.error = getString(R.string.required_bank_account_name)
            validForm = false
        }
        if (bankAccount.isBlank()) {
            binding.etAccountNumber.error = getString(R.string.required_bank_account_number)
            validForm = false
        }
        if (bankHolder.isBlank()) {
            binding.etAccountHolder.error = getString(R.string.required_bank_account_holder)
            validForm = false
        }
        // An empty value also fails these pattern matches, so phone and email need no separate
        // blank check.
        if (!Patterns.PHONE.matcher(phone).matches()) {
            binding.etPhone.error = getString(R.string.invalid_phone_format)
            validForm = false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.etEmail.error = getString(R.string.invalid_email_format)
            validForm = false
        }

        // Either a newly picked local file or a stored image URL satisfies the ID card
        // requirement.
        if (viewModel.idCard == null && TextUtils.isEmpty(idCardPath)) {
            showFragmentToast(getString(R.string.required_id_card_image))
            validForm = false
        }

        if (amount < viewModel.minBuybackAmount) {
            showFragmentToast(getString(R.string.min_buyback_note, AmountFormatter.format(viewModel.minBuybackAmount)))
            validForm = false
        }

        if (validForm) {
            // A missing merchant id becomes 0. Both the local file and the stored path go into the
            // form.
            val buybackForm = BuybackForm(bankName, bankAccount, bankHolder, email, phone, amount, fee, viewModel.cardDetail.value?.merchant?.id
                ?: 0, viewModel.idCard, idCardPath)
            // The dialog calls onRetry whenever the form carries a local file, which uploads it
            // first. Otherwise onSubmit sends the form with its existing path.
            BuybackConfirmationDialog.newInstance(buybackForm, object : BuybackConfirmationDialog.ConfirmationListener {
                override fun onSubmit(form: BuybackForm) {
                    submitBuyback(form)
                }

                override fun onRetry(form: BuybackForm) {
                    uploadIdCard(form)
                }
            }).show(childFragmentManager, "")
        }
    }

    private fun submitBuyback(form: BuybackForm) {
        activity?.hideKeyboard()
        loader?.hide()

        val details = viewModel.cardDetail.value
        val fee = form.fee
        val imagePath = form.idCardPath

        // Submission needs the card detail, a positive fee and a non-blank image path. Any of them
        // missing ends in the generic error toast, with no request sent.
        if (details == null || fee <= 0.0 || imagePath.isNullOrBlank()) {
            showFragmentToastRes(R.string.something_went_wrong)
            return
        }

        // The card id is sent as a string, together with the fee and the form's account and
        // contact fields.
        val request = BuybackRequest(details.card.id.toString(), fee, form.accountName, form.accountNumber, form.accountHolder,
            form.phone, form.email, imagePath
        )

        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            // Each submission observes the LiveData that createBuyback returns, for as long as the
            // view lives.
            viewModel.createBuyback(request).observe(viewLifecycleOwner) { handleCreateResult(this, it) }
        } else {
            showFragmentToastRes(R.string.no_internet_connection)
        }
    }

    /**
     * The loader shows only while Loading and hides on any other state. The generic state handler
     * runs for every response, success included.
     */
    private fun handleCreateResult(fragment: BuybackFragment, response: Resource<CreateBuybackResponse>) {
        when (response) {
            is Resource.Loading -> loader?.show()
            else -> loader?.hide()
        }

        if (response is Resource.ResourceSuccess) {
            val data = response.data
            // The order id is shown as the invoice text, and the response id is the transaction
            // opened from the dialog.
            BuybackSuccessDialog.newInstance(data.order?.id, data.id, object : BuybackSuccessDialog.SuccessListener {
                override fun onClose() {
                    finishAfterSuccess()
                }

                override fun onOpenTransaction(id: Long) {
                    val intent = TrxDetailActivity.createIntentById(requireContext(), id, false)
                    startActivity(intent)
                    // The transaction screen is started before this activity finishes, so it stays
                    // open after the form closes.
                    finishAfterSuccess()
                }

            }).show(childFragmentManager, "")
        }
        fragment.handleFragmentGenericState(response)
    }

    private fun finishAfterSuccess() {
        // The caller receives RESULT_OK before the activity closes.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /* ============================= Private Helper ============================= */

    /**
     * Saves the picked ID card image and shows it.
     */
    private fun saveIdCardImage(bitmap: Bitmap?, path: String?) {
        // Only a success code with a file stores the file and shows its preview. A size overflow
        // gets its own toast, and every other outcome gets the generic one.
        val result = viewModel.saveImage(requireContext(), bitmap, path)
        if (result.code == SaveCode.SAVE_SUCCESS && result.file != null) {
            val file = result.file
            viewModel.setIdCardFile(file)
            binding.ivIdCard.loadUrlInto(file!!.path)
        } else if (result.code == SaveCode.SAVE_EXCEED_SIZE) {
            showFragmentToastRes(R.string.error_upload_image_size)
        } else {
            showFragmentToastRes(R.string.something_went_wrong)
        }
    }

    /**
     * Creates an image file and opens the camera to capture into it.
     */
    private fun takePhoto() {
        // When no file can be created, nothing is launched.
        val imageFile = createImageFile()
        if (imageFile != null) {
            // The file is stored before launching, because onCameraResult reads it from the view
            // model.
            viewModel.setIdCardFile(imageFile)
            cameraLauncher.launch(imageFile)
        }
    }

    /* ============================= Lifecycle Event ============================ */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 123 is the code used in openBankPicker. The field takes the "selectedBank" extra, and
        // its error is cleared only when the value is not blank.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            val value = data?.getStringExtra("selectedBank")
            with(binding.etBankName) {
                setText(value)
                if (!value.isNullOrBlank()) error = null
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions call the callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            val transparent = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            // A transparent drawable stands in until an ID card image is loaded.
            ivIdCard.setImageDrawable(ColorDrawable(transparent))

            // One watcher per view is created here and handed to bindCardDetail, which sets its
            // balance and clamp callback.
            val textWatcher = AmountTextWatcher(etInputAmount)
            etInputAmount.addTextChangedListener(textWatcher)

            val adapter = BankAdapter()
            rvBanks.layoutManager = LinearLayoutManager(requireContext())
            rvBanks.adapter = adapter

            ivIdCard.setOnClickListener(::onIdCardClick)

            // All observers use viewLifecycleOwner, so they stop when the view is destroyed.
            viewModel.cardDetail.observe(viewLifecycleOwner, { bindCardDetail(textWatcher, binding, this@BuybackFragment, it) })
            btnSubmit.setOnClickListener(::onSubmitClick)

            viewModel.buybackValue.observe(viewLifecycleOwner, { bindBuybackValue(binding, this@BuybackFragment, it) })
            viewModel.bankList.observe(viewLifecycleOwner, { onBankListChanged(adapter, it) })
            viewModel.bankAccount.observe(viewLifecycleOwner, { bindBuybackDetail(binding, this@BuybackFragment, it) })
        }
    }

    /**
     * No action follows a grant or a denial. Access is checked again on the next tap of the ID
     * card image.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) = Unit

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) = Unit

    /**
     * A form without a local file returns at once. Otherwise the upload starts and its result is
     * observed until it leaves Loading.
     */
    private fun uploadIdCard(buybackForm: BuybackForm) {
        val file = buybackForm.idCard ?: return
        viewModel.processIdCard(requireContext(), file)
        viewModel.uploadResult.observe(viewLifecycleOwner, { handleUploadResult(this@BuybackFragment, buybackForm, it) })
    }

    private fun handleUploadResult(fragment: BuybackFragment, buybackForm: BuybackForm, resultState: LoadState) {
        when (resultState) {
            is LoadState.Loading -> fragment.loader?.show()
            else -> {
                fragment.loader?.dismiss()
                // Observers are removed once a final state arrives, so the next upload's observer
                // is the only one that reacts.
                fragment.viewModel.uploadResult.removeObservers(fragment.viewLifecycleOwner)
                if (resultState is LoadState.Success) {
                    // The uploaded URL replaces the path so that submitBuyback's non-blank path
                    // check passes.
                    buybackForm.idCardPath = resultState.url
                    submitBuyback(buybackForm)
                } else {
                    showFragmentToastRes(R.string.message_upload_image_fail)
                }
            }
        }
    }

    companion object {
        fun create() = BuybackFragment()
    }

    /**
     * The form travels in the arguments, but the listener is only a field set by newInstance. A
     * dialog restored by the system therefore has no listener, and Confirm then just dismisses it.
     */
    class BuybackConfirmationDialog : DialogFragment(CatalogR.layout.dialog_buyback_confirmation) {
        interface ConfirmationListener {
            fun onSubmit(form: BuybackForm)
            fun onRetry(form: BuybackForm)
        }

        private val binding by viewBinding(DialogBuybackConfirmationBinding::bind)

        private val form: BuybackForm? by lazy { requireArguments().getParcelable(KEY_FORM) }
        var listener: ConfirmationListener? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Without a form the dialog closes, and the block below binds nothing.
            if (form == null) dismiss()

            with(binding) {
                form?.let { buybackForm ->
                    tvAmount.text = AmountFormatter.format(buybackForm.amount, buybackForm.merchantId)
                    tvBankName.text = buybackForm.accountName
                    tvAccountNumber.text = buybackForm.accountNumber
                    tvAccountHolder.text = buybackForm.accountHolder
                    // The HTML bolds the working-days part, with "3" given as its format argument.
                    tvNote.text = Html.fromHtml(
                        "${getString(R.string.monitor_buyback_in_transaction)} <b>${getString(R.string.number_of_working_days, "3")}</b>"
                    )

                    btnCancel.setOnClickListener { dismiss() }
                    btnConfirm.setOnClickListener {
                        // A local file means the image still has to be uploaded before submitting.
                        if (buybackForm.idCard != null) {
                            listener?.onRetry(buybackForm)
                        } else {
                            listener?.onSubmit(buybackForm)
                        }
                        // The dialog closes after the listener call, whichever branch ran.
                        dismiss()
                    }
                }
            }
        }

        companion object {
            private const val KEY_FORM = "form"

            fun newInstance(form: BuybackForm, listener: ConfirmationListener?): BuybackConfirmationDialog {
                val dialog = BuybackConfirmationDialog()
                val bundle = Bundle()
                bundle.putParcelable(KEY_FORM, form)
                dialog.arguments = bundle
                dialog.listener = listener
                return dialog
            }
        }
    }

    /**
     * Shows the result of a successful buyback. Its buttons close the flow or open the
     * transaction.
     */
    class BuybackSuccessDialog : DialogFragment(CatalogR.layout.dialog_buyback_success) {
        interface SuccessListener {
            fun onClose()
            fun onOpenTransaction(id: Long)
        }

        private val binding by viewBinding(DialogBuybackSuccessBinding::bind)

        private val invoice: String? by lazy { requireArguments().getString(KEY_INVOICE) }
        /**
         * A missing id reads as -1.
         */
        private val transactionId: Long by lazy { requireArguments().getLong(KEY_ID, -1L) }
        var listener: SuccessListener? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            with(binding) {
                btnDone.setOnClickListener {
                    // The dialog is dismissed before the listener runs, so the listener's finish
                    // or navigation happens after it closes.
                    dismiss()
                    listener?.onClose()
                }
                tvInvoice.text = invoice
                tvMessage.text = Html.fromHtml(
                    "${getString(R.string.monitor_buyback_in_transaction)} <b>${getString(R.string.number_of_working_days, "3")}</b>"
                )
                btnViewDetail.setOnClickListener {
                    dismiss()
                    listener?.onOpenTransaction(transactionId)
                }
            }
        }

        companion object {
            private const val KEY_INVOICE = "invoice"
            private const val KEY_ID = "id"

            /**
             * A null invoice leaves the invoice text empty.
             */
            fun newInstance(invoice: String?, id: Long, listener: SuccessListener?): BuybackSuccessDialog {
                val dialog = BuybackSuccessDialog()
                val bundle = Bundle()
                bundle.putString(KEY_INVOICE, invoice)
                bundle.putLong(KEY_ID, id)
                dialog.arguments = bundle
                dialog.listener = listener
                return dialog
            }
        }
    }
}
