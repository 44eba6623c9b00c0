/*
 * Runs the wallet's sign-in flow. It picks the starting screen from a stored token, the onboarding
 * flag and the merchant's default login type. It requests a one-time code, keeping a request count
 * and a five-minute lock in preferences. It then verifies the code, storing the token and loading
 * the profile into the local database. It also downloads a status file from S3 to detect
 * maintenance. The loginInfo LiveData ties the flow together: checkUser fills it with the server
 * secret and attempt count, and verifyOtp does nothing until it is set.
 */
package com.eldarel.wallet.ui.authentication

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.wallet.api.MerchantWalletApi
import app.wallet.api.Resource
import app.wallet.api.ApiCallHelper.safeApiCall
import banner.BannerDelegate
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.eldarel.common.model.network.request.LoginWalletRequest
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.request.WalletCheckRequest
import com.eldarel.common.model.network.response.CheckLockResponse
import com.eldarel.common.model.network.response.MerchantInfoResponse
import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.suntory.BuildConfig
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.common.PreferenceKeys
import com.eldarel.wallet.datasource.db.app.AppDatabase
import entity.User
import json.prettyJson
import livedata.ResultLiveData
import mapper.toUser
import app.location.ImageStorage
import app.common.ui.getAndroidId
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.inject

/**
 * Coroutine work runs on the inherited scope, which is also handed out as coroutineScope for
 * BannerDelegate.
 */
class AuthViewModel : BaseViewModel(), BannerDelegate {

    val messages: MutableLiveData<String> = MutableLiveData()
    private val apiService: MerchantWalletApi by inject()
    /**
     * Exposes the same injected API instance to code in the module, so callers share the
     * ViewModel's client.
     */
    internal val api get() = apiService
    private val database: AppDatabase by inject()

    private val _authState = MutableLiveData<AuthState>()
    val authState: LiveData<AuthState> = _authState

    /**
     * The stored value is the epoch time in milliseconds at which the lock ends; a missing key
     * reads as -1 and maps to null. A stored 0 passes the filter, but isLoginLock then sees it as
     * already past.
     */
    private val loginLockTime: Long?
        get() = application.preferences
            .getLong(PreferenceKeys.LOGIN_LOCK.toString(), -1)
            .takeIf { it > -1 }

    /**
     * Written from an IO coroutine in checkUserStatus, which is why setMerchantInfo posts rather
     * than sets.
     */
    private val merchantInfo = MutableLiveData<MerchantInfoResponse>()

    private fun setMerchantInfo(info: MerchantInfoResponse?) {
        merchantInfo.postValue(info)
    }

    /**
     * Holds the pending OTP request: the target, the server secret and how many requests have
     * succeeded in the current window. It stays empty until a request succeeds or a lock restores
     * it from preferences.
     */
    private val loginInfo = MutableLiveData<LoginInfo>()
    private val loginInfoLive: LiveData<LoginInfo> = loginInfo

    /**
     * Rebuilt on every read from loginInfo, so it is null whenever loginInfo is null or lacks a
     * usable email or phone.
     */
    val loginRequest: LoginMode?
        get() = LoginMode.fromLoginInfo(loginInfoLive.value)

    /**
     * A code read from the verification SMS, for the OTP screen to fill in.
     */
    val otpCode = MutableLiveData<String>()

    /**
     * Once the third request of the lock window is spent, the OTP screen offers to contact
     * support instead of sending another code.
     */
    fun isContactSupportMode(): Boolean = (loginInfoLive.value?.requestAttempt ?: 0) >= 3

    /**
     * Serializable so that checkUser can persist it as JSON under LOGIN_INFO while a lock is
     * active; the snake_case names set the stored keys.
     */
    @Serializable
    data class LoginInfo(
        val email: String? = null,
        @SerialName("country_code")
        val countryCode: String? = null,
        @SerialName("phone_number")
        val phoneNumber: String? = null,
        val secret: String,
        @SerialName("sender_type")
        val senderType: String,
        @SerialName("is_new_user")
        val isNewUser: Boolean,
        @SerialName("request_attempt")
        val requestAttempt: Int,
    ) {
        companion object {
            /**
             * A phone request keeps the country code and number, while an email request keeps only
             * the email; both take senderType from the mode's via value.
             */
            fun create(
                loginRequest: LoginMode,
                secret: String,
                isNewUser: Boolean,
                attempt: Int,
            ) = when (loginRequest) {
                is LoginMode.PhoneRequest -> {
                    LoginInfo(
                        countryCode = loginRequest.countryCode,
                        phoneNumber = loginRequest.phoneNumber,
                        secret = secret,
                        senderType = loginRequest.via,
                        isNewUser = isNewUser,
                        requestAttempt = attempt
                    )
                }

                is LoginMode.EmailRequest -> {
                    LoginInfo(
                        email = loginRequest.email,
                        secret = secret,
                        senderType = loginRequest.via,
                        isNewUser = isNewUser,
                        requestAttempt = attempt
                    )
                }
            }
        }
    }

    /**
     * via is the delivery channel sent to the server; email requests always use "email", and phone
     * requests carry whatever channel the caller passes.
     */
    sealed class LoginMode(val via: String) {
        class EmailRequest(val email: String) : LoginMode("email")
        class PhoneRequest(val countryCode: String, val phoneNumber: String, via: String) :
            LoginMode(via)

        companion object {
            /**
             * Email wins only when senderType is "email" and an email is present; otherwise both
             * phone fields are needed. For example, senderType "email" with a blank email but a
             * country code and number gives a PhoneRequest whose via is "email".
             */
            fun fromLoginInfo(loginInfo: LoginInfo?): LoginMode? {
                if (loginInfo == null) return null
                if (loginInfo.senderType == "email" && !loginInfo.email.isNullOrBlank()) {
                    return EmailRequest(loginInfo.email)
                }
                if (!loginInfo.countryCode.isNullOrBlank() && !loginInfo.phoneNumber.isNullOrBlank()) {
                    return PhoneRequest(
                        loginInfo.countryCode,
                        loginInfo.phoneNumber,
                        loginInfo.senderType
                    )
                }
                return null
            }
        }
    }

    /**
     * Locked and Accepted are delivered synchronously from checkUser; every other outcome arrives
     * later on the main dispatcher after the network call.
     */
    sealed class CheckUserOutcome {
        object Locked : CheckUserOutcome()
        object Accepted : CheckUserOutcome()
        object Verified : CheckUserOutcome()
        object Proceed : CheckUserOutcome()
        class Error(val error: Resource.ErrorState) : CheckUserOutcome()
        class EmailRequired(val email: String) : CheckUserOutcome()
        class Redirect(val url: String) : CheckUserOutcome()
        class NewUser(val info: LoginInfo) : CheckUserOutcome()
    }

    /**
     * Each call builds a fresh ResultLiveData, so every call makes its own lock-check request.
     */
    fun checkUserIsLock(): ResultLiveData<CheckLockResponse> {
        return ResultLiveData(
            networkCall = {
                apiService.checkUserLocked()
            }
        )
    }

    /**
     * The in-memory loginInfo is reset only when a lock key exists, which keeps the attempt count
     * for unlocked sessions. The value is set directly on the main thread and posted otherwise,
     * because verifyOtp calls this from IO. commit writes synchronously so a later isLoginLock
     * sees the removal.
     */
    private fun clearLockState() {
        if (application.preferences.contains(PreferenceKeys.LOGIN_LOCK.toString())) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loginInfo.value = null
            } else {
                loginInfo.postValue(null)
            }
        }
        application.preferences.edit()
            .remove(PreferenceKeys.LOGIN_LOCK.toString())
            .remove(PreferenceKeys.LOGIN_INFO.toString())
            .commit()
    }

    /**
     * Writing a null string removes the token key; apply saves asynchronously.
     */
    private fun clearToken() {
        application.preferences.edit()
            .putString(PreferenceKeys.TokenJWT.toString(), null)
            .remove(PreferenceKeys.SingleCard.toString())
            .apply()
    }

    /**
     * Checking also cleans up: an absent or expired lock removes the stored lock and info. When a
     * lock key existed, the in-memory info is cleared too, so counting restarts at zero.
     */
    fun isLoginLock(): Boolean {
        val lockAt = loginLockTime
        return if (lockAt != null && lockAt > System.currentTimeMillis()) {
            true
        } else {
            clearLockState()
            false
        }
    }

    /**
     * Counts requests through the attempt number kept in loginInfo. The first call sends attempt
     * 1, and a success stores it so the next call sends 2. The third call writes a lock ending
     * 300,000 ms from now, persists the current info, and still sends the request. A fourth call,
     * reaching here with 4, returns Locked without a request. A failed request or a
     * pendingEmail/registerUrl response stores nothing, so that attempt is not counted.
     */
    fun checkUser(
        loginRequest: LoginMode,
        isFlutterCheck: Boolean,
        callback: (CheckUserOutcome) -> Unit
    ) {
        if (isLoginLock()) {
            // Restores the persisted info after the ViewModel is recreated during a lock, so
            // contact-support mode and the attempt count survive. This path sets the value
            // directly and therefore needs the main thread.
            if (loginInfoLive.value == null) {
                application.preferences.getString(PreferenceKeys.LOGIN_INFO.toString(), null)?.let {
                    loginInfo.value = prettyJson.decodeFromString(LoginInfo.serializer(), it)
                }
            }
            callback(CheckUserOutcome.Locked)
            return
        }
        val currentInfo = loginInfoLive.value
        var loginAttempt = currentInfo?.requestAttempt ?: 0
        loginAttempt++
        if (loginAttempt >= 3) {
            if (loginAttempt == 3) {
                // Lock further attempts for five minutes
                val editor = application.preferences.edit()
                editor.putLong(
                    PreferenceKeys.LOGIN_LOCK.toString(),
                    System.currentTimeMillis() + 5 * 60 * 1000
                )
                // The saved info still holds the previous count (2 on the third call), since the
                // new count is stored only after the response.
                if (currentInfo != null) {
                    editor.putString(
                        PreferenceKeys.LOGIN_INFO.toString(),
                        prettyJson.encodeToString(LoginInfo.serializer(), currentInfo)
                    )
                }
                editor.commit()
            } else {
                callback(CheckUserOutcome.Locked)
                return
            }
        }
        val loginRequestBody = when (loginRequest) {
            is LoginMode.PhoneRequest -> {
                WalletCheckRequest(
                    phoneNumber = loginRequest.phoneNumber,
                    countryCode = loginRequest.countryCode,
                    deviceId = application.getAndroidId(),
                    senderType = loginRequest.via,
                )
            }

            is LoginMode.EmailRequest -> {
                WalletCheckRequest(
                    email = loginRequest.email,
                    deviceId = application.getAndroidId(),
                    senderType = loginRequest.via,
                )
            }
        }

        // Accepted goes out before the request starts, so the caller can show progress and then
        // wait for the second callback.
        callback(CheckUserOutcome.Accepted)
        scope.launch(Dispatchers.IO) {
            val res = safeApiCall { apiService.otpRequest(body = loginRequestBody) }
            launch(Dispatchers.Main) {
                when (res) {
                    is Resource.ResourceSuccess -> {
                        // A sign-up under review, or a new user of a merchant that signs people up
                        // on its web form, gets no code.
                        res.data.pendingEmail?.let { callback(CheckUserOutcome.EmailRequired(it)); return@launch }
                        res.data.registerUrl?.let { callback(CheckUserOutcome.Redirect(it)); return@launch }
                        val info = LoginInfo.create(
                            loginRequest,
                            res.data.secret,
                            res.data.isNewUser,
                            loginAttempt
                        )
                        // Stores the count this call used, which the next checkUser increments;
                        // after the third success isContactSupportMode becomes true.
                        loginInfo.value = info
                        callback(
                            if (isFlutterCheck) CheckUserOutcome.NewUser(info)
                            else CheckUserOutcome.Proceed
                        )
                    }

                    is Resource.ErrorState -> {
                        callback(CheckUserOutcome.Error(res))
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Decides in order: a stored token, then onboarding (check mode only), then Ready (check
     * mode), and only otherwise a merchant-info request. Every result is posted because the work
     * runs on IO.
     */
    fun checkUserStatus(isFlutterCheck: Boolean) {
        scope.launch(Dispatchers.IO) {
            // A stored non-blank token ends the check here with Authenticated. Onboarding and merchant
            // info are then skipped.
            if (!application.preferences.getString(PreferenceKeys.TokenJWT.toString(), null)
                    .isNullOrBlank()
            ) {
                _authState.postValue(AuthState.Authenticated)
                return@launch
            }
            if (!application.preferences.getBoolean(PreferenceKeys.IS_ONBOARD.toString(), false)
                && isFlutterCheck
            ) {
                _authState.postValue(AuthState.Onboarding)
                return@launch
            } else if (isFlutterCheck) {
                _authState.postValue(AuthState.Ready)
                return@launch
            }
            val res = safeApiCall { apiService.getMerchantInfo() }
            var emailLogin = false
            if (res is Resource.ResourceSuccess) {
                val data = res.data
                setMerchantInfo(data)
                // The merchant's default login type picks the login screen
                emailLogin = data.config?.defaultLogin == "email"
            } else {
                // A failed merchant request clears merchantInfo and falls back to Ready, which is
                // the phone login.
                setMerchantInfo(null)
            }
            _authState.postValue(if (emailLogin) AuthState.EmailLogin else AuthState.Ready)
        }
    }

    /**
     * Returns without any callback when no request info is held. OtpSuccess is sent before the
     * network call; the final result is OtpError, OtpLocked or OtpUser on the main dispatcher.
     * isNewUser from the OTP request chooses between registering and logging in.
     */
    fun verifyOtp(otpToken: String, callback: (VerifyOtpResult) -> Unit) {
        val loginRequest = loginRequest ?: return
        val currentLoginInfo = loginInfoLive.value ?: return
        val loginRequestBody = when (loginRequest) {
            is LoginMode.PhoneRequest -> {
                LoginWalletRequest(
                    phoneNumber = loginRequest.phoneNumber,
                    countryCode = currentLoginInfo.countryCode,
                    token = otpToken,
                    deviceId = application.getAndroidId(),
                    secret = currentLoginInfo.secret,
                )
            }

            is LoginMode.EmailRequest -> {
                LoginWalletRequest(
                    email = loginRequest.email,
                    token = otpToken,
                    deviceId = application.getAndroidId(),
                    secret = currentLoginInfo.secret,
                )
            }
        }

        val isNewUser = currentLoginInfo.isNewUser

        callback(VerifyOtpResult.OtpSuccess)
        scope.launch(Dispatchers.IO) {
            val res = safeApiCall { if (isNewUser) apiService.registerUser(body = loginRequestBody) else apiService.loginUser(body = loginRequestBody) }
            if (res is Resource.ErrorState) {
                launch(Dispatchers.Main) {
                    callback(VerifyOtpResult.OtpError(res))
                }
                return@launch
            }
            // Any state that is neither error nor success ends here with no further callback.
            if (res !is Resource.ResourceSuccess) return@launch

            // Runs on IO, so clearLockState takes its postValue branch.
            clearLockState()
            val editor = application.preferences.edit()
            val data = res.data
            editor.putString(PreferenceKeys.TokenJWT.toString(), data.token)
            val singleCard = data.singleCard
            // A blank or missing card value leaves any earlier stored card untouched.
            if (!singleCard.isNullOrBlank()) {
                editor.putString(PreferenceKeys.SingleCard.toString(), data.singleCard)
            }
            editor.putBoolean(
                PreferenceKeys.IsAlreadyHasCards.toString(),
                data.alreadyHasCards ?: false
            )
            editor.apply()

            val resProfile = safeApiCall { apiService.getUserProfile() }
            if (resProfile !is Resource.ResourceSuccess) {
                if (resProfile is Resource.ErrorState) {
                    // The token just saved is dropped, so checkUserStatus will not report
                    // Authenticated after a half-finished sign-in.
                    clearToken()
                    launch(Dispatchers.Main) {
                        callback(VerifyOtpResult.OtpError(resProfile))
                    }
                }
                return@launch
            }
            database.userDao().updateUser(resProfile.data.toUser())

            // The user is read back from the database; a null read is reported as OtpLocked and
            // the token is cleared.
            val user = database.userDao().fetchUser()
            if (user == null) {
                clearToken()
                launch(Dispatchers.Main) {
                    callback(VerifyOtpResult.OtpLocked)
                }
                return@launch
            }
            // Sync the profile country when it differs from the one used to log in
            if (currentLoginInfo.countryCode != null) {
                val userCountryCode = user.countryCode
                if (userCountryCode != null && userCountryCode != currentLoginInfo.countryCode) {
                    val resCountry = safeApiCall {
                        apiService.updateUserProfile(
                            requestBody = UsersProfileRequest(countryCode = currentLoginInfo.countryCode)
                        )
                    }
                    if (resCountry is Resource.ResourceSuccess) {
                        database.userDao().insertUser(resCountry.data.toUser())
                    }
                }
            }
            launch(Dispatchers.Main) {
                callback(VerifyOtpResult.OtpUser(isNewUser, user))
            }
        }
    }

    sealed class VerifyOtpResult {
        object OtpSuccess : VerifyOtpResult()
        object OtpLocked : VerifyOtpResult()
        class OtpError(val error: Resource.ErrorState) : VerifyOtpResult()
        class OtpUser(val isNew: Boolean, val user: User) : VerifyOtpResult()
    }

    sealed class AuthState {
        object Authenticated : AuthState()
        object Ready : AuthState()
        object EmailLogin : AuthState()
        object Onboarding : AuthState()
    }

    /**
     * The screen stops loading once the server status is known; only then is the user's status
     * checked.
     */
    fun setLoading(isLoading: Boolean) {
        // The status may be reported more than once (a failed download reports Failure and then
        // Ready); the user's status is checked once. Until onboarding is seen, the check is the
        // one that picks onboarding.
        if (isLoading || userStatusChecked) return
        // The flag is set before the launch, so later non-loading reports, such as Ready after a
        // Failure, do not start a second check.
        userStatusChecked = true
        // Passes true until onboarding is recorded. A new user without a token therefore lands on
        // Onboarding, and an onboarded one goes through the merchant-info request.
        checkUserStatus(!application.preferences.getBoolean(PreferenceKeys.IS_ONBOARD.toString(), false))
    }

    private var userStatusChecked = false

    /**
     * A signed-in user leaves the authentication screens with no login lock left behind.
     */
    fun onAuthenticated() {
        clearLockState()
    }

    /**
     * The getter builds a new ResultLiveData on each read, so every read makes its own profile
     * request; a success overwrites the stored user.
     */
    val userProfile: ResultLiveData<UserProfileResponse>
        get() = ResultLiveData<UserProfileResponse>(networkCall = { apiService.getUserProfile() }).onSuccess {
            database.userDao().updateUser(it.toUser())
        }

    /*
        Environment Config
     */
    val serverStatus: LiveData<ServerStatusResult>
        get() = serverStatusFlow

    /**
     * The liveData block starts when the first observer becomes active. It builds Cognito-backed
     * S3 access in a fixed region, then turns the transfer listener's callbacks into emitted
     * values.
     */
    private val serverStatusFlow = liveData {
        // Set up before the TransferUtility is built, so the transfer can react to network loss.
        TransferNetworkLossHandler.getInstance(application)
        val cognitoCachingCredentialsProvider =
            CognitoCachingCredentialsProvider(application, AWSConfiguration(application))

        val client = AmazonS3Client(
            cognitoCachingCredentialsProvider,
            Region.getRegion(Regions.AP_SOUTHEAST_1)
        )
        val transferUtility = TransferUtility.builder()
            .s3Client(client)
            .context(application)
            .build()
        // trySend is used because listener callbacks cannot suspend; a value is dropped rather
        // than blocking if the channel cannot take it.
        callbackFlow<ServerStatusResult> {
            val observer = transferUtility.download(
                BuildConfig.DEFAULT_S3_TARGET_BUCKET,
                "status-http",
                File(application.cacheDir, "status-http")
            )
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(
                    id: Int,
                    state: TransferState?
                ) {
                    when (state) {
                        TransferState.FAILED -> {
                            // A failed transfer counts as Ready, so the app is not blocked when
                            // the status file cannot be fetched.
                            trySend(ServerStatusResult.Ready)
                        }

                        TransferState.COMPLETED -> {
                            try {
                                val fileUrl = observer.absoluteFilePath
                                val file: String = readFile(fileUrl)
                                // Any occurrence of "maintenance" anywhere in the text switches to
                                // maintenance mode; there is no further parsing.
                                if (file.contains("maintenance")) {
                                    trySend(ServerStatusResult.Maintenance)
                                } else {
                                    trySend(ServerStatusResult.Ready)
                                }
                            } catch (ex: Exception) {
                                // A file that cannot be read also falls back to Ready; the
                                // exception is only printed.
                                trySend(ServerStatusResult.Ready)
                                ex.printStackTrace()
                            }
                        }

                        else -> {}
                    }
                }

                override fun onProgressChanged(id: Int, current: Long, total: Long) {
                }

                override fun onError(id: Int, ex: Exception?) {
                    // A null exception is replaced so Failure always carries one.
                    trySend(ServerStatusResult.Failure(ex ?: Exception("Unknown error")))
                }
            })
            // Suspends until the liveData block is cancelled, which keeps the listener's channel
            // open for later state changes.
            awaitClose()
        }.collect {
            emit(it)
        }
    }

    sealed class ServerStatusResult {
        object Ready : ServerStatusResult()
        object Maintenance : ServerStatusResult()
        class Failure(val exception: Exception) : ServerStatusResult()
    }

    /**
     * readStream closes the stream through its reader; the second close here has no further effect
     * on a FileInputStream.
     */
    fun readFile(filePath: String): String {
        val file = File(filePath)
        val inputStream: InputStream = FileInputStream(file)
        val data = readStream(inputStream)
        inputStream.close()
        return data
    }

    override val coroutineScope: CoroutineScope = scope

    init {
        ImageStorage()
    }

    /**
     * Every line gets a trailing newline, so "a\r\nb" becomes "a\nb\n", and empty input gives an
     * empty string.
     */
    fun readStream(input: InputStream): String {
        val reader = BufferedReader(InputStreamReader(input))
        val sb = StringBuilder()
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            sb.append(line).append("\n")
        }
        reader.close()
        return sb.toString()
    }

    companion object
}
