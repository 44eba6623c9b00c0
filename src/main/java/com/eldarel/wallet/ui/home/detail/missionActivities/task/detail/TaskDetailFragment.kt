/*
 * Shows one mission task's details and its answer form, and submits the answers. The fragment
 * observes two LiveData values on an activity-scoped MissionActivitiesViewModel. The taskDetail
 * value drives the title, status banner, rewards, image, description and submit button. The forms
 * value feeds the FormAdapter along with the stored answers, and each edit in the adapter goes
 * back through updateAnswers. On submit, the answers are validated by ImageUploadController, a
 * confirmation dialog calls submitTask, and a successful submission shows a thank-you dialog that
 * navigates up when dismissed.
 */
package com.eldarel.wallet.ui.home.detail.missionActivities.task.detail

import android.os.Bundle
import android.view.View
import androidx.core.text.buildSpannedString
import androidx.core.text.parseAsHtml
import androidx.core.view.isGone
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.wallet.api.Resource
import com.eldarel.common.model.network.response.TaskDetailResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentTaskDetailBinding
import app.common.decoration.ItemSpacingDecoration
import app.dialogs.ConfirmationDialogFragment
import app.form.Form
import app.form.image.FormAdapter
import app.form.image.ImageUploadController
import app.missionactivity.MissionActivitiesViewModel
import app.missionactivity.RewardsTextFormatter
import app.model.isPastDateString
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.dpToPx
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.loadUrlOrElse
import app.common.ui.makeInvisible
import app.common.ui.show
import app.common.ui.showFragmentMessage
import app.common.ui.showFragmentToast
import viewbinding.viewBinding

class TaskDetailFragment : BaseFragment(R.layout.fragment_task_detail) {

    /**
     * One controller instance is handed to the adapter and also used in onSubmitClick to validate
     * answers, so both work on the same object.
     */
    private val imageUploadController = ImageUploadController(this)
    /**
     * Scoped to the host activity, so taskDetail, forms and answers are shared with other
     * fragments of that activity and are not recreated with this fragment's view.
     */
    private val viewModel: MissionActivitiesViewModel by viewModels(ownerProducer = { requireActivity() })
    private val binding by viewBinding(FragmentTaskDetailBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region setup view
        binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        // The refresh spinner is cleared in updateTaskDetail once any non-loading resource
        // arrives, including an error.
        binding.refreshLayout.setOnRefreshListener { viewModel.taskDetail.refresh() }

        // Converts 16 dp to pixels for the gap between form items.
        binding.formList.addItemDecoration(ItemSpacingDecoration(16.dpToPx()))
        // The adapter is kept as a local variable and passed into both observers and the submit
        // handler. Each answer change is pushed to the view model, which onSubmitClick and
        // updateForms read back.
        val adapter = FormAdapter(imageUploadController) { viewModel.updateAnswers(it) }
        binding.formList.adapter = adapter
        // endregion

        viewModel.taskDetail.observe(viewLifecycleOwner) { updateTaskDetail(adapter, it) }
        viewModel.forms.observe(viewLifecycleOwner) { updateForms(adapter, it) }
    }

    private fun updateTaskDetail(adapter: FormAdapter, res: Resource<TaskDetailResponse>?) {
        // A null resource leaves the screen unchanged.
        res ?: return

        // there are 3 state; Loading, ResourceSuccess, and error
        if (res is Resource.Loading) {
            // Clears the task name and the reward rows while loading, so values from an earlier
            // load are not shown when the content reappears.
            binding.requiredLabel.text = ""
            binding.llRewards.removeAllViews()
            binding.progressBar.show()
            binding.lytContent.makeInvisible()
        } else {
            binding.progressBar.hide()
            binding.lytContent.show()
            binding.refreshLayout.isRefreshing = false
        }

        // Loading falls through to the else branch below as well, so it also reaches
        // handleFragmentGenericState.
        if (res is Resource.ResourceSuccess) {
            val data = res.data

            // set click listener for submit button
            binding.bSubmit.setOnClickListener { onSubmitClick(adapter, data, it) }

            // hide the submit section once the end date has passed
            val status = data.memberActivityMissionTask
            // A null endAt gives false, so the submit group stays visible; only a past end date
            // hides it.
            binding.submitGroup.isGone = data.endAt?.let { it.isPastDateString() } ?: false

            // determine status
            when (status?.status) {
                "approved" -> {
                    binding.slStatus.apply {
                        show()
                        setTheme(3)
                        setIcon(R.drawable.ic_16_check_green_circle)
                        setTitle(R.string.label_success)
                        setDescription(R.string.label_challenge_success_subtitle)
                        // The cast picks the String? overload and clears any rejection reason left
                        // from an earlier state.
                        setSubDescription(null as String?)
                    }
                    // Approved and pending hide the submit button; rejected shows it, so
                    // a rejected task can be submitted again.
                    binding.bSubmit.hide()
                }
                "rejected" -> {
                    binding.slStatus.apply {
                        show()
                        setTheme(0)
                        setIcon(R.drawable.ic_16_cancel_red)
                        setTitle(R.string.label_failed)

                        // The formatted end date is inserted into the localized template before
                        // HTML parsing, so the template can carry markup around it.
                        val endAt = DateUtils.formatDate(data.endAt)
                        val descText = String.format(
                            context.getString(R.string.label_challenge_failed_retry_subtitle),
                            endAt
                        ).parseAsHtml()
                        setDescription(descText)

                        // Builds the rejection label, then a line break, then the reason text.
                        val reason = buildSpannedString {
                            append(context.getString(R.string.label_reason_for_rejection))
                            append('\n')
                            append(status?.reason)
                        }
                        setSubDescription(reason)
                    }
                    binding.bSubmit.show()
                }
                "pending" -> {
                    binding.slStatus.apply {
                        show()
                        setTheme(2)
                        setIcon(R.drawable.ic_waiting)
                        setTitle(R.string.label_under_review)
                        setDescription(R.string.label_challenge_pending_subtitle)
                        setSubDescription(null as String?)
                    }
                    binding.bSubmit.hide()
                }
                else -> binding.slStatus.hide()
            }

            binding.requiredLabel.text = data.name

            // display rewards
            val rewards = data.rewards.map { (it.amount ?: 0.0) to (it.rewardName ?: "") }
            if (rewards.isNotEmpty()) {
                binding.llRewards.show()
                // with brings RewardsTextFormatter's showRewardValues extension into scope for the
                // rewards layout.
                with(RewardsTextFormatter) { binding.llRewards.showRewardValues(rewards) }
            } else {
                binding.llRewards.hide()
            }

            // display image
            val imageUrl = data.imageUrl
            // The fallback lambda hides the image view.
            binding.imageView.loadUrlOrElse(imageUrl) {
                binding.imageView.hide()
            }

            // display description
            val description = data.description
            // A null or blank description hides the text view, so no empty block is shown.
            if (description.isNullOrBlank()) {
                binding.tvDescription.hide()
            } else {
                binding.tvDescription.show()
                val html = HtmlFormatter.format(description)
                binding.tvDescription.text = html
            }
        } else handleFragmentGenericState(res)
    }

    private fun onSubmitClick(
        adapter: FormAdapter,
        task: TaskDetailResponse,
        view: View
    ) {
        // If no forms have been loaded yet, the click does nothing.
        val forms = viewModel.forms.value ?: return
        // Checks the current forms against the answers the adapter has stored in the view model.
        val result = imageUploadController.validateForms(forms, viewModel.answers)
        when (result) {
            ImageUploadController.ValidationResult.ValidationPassed -> {
                val dialog = ConfirmationDialogFragment.build {

                    setTitle(getString(R.string.confirmation))
                    setContent(getString(R.string.dialog_are_you_sure_to_submit_answer))
                    setPositiveText(getString(R.string.label_text_yes))
                    setPositiveAction {

                        // The task is submitted only from the positive button. Cancel just closes
                        // the dialog.
                        viewModel.submitTask { res ->
                            if (res is Resource.Loading) loader?.show() else loader?.hide()

                            if (res is Resource.ResourceSuccess) {
                                val data = res.data
                                // Success requires the response to exist and its success flag to
                                // be true. A false or missing flag shows a toast with the server
                                // message appended.
                                if (data?.success == true) {
                                    // show dialog success
                                    ConfirmationDialogFragment.build {
                                        setTitle(getString(R.string.label_thank_you))
                                        setContent(buildString {
                                            append(getString(R.string.dialog_your_answer_has_been_submitted))
                                            // The rewards sentence is added only when the task has
                                            // at least one reward.
                                            if (task.rewards.isNotEmpty()) {
                                                append(" ")
                                                append(getString(R.string.dialog_and_get_your_rewards))
                                            }
                                        })
                                        setIcon(R.drawable.ic_24_check_green)
                                        setNegativeText(getString(R.string.button_back))
                                        // Dismissing the thank-you dialog leaves the task screen.
                                        setDismissCallback { findNavController().navigateUp() }
                                    }.show(childFragmentManager, "submitted")
                                } else {
                                    // show error message here
                                    val msg = getString(R.string.something_went_wrong) + "\n${data?.message}"
                                    showFragmentToast(msg)
                                }

                            } else handleFragmentGenericState(res)
                        }
                    }
                    setNegativeText(getString(R.string.cancel))
                }
                dialog.show(childFragmentManager, "confirm submit")
            }
            is ImageUploadController.ValidationResult.UnansweredForms -> {
                // Each unanswered form is mapped to the fill-field message with its question
                // inserted, then shown on that form's item, plus one general message.
                val messages = result.unanswered.associateWith {
                    getString(R.string.error_fill_field).format(it.question)
                }
                adapter.showErrors(messages)
                showFragmentMessage(getString(R.string.error_empty_form))
            }
            is ImageUploadController.ValidationResult.InvalidEmailForms -> {
                // Every form with an invalid email gets the same message, and the same text is
                // also shown as a general message.
                val messages = result.forms.associateWith {
                    getString(R.string.message_email_invalid)
                }
                adapter.showErrors(messages)
                showFragmentMessage(getString(R.string.message_email_invalid))
            }
            is ImageUploadController.ValidationResult.ValidationError -> {
                // Appends the exception's message; when the exception is null, the safe call
                // yields null instead of throwing.
                val msg = getString(R.string.something_went_wrong) + "\n" + result.exception?.message
                showFragmentToast(msg)
            }
        }
    }

    private fun updateForms(adapter: FormAdapter, forms: List<Form>?) {
        // A null form list is ignored.
        forms ?: return

        // submit forms to adapter
        adapter.submitForms(forms, viewModel.answers)

        // check if there are required fields
        val hasRequiredForm = forms.any { it.isRequired }
        // The required-field label appears if at least one form is required.
        if (hasRequiredForm) binding.tvRequiredLabel.show()
        else binding.tvRequiredLabel.hide()
    }
}
