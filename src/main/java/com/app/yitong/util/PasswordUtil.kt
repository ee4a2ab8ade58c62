/*
 * Sorts a password's characters into letters, digits and everything else, then counts the kinds
 * present.
 */
package com.app.yitong.util

object PasswordUtil {

    /**
     * 字符、数字和符号中至少两种组合（长度由页面校验）
     */
    fun checkPassword(password: String): Boolean {
        val letter = password.any { it in 'a'..'z' || it in 'A'..'Z' }
        val digit = password.any { it in '0'..'9' }
        // Any character that is not an ASCII letter or digit counts as a symbol, space included.
        // For example, "abcdef" has one kind and fails.
        val symbol = password.any { it !in 'a'..'z' && it !in 'A'..'Z' && it !in '0'..'9' }
        return listOf(letter, digit, symbol).count { it } >= 2
    }
}
