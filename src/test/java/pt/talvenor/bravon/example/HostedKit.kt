package pt.talvenor.bravon.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import api.ApiStandIn
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.kit.ui.views.Injection

/**
 * Test support: the API stand-in, started once per test JVM from a seed, and the example host
 * configured against it; helpers to open screens as the kit starts them and to let the kit's
 * main-thread and background work finish.
 */
object HostedKit {

    private var api: ApiStandIn? = null

    fun start(seed: String = "stubs/api/seed.json"): ApiStandIn {
        // The device's id, which a real device has and Robolectric's leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        api?.let { return it }
        val started = ApiStandIn.start(File(seed))
        ExampleHost.configure(started.url())
        api = started
        return started
    }

    /** Stores a seeded user's token and the logged flag, as a finished login leaves them. */
    fun logIn(email: String = "ana@example.com", password: String = "secret1") {
        val context = RuntimeEnvironment.getApplication()
        val tokens = Injection.provideAuthTokenManager(context)
        tokens.removeToken()
        tokens.saveToken(tokens.basicLogin(email, password, null).blockingFirst().data!!)
        Injection.providePreferences(context).setLogged(true)
    }

    /** Idles the main looper until [done] holds or about 10 s have passed. */
    fun await(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Lets background calls answer and the main thread run what they post, for [millis]. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The next activity [from] starts, opened, or null if none starts within about 10 s. */
    fun follow(from: Activity): Activity? {
        if (!await { shadowOf(from).peekNextStartedActivity() != null }) return null
        return open(shadowOf(from).nextStartedActivity)
    }

    /** [view] and every view below it. */
    fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /** What the shown text views below [view] show (a blank one, its hint), trimmed, blanks left out. */
    fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().filter { it.isShown }
        .map { it.text.toString().ifBlank { it.hint?.toString() ?: "" }.trim() }.filter { it.isNotEmpty() }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
