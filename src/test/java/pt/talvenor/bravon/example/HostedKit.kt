package pt.talvenor.bravon.example

import android.app.Activity
import android.os.Looper
import api.ApiStandIn
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * Test support: the API stand-in, started once per test JVM from a seed, and the example host
 * configured against it; helpers to let the kit's main-thread and Rx work finish.
 */
object HostedKit {

    private var api: ApiStandIn? = null

    fun start(seed: String = "stubs/api/seed.json"): ApiStandIn {
        api?.let { return it }
        val started = ApiStandIn.start(File(seed))
        ExampleHost.configure(started.url())
        api = started
        return started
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

    fun <T : Activity> nextStarted(from: Activity, cls: Class<T>): Boolean =
        await { shadowOf(from).peekNextStartedActivity()?.component?.className == cls.name }
}
