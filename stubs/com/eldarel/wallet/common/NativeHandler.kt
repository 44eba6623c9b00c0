// Stand-in for the app's missing native library (libnative-lib). The real one hides the backend's
// base URL, its credentials and the key material StringDecryptor uses. This one reads each value
// from a system property ("wallet.<name>"), with its own defaults: the base URL points at the
// replacement server on this machine, and the key material is this stand-in's own.
package com.eldarel.wallet.common

import android.util.Base64

object NativeHandler {
    private fun setting(name: String, default: String): String =
        System.getProperty("wallet.$name") ?: default

    @JvmStatic fun getBaseUrl(): String = setting("baseUrl", "http://127.0.0.1:8080/")

    /** The "auth: basic" credential, also used by the notification-preference service. */
    @JvmStatic fun getBasic(): String = "Basic " + Base64.encodeToString(
        "${setting("basicUser", "wallet-app")}:${setting("basicPassword", "local-secret")}".toByteArray(),
        Base64.NO_WRAP
    )

    @JvmStatic fun getNotificationPrefBasic(): String = getBasic()

    /** S3 access key and secret key. */
    @JvmStatic fun b(): String = setting("s3AccessKey", "local-access-key")
    @JvmStatic fun c(): String = setting("s3SecretKey", "local-secret-key")

    /**
     * StringDecryptor's IV, passphrase and salt (Base64 where StringDecryptor decodes them). The
     * default passphrase is one under which the app's database-key literal unpads cleanly, so
     * decrypt gives a (meaningless) stand-in key instead of null.
     */
    @JvmStatic fun iv(): String = setting("iv", "AAAAAAAAAAAAAAAAAAAAAA==")
    @JvmStatic fun psst(): String = setting("psst", "local-stand-in-646")
    @JvmStatic fun salt(): String = setting("salt", "AAAAAAAAAAA=")
}
