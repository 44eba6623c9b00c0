/*
 * Walks the add-address flow hosted by AddressActivity: a map picker, a place search, a form with
 * chained region pickers and a save. It then checks the address in the server's store and in the
 * list. The host is reached from the profile's manage-address button and built with Robolectric
 * from the intent the profile started. tapRow finds rows by visible text in any RecyclerView under
 * a root view. pickRegion taps a region field, picks in the dialog fragment its tag names and
 * waits for the field to show the name. recreateWithPicker rebuilds the host while a picker is
 * open. The last test opens a seeded address in update mode.
 */
package com.eldarel.wallet.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.address.AddressAdapter
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import com.eldarel.wallet.currentFragment
import com.eldarel.wallet.recreated
import com.eldarel.wallet.startServer
import com.eldarel.wallet.ui.common.shippingAddress.AddressActivity
import com.eldarel.wallet.ui.common.shippingAddress.form.FormShippingAddressFragment
import com.eldarel.wallet.ui.common.shippingAddress.form.PickAddressFragment
import com.eldarel.wallet.ui.common.shippingAddress.form.SearchAddressFragment
import com.eldarel.wallet.visibleTexts
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.waitForStarted
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adding an address from the profile's list (map, place search, regions, form) and updating one. */
@RunWith(RobolectricTestRunner::class)
class ShippingAddressFormTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * The profile only starts AddressActivity; the test builds and sets up that activity itself
     * from the intent the profile asked to start.
     */
    private fun openAddresses(): AddressActivity {
        val profile = openProfile()
        profile.findViewById<View>(R.id.btManageAddress).performClick()
        return Robolectric.buildActivity(AddressActivity::class.java, profile.waitForStarted(AddressActivity::class.java)).setup().get()
    }

    /**
     * Each store entry pairs the owner's id with the address body; single() fails the test when
     * the store holds no address or more than one.
     */
    private fun saved(): JsonObject = synchronized(server.store) { server.store.addresses.values.single().second }

    /**
     * getValue throws for a missing key, which fails the test instead of comparing against null.
     */
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    /** Taps the row of a list in view that shows the text. */
    private fun tapRow(root: () -> View?, text: String) {
        // The search is repeated on every retry because the list may not be built or filled yet,
        // and root may return null meanwhile.
        var row: View? = null
        waitFor {
            // Only children the RecyclerView has laid out are searched, so a row must be on screen
            // to be found.
            row = root()?.let(::lists)?.flatMap { list -> (0 until list.childCount).map(list::getChildAt) }
                ?.firstOrNull { text in visibleTexts(it) }
            row != null
        }
        row!!.performClick()
    }

    /**
     * Collects every RecyclerView under view depth first, view itself included; any other kind of
     * view gives an empty list.
     */
    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pickRegion(form: Fragment, field: Int, tag: String, name: String) {
        form.requireView().findViewById<View>(field).performClick()
        // The picker is a DialogFragment in the form's child fragment manager, and its rows live
        // in the dialog's own window, so the dialog's decor view is searched instead of the form's
        // view.
        tapRow({ (form.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.window?.decorView }, name)
        // The field showing the name confirms that the dialog's choice reached the form.
        waitFor { form.requireView().findViewById<EditText>(field).text.toString() == name }
    }

    @Test
    fun newAddressFromMapAndSearchIsSavedAndListed() {
        signIn(server, "Rina")
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The location permission and a simulated GPS fix let the map picker settle on the
        // device's location.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -6.2250
            longitude = 106.8000
            time = System.currentTimeMillis()
        })
        val activity = openAddresses()
        activity.findViewById<View>(R.id.ivAddAddress).performClick()

        // The map settles on the device's location; the search finds the place on the server.
        waitFor { (activity.currentFragment() as? PickAddressFragment)?.view?.findViewById<View>(R.id.btnConfirm)?.isEnabled == true }
        activity.findViewById<View>(R.id.btnSearch).performClick()
        waitFor { activity.currentFragment() is SearchAddressFragment }
        activity.findViewById<EditText>(R.id.etSearch).setText("senayan city")
        tapRow({ activity.currentFragment()?.view }, "Senayan City")

        waitFor { (activity.currentFragment() as? FormShippingAddressFragment)?.view?.findViewById<View>(R.id.btnSave)?.isEnabled == true }
        val form = activity.currentFragment()!!
        val view = form.requireView()
        // The searched place fills the first address line.
        assertEquals("Jl. Asia Afrika No.19, Senayan, Jakarta Selatan", view.findViewById<EditText>(R.id.etAddress1).text.toString())
        // Regions are picked in this order, each after the one before it, just as the city test
        // picks a country before the city.
        pickRegion(form, R.id.etCountry, "selectorCountry", "Indonesia")
        pickRegion(form, R.id.etCity, "selectorCity", "Jakarta Selatan")
        pickRegion(form, R.id.etDistrict, "selectorDistrict", "Kebayoran Baru")
        pickRegion(form, R.id.etSubDistrict, "selectorSubdistrict", "Senayan")
        // The zip code is never typed; the form fills it once the subdistrict is picked.
        waitFor { view.findViewById<EditText>(R.id.etZipCode).text.toString() == "10270" }
        view.findViewById<EditText>(R.id.etAddress2).setText("Tower 2, floor 5")
        view.findViewById<EditText>(R.id.etPlaceType).setText("Office")
        view.findViewById<EditText>(R.id.etRecipientName).setText("Rina")
        view.findViewById<EditText>(R.id.etRecipientPhone).setText("6281234567")
        view.findViewById<View>(R.id.btnSave).performClick()

        waitFor { synchronized(server.store) { server.store.addresses.isNotEmpty() } }
        val address = saved()
        // The saved latitude differs from the simulated fix of -6.2250, so the searched place's
        // position is what gets saved, not the device's.
        assertEquals(listOf("Office", "Jakarta Selatan", "10270", "-6.2273"),
            listOf(address.text("addressType"), address.text("city"), address.text("zipcode"), address.text("latitude")))
        // Back in the list, the new address shows its place type.
        waitFor { activity.findViewById<RecyclerView>(R.id.rvAddresses)?.let { "Office" in visibleTexts(it) } == true }
    }

    /**
     * Opens a new address's form from a searched place, runs [before] on it, opens the picker of
     * [field] and recreates the screen as a rotation does; gives the recreated form, the picker gone.
     */
    private fun recreateWithPicker(field: Int, tag: String, before: (Fragment) -> Unit = {}): Fragment {
        signIn(server, "Rina")
        val activity = openAddresses()
        activity.findViewById<View>(R.id.ivAddAddress).performClick()
        waitFor { activity.currentFragment() is SearchAddressFragment }
        activity.findViewById<EditText>(R.id.etSearch).setText("senayan city")
        tapRow({ activity.currentFragment()?.view }, "Senayan City")
        // Only the form's view is awaited here, since no region has been picked yet.
        waitFor { (activity.currentFragment() as? FormShippingAddressFragment)?.view != null }
        activity.currentFragment()!!.let { form ->
            before(form)
            form.requireView().findViewById<View>(field).performClick()
            // Waits for the dialog to be showing, so the recreation below happens with the picker
            // really open.
            waitFor { (form.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        }
        // Fragments are looked up again on the recreated activity; the form found before belongs
        // to the old instance.
        val recreated = activity.recreated()
        waitFor { (recreated.currentFragment() as? FormShippingAddressFragment)?.view != null }
        // The picker's fragment must not be restored along with the form after recreation.
        return recreated.currentFragment()!!.also { assertNull(it.childFragmentManager.findFragmentByTag(tag)) }
    }

    @Test
    fun theCountryPickerOpenAsTheScreenIsRecreatedClosesAndTheFormStillPicksACountry() {
        // Picks again on the recreated form to show that its picker still opens and fills the
        // field.
        pickRegion(recreateWithPicker(R.id.etCountry, "selectorCountry"), R.id.etCountry, "selectorCountry", "Indonesia")
    }

    @Test
    fun theCityPickerOpenAsTheScreenIsRecreatedClosesAndTheFormStillPicksACity() {
        // A country is picked in before, ahead of opening the city picker, as the city field
        // follows the country.
        val form = recreateWithPicker(R.id.etCity, "selectorCity") { pickRegion(it, R.id.etCountry, "selectorCountry", "Indonesia") }
        pickRegion(form, R.id.etCity, "selectorCity", "Bandung")
    }

    @Test
    fun savedAddressIsUpdated() {
        signIn(server, "Rina")
        synchronized(server.store) {
            // Regions are keyed by name, so a repeated name in the store would leave only the last
            // region under it.
            val regions = server.store.regions.associateBy { it.name }
            server.store.addresses[server.store.newId()] = server.store.accounts.single().id to buildJsonObject {
                put("addressType", "Home")
                // The street is stored as two lines in one field; the form shows the second line
                // in its second address field.
                put("address", "Jl. Melati 5\nBlok A")
                put("countryId", regions.getValue("Indonesia").id)
                put("provinceId", regions.getValue("DKI Jakarta").id)
                put("city", "Jakarta Selatan")
                put("cityId", regions.getValue("Jakarta Selatan").id)
                put("suburbId", regions.getValue("Kebayoran Baru").id)
                put("areaId", regions.getValue("Senayan").id)
                put("zipcode", "10270")
                put("recipientName", "Rina")
                put("phone", "6281234567")
            }
        }
        val list = openAddresses()
        val rows = list.findViewById<RecyclerView>(R.id.rvAddresses)
        waitFor { "Home" in visibleTexts(rows) }

        // Checkout hands an address that needs updating to the same host.
        val intent = AddressActivity.newIntent(list, true, (rows.adapter as AddressAdapter).items.single())
        val activity = Robolectric.buildActivity(AddressActivity::class.java, intent).setup().get()
        waitFor { (activity.currentFragment() as? FormShippingAddressFragment)?.view?.findViewById<View>(R.id.btnSave)?.isEnabled == true }
        val view = activity.currentFragment()!!.requireView()
        // The seeded body holds region ids only, so the subdistrict's name appears only after the
        // form has looked it up.
        waitFor { view.findViewById<EditText>(R.id.etSubDistrict).text.toString() == "Senayan" }
        assertEquals("Blok A", view.findViewById<EditText>(R.id.etAddress2).text.toString())
        view.findViewById<EditText>(R.id.etRecipientName).setText("Rina Wijaya")
        view.findViewById<View>(R.id.btnSave).performClick()

        // Saving in this mode finishes the host with RESULT_OK instead of returning to the list.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The regions the form looked up are sent back with the change.
        val senayan = synchronized(server.store) { server.store.regions.single { it.name == "Senayan" }.id }
        // The two address lines go back joined by a line break, and areaId holds the Senayan id
        // from the store as text.
        assertEquals(listOf("Rina Wijaya", "Jl. Melati 5\nBlok A", "$senayan"),
            saved().let { listOf(it.text("recipientName"), it.text("address"), it.text("areaId")) })
    }
}
