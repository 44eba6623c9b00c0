/*
 * Shows the outcome of a perk claim, reading the perk from the PerkDetailViewModel that the
 * hosting activity owns. onViewCreated hides the action button and then passes every perk the view
 * model emits to bindPerk. bindPerk resets the status and message views and lays them out for the
 * perk's status. Only the ELSE status goes on to bindRewardText, which fills the message and
 * button label for the reward type. The button either pops back to the main detail screen for a
 * rejected perk or closes the activity with RESULT_OK.
 */
package com.eldarel.wallet.ui.home.detail.perk.detail

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.ActivityPerksConfirmationBinding
import app.common.ui.AmountFormatter
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.toSpanned
import com.bumptech.glide.load.engine.DiskCacheStrategy
import viewbinding.viewBinding
import viewmodel.PerkDetailViewModel

class PerkConfirmationFragment : BaseFragment(R.layout.activity_perks_confirmation) {
    /**
     * ownerProducer scopes the view model to the activity, so this fragment observes the instance
     * the activity built from its intent extras instead of creating its own.
     */
    private val viewModel: PerkDetailViewModel by viewModels(ownerProducer = { requireActivity() })

    private val binding by viewBinding(ActivityPerksConfirmationBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding
        super.onViewCreated(view, savedInstanceState)

        initToolbar(view, R.string.perks)

        // The button starts hidden and only the REJECTED and ELSE branches show it, so any other
        // status leaves it hidden.
        binding.bOk.hide()

        viewModel.perk.observe(viewLifecycleOwner) {
            bindPerk(binding, it)
        }
    }

    private fun bindPerk(binding: ActivityPerksConfirmationBinding, perk: PerkResponse?) {
        // A null emission is ignored, so the views keep whatever was bound last.
        if (perk == null) return

        Glide.with(this).load(perk.imageUrl)
            .placeholder(R.drawable.no_image_default)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(binding.perksIcon)
        binding.programName.text = perk.name

        // These three visibilities are reset on every bind, so a new emission with a different
        // status starts from the same base before its branch adjusts them.
        binding.llPerkStatus.show()
        binding.tvPerkReason.hide()
        binding.tvPerkMessage.show()

        val reason = perk.reason
        when (perk.status) {
            PerkResponse.Status.REJECTED -> {
                // A null reason gives null here, which clears the status text.
                binding.perkStatus.text = reason?.toSpanned()
                binding.bOk.show()
                // A rejected perk offers a retry by returning to the main detail screen instead of
                // closing the activity.
                binding.bOk.setOnClickListener {
                    navigateToMainDetail(it)
                }
                binding.bOk.setText(R.string.try_again)
                binding.tvPerkReason.show()
                binding.tvPerkMessage.hide()
                binding.tvPerkReason.text = String.format("(%s)", perk.reasonDetail)
            }
            PerkResponse.Status.PENDING -> {
                binding.bOk.hide()
                binding.perkStatus.text = getString(R.string.pending_perks)
                binding.tvPerkMessage.hide()
            }
            // A perk with this status hides the status row and keeps the message visible from the
            // reset above, with the button closing the activity.
            PerkResponse.Status.ELSE -> {
                binding.bOk.show()
                binding.bOk.setOnClickListener {
                    finishWithResult(it)
                }
                binding.llPerkStatus.hide()
                bindRewardText(perk)
            }
            else -> {
            }
        }
    }

    private fun bindRewardText(perk: PerkResponse) {
        // A missing reward detail or amount falls back to 0.0, so the message still formats with a
        // zero amount.
        val amount = perk.rewardDetail?.amount ?: 0.0

        when (perk.rewardType) {
            // All three reward types share one message template, which takes the formatted amount
            // first and then the balance label.
            PerkResponse.RewardType.WALLET, PerkResponse.RewardType.POINT_REWARD, PerkResponse.RewardType.TADA_POINT -> {
                val rewardCard = perk.rewardDetail
                val cardProgramCurrency = perk.rewardDetail?.cardProgram?.currency.orEmpty()
                val walletName = rewardCard?.walletName.orEmpty()

                // Wallet rewards show the wallet name when set, otherwise the card program currency.
                val balance = if (perk.rewardType == PerkResponse.RewardType.WALLET && walletName.isNotBlank()) walletName else cardProgramCurrency

                // The kind is compared without regard to case, so "Cash" or "CASH" uses
                // formatAmount, while any other kind or a null kind uses formatPlain.
                val formattedAmount =
                    if (rewardCard?.kind.equals("cash", true)) AmountFormatter.formatAmount(amount) else AmountFormatter.formatPlain(amount)
                binding.tvPerkMessage.text =
                    String.format(getString(R.string.label_perks_amount), formattedAmount, balance)

                binding.bOk.text = getString(R.string.button_enjoy_reward)
            }
            PerkResponse.RewardType.E_GIFT -> {
                val evoucher = perk.rewardDetail?.cardProgram?.evoucher
                // The voucher code is shown when the card program has an e-voucher; otherwise the
                // perk name is shown.
                val name = if (evoucher != null) evoucher.code else perk.name
                binding.tvPerkMessage.text = String.format(getString(R.string.label_perks_e_voucher), name)
                binding.bOk.text = getString(R.string.button_got_it)
            }
            PerkResponse.RewardType.BALANCE -> {
                val cardProgram = perk.rewardDetail?.cardProgram
                val programName = cardProgram?.currency.orEmpty()
                // Balance rewards always use formatAmount, whatever the reward kind.
                val formattedAmount = AmountFormatter.formatAmount(amount)
                binding.tvPerkMessage.text = String.format(getString(R.string.label_perks_amount), formattedAmount, programName)
                binding.bOk.text = getString(R.string.button_enjoy_reward)
            }
            PerkResponse.RewardType.CARD -> {
                // Referral and non-referral cards differ only in message and button label; the
                // button still finishes the activity through the listener set in bindPerk.
                if (perk.isReferral) {
                    val formattedText = String.format(getString(R.string.label_perks_card_referral), perk.name)
                    binding.tvPerkMessage.text = formattedText
                    binding.bOk.text = getString(R.string.button_refer_more)
                } else {
                    val formattedText = String.format(getString(R.string.label_perks_card), perk.name)
                    binding.tvPerkMessage.text = formattedText
                    binding.bOk.text = getString(R.string.button_enjoy_card)
                }
            }
            PerkResponse.RewardType.NO_REWARD -> {
                binding.tvPerkMessage.text = getString(R.string.label_perks_no_rewards)
                binding.bOk.text = getString(R.string.ok)
            }
            else -> {
            }
        }
    }

    private fun navigateToMainDetail(view: View) {
        // Keeps perkDetailMainFragment on the stack (inclusive is false) and pops everything above
        // it; a perk that opened on this screen has no main detail below, so it is opened.
        if (!findNavController().popBackStack(R.id.perkDetailMainFragment, false)) {
            findNavController().navigate(R.id.perkDetailMainFragment)
        }
    }

    /**
     * The activity is null when the fragment is detached, and then both calls are skipped.
     */
    private fun finishWithResult(view: View) {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
