package config

import com.eldarel.common.model.remote_config.Banner
import com.eldarel.common.model.remote_config.Config
import com.eldarel.common.model.remote_config.PaymentSubscription
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The app's settings from Remote Config, kept under [KEY_APP_CONFIG] as JSON.
 */
object AppConfigStore {

    private const val KEY_APP_CONFIG = "app_config"
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    data class AppConfig(
        @SerialName("whatsapp_enabled") val whatsappEnabled: Boolean = false,
        @SerialName("sms_enabled") val smsEnabled: Boolean = true,
        val banners: List<Banner> = emptyList(),
        @SerialName("privacy_policy_url") val privacyPolicyUrl: String? = null,
        @SerialName("terms_url") val termsUrl: String? = null,
        val contact: Contact? = null,
        /** Whether a card's menu offers its notification preferences. */
        @SerialName("notification_preference_enabled") val notificationPreferenceEnabled: Boolean = false,
        /** The features marked "New" (e.g. "card_button_food_order"). */
        val badge: Badge? = null,
        /** The subscription payment methods and their labels. */
        @SerialName("payment_subscription") val paymentSubscription: PaymentSubscription? = null,
        val config: Config? = null,
        /** The HERE map image service's keys, for survey answers that are places. */
        @SerialName("here_setting") val hereSetting: HereSetting? = null,
    ) {
        @Serializable
        data class HereSetting(val appId: String? = null, val appCode: String? = null)

        @Serializable
        data class Badge(val items: List<String> = emptyList())

        /** The merchant's support channels, each shown only when it has a value. */
        @Serializable
        data class Contact(val whatsapp: Channel? = null, val email: Channel? = null, val phone: Channel? = null)

        @Serializable
        data class Channel(val label: String? = null, val value: String? = null)
    }

    /**
     * What Remote Config answers before anything is fetched: SMS on, WhatsApp off.
     */
    fun remoteConfigDefaults(): Map<String, Any> =
        mapOf(KEY_APP_CONFIG to json.encodeToString(AppConfig.serializer(), AppConfig()))

    fun getPaymentSubscription(): PaymentSubscription? = get()?.paymentSubscription

    fun getConfig(): Config? = get()?.config

    val hereSetting get() = get()?.hereSetting

    /**
     * The current settings; null when the stored JSON can't be read.
     */
    fun get(): AppConfig? = runCatching {
        json.decodeFromString(AppConfig.serializer(), FirebaseRemoteConfig.getInstance().getString(KEY_APP_CONFIG))
    }.getOrNull()
}
