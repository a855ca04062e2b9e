/*
 * Checks that AppError.find turns a server error key into its enum constant, with its HTTP code
 * and its resource text, and that unknown or null keys fall back to ERROR_UNKNOWN.
 */
package pt.talvenor.bravon.core.kit.helpers

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.talvenor.bravon.core.kit.R

@RunWith(RobolectricTestRunner::class)
class AppErrorTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun keyFromResponseResolvesItsTextFromResources() {
        val error = AppError.find("ERROR_WRONG_PASSWORD")
        assertEquals(AppError.ERROR_WRONG_PASSWORD, error)
        assertEquals(400, error.code)
        // The text is resolved through the Robolectric application's resources.
        assertEquals("Wrong email or password.", error.getMessage(context))
    }

    @Test
    fun unknownOrMissingKeyIsUnknownError() {
        assertEquals(AppError.ERROR_UNKNOWN, AppError.find("NO_SUCH_KEY"))
        assertEquals(AppError.ERROR_UNKNOWN, AppError.find(null))
        AppError.ERROR_UNKNOWN(IllegalStateException("Empty response body"))
        // An unknown key's message is the ERROR_UNKNOWN string resource.
        assertEquals(context.getString(R.string.ERROR_UNKNOWN), AppError.find("NO_SUCH_KEY").getMessage(context))
    }
}
