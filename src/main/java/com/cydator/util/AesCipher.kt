package com.cydator.util

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB, PKCS5 padding) over Base64 text, as the helper server sends the plan data. The key is
 * the UTF-8 bytes of the key text, cut or zero-padded to 16 bytes.
 */
object AesCipher {
    private fun cipher(mode: Int, key: String) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply {
        init(mode, SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8).copyOf(16), "AES"))
    }

    /** The plain text, or null when data is not this key's cipher text. */
    @JvmStatic
    fun decrypt(data: String, key: String): String? = try {
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
