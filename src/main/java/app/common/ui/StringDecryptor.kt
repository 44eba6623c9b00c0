/*
 * Decrypts Base64 AES/CBC text with a key derived by PBKDF2 with HMAC-SHA1 from the password, salt
 * and IV that NativeHandler supplies. Any failure is printed and returns null.
 */
package app.common.ui

import android.util.Base64
import com.eldarel.wallet.common.NativeHandler
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class StringDecryptor {
    companion object
    
    fun decrypt(strToDecrypt: String): String? {
        try {
            val ivBytes = Base64.decode(NativeHandler.iv(), Base64.DEFAULT)
            val ivSpec = IvParameterSpec(ivBytes)
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            // Key derivation runs 10 iterations and yields 256 bits, i.e. an AES-256 key, and it
            // is redone on every call.
            val spec = PBEKeySpec(
                NativeHandler.psst().toCharArray(),
                Base64.decode(NativeHandler.salt(), Base64.DEFAULT),
                10,
                256
            )
            val secretKeyBytes = factory.generateSecret(spec).encoded
            val secretKey = SecretKeySpec(secretKeyBytes, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
            // The decrypted bytes become a String using the platform default charset.
            return String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)))
        } catch (e: Exception) {
            println("Error while decrypting: $e")
        }
        return null;
    }
}
