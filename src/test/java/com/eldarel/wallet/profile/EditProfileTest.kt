/*
 * Drives the profile's edit form and photo chooser under Robolectric against a server started for
 * each test instance. It then checks the outcome on two sides: the server store's single account
 * and the user row in the app's Room database. Each test signs in with the shared helper, opens
 * the profile and waits with waitFor on view or data conditions instead of fixed delays. The photo
 * tests feed the app an 8 by 8 PNG through a registered content stream or a file in filesDir. They
 * pass once the server's image URL equals the locally stored one. The last test calls the view
 * model directly to see a conflicting email refused.
 */
package com.eldarel.wallet.profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.eldarel.suntory.R
import com.eldarel.wallet.closeApp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.profile.EditProfileViewModel
import app.wallet.api.Resource
import com.eldarel.wallet.startServer
import com.eldarel.wallet.waitFor
import com.eldarel.wallet.datasource.db.app.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Editing the profile from the profile screen: the form sent to the server and kept locally, and a
 * photo saved and uploaded through the upload worker to the profile.
 */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    /**
     * One server per test instance, stopped in tearDown after the app is closed, so no test shares
     * another's server.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    /**
     * Reads under the store's lock because the server may touch the store at the same time;
     * single() fails the test when the store holds no account or more than one.
     */
    private fun account() = synchronized(server.store) { server.store.accounts.single() }

    /**
     * runBlocking lets the test wait on the DAO call; the result is null when no user row is kept.
     */
    private fun storedPhoto() = runBlocking { GlobalContext.get().get<AppDatabase>().userDao().fetchUser()?.imageUrl }

    @Test
    fun savesAChangedNameAndAPhotoFromTheProfile() {
        val app = signIn(server, "Rina")
        val activity = openProfile()
        activity.findViewById<View>(R.id.btEditProfile).performClick()
        // The edit form replaces the profile view after the click, so the test waits for its name
        // field before typing into it.
        waitFor { activity.findViewById<View?>(R.id.etName) != null }

        activity.findViewById<EditText>(R.id.etName).setText("Rina Wijaya")
        activity.findViewById<EditText>(R.id.etEmail).setText("rina@example.com")
        activity.findViewById<View>(R.id.etBirthday).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months count from zero, so month 4 reaches the server as 5, written
            // without zero padding, as the assertion below expects.
            updateDate(1994, 4, 17)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Waits until the dialog's callback has filled the field, so the save below reads a
        // birthday.
        waitFor { activity.findViewById<EditText>(R.id.etBirthday).text.isNotEmpty() }
        activity.findViewById<View>(R.id.rbFemale).performClick()
        activity.findViewById<View>(R.id.btnSave).performClick()

        // Saved, the screen goes back to the profile, which shows the new name.
        waitFor { activity.findViewById<TextView?>(R.id.profileUsername)?.text?.toString() == "Rina Wijaya" }
        assertEquals("Rina Wijaya" to "rina@example.com", account().name to account().email)
        // Sex and birthday are not account fields on the server but entries of the account's
        // details map.
        assertEquals("Female" to "1994-5-17", account().details["sex"] to account().details["birthday"])

        // A photo picked from the gallery goes up through the upload worker to the profile.
        activity.findViewById<View>(R.id.btEditProfile).performClick()
        waitFor { activity.findViewById<View?>(R.id.layoutPhotoProfile) != null }
        // Granted before the photo area is tapped, so the chooser dialog can be reached within
        // this test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val photo = Uri.parse("content://media/external/images/media/7")
        // A real PNG is needed because the gallery result carries only a URI and the app reads the
        // image bytes through the content resolver.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Opening an input stream on this URI from the app now returns these PNG bytes.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        activity.findViewById<View>(R.id.layoutPhotoProfile).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.tvGallery) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvGallery).performClick()
        // The gallery choice starts an activity for result; the test answers it by hand with
        // RESULT_OK and the photo URI as the data.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Passes only when the server holds an image URL and the local user row holds the same
        // one, so both the upload and the local update must have happened.
        waitFor { account().details["imageUrl"] != null && storedPhoto() == account().details["imageUrl"] }
        // Turns the URL into the store's object key by keeping what follows its av-attachments
        // segment, e.g. a URL ending in /av-attachments/x.png gives the key av-attachments/x.png.
        val key = "av-attachments/" + account().details.getValue("imageUrl").substringAfter("/av-attachments/")
        assertTrue(synchronized(server.store) { server.store.objects.containsKey(key) })
    }

    @Test
    fun aPhotoTakenWithTheCameraGoesUpToTheProfile() {
        val app = signIn(server, "Rina")
        val activity = openProfile()
        activity.findViewById<View>(R.id.btEditProfile).performClick()
        waitFor { activity.findViewById<View?>(R.id.layoutPhotoProfile) != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.findViewById<View>(R.id.layoutPhotoProfile).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.tvCamera) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCamera).performClick()

        // The camera writes the photo to the file the app shared with it, in the app's files.
        val capture = shadowOf(activity).nextStartedActivityForResult
        // Only the last path segment of the EXTRA_OUTPUT URI is used, so the file is written
        // directly under filesDir; a missing extra or segment fails the test through the !!
        // operators.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.filesDir, output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The camera reports success with no data intent, so the app must find the photo through
        // the URI it passed out.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)

        waitFor { account().details["imageUrl"] != null && storedPhoto() == account().details["imageUrl"] }
    }

    @Test
    fun anEmailOfAnotherAccountIsRefusedAndNothingIsKept() {
        // Two accounts with different phones; the first is given the email that the second will
        // try to take.
        signIn(server, "Budi", phone = "81111111")
        // single() holds here because only the first account exists at this point.
        synchronized(server.store) { server.store.accounts.single().email = "budi@example.com" }
        signIn(server, "Rina", phone = "82222222")
        val viewModel = GlobalContext.get().get<EditProfileViewModel>()
        // An observer keeps the LiveData active so the user loads; userId below is read only after
        // that.
        viewModel.user.observeForever { }
        waitFor { viewModel.user.value != null }

        var saved: Resource<*>? = null
        viewModel.updateProfile("Rina W", "budi@example.com", "Female", "1994-5-17", userId = viewModel.userId)
            .observeForever { saved = it }
        waitFor { saved is Resource.ErrorState }
        // The cast fails the test if the error is not an HTTP error; 409 is the conflict status
        // expected for an email already taken.
        assertEquals(409, (saved as Resource.ErrorState.HttpError).code)
        // The loaded user keeps the name from sign-in, so nothing of the refused update was kept
        // locally.
        assertEquals("Rina", viewModel.user.value?.name)
    }
}
