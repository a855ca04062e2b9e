/*
 * Opens each of my profile's editors from the Me tab of the main screen, seeded from j25.json.
 * Each test changes a field, saves, then reads the signed-in user back through the kit's user
 * manager with me(). edit finds a block by its title, and open taps it and records in asked the
 * intent main started for a result. returnToProfile hands the finished editor's result back to
 * main with that intent, so main and asked must come from the same test's profile(). save taps the
 * toolbar save item and waits for the editor to finish.
 */
package pt.talvenor.bravon.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowPopupMenu
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.address.AddressEditActivity

/** J25: my profile's editors, each opened from its block (or picture) on my profile, saved to the API. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class J25EditMyProfileTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by profile() and used by open and returnToProfile.
     */
    private lateinit var main: Activity
    /**
     * The intent main started for the open editor, needed to return that editor's result to main.
     */
    private lateinit var asked: ShadowActivity.IntentForResult

    @Test
    fun editsMyInfo() {
        val screen = edit("Your info")
        // The gender choices are shown by the info editor.
        assertTrue(texts(screen).containsAll(listOf("Gender", "Male", "Female")))
        screen.findViewById<EditText>(R.id.firstName).setText("Anabela")
        screen.findViewById<View>(R.id.maleLayout).performClick()
        save(screen)
        assertEquals("Anabela", me().firstName)
        // The choice is stored in the user's genre field.
        assertEquals("male", me().genre)
    }

    @Test
    fun aGenderTappedAgainIsClearedAndATapMorePicksItAgain() {
        val screen = edit("Your info")
        val male = screen.findViewById<View>(R.id.checkBoxMale)
        // Starts from male picked: if its box is not enabled, one tap picks it.
        if (!male.isEnabled) screen.findViewById<View>(R.id.maleLayout).performClick()
        // A tap on the picked gender clears it, so the box is no longer enabled.
        screen.findViewById<View>(R.id.maleLayout).performClick()
        assertFalse(male.isEnabled)
        // A further tap picks it again, so male is what gets saved.
        screen.findViewById<View>(R.id.maleLayout).performClick()
        save(screen)
        assertEquals("male", me().genre)
    }

    @Test
    fun infoWithoutAUsernameIsNotSaved() {
        val screen = edit("Your info")
        screen.findViewById<EditText>(R.id.userName).setText("")
        // The menu is tapped directly rather than through save, because the editor must not finish
        // here.
        menu(screen, R.id.actionSave)
        assertTrue(HostedKit.await { texts(screen.window.decorView).contains("Username empty.") })
        // The stored username is still the seeded one.
        assertEquals("ana", me().username)
    }

    @Test
    fun addsAHobby() {
        val screen = edit("Hobbies")
        screen.findViewById<View>(R.id.addHobbiesButton).performClick()
        input(screen, "Chess")
        save(screen)
        assertEquals(listOf("Chess"), me().hobbyList)
        // Handing the result back must update the profile's cached user as well as the API.
        returnToProfile(screen)
        assertEquals(listOf("Chess"), UiCacheMemory.USER_ME!!.hobbyList)
    }

    @Test
    fun setsMySocialNetworks() {
        val screen = edit("Social networks")
        screen.findViewById<EditText>(R.id.facebook).setText("ana.silva")
        save(screen)
        // socialMedia must be set once any network is saved.
        assertEquals("ana.silva", me().socialMedia!!.facebook)
    }

    @Test
    fun picksMyHardSkills() {
        val screen = edit("Hard skills")
        screen.findViewById<View>(R.id.addSkill).performClick()
        // The skill picker is a dialog fragment; its row is tapped and confirmed with done.
        val dialog = dialog(screen)
        row(dialog, "Kotlin").performClick()
        dialog.findViewById<View>(R.id.done).performClick()
        save(screen)
        assertEquals(listOf("Kotlin"), me().hardSkills!!.map { it.name })
    }

    @Test
    fun addsASoftSkill() {
        val screen = edit("Soft skills")
        screen.findViewById<View>(R.id.addPositiveSoftSkillsButton).performClick()
        input(screen, "Listening")
        // Qualities is a free-text field, saved next to the positive skills list.
        screen.findViewById<EditText>(R.id.qualities).setText("Calm")
        save(screen)
        assertEquals(listOf("Listening"), me().softSkills!!.positiveSkills)
        assertEquals("Calm", me().softSkills!!.qualities)
    }

    @Test
    fun anExperienceTooLongForANumberIsSavedAsNone() {
        val screen = edit("Soft skills")
        // An eleven-digit value that, as the test name says, is too long for the number field; the
        // saved experience time is expected to be null.
        screen.findViewById<EditText>(R.id.experience).setText("99999999999")
        save(screen)
        assertEquals(null, me().softSkills!!.experienceTime)
    }

    @Test
    fun savesMyPersonalInfo() {
        val screen = edit("Personal info")
        screen.findViewById<EditText>(R.id.nif).setText("123456789")
        save(screen)
        // The tax number is kept as text, so leading digits are kept exactly as typed.
        assertEquals("123456789", me().personalInfo!!.NIF)
    }

    @Test
    fun changesMyPictureFromTheGallery() {
        profile()
        // The picture on my profile opens its own editor, with no block title to look up.
        val screen = open(main.findViewById(R.id.userImageDetail))
        val gallery = ComponentName("example.gallery", "example.gallery.Pick")
        // Registers an activity that answers ACTION_PICK for content URIs, so the pick intent
        // resolves to a handler.
        shadowOf(app.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(app.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_PICK).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
        })
        // The read permission is granted up front, so the gallery path does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        screen.findViewById<View>(R.id.profileImage).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the gallery item, as a tap on it would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.itemMenuGallery))
        val picked = File(app.filesDir, "me.jpg")
        // A 40 by 40 bitmap is written as a JPEG at quality 90 and stands as the picked image.
        picked.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The gallery intent is consumed here and must be a pick.
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The editor receives the picked file's URI as if the gallery had returned it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Gives the picked image 300 ms to be handled before saving.
        HostedKit.settle(300)
        save(screen)
        // Only the upload path is checked, since the rest of the URL comes from the API.
        assertTrue(me().image!!.url!!.contains("/upload/image/"))
        returnToProfile(screen)
        assertEquals(me().image!!.url, UiCacheMemory.USER_ME!!.image!!.url)
    }

    @Test
    fun editsAnAddress() {
        // Opened directly, with profile() as context, which also seeds and signs in. The Place
        // passed is empty.
        val screen = HostedKit.open(AddressEditActivity.initIntent(profile(), Place(), false))
        screen.findViewById<EditText>(R.id.addressLine1).setText("Rua Augusta 1")
        screen.findViewById<EditText>(R.id.city).setText("Lisboa")
        screen.findViewById<EditText>(R.id.postCode).setText("1100-048")
        // Lets the typed fields settle before save is tapped.
        HostedKit.settle()
        screen.findViewById<View>(R.id.saveButton).performClick()

        // Checked at once, without a wait, so saving must finish the editor in the same click.
        assertTrue(screen.isFinishing)
        val saved = shadowOf(screen).resultIntent.getParcelableExtra<Place>(AddressEditActivity.ADDRESS)!!
        // The country code is not typed in this test, yet it must come out as PT.
        assertEquals(listOf("Lisboa", "PT"), listOf(saved.city, saved.countryCode))
    }

    /** Launcher, main screen and the Me tab, with its profile blocks shown. */
    private fun profile(): Activity {
        HostedKit.start("src/test/resources/seeds/j25.json")
        HostedKit.logIn()
        main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_profile).performClick()
        assertTrue(HostedKit.await { texts(main.window.decorView).contains("Your info") })
        return main
    }

    /** Scrolls my profile's blocks to the one titled [block], taps it and opens the editor it starts. */
    private fun edit(block: String): Activity {
        profile()
        val blocks = main.findViewById<RecyclerView>(R.id.profileBlocksRecyclerView)
        var title: View? = null
        // Tries each position in turn, since only blocks that are laid out have views to search.
        for (position in 0 until blocks.adapter!!.itemCount) {
            blocks.scrollToPosition(position)
            // Each scroll gets 100 ms to lay out before the search.
            HostedKit.settle(100)
            title = views(blocks).firstOrNull { it.id == R.id.blockTitle && (it as TextView).text == block }
            if (title != null) break
        }
        // Fails with a NullPointerException when no block has this title.
        var row = title!!
        // The tap goes to the block's row item, the child of the RecyclerView.
        while (row.parent !is RecyclerView) row = row.parent as View
        return open(row)
    }

    /** Taps [view] on my profile and opens the editor it starts for a result. */
    private fun open(view: View): Activity {
        view.performClick()
        val screen = HostedKit.follow(main)!!
        // Takes the intent main started for a result after the editor is followed, to be used
        // later by returnToProfile.
        asked = shadowOf(main).nextStartedActivityForResult
        return screen
    }

    /** Hands the closed editor's result back to my profile, as the system does. */
    private fun returnToProfile(screen: Activity) =
        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    private fun save(screen: Activity) {
        menu(screen, R.id.actionSave)
        // A finishing editor means the save passed the editor's checks.
        assertTrue(HostedKit.await { screen.isFinishing })
    }

    private fun menu(activity: Activity, item: Int) {
        // Assumes a BasicActivity with a toolbar layout; the cast or !! fails otherwise.
        val toolbar = (activity as BasicActivity).toolBarLayout!!
        // Waits only for the item to exist, not for it to be enabled.
        assertTrue(HostedKit.await { toolbar.menu.findItem(item) != null })
        toolbar.menu.performIdentifierAction(item, 0)
    }

    /** Types [text] into the open add-text dialog and confirms it. */
    private fun input(screen: Activity, text: String) {
        val dialog = dialog(screen)
        dialog.findViewById<EditText>(R.id.inputText).setText(text)
        dialog.findViewById<View>(R.id.okButton).performClick()
    }

    private fun dialog(activity: Activity): View {
        var found: View? = null
        assertTrue(HostedKit.await {
            // Looks one level down only, in the child fragments of the activity's fragments, and
            // takes the first DialogFragment that has a view.
            found = (activity as FragmentActivity).supportFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<DialogFragment>().firstOrNull()?.view
            found != null
        })
        // Gives the dialog 300 ms after it appears before its views are used.
        HostedKit.settle(300)
        return found!!
    }

    private fun row(root: View, text: String): View {
        // The wait's result is ignored, so a missing row fails at first below with
        // NoSuchElementException.
        HostedKit.await { views(root).any { it is TextView && it.text.toString() == text } }
        var view = views(root).first { it is TextView && it.text.toString() == text }
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /**
     * Takes the first value the user manager emits and fails if its data is null.
     */
    private fun me(): User = Injection.provideUserManager(app).userMe().blockingFirst().data!!
}
