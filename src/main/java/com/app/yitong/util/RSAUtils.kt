/*
 * Encrypts text with an RSA public key given as Base64 X.509 data and returns the ciphertext as
 * single-line Base64.
 */
package com.app.yitong.util

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtils {

    /**
     * RSA 公钥加密，返回 Base64
     */
    fun encrypt(publicKey: String, text: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // toByteArray uses UTF-8. PKCS#1 padding limits the input to the key length in bytes minus
        // 11, and longer text makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
