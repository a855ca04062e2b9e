/*
 * Exercises the screen shown after login when BravonKit.showStartFillProfile is set, going through
 * the host's real launcher and login. logIn clears the stored login and token, follows screens
 * until the sign-in form appears and signs in. installGallery registers an activity that answers
 * pick intents, and pick drives a face's popup menu and answers the resulting pick request with a
 * JPEG made by picture. The first test checks, through me and the server's /user/me endpoint, that
 * both pictures were uploaded. The second checks that the CAMERA permission is requested before
 * the gallery opens.
 */
package pt.talvenor.bravon.jobs

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileActivity

/** J6: after login, a user without pictures picks a profile picture and a mood face, and saves them to the profile. */
@RunWith(RobolectricTestRunner::class)
class J06StartFillProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun picturesPickedAfterLoginAreSavedToTheProfile() {
        val api = HostedKit.start()
        // The flag is global kit state and is set before logIn, because the screen after sign-in
        // is expected to be StartFillProfileActivity.
        BravonKit.showStartFillProfile = true
        // All three permissions are granted up front, so these picks run without a permission
        // prompt, unlike the second test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        installGallery()

        val screen = logIn()
        assertEquals(StartFillProfileActivity::class.java, screen.javaClass)
        HostedKit.settle(500)

        // Page 0 holds the profile image, reached through itemMenuGallery; page 1 holds the mood
        // faces, where the happy face uses itemMenuGallery3.
        pick(screen, screen.findViewById(R.id.profileImage), R.id.itemMenuGallery, picture("me.jpg", Color.BLUE))
        screen.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(HostedKit.await { screen.findViewById<ViewPager>(R.id.pager).currentItem == 1 })
        pick(screen, screen.findViewById(R.id.happy), R.id.itemMenuGallery3, picture("happy.jpg", Color.YELLOW))
        screen.findViewById<View>(R.id.saveButton).performClick()

        assertTrue(HostedKit.await { shadowOf(screen).peekNextStartedActivity() != null })
        // Saving leads to the host's launcher component.
        assertEquals(ExampleHost.launcherIntent(app).component, shadowOf(screen).nextStartedActivity.component)
        val me = me(api.url())
        // Both stored values are URLs under the server's /upload/image/ path, which shows each
        // picked file was uploaded.
        assertTrue(me["image"].asJsonObject["url"].asString.startsWith(api.url() + "/upload/image/"))
        assertTrue(me["mood"].asJsonObject["happy"].asString.startsWith(api.url() + "/upload/image/"))
    }

    @Test
    fun grantingThePermissionForTheSecondFaceOpensTheGallery() {
        HostedKit.start()
        BravonKit.showStartFillProfile = true
        installGallery()
        val screen = logIn()
        HostedKit.settle(500)
        screen.findViewById<View>(R.id.nextButton).performClick()
        assertTrue(HostedKit.await { screen.findViewById<ViewPager>(R.id.pager).currentItem == 1 })
        // No permissions are granted in this test, so picking the gallery for the moodless face
        // through itemMenuGallery2 has to ask for CAMERA alone.
        screen.findViewById<View>(R.id.moodless).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.itemMenuGallery2))

        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The grant is applied to the app first and then reported to the activity with the request
        // code it asked with, as the system would answer.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).nextStartedActivityForResult?.intent?.action)
    }

    private fun logIn(): Activity {
        Injection.providePreferences(app).setLogged(false)
        Injection.provideAuthTokenManager(app).removeToken()
        var screen = HostedKit.open(ExampleHost.launcherIntent(app))
        // Screens before the sign-in form are followed one at a time; a null from follow throws
        // here.
        while (screen.findViewById<View>(R.id.email_sign_in_button) == null) screen = HostedKit.follow(screen)!!
        screen.findViewById<EditText>(R.id.email).setText("ana@example.com")
        screen.findViewById<EditText>(R.id.password).setText("secret1")
        screen.findViewById<Button>(R.id.email_sign_in_button).performClick()
        return HostedKit.follow(screen)!!
    }

    /** Taps [face], chooses the gallery in its menu and answers the gallery's request with [file]. */
    private fun pick(screen: Activity, face: View, galleryItem: Int, file: File) {
        face.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(galleryItem))
        // Reading the for-result entry takes the pick request. Reading nextStartedActivity then
        // drops the same intent from the plain started list, so the peekNextStartedActivity check
        // after Save sees only what Save started.
        val asked = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).nextStartedActivity
        // Answers the original pick intent with RESULT_OK and a file URI of the generated picture.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        HostedKit.settle(300)
    }

    private fun picture(name: String, color: Int): File {
        val file = File(app.filesDir, name)
        // A 40 by 40 bitmap in one solid colour is written as a JPEG at quality 90 into the app's
        // files directory.
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** A gallery app on the device, which answers ACTION_PICK of pictures. */
    private fun installGallery() {
        val gallery = ComponentName("example.gallery", "example.gallery.Pick")
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        // The filter matches ACTION_PICK with the default category and content data, so a pick
        // intent of that shape resolves to this activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_PICK).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
        })
    }

    private fun me(url: String): JsonObject {
        val token = Injection.provideAuthTokenManager(app).getToken()!!.token
        val connection = URL("$url/user/me").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer $token")
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["data"].asJsonObject
    }
}
