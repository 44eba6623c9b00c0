/*
 * Wires the profile screens to their dependencies. The repositories and the attachment service are
 * singletons, and the notification preference repository is made anew for each injection on
 * Dispatchers.IO.
 */
package di

import app.location.NotificationPrefRepo
import app.profile.EditProfileViewModel
import app.wallet.api.AuthRepository
import com.eldarel.wallet.data.service.attachment.AttachmentService
import kotlinx.coroutines.Dispatchers
import notification.NotificationPrefViewModel
import notification.NotificationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import session.SessionViewModel

/**
 * Profile, notification and session definitions.
 */
val profileModule = module {
    single { AuthRepository(get()) }
    single { AttachmentService(get()) }
    factory { NotificationPrefRepo(Dispatchers.IO) }
    viewModel { SessionViewModel(get(), get()) }
    viewModel { NotificationViewModel() }
    viewModel { EditProfileViewModel(get(), get()) }
    // prefId and brand are passed as parameters at the injection site, and the third argument is
    // resolved from the graph.
    viewModel { (prefId: Int, brand: String) -> NotificationPrefViewModel(prefId, brand, get()) }
}
