package com.eldarel.wallet.profile

import com.eldarel.wallet.closeApp
import android.graphics.Bitmap
import app.location.ImageStorage
import app.profile.EditProfileViewModel
import app.wallet.api.Resource
import com.eldarel.wallet.startServer
import com.eldarel.wallet.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Editing the profile as the edit screen's view model does it: the form sent to the server and
 * kept locally, and a photo saved and uploaded through the upload worker to the profile.
 */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private val server = startServer()

    @After
    fun tearDown() {
        closeApp()
        server.stop()
    }

    private fun account() = synchronized(server.store) { server.store.accounts.single() }

    @Test
    fun savesTheFormAndUploadsAPhotoToTheProfile() {
        val app = signIn(server, "Rina")
        val viewModel = GlobalContext.get().get<EditProfileViewModel>()
        viewModel.user.observeForever { }
        waitFor { viewModel.user.value != null }

        var saved: Resource<*>? = null
        viewModel.updateProfile("Rina Wijaya", "rina@example.com", "Female", "1994-5-17", userId = viewModel.userId)
            .observeForever { saved = it }
        waitFor { saved is Resource.ResourceSuccess }
        assertEquals("Rina Wijaya" to "rina@example.com", account().name to account().email)
        assertEquals(mapOf("sex" to "Female", "birthday" to "1994-5-17"), account().details)
        waitFor { viewModel.user.value?.name == "Rina Wijaya" }
        assertEquals("Female", viewModel.user.value?.sex)

        val (code, file) = viewModel.saveImage(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "/DCIM/me.jpg")
        assertEquals(ImageStorage.SaveCode.SAVE_SUCCESS, code)
        var upload: ImageStorage.LoadState? = null
        viewModel.uploadImage(app, file!!)
        viewModel.uploadState.observeForever { upload = it }
        waitFor { upload is ImageStorage.LoadState.Success }
        val url = (upload as ImageStorage.LoadState.Success).url
        val key = "av-attachments/" + url.substringAfter("/av-attachments/")
        assertTrue(synchronized(server.store) { server.store.objects.containsKey(key) })

        viewModel.savePhotoUrl(url)
        waitFor { viewModel.user.value?.imageUrl == url }
        assertEquals(url, account().details["imageUrl"])
    }

    @Test
    fun anEmailOfAnotherAccountIsRefusedAndNothingIsKept() {
        signIn(server, "Budi", phone = "81111111")
        synchronized(server.store) { server.store.accounts.single().email = "budi@example.com" }
        signIn(server, "Rina", phone = "82222222")
        val viewModel = GlobalContext.get().get<EditProfileViewModel>()
        viewModel.user.observeForever { }
        waitFor { viewModel.user.value != null }

        var saved: Resource<*>? = null
        viewModel.updateProfile("Rina W", "budi@example.com", "Female", "1994-5-17", userId = viewModel.userId)
            .observeForever { saved = it }
        waitFor { saved is Resource.ErrorState }
        assertEquals(409, (saved as Resource.ErrorState.HttpError).code)
        assertEquals("Rina", viewModel.user.value?.name)
    }
}
