package app.location

import androidx.lifecycle.LiveData
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import location.scopedRepository
import org.koin.core.component.KoinComponent

/** The open card's cached detail, shared from the card detail screen's scope. */
@Suppress("UNCHECKED_CAST")
fun KoinComponent.sharedViewModel(): Lazy<LiveData<CardDetail>> =
    lazy { scopedRepository().cardDetail as LiveData<CardDetail> }

/** The open card's repository, which reloads the card. */
fun KoinComponent.getRefresher() = scopedRepository()
