/*
 * Seeds two addresses for the signed-in account directly in the server's store, one of them marked
 * default. It then opens the address list from the profile and checks the list against the store.
 * Making the other address default must flip both flags on the server and swap which row shows its
 * set-default button. Deleting through the confirmation dialog must remove the address from both
 * the store and the list.
 */
package com.eldarel.wallet.profile

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import com.eldarel.wallet.ui.common.shippingAddress.ManageShippingAddressFragment
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The profile's addresses row: the user's saved addresses from the server, made default and removed. */
@RunWith(RobolectricTestRunner::class)
class ShippingAddressTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    @Test
    fun addressesListedMadeDefaultAndDeleted() {
        signIn(server, "Rina")
        // Each address gets a new id from the store; the ids come back in order, home first, then
        // office.
        val (home, office) = synchronized(server.store) {
            val user = server.store.accounts.single().id
            listOf("Home" to "Jl. Melati 5", "Office" to "Jl. Sudirman 1").map { (label, street) ->
                server.store.newId().also { id ->
                    server.store.addresses[id] = user to buildJsonObject {
                        put("addressType", label)
                        put("address", street)
                        put("city", "Jakarta")
                        put("cityId", 3)
                        put("recipientName", "Rina")
                        put("phone", "6281234567")
                        put("defaultAddress", label == "Home")
                    }
                }
            }
        }
        fun isDefault(id: Int) = synchronized(server.store) {
            // Only the JSON boolean true counts as default; a missing defaultAddress key throws
            // through !! and fails the test.
            server.store.addresses.getValue(id).second["defaultAddress"]!!.jsonPrimitive == JsonPrimitive(true)
        }

        val profile = openProfile()
        profile.findViewById<View>(R.id.btManageAddress).performClick()
        val activity = Robolectric.buildActivity(AddressActivity::class.java, profile.waitForStarted(AddressActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvAddresses)
        // The longer timeout covers the first load; each row shows its street and city joined by a
        // comma.
        waitFor(30_000) { visibleTexts(list).containsAll(listOf("Home", "Jl. Melati 5, Jakarta", "Office", "Jl. Sudirman 1, Jakarta")) }

        // A row is found by its label, whatever the list's order.
        fun row(label: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .single { label in visibleTexts(it) }
        row("Office").findViewById<View>(R.id.btSetDefault).performClick()
        waitFor { isDefault(office) && !isDefault(home) }
        // A default row hides its set-default button, so the buttons swap once the new default
        // reaches the list.
        waitFor { !row("Office").findViewById<View>(R.id.btSetDefault).isShown && row("Home").findViewById<View>(R.id.btSetDefault).isShown }

        row("Home").findViewById<View>(R.id.btDelete).performClick()
        val fragment = activity.currentFragment() as ManageShippingAddressFragment
        // The delete confirmation is a DialogFragment tagged confirmation in the list fragment's
        // child manager, which appears only after the click.
        waitFor { fragment.childFragmentManager.findFragmentByTag("confirmation") != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("confirmation") as DialogFragment
        // In this dialog bNegative carries out the delete, as the store check right after it
        // expects.
        dialog.requireDialog().findViewById<View>(R.id.bNegative).performClick()
        waitFor { synchronized(server.store) { home !in server.store.addresses } }
        waitFor { "Home" !in visibleTexts(list) && "Office" in visibleTexts(list) }
        // Only the office address is left in the store.
        assertEquals(setOf(office), synchronized(server.store) { server.store.addresses.keys })
    }
}
