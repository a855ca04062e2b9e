package pt.talvenor.bravon.kit.helpers.validators

import java.util.regex.Matcher
import java.util.regex.Pattern

class URLValidator {
    companion object {
        /**
         * An optional http or https scheme, a dotted host ending in two or more letters, an
         * optional port and any path or query; "www.example.com/a?b=1" passes, "example" fails.
         */
        private const val URL_PATTERN =
            "^((https?)://)?([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}(:\\d{1,5})?([/?#]\\S*)?$"
    }

    private var matcher: Matcher? = null
    private val pattern: Pattern

    init {
        pattern = Pattern.compile(URL_PATTERN, Pattern.CASE_INSENSITIVE)
    }

    fun validate(url: String): Boolean {
        matcher = pattern.matcher(url.trim())
        return matcher!!.matches()
    }
}
