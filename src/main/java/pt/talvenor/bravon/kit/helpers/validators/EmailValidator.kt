package pt.talvenor.bravon.kit.helpers.validators

import java.util.regex.Matcher
import java.util.regex.Pattern

class EmailValidator {
    companion object {
        /**
         * A local part, "@", then dot-separated labels ending in a letters-only part of at least
         * two; "ana.silva+x@mail.example.pt" passes, "ana@mail" and "ana@@mail.pt" fail.
         */
        private const val EMAIL_PATTERN =
            "^[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$"
    }

    private var matcher: Matcher? = null
    private val pattern: Pattern

    init {
        pattern = Pattern.compile(EMAIL_PATTERN)
    }

    fun validate(email: String): Boolean {
        matcher = pattern.matcher(email.trim())
        return matcher!!.matches()
    }
}
