/*
 * Checks a password string against a fixed regular expression.
 */
package pt.talvenor.bravon.kit.helpers.validators

import java.util.regex.Matcher
import java.util.regex.Pattern

class PasswordValidator {
    companion object {
        /**
         * The whole string must be at least six characters with one letter or digit, so "ab!!!!"
         * passes but "!!!!!!" fails.
         */
        private const val PASSWORD_PATTERN = "((?=.*[a-zA-Z0-9]).{6,})"
    }

    private var matcher: Matcher? = null
    private val pattern: Pattern

    init {
        pattern = Pattern.compile(PASSWORD_PATTERN)
    }

    fun validate(password: String): Boolean {
        matcher = pattern.matcher(password)
        return matcher!!.matches()
    }
}
