/*
 * Shows a card's balances in two lists and opens a dialog with one balance's breakdown. The view
 * model splits the card detail's balances by isStampCard: flagged ones go to rvStamps through
 * BalanceAdapter, the rest to rvBalances through BalanceListAdapter. Both lists send redeem taps
 * to performRedeem and balance taps to showBalance, which reads the card detail loaded at that
 * moment. The stamp list is re-observed on each card detail emission so its redeem flag follows
 * the newest detail.
 */
package balance

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import balancedetail.BalanceDetailAdapter
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import app.binding.BalanceDialogBinding
import app.binding.FragmentBalanceListBinding
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import com.eldarel.wallet.datasource.model.BalanceModel
import com.eldarel.wallet.utils.getFirstNotedBalanceExpiryDay
import app.common.ui.NumberFormatter
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils
import app.common.ui.HtmlFormatter
import app.common.ui.hide
import app.common.ui.provideViewModel
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import app.common.ui.ListDividerDecoration
import viewbinding.viewBinding
import app.repository.BalanceRepository
import app.repository.FeatureFlags
import kotlin.math.floor
import app.model.CatalogType
import model.isExpired
import org.koin.android.ext.android.inject
import app.ui.widget.BalanceListener

class BalanceListFragment :
    BaseCardDetailFragment<BalanceListFragment.BalanceViewModel>(R.layout.fragment_balance_list) {

    private val bindingDelegate = viewBinding(FragmentBalanceListBinding::bind)
    private val binding by bindingDelegate

    /**
     * Built from the card detail held at first access; later changes to the detail do not reach
     * it.
     */
    private val detailArgs: Bundle by lazy {
        AnalyticsTracker.TrackingEvent.cardParams(vm.cardDetail.value)
    }
    /**
     * Created once on first use; vm hands this same instance to the base class.
     */
    private val viewModel: BalanceViewModel by lazy { provideViewModel(BalanceViewModel()) }

    private val repository: BalanceRepository by inject()

    override val vm: BalanceViewModel get() = viewModel

    class BalanceViewModel : BaseCardDetailFragment.BaseViewModel() {

        /**
         * Balances flagged isStampCard; a null detail or null balance list yields an empty list
         * rather than null.
         */
        val activeBalances: LiveData<List<BalanceModel>> =
            cardDetail.map { cardDetail -> filterActive(cardDetail) }
        /**
         * The complement of activeBalances, the balances not flagged isStampCard; also empty on a
         * null detail.
         */
        val inactiveBalances: LiveData<List<BalanceModel>> =
            cardDetail.map { cardDetail -> filterInactive(cardDetail) }

        private fun filterInactive(cardDetail: CardDetail?): List<BalanceModel> =
            cardDetail?.balances?.filterNot { it.isStampCard }.orEmpty()

        private fun filterActive(cardDetail: CardDetail?): List<BalanceModel> =
            cardDetail?.balances?.filter { it.isStampCard }.orEmpty()
    }

    @SuppressLint("InflateParams")
    private fun showBalance(detail: CardDetail, isLoyalty: Boolean, position: Int) {
        val viewDialog = BalanceDialogBinding.inflate(LayoutInflater.from(context))

        val popupBalance =
            AlertDialog.Builder(requireContext()).setView(viewDialog.root).setCancelable(true)
                .create()

        viewDialog.listViewBalanceList.layoutManager = LinearLayoutManager(requireContext())

        //show data
        if (isLoyalty) {
            // isStamps switches between count and amount formatting, and a non-point program is
            // shown as currency; both settings also go to the detail list so its rows match the
            // summary.
            val isAmount = detail.conditions.isStamps
            val currency = !detail.conditions.isPointProgram
            val listBalance = detail.balances.firstOrNull()?.balanceList.orEmpty()
            val stringDate =
                getFirstNotedBalanceExpiryDay(detail.program.expiryType, listBalance, true)
            if (stringDate != null) {
                val balance = detail.balances.firstOrNull()?.amount ?: 0.0
                val amountFormat = NumberFormatter.formatAmount(currency, isAmount, balance)
                val dateExpiry = DateUtils.formatDate(stringDate)
                // An expired date picks the red template, otherwise the plain expiry template;
                // both take the formatted amount first, then the formatted date.
                when (isExpired(stringDate)) {
                    true -> viewDialog.textViewOverview.text =
                        Html.fromHtml(
                            String.format(
                                resources.getString(
                                    R.string.label_balance_multiple_balance_red
                                ),
                                amountFormat, dateExpiry
                            )
                        )
                    false -> viewDialog.textViewOverview.text =
                        Html.fromHtml(
                            String.format(
                                resources.getString(
                                    R.string.label_balance_expiry
                                ),
                                amountFormat, dateExpiry
                            )
                        )
                }
            } else {
                // Without an expiry date there is no summary, so the divider and text are hidden.
                viewDialog.line.visibility = View.GONE
                viewDialog.textViewOverview.visibility = View.GONE
                viewDialog.textViewOverview.text = "-"
            }

            // stampRequired comes from the program here, while the wallet branch passes 1.0.
            viewDialog.listViewBalanceList.adapter =
                BalanceDetailAdapter(
                    points = listBalance,
                    currency = currency,
                    isAmount = isAmount,
                    stampRequired = detail.program.stampRequired
                )
        } else {
            // A missing wallet falls through as zeros: amount 0.0, an empty balance list, no
            // expiry date, and non-currency, non-stamp formatting.
            val loyaltyWallet = detail.loyalty?.wallets?.find { it.id == position }
            // Rounds down, so a wallet amount of 12.9 is shown as 12.
            val amount = floor(loyaltyWallet?.amount ?: 0.0)
            val loyaltyPoint = loyaltyWallet?.balanceList.orEmpty()
            val stringDate = getFirstNotedBalanceExpiryDay(detail.program.expiryType, loyaltyPoint, false)
            // With no date dateExpiry becomes " ( - ) ", though the summary below is then hidden.
            val dateExpiry = if (stringDate != null) {
                DateUtils.formatDate(getFirstNotedBalanceExpiryDay(detail.program.expiryType, loyaltyPoint, false))
            } else " ( - ) "
            // A wallet counts as stamps when its type begins with "stamps" in any letter case,
            // e.g. "Stamps_v2".
            val isAmount = loyaltyWallet?.type?.startsWith("stamps", true) == true
            val currency = loyaltyWallet?.isCurrency ?: false
            val balanceFormat = NumberFormatter.formatAmount(currency, isAmount, amount)

            if (stringDate != null) {
                when (isExpired(stringDate)) {
                    true -> viewDialog.textViewOverview.text =
                        HtmlFormatter.format(
                            String.format(
                                resources.getString(R.string.label_balance_multiple_balance_red),
                                balanceFormat, dateExpiry
                            )
                        )
                    false -> viewDialog.textViewOverview.text =
                        HtmlFormatter.format(
                            String.format(
                                resources.getString(R.string.label_balance_expiry),
                                balanceFormat, dateExpiry
                            )
                        )
                }

            } else {
                viewDialog.line.hide()
                viewDialog.textViewOverview.hide()
                viewDialog.textViewOverview.text = "-"
            }

            // Wallet rows use a fixed stampRequired of 1.0 rather than the program's value.
            viewDialog.listViewBalanceList.adapter =
                BalanceDetailAdapter(loyaltyPoint, currency, isAmount, stampRequired = 1.0)
        }
        // Cancelable, so the back key closes it.
        popupBalance.show()
    }

    /***  UI  ***/

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding) {
        super.onViewCreated(view, savedInstanceState)

        /*** List Stamps Card Amount */
        val balanceListAdapter = BalanceListAdapter(
            { performRedeem() },
            { balance ->
                val detail = vm.cardDetail.value
                // A tap opens the dialog only when the balance has details and the card detail is
                // loaded; otherwise it is ignored.
                if (balance.isDetailAvailable && detail != null) {
                    showBalance(detail, !balance.isWallet, balance.walletId)
                }
            }
        )
        val layoutManager = LinearLayoutManager(context)
        rvBalances.apply {
            this.layoutManager = layoutManager
            adapter = balanceListAdapter
            addItemDecoration(ListDividerDecoration(context, DividerItemDecoration.VERTICAL, false))
        }

        /*** List Stamps Card Type */
        rvStamps.layoutManager = LinearLayoutManager(context)
        // Both redeem and stamp taps go to performRedeem with the default REDEEM type; a null
        // balance is ignored.
        val stampListAdapter = BalanceAdapter(object : BalanceListener.Callback {
            override fun onRedeemClick() = performRedeem()
            override fun onStampClick() = performRedeem()
            override fun onBalanceClick(balance: BalanceModel?) {
                val detail = vm.cardDetail.value
                if (balance != null && balance.isDetailAvailable && detail != null) {
                    showBalance(detail, !balance.isWallet, balance.walletId)
                }
            }
        })

        // Non-stamp balances refresh rvBalances and toggle llCardInfo on every emission.
        vm.inactiveBalances.observe(viewLifecycleOwner) { updateBalanceList(balanceListAdapter, binding, it) }

        // The stamp list is wired through cardDetail so updateStamps can also read the detail's
        // redeem rule.
        vm.cardDetail.observe(viewLifecycleOwner) { observeCardDetail(stampListAdapter, binding, it) }
    }

    private fun updateBalanceList(
        balanceListAdapter: BalanceListAdapter,
        binding: FragmentBalanceListBinding,
        balances: List<BalanceModel>?
    ) {
        balanceListAdapter.submitBalances(balances.orEmpty())
        // llCardInfo is shown only while the list holds at least one item.
        if (balanceListAdapter.itemCount <= 0) binding.llCardInfo.hide()
        else binding.llCardInfo.show()
    }

    private fun observeCardDetail(
        adapter: BalanceAdapter,
        binding: FragmentBalanceListBinding,
        detail: CardDetail?
    ) {
        // A null detail leaves the previous observer and stamp list in place.
        if (detail == null) return
        // Dropping the old observer first keeps exactly one active; otherwise each emission would
        // add another and the list would be rebuilt once per stale detail.
        vm.activeBalances.removeObservers(viewLifecycleOwner)
        vm.activeBalances.observe(viewLifecycleOwner) { adapter.updateStamps(binding, detail, it) }
    }

    private fun BalanceAdapter.updateStamps(
        binding: FragmentBalanceListBinding,
        detail: CardDetail,
        balances: List<BalanceModel>?
    ) {
        setBalances(balances.orEmpty())
        // Rows read this at bind time, which follows the rebind that setBalances schedules.
        isRedeemable = detail.conditions.isRedeemAllowed
        if (!balances.isNullOrEmpty()) {
            binding.rvStamps.show()
            // The adapter is attached only when there is something to show; an empty list hides
            // rvStamps and leaves any earlier adapter attached.
            binding.rvStamps.adapter = this
        } else binding.rvStamps.hide()
    }

    /**
     * Does nothing unless the card detail is loaded and redemption is allowed, available online
     * and active; all three flags must hold.
     */
    private fun performRedeem(type: CatalogType = CatalogType.REDEEM) {
        val detail = vm.cardDetail.value
        detail?.conditions?.takeIf { it.isRedeemAllowed && it.isAvalableForOnlineRedemption && it.isActive }
            ?.also {
                // With the flag off the user gets a generic error toast instead of the redemption
                // screen.
                if (repository.isEnabled(FeatureFlags.REDEMPTION)) {
                    FeatureFlags.REDEMPTION.launch(
                        this@BalanceListFragment,
                        detail?.number,
                        type
                    )
                } else showFragmentToastRes(R.string.something_went_wrong)
            }
    }
}
