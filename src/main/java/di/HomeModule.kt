package di

import app.distribution.DistributionViewModel
import app.repository.BalanceRepository
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.ui.home.detail.CardDetailFragment
import location.CardRepository
import app.repository.DialCodeService
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import referral.ReferralViewModel
import tokens.TokenViewModel
import android.os.Bundle
import app.card2.CardPaymentViewModel
import org.koin.android.ext.koin.androidApplication
import com.eldarel.wallet.datasource.model.UseAtCashierModel
import viewmodel.ScanCashierViewModel

/**
 * The wallet home's definitions: the card lookup that adding a card and the web pages use.
 */
val homeModule = module {
    factory { ReferralViewModel() }
    single { BalanceRepository() }
    // The open card: its number, bound by CardDetailFragment, and its repository.
    scope<CardDetailFragment> {
        scoped(BaseCardDetailFragment.QUALIFIER_CARD) { (number: String) -> number }
        scoped { CardRepository(get(BaseCardDetailFragment.QUALIFIER_CARD)) }
        viewModel { DistributionViewModel() }
    }
    single { DialCodeService(get()) }
    viewModel { TokenViewModel(get()) }
    viewModel { (args: Bundle) -> CardPaymentViewModel(args, androidApplication()) }
    viewModel { (cashier: UseAtCashierModel) -> ScanCashierViewModel(cashier) }
}
