/*
 * Shows a card registration screen: it loads a card's details and a list of form questions from a
 * view model shared with the host activity, and renders them in a list. The card detail decides
 * the title, header image, description and submit button label. Answers typed into the list are
 * pushed back to the view model, and the submit button validates them before asking the view model
 * to process the card. On success the host activity finishes with an OK result.
 */
package com.eldarel.wallet.ui.home.registration

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import card.registration.CardRegistrationViewModel
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentRegistrationCardBinding
import app.common.decoration.ItemSpacingDecoration
import app.common.ui.HtmlFormatter
import app.common.ui.dpToPx
import app.common.ui.handleFragmentErrorState
import app.common.ui.hide
import app.common.ui.loadUrlInto
import app.common.ui.show
import app.common.ui.showFragmentToast
import app.common.ui.showFragmentToastRes
import app.form.image.FormAdapter
import app.form.image.ImageUploadController
import app.wallet.api.Resource
import viewbinding.viewBinding

class RegistrationFormFragment : BaseFragment(R.layout.fragment_registration_card) {

    /**
     * The same controller instance is given to the adapter and used again on submit to validate
     * the collected answers.
     */
    private val formValidator = ImageUploadController(this)

    /**
     * Scoped to the activity, so other fragments in the same activity see the same card detail,
     * forms and answers.
     */
    private val viewModel: CardRegistrationViewModel by viewModels(ownerProducer = { requireActivity() })

    private val binding by viewBinding(FragmentRegistrationCardBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.policyLink.observe(viewLifecycleOwner,
            viewModel.getPolicyObserver(binding.tvTermsAndPrivacy, binding.cbTermsAndPrivacy))

        binding.btnBack.setOnClickListener { onBackClick(it) }

        val adapter = FormAdapter(formValidator) { answerMap ->
            viewModel.updateAnswers(answerMap)
        }

        binding.rvForm.apply {
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            addItemDecoration(ItemSpacingDecoration(16.dpToPx()))
        }

        viewModel.cardDetail.observe(viewLifecycleOwner) {
            bindCardDetail(viewModel, it, adapter)
        }

        viewModel.cardDetailState.observe(viewLifecycleOwner) {
            renderLoadingState(it)
        }

        // Loading starts after the card detail and state observers are attached.
        viewModel.loadCardDetail()

        viewModel.forms.observe(viewLifecycleOwner) { forms ->
            if (forms == null) return@observe

            // The view model's current answers are passed along with the forms, so a new list of
            // forms keeps answers already entered.
            adapter.submitForms(forms, viewModel.answers)
        }
    }

    private fun bindCardDetail(
        viewModel: CardRegistrationViewModel,
        cardDetail: CardDetailResponse?,
        adapter: FormAdapter,
    ) {
        cardDetail ?: return

        // For example, a user present, card number "1234" and no customer id gives shouldSignup
        // true: title register_customer and button btn_register. With a customer id and
        // needsRegistration false, the title is the card name and the button is add_card.
        val canLinkCard = !cardDetail.card.number.isNullOrBlank()
        // A logged-in user with a linkable card still has to register when no customer is attached yet
        val shouldSignup = cardDetail.user != null && canLinkCard &&
            (cardDetail.loyalty.customer?.id == null || cardDetail.loyalty.needsRegistration)

        binding.tvTitle.text = if (shouldSignup) getString(R.string.register_customer) else cardDetail.name

        // The program profile image wins over the card image; a null or blank result hides the
        // image container.
        val headerImage = cardDetail.program.cardProgramProfile?.imageUrl ?: cardDetail.cardImage

        if (!headerImage.isNullOrBlank()) {
            binding.ivCardImage.loadUrlInto(headerImage)
            binding.cvImage.show()
        } else {
            binding.cvImage.hide()
        }

        // Outside sign-up, a card number means adding an existing card, otherwise the card is
        // activated.
        binding.btnSubmit.text = when {
            shouldSignup -> getString(R.string.btn_register)
            else -> if (!cardDetail.card.number.isNullOrBlank()) {
                getString(R.string.add_card)
            }
            else {
                getString(R.string.activate_now)
            }
        }

        binding.tvDescription.visibility = if (cardDetail.card.showDescription!!) View.VISIBLE else View.GONE
        binding.tvDescription.text = cardDetail.card.description?.let(HtmlFormatter::format)

        // The listener is replaced on each new card detail, and forms and answers are read at
        // click time, so the latest answers are validated; no forms yet means the click does
        // nothing.
        binding.btnSubmit.setOnClickListener {
            val forms = viewModel.forms.value ?: return@setOnClickListener
            val answers = viewModel.answers
            val validationResult = formValidator.validateForms(forms, answers)

            when (validationResult) {
                ImageUploadController.ValidationResult.ValidationPassed -> {
                    // The callback can fire more than once: Processing shows the loader, and
                    // Failure or Completed dismisses it before reporting the error or closing the
                    // activity.
                    viewModel.processCard(answers) { processResult ->
                        when (processResult) {
                            is CardRegistrationViewModel.ProcessResult.Processing -> {
                                loader?.show()
                            }
                            is CardRegistrationViewModel.ProcessResult.Failure -> {
                                loader?.dismiss()
                                handleFragmentErrorState(processResult.error)
                            }
                            is CardRegistrationViewModel.ProcessResult.Completed -> {
                                loader?.dismiss()
                                activity?.let(::finishWithResult)
                            }
                        }
                    }
                }
                is ImageUploadController.ValidationResult.UnansweredForms -> {
                    // Each unanswered form gets its own message built from its question, shown
                    // inline by the adapter along with a general toast.
                    val errorMap = validationResult.unanswered.associateWith { form ->
                        getString(R.string.error_fill_field).format(form.question)
                    }

                    adapter.showErrors(errorMap)
                    showFragmentToastRes(R.string.error_empty_form)
                }
                is ImageUploadController.ValidationResult.InvalidEmailForms -> {
                    val errorMap = validationResult.forms.associateWith { form ->
                        getString(R.string.message_email_invalid)
                    }

                    adapter.showErrors(errorMap)
                    showFragmentToastRes(R.string.message_email_invalid)
                }
                is ImageUploadController.ValidationResult.ValidationError -> {
                    showFragmentToast(getString(R.string.something_went_wrong) + "\n${validationResult.exception?.message}")
                }
            }

        }

        // Enabled here, once a non-null card detail has been bound and the click listener is in
        // place.
        binding.btnSubmit.isEnabled = true
    }

    private fun renderLoadingState(state: Resource<CardDetailResponse>) {
        // Loading swaps the content for the shimmer; any other state, success or error, restores
        // the content.
        when (state) {
            is Resource.Loading -> {
                binding.shimmer.show()
                binding.shimmer.startShimmerAnimation()
                binding.nsvContent.hide()
            }
            else -> {
                binding.shimmer.stopShimmerAnimation()
                binding.shimmer.hide()
                binding.nsvContent.show()
            }
        }

        // Errors still show the content and are then passed to the shared fragment error handler.
        if (state is Resource.ErrorState) {
            handleFragmentErrorState(state)
        }
    }

    private fun onBackClick(v: View) {
        requireActivity().onBackPressed()
    }

    /**
     * RESULT_OK tells whoever started this activity that the card was processed.
     */
    private fun finishWithResult(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
