package di

import app.repository.BalanceRepository
import org.koin.dsl.module
import referral.ReferralViewModel

/**
 * The wallet home's definitions: the card lookup that adding a card and the web pages use.
 */
val homeModule = module {
    factory { ReferralViewModel() }
    single { BalanceRepository() }
}
