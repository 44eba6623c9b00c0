package banner

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.eldarel.common.model.remote_config.Banner
import config.AppConfigStore
import kotlinx.coroutines.CoroutineScope

/**
 * Gives a view model the Remote Config banner of a screen; a dismissed banner is not offered again
 * while the app runs.
 */
interface BannerDelegate {
    val coroutineScope: CoroutineScope

    fun bannerFor(type: Banner.Type): LiveData<Banner?> = liveData(coroutineScope.coroutineContext) {
        emit(AppConfigStore.get()?.banners?.firstOrNull { it.type == type && it.id !in dismissed })
    }

    fun dismissBanner(banner: Banner) {
        dismissed += banner.id
    }
}

private val dismissed: MutableSet<String> = mutableSetOf()
