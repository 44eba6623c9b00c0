/*
 * Backs the profile edit form. The user is read as LiveData from the local database. The birthday
 * choice and the photo file are held in memory. Photo saving and retaining go through
 * ImageStorage, whose load states the screen observes. Each profile change goes through send, and
 * a successful response is written back through userDao, so the observed user updates itself.
 */
package app.profile

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.location.ImageStorage
import app.wallet.api.ApiCallHelper
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.wallet.datasource.db.app.AppDatabase
import entity.User
import java.io.File
import kotlinx.coroutines.launch
import mapper.toUser

/**
 * The profile form: the stored user, the birthday being picked, and the photo taken or picked,
 * saved and uploaded through ImageStorage. A change the server accepts is stored locally too.
 */
class EditProfileViewModel(
    private val api: MerchantWalletApi,
    private val appDatabase: AppDatabase
) : ViewModel() {

    /** The birthday as shown and as sent (year-month-day). */
    data class FormState(val displayBirthday: String? = null, val birthday: String? = null)

    private val imageStorage = ImageStorage()
    /**
     * This is kept only in memory and is lost with the view model.
     */
    private var photo: File? = null

    val user: LiveData<User> = appDatabase.userDao().observeUser()
    val formState = MutableLiveData(FormState())
    val uploadState: LiveData<ImageStorage.LoadState> = imageStorage.loadStates()
    val photoUrlState = MutableLiveData<Resource<UserProfileResponse>>()

    val userId: Int? get() = user.value?.id
    val photoFile: File? get() = photo

    fun setPhotoFile(file: File) {
        photo = file
    }

    fun updateBirthday(displayBirthday: String, birthday: String) {
        formState.value = FormState(displayBirthday, birthday)
    }

    /**
     * The returned LiveData does nothing until it is observed. It then emits Loading, followed by
     * the result of the call.
     */
    fun updateProfile(name: String, email: String, gender: String, birthday: String?, userId: Int?) = update(
        UsersProfileRequest(name = name, email = email, sex = gender, birthday = birthday)
    )

    fun saveImage(context: Context, bitmap: Bitmap, path: String) = imageStorage.saveBitmap(context, bitmap, path)

    fun uploadImage(context: Context, file: File) = imageStorage.retainFile(context, file)

    fun savePhotoUrl(url: String) {
        // This call emits no Loading state. Only the final result reaches photoUrlState.
        viewModelScope.launch { photoUrlState.value = send(UsersProfileRequest(imageUrl = url)) }
    }

    private fun update(request: UsersProfileRequest): LiveData<Resource<UserProfileResponse>> = liveData {
        emit(Resource.Loading)
        emit(send(request))
    }

    private suspend fun send(request: UsersProfileRequest): Resource<UserProfileResponse> {
        val result = ApiCallHelper.safeApiCall { api.updateUserProfile(requestBody = request) }
        // Only a successful response reaches the database, so a refused change never alters the
        // stored user.
        if (result is Resource.ResourceSuccess) appDatabase.userDao().updateUser(result.data.toUser())
        return result
    }
}
