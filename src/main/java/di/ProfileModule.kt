package di

import app.location.NotificationPrefRepo
import kotlinx.coroutines.Dispatchers
import notification.NotificationPrefViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Profile, notification and session definitions.
 */
val profileModule = module {
    factory { NotificationPrefRepo(Dispatchers.IO) }
    viewModel { (prefId: Int, brand: String) -> NotificationPrefViewModel(prefId, brand, get()) }
}
