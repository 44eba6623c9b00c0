package app.location

import location.CardRepository
import org.koin.core.component.KoinComponent
import org.koin.core.scope.Scope
import location.scopedRepository

/**
 * The card detail screen's Koin scope ("card_detail", opened by CardDetailFragment for the card it
 * shows), where the open card's repository lives for the screen and its sections.
 */
object ScopedViewModels {
    const val CARD_DETAIL_SCOPE = "card_detail"

    fun scope(component: KoinComponent): Scope = component.getKoin().getScope(CARD_DETAIL_SCOPE)

    /** The open card's repository, which holds the card's state for a view model of its screens. */
    fun stateHolderOf(component: KoinComponent): CardRepository = scope(component).get()
    /** The open card's repository, resolved on first use. */
    fun lazyService(component: KoinComponent): Lazy<RewardService> = lazy { component.scopedRepository() }
}
