package app.repository

import android.content.Intent
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.model.CatalogType
import com.eldarel.wallet.base.BaseCardDetailFragment
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

/**
 * The app's feature modules. Each is known by the class name of its entry point (its tag): a card
 * detail section fragment, or the catalog screen. A feature is there when that class is.
 */
@Parcelize
enum class FeatureFlags(val tag: String) : Parcelable {
    CATALOG("com.eldarel.catalog.CatalogActivity"),
    REDEMPTION("com.eldarel.catalog.CatalogActivity"),
    LeadGeneration("com.eldarel.mgl.CardMglFragment"),
    Ambassador("com.eldarel.franchisee.CardAmbassadorFragment"),
    Redeem("com.eldarel.catalog.CardCatalogFragment");

    val isInstalled: Boolean
        get() = runCatching { Class.forName(tag) }.isSuccess

    @Suppress("UNCHECKED_CAST")
    val fragmentClass: KClass<BaseCardDetailFragment<*>>
        get() = Class.forName(tag).kotlin as KClass<BaseCardDetailFragment<*>>

    /** Opens the catalog of a card to redeem its balance. */
    fun launch(fragment: Fragment, cardId: String?, type: CatalogType) =
        fragment.startActivity(Intent(fragment.requireContext(), Class.forName(tag)).putExtras(
            bundleOf("arg_card" to cardId, "arg_catalog_type" to type)
        ))

    /** Opens the catalog of a store (or of all stores) to shop. */
    fun navigateToCatalog(
        fragment: Fragment,
        userId: String,
        type: CatalogType,
        store: Parcelable?,
        voucherNumber: String?
    ) = fragment.startActivity(Intent(fragment.requireContext(), Class.forName(tag)).putExtras(
        bundleOf(
            "arg_user_id" to userId,
            "arg_catalog_type" to type,
            "arg_store" to store,
            "arg_voucher_number" to voucherNumber
        )
    ))
}
