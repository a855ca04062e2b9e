package pt.talvenor.bravon.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.EditText
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.kit.R

/**
 * The start (README): the API stand-in with its small seed, the example host, and the kit's
 * launcher opened as a user opens it. Each screen reached is saved as a PNG under target/screens
 * and its texts are printed. The seeded user logs in on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        HostedKit.start()
        val app = RuntimeEnvironment.getApplication()
        var screen: Activity = HostedKit.open(ExampleHost.launcherIntent(app))
        show(screen, 1)
        var step = 1
        while (step < 6) {
            if (screen.findViewById<View>(R.id.email_sign_in_button) != null) {
                screen.findViewById<EditText>(R.id.email).setText(System.getProperty("start.email", "ana@example.com"))
                screen.findViewById<EditText>(R.id.password).setText(System.getProperty("start.password", "secret1"))
                screen.findViewById<Button>(R.id.email_sign_in_button).performClick()
            }
            screen = HostedKit.follow(screen) ?: break
            show(screen, ++step)
        }
    }

    private fun show(activity: Activity, step: Int) {
        HostedKit.settle()
        val root = activity.window.decorView
        val width = 1080
        val height = 1920
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$step-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $step ${activity.javaClass.simpleName} ($file)")
        texts(root).forEach { println("   $it") }
    }
}
