/*
 * Drives a membership form screen: form questions are listed through a FormAdapter, and answers
 * are kept in a view model shared with the grandparent fragment. Once the view exists, three
 * LiveData streams from that view model are observed. formState fills the list and toggles the
 * submit button, statusLiveData sets the button's label and click handler once the detail and form
 * responses have loaded, and policyLinkResult binds the terms text. A submit first validates the
 * answers, then either opens the subscription payment screen for a result or posts the form and
 * watches the outcome. The success paths end by finishing the host activity, some of them handing
 * back the card detail and wallet id as the result.
 */
package com.eldarel.wallet.ui.membership.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.instabug.apm.APM
import com.instabug.apm.model.ExecutionTrace
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.PostFormOpemMembershipResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentFormOpenMembershipBinding
import com.eldarel.wallet.ui.activities.SubscriptionPaymentActivity
import com.eldarel.wallet.ui.membership.detail.DetailViewModel.FormModel
import app.common.ui.*
import app.common.decoration.ItemSpacingDecoration
import app.dialog.ProgressDialogFragment
import app.form.Form
import app.location.OpenMembershipRepo.FormState
import app.form.image.FormAdapter
import app.form.image.ImageUploadController
import app.form.image.ImageUploadController.ValidationResult
import app.wallet.api.Resource
import viewbinding.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DetailFormFragment : BaseFragment(R.layout.fragment_form_open_membership) {

    /**
     * The owner is the parent's parent fragment, so the same view model instance, and the answers
     * saved in it, is shared with whatever that fragment hosts. requireParentFragment throws if
     * this fragment is not nested two levels deep.
     */
    private val viewModel: DetailViewModel by viewModels(ownerProducer = { requireParentFragment().requireParentFragment() })
    /**
     * A single controller serves both roles: it validates the answers on submit and is handed to
     * the adapter in onViewCreated.
     */
    private val formValidator = ImageUploadController(this)
    private val binding: FragmentFormOpenMembershipBinding by viewBinding(
        FragmentFormOpenMembershipBinding::bind
    )

    /**
     * Started when a form post reports Loading, and ended when that post reports any later
     * non-null state.
     */
    private var applyTrace: ExecutionTrace? = null

    /**
     * Set from the form response each time the detail state finishes loading. After a successful
     * post, it decides whether the card is returned to the caller or a request-sent dialog is
     * shown.
     */
    private var joinRequested = false

    /**
     * Null states are ignored. A network state hides the submit button while Loading and shows it
     * for any other state. A FormResult refills the adapter with the question list plus the values
     * already saved in the view model, so answers survive a rebuild of the list.
     */
    private fun handleFormState(adapter: FormAdapter, formState: FormState?) {
        when (formState) {
            null -> return
            is FormState.FormNetworkState -> formState.networkState.let {
                when (it) {
                    is Resource.Loading -> binding.btSubmit.hide()
                    else -> {
                        binding.btSubmit.show()
                    }
                }
                // Success is skipped here because the list itself arrives separately as a
                // FormResult state.
                if (it !is Resource.ResourceSuccess<*>) {
                    handleFragmentGenericState(it)
                }
            }
            is FormState.FormResult -> adapter.submitForms(
                formState.list,
                viewModel.getFormValues()
            )
        }
    }

    /**
     * Acts only when the status is FINISHED; null and other statuses do nothing. The detail
     * response is checked first, then the form response, and the submit button is wired only when
     * both have succeeded.
     */
    private fun handleDetailState(adapter: FormAdapter, statusModel: FormModel?) {
        when {
            statusModel == null -> {
                return
            }
            statusModel.status == FormModel.Status.FINISHED -> {
                val model = statusModel.responseDetail

                when (model) {
                    null -> return
                    is Resource.ResourceSuccess<OpenMembershipDetailResponse> -> {
                        val response = model.data
                        // A subscription counts only with a positive id. A missing subscription, a
                        // missing id or id 0 gives false, while id 7 gives true.
                        val isSubscription = (response.subscription?.id?.let { it > 0 }) ?: false

                        // A card that already exists is handed back to the caller right away
                        if (!response.cardInfo?.cardDetail.isNullOrBlank()) {
                            activity?.apply {
                                val intent = Intent().apply {
                                    Bundle().apply {
                                        putString("card_detail", response.cardInfo!!.cardDetail!!)
                                        // A missing wallet id is sent back as 0.
                                        putLong("wallet_id", response.cardInfo!!.walletId ?: 0)
                                    }.also { putExtras(it) }
                                }
                                setResult(Activity.RESULT_OK, intent)
                            }
                            activity?.finish()
                            return
                        }

                        val formModel = statusModel.responseForm

                        when (formModel) {
                            null -> return
                            is Resource.ResourceSuccess<OpenMembershipFormResponse> -> {
                                val formResponse = formModel.data
                                // Built on first use, which is the screen log just below, and then
                                // reused for the apply event in the click handler.
                                val basicBundle by lazy {
                                    Bundle().apply {
                                        putString("program_name", response.programName)
                                        putString("merchant", response.merchant)
                                        // This flag is 1 whenever a subscription object exists,
                                        // even if its id is not positive, so it can differ from
                                        // isSubscription.
                                        putInt("subscription", if (response.subscription != null) 1 else 0)
                                    }
                                }

                                AnalyticsTracker.getInstance().logScreen(
                                    screenName = "Membership Form", params = basicBundle
                                )

                                // The listener captures this particular response and form; a later
                                // FINISHED state installs a new listener in its place.
                                binding.btSubmit.setOnClickListener {
                                    onSubmitClicked(
                                        adapter,
                                        isSubscription,
                                        response,
                                        basicBundle,
                                        formModel,
                                        response.merchant.orEmpty()
                                    )
                                }

                                joinRequested = formResponse.joinRequested == true
                                // Label precedence: a join request wins over a subscription, which
                                // wins over the default activation label.
                                binding.btSubmit.text = when {
                                    formResponse.joinRequested == true -> {
                                        getString(R.string.button_request_join_membership)
                                    }
                                    isSubscription -> {
                                        getString(R.string.button_subscribe_now)
                                    }
                                    else -> {
                                        getString(R.string.activate_now)
                                    }
                                }
                            }
                            else -> {
                                // A failed form response goes through handleFailure, which toasts
                                // the error and navigates back.
                                handleFailure(formModel)
                            }
                        }
                    }
                    else -> {
                        // A failed detail response goes through handleFailure as well, so the form
                        // response is never read in that case.
                        handleFailure(model)
                    }
                }
            }
        }
    }

    /**
     * Reads the current form list from the view model and does nothing unless the state is a
     * FormResult. A validation error gives a toast with the exception message. Unanswered forms
     * and invalid emails each mark every affected field through the adapter and show a toast. A
     * pass logs the apply event and then either starts payment or posts the form.
     */
    private fun onSubmitClicked(
        adapter: FormAdapter,
        isSubscription: Boolean,
        response: OpenMembershipDetailResponse,
        basicBundle: Bundle,
        responseForm: Resource.ResourceSuccess<OpenMembershipFormResponse>,
        merchant: String
    ) {
        val form = viewModel.formState.value

        val list = (form as? FormState.FormResult)?.list ?: return
        val simpleForm = mutableMapOf<Form, String>()
        when (val formValues = formValidator.validateForms(list, viewModel.getFormValues())) {
            is ValidationResult.ValidationError -> {
                showFragmentToast(getString(R.string.something_went_wrong) + "\n" + formValues.exception?.message)
            }
            is ValidationResult.UnansweredForms -> {
                formValues.unanswered.forEach {
                    // Each unanswered form gets the fill-field message formatted with its own
                    // question text, so a question "Name" yields that message about "Name".
                    simpleForm[it] = String.format(getString(R.string.error_fill_field), it.question)
                }
                adapter.showErrors(simpleForm)
                showFragmentToastRes(R.string.error_empty_form)
            }
            is ValidationResult.InvalidEmailForms -> {
                formValues.forms.forEach {
                    simpleForm[it] = getString(R.string.message_email_invalid)
                }
                adapter.showErrors(simpleForm)
                showFragmentToastRes(
                    R.string.message_email_invalid
                )
            }
            ValidationResult.ValidationPassed -> {
                AnalyticsTracker.getInstance().logEvent("open_membership_apply", basicBundle)

                if (isSubscription) {
                    // A subscription that converts to a null program ends the submit without any
                    // message.
                    val program = response.subscription?.toSubscriptionProgram() ?: return

                    // The customer request is built off the main thread; the UI is touched on Main
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The Boolean returned here is passed unchanged to the payment screen.
                        val isGeneratingCustomer = viewModel.generateCustomer(true)
                        val responseData = responseForm.data
                        // Without a URL in the form response no payment screen can be opened, so a
                        // generic error toast is shown on Main instead.
                        responseData.url?.let { url ->
                            val intent = SubscriptionPaymentActivity.newIntent(
                                requireActivity(),
                                program,
                                url,
                                responseData.paymentId,
                                "subscriptionNew",
                                "open_membership",
                                isGeneratingCustomer,
                                null,
                                responseData.orderId,
                                merchant
                            )

                            launch(Dispatchers.Main) {
                                // Request code 1 is the one onActivityResult checks for.
                                startActivityForResult(intent, 1)
                            }
                        } ?: launch(Dispatchers.Main) {
                            this@DetailFormFragment.showFragmentToastRes(R.string.something_went_wrong)
                        }
                    }
                } else {
                    submitForm(response)
                }
            }
        }
    }

    /**
     * Posts the answers for the response's formId and observes the result on the view lifecycle.
     * The progress dialog is looked up by a tag equal to its message text, or created if absent,
     * and is made non-cancelable. The first block handles the outcome; the second shows the dialog
     * and starts the trace on Loading, and dismisses the dialog and ends the trace on any other
     * state.
     */
    private fun submitForm(response: OpenMembershipDetailResponse) {
        val message =getString(R.string.label_your_card_is_being_prepared)
        val loadingFragment =
            childFragmentManager.findFragmentByTag(message)
                ?: ProgressDialogFragment.newInstance(message)

        (loadingFragment as ProgressDialogFragment).isCancelable = false

        viewModel.postFormOpenMembership(response.formId).observe(viewLifecycleOwner) { result ->

            when (result) {
                // A null emission returns from the observer before the dialog handling below, so
                // the dialog is neither shown nor dismissed for it.
                null -> return@observe
                is Resource.ResourceSuccess<*> -> {
                    val operationResponse = result.data as PostFormOpemMembershipResponse
                    if (operationResponse.success) {
                        // For a normal activation, the new card detail and wallet id go back to
                        // the caller. When the form only requested to join, a dialog titled with
                        // the program name is shown instead, and closing it finishes the activity.
                        if (!joinRequested) {

                            activity?.apply {
                                val intent = Intent().apply {
                                    Bundle().apply {
                                        putString("card_detail", operationResponse.params?.cardDetail)
                                        putLong("wallet_id", operationResponse.params?.walletId ?: 0)
                                    }.also { putExtras(it) }
                                }
                                setResult(Activity.RESULT_OK, intent)
                            }
                            activity?.finish()
                        } else {
                            showConfirmDialog(
                                String.format(
                                    getString(R.string.title_success_locked_membership),
                                    response.programName
                                ),
                                getString(R.string.content_success_locked_membership),
                                R.drawable.ic_dialog_show_card,
                                textPositive = getString(com.instabug.all.R.string.close),
                                onClickedPositive = { activity?.finish() }
                            )
                        }
                    } else {
                        // A failed operation shows the server's message, or the generic error when
                        // the server sends none.
                        showFragmentToast(operationResponse.message ?: getString(R.string.something_went_wrong))
                    }

                }
                else -> handleFragmentGenericState(result)
            }

            // This block runs after the outcome handling for every non-null state, so the dialog
            // is dismissed even when the activity is already finishing.
            when (result) {
                is Resource.Loading -> {
                    loadingFragment.show(childFragmentManager, message)
                    applyTrace = APM.startExecutionTrace("apply_open_membership")

                }
                else -> {
                    loadingFragment.dismiss()
                    applyTrace?.end()
                }
            }

        }
    }

    /**
     * Passes the failure to the base handler with a callback that toasts the error message, or the
     * generic text if it has none, and then navigates back.
     */
    private fun handleFailure(failureResponse: Resource<*>) {
        handleFragmentGenericState(failureResponse) {
            activity?.apply {
                val message = it.message ?: getString(R.string.something_went_wrong)
                showToast(message)
            }

            onBackPressedFragment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every returned result, before the request code is checked.
        loader?.dismiss()

        // Request code 1 is the subscription payment screen
        when (requestCode to resultCode) {
            // Any other request code, or a cancelled payment, leaves this screen open.
            1 to Activity.RESULT_OK -> {
                activity?.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the keyboard each time the fragment comes back to the foreground.
        hideKeyboardFor(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TransferNetworkLossHandler.getInstance(requireContext())

        // Every change of answers reported by the adapter is stored in the view model, which is
        // where handleFormState reads them back from.
        val adapter = FormAdapter(formValidator) { formValues ->
            viewModel.saveFormValues(formValues)
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // Spaces the form items 16 dp apart, converted to pixels for this device.
            addItemDecoration(ItemSpacingDecoration(16.dpToPx()))
        }

        // Both observers below receive the same adapter, so list content and submit wiring always
        // refer to one list.
        viewModel.formState.observe(viewLifecycleOwner) {
            handleFormState(adapter, it)
        }

        viewModel.statusLiveData.observe(viewLifecycleOwner) {
            handleDetailState(adapter, it)
        }

        // The observer itself is built by the view model from the terms text view and the shimmer
        // layout.
        viewModel.policyLinkResult.observe(
            viewLifecycleOwner,
            viewModel.bindPolicyLink(binding.tvTermsAndPrivacy, binding.shimmerLayout)
        )
    }

    companion object
}
