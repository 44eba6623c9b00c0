/*
 * Handles Airship push callbacks, and only push receipt and analytics storage carry logic. For
 * each push message it derives a deep link and a type, picks a description from the first known
 * extra key present, builds a NotificationBroadcast, saves it to the app database only when
 * allowed, and posts it on RxBus. For e-gift and card links it also marks the matching e-voucher
 * as used, on the database query executor. Every message sets a force-refresh preference, and an
 * "analytic" extra is stored separately as campaign JSON.
 */
package app.push

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import common.RxBus
import com.urbanairship.UAirship
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage
import com.urbanairship.push.PushTokenListener
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import org.koin.core.component.KoinComponent
import org.json.JSONObject

class PushHandler(private val context: Context) : NotificationListener, PushListener, PushTokenListener,
    KoinComponent {
    /**
     * Both databases are opened once at construction. The list insert runs on the calling thread,
     * while the voucher updates run on appDatabase's query executor.
     */
    val appDatabase = AppDatabase.getDatabase(context)
    val cacheDatabase = CacheDatabase.getDatabase(context)

    override fun onNotificationOpened(notificationInfo: NotificationInfo) {
    }

    override fun onNotificationButtonOpened(
        notificationInfo: NotificationInfo,
        actionButtonInfo: NotificationActionButtonInfo
    ) {
    }

    override fun onNotificationButtonExecuted(
        notificationInfo: NotificationInfo,
        actionButtonInfo: NotificationActionButtonInfo
    ): Boolean {
        // Always returns false, and no button handling is done here.
        return false
    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
    }

    override fun onPushTokenReceived(token: String) {
    }

    override fun handlePushMessage(message: PushMessage, notificationPosted: Boolean) {
        Log.d("AIRSHIP", message.toString())
        // deep link from the "^d" action, with its escaping stripped
        val keySet = message.actions
        // Only the "^d" action is read, and an empty actions map gives "". If the map has entries
        // but no "^d", the null value prints as "null" and later falls to DEFAULT. Stripping
        // quotes and backslashes turns a printed value like "/referral/" (with quotes) into
        // /referral/.
        val dl = if (keySet.isNotEmpty()) message.actions["^d"].toString().replace("\\", "")
            .replace("\"", "") else ""
        Log.e("dl", dl)
        Log.e("push", message.pushBundle.toString())
        // Every branch of the when below assigns description, so it needs no initial value.
        var description: String?
        var type = when (dl) {
            "/referral/" -> "COMMISSION_REFERRAL"
            "/registered_referral/" -> "REGISTERED_REFERRAL"
            "card" -> "CARD"
            "egift" -> "EGIFT"
            "perks" -> "PERKS"
            "transaction" -> "TRANSACTION"
            else -> {
                // Substring fallback checks "egift" before "card", so "/egift/card/9" becomes
                // EGIFT. A link containing neither becomes DEFAULT.
                if (dl.contains("egift")) "EGIFT"
                else if (dl.contains("card")) "CARD" else "DEFAULT"
            }
        }
        // Only the StoreRating branch and the final else clear this flag, and it gates just the
        // database insert. Every message is still posted on RxBus.
        var addToList = true
        // Stays null for the reward, level-up, MGL and mission branches.
        var jsonParams: String? = null
        // Keys are tested in order and the first one present wins, so a message carrying several
        // keys uses only the earliest. Each matching branch replaces the type derived from the
        // deep link.
        when {
            message.containsKey("SingleSignUpRewardModalMessage") -> {
                description = message.getExtra("SingleSignUpRewardModalMessage", "")
                type = "REWARD_SINGLE_SIGN_UP"
            }
            message.containsKey("SingleTopupBonusWalletCollectionRewardModalMessage") -> {
                description =
                    message.getExtra("SingleTopupBonusWalletCollectionRewardModalMessage", "")
                type = "REWARD_SINGLE_TOP_UP_BONUS_WALLET"
            }
            message.containsKey("SingleRedemptionWalletRewardModalMessage") -> {
                description = message.getExtra("SingleRedemptionWalletRewardModalMessage", "")
                type = "REWARD_SINGLE_REDEMPTION_WALLET"
            }
            message.containsKey("SingleBirthdayRewardModalMessage") -> {
                description = message.getExtra("SingleBirthdayRewardModalMessage", "")
                type = "REWARD_SINGLE_BIRTHDAY_REWARD"
            }
            message.containsKey("MultipleSignUpRewardModalMessage") -> {
                description = message.getExtra("MultipleSignUpRewardModalMessage", "")
                type = "REWARD_MULTIPLE_SIGN_UP"
            }
            message.containsKey("MultipleTopupBonusWalletCollectionRewardModalMessage") -> {
                description =
                    message.getExtra("MultipleTopupBonusWalletCollectionRewardModalMessage", "")
                type = "REWARD_MULTIPLE_TOP_UP_BONUS_WALLET"
            }
            message.containsKey("MultipleRedemptionWalletRewardModalMessage") -> {
                description = message.getExtra("MultipleRedemptionWalletRewardModalMessage", "")
                type = "REWARD_MULTIPLE_REDEMPTION_WALLET"
            }
            message.containsKey("MultipleBirthdayRewardModalMessage") -> {
                description = message.getExtra("MultipleBirthdayRewardModalMessage", "")
                type = "REWARD_MULTIPLE_BIRTHDAY_REWARD"
            }
            message.containsKey("LevelUpModalMessage") -> {
                description = message.getExtra("LevelUpModalMessage", "")
                type = "LEVEL_UP"
            }
            message.containsKey("StoreRating") -> {
                description = null
                // The "{}" default only applies if the extra's value is absent.
                jsonParams = message.getExtra("StoreRating", "{}")
                type = "SHOW_TRANSACTION_RATING"
                addToList = false
            }
            message.containsKey("ReferNow") -> {
                description = null
                jsonParams = message.getExtra("ReferNow", "{}")
                type = "REFER_NOW"
            }
            message.containsKey("AmbassadorCommissionModalMessage") -> {
                // Shows the alert text and passes the extra through as JSON data.
                description = message.alert
                jsonParams = message.getExtra("AmbassadorCommissionModalMessage", "{}")
                type = "FRANCHISEE"
            }
            message.containsKey("MGLCommissionModalMessage") -> {
                description = message.getExtra("MGLCommissionModalMessage", "")
                type = "REWARD_MGL"
            }
            message.containsKey("MissionActivityCommissionModalMessage") -> {
                val msg = message.alert
                // Falls back to the alert text, then to "" when the alert is null.
                description =
                    message.getExtra("MissionActivityCommissionModalMessage", msg ?: "")
                type = "MISSION_APPROVED"
            }
            else -> {
                // Unrecognised messages keep the deep-link type, show the alert, carry "{}" and
                // are not stored.
                description = message.alert
                jsonParams = "{}"
                addToList = false
            }
        }
        val title = message.title
        // The stored message prefers the "tada_referral_message" extra over the chosen
        // description.
        NotificationBroadcast(
            title = title,
            message = message.getExtra("tada_referral_message") ?: description,
            deeplink = dl,
            type = type,
            jsonData = jsonParams
        ).also { data ->
            if (addToList) appDatabase.cardDao().insert(data)
            // Only a deep-link-derived type can reach here, because every keyed branch sets a
            // different type. Splitting "/egift/12/345" on "/" gives ["", "egift", "12", "345"],
            // so mId is "12" and eGiftNumber is "345". A bare "egift" splits to one element and is
            // skipped.
            if (type == "EGIFT") {
                val urls = dl.split("/")
                if (urls.size >= 2) {
                    val mId = urls[urls.lastIndex - 1]
                    val eGiftNumber = urls[urls.lastIndex]
                    // This work runs on the executor, so the insert and RxBus.post above can
                    // finish before the voucher is marked used.
                    appDatabase.queryExecutor.execute {
                        appDatabase.evoucherDao().findByIdAndNumber(mId, eGiftNumber)?.let {
                            // just update the flag
                            appDatabase.evoucherDao().update(it.copy(isUsed = true))
                            // Also records the voucher's cache entry in the cache database's
                            // history.
                            cacheDatabase.historyDao().insert(it.cacheEntry)
                        }
                    }
                }
            } else if (type == "CARD") {
                // This branch uses the second-to-last segment. For example, "/card/777/" splits to
                // ["", "card", "777", ""], giving "777". Without the trailing slash, "/card/777"
                // would give "card".
                val urls = dl.split("/")
                if (urls.size >= 2) {
                    val number = urls[urls.lastIndex - 1]
                    appDatabase.queryExecutor.execute {
                        appDatabase.evoucherDao().findByNumber(number)?.let {
                            appDatabase.evoucherDao().update(it.copy(isUsed = true))
                            cacheDatabase.historyDao().insert(it.cacheEntry)
                        }
                    }
                }
            }
            // Posted for every message, whether or not it was stored.
            RxBus.post(data)
        }
        // force refresh require
        val remoteConfig = (UAirship.getApplicationContext() as TadaApp).preferences
        // Set on every push message, regardless of its type.
        remoteConfig.edit { putBoolean(PreferenceKeys.FORCE_REFRESH.toString(), true) }
    }

    /**
     * Listener callback, used for storing campaign from notification.
     * @return false
     */
    override fun storeAnalytics(notificationInfo: NotificationInfo): Boolean {
        // Runs only when the "analytic" extra exists. Invalid JSON makes the JSONObject
        // constructor throw JSONException out of this callback, and valid JSON is re-serialised
        // before saving.
        notificationInfo.message.getExtra("analytic")?.let { campaign ->
            val data = JSONObject(campaign)
            val remoteConfig = (UAirship.getApplicationContext() as TadaApp).preferences
            remoteConfig.edit { putString(PreferenceKeys.CAMPAIGN.toString(), data.toString()) }
        }
        // Always returns false, whether or not a campaign was stored.
        return false
    }

    companion object
}
