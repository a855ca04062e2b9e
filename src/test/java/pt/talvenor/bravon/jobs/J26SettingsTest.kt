/*
 * Drives the profile settings flows under Robolectric against a server seeded from j26.json. Each
 * test reaches the settings screen through openSettings, opens a sub-screen with open, fills
 * fields with type and runs toolbar actions with menu. Results are checked on screen through
 * HostedKit.texts, on activity results through Robolectric shadows, or through the kit's user
 * manager. Waits for asynchronous loads go through HostedKit.await. openSettings starts HostedKit
 * and logs in, so every test calls it before touching any screen.
 */
package pt.talvenor.bravon.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.talvenor.bravon.example.ExampleHost
import pt.talvenor.bravon.example.HostedKit
import pt.talvenor.bravon.example.HostedKit.texts
import pt.talvenor.bravon.example.HostedKit.views
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.WebPreviewActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.settings.preferences.SettingsUserPreferencesActivity

/** J26: settings from my profile: change password, preferences, services (Jira) and links. */
@RunWith(RobolectricTestRunner::class)
class J26SettingsTest {

    /**
     * The Robolectric application, used for the launcher intent and for the user manager read in
     * changesMyLanguage.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun changesMyPassword() {
        // Rui's account is used here so the final login can show that the new password now works
        // for that same account.
        val settings = openSettings("rui@example.com", "secret2")
        val screen = open(settings, R.id.changePassword)
        type(screen, R.id.oldPassword, "secret2")
        type(screen, R.id.newPassword, "secret9")
        type(screen, R.id.confirmNewPassword, "secret9")
        menu(screen, R.id.actionSave)

        assertTrue(HostedKit.await { screen.isFinishing })
        // The change screen signals success by finishing with RESULT_OK, which is read through its
        // shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Logging in with secret9 after the save checks that the seeded server now holds the new
        // password.
        HostedKit.logIn("rui@example.com", "secret9")
    }

    @Test
    fun wrongOldPasswordShowsTheServersError() {
        val screen = open(openSettings(), R.id.changePassword)
        type(screen, R.id.oldPassword, "nope")
        type(screen, R.id.newPassword, "secret9")
        type(screen, R.id.confirmNewPassword, "secret9")
        menu(screen, R.id.actionSave)
        // The server's error text for a wrong old password appears on the change screen itself.
        assertTrue(HostedKit.await { texts(screen).contains("Wrong email or password.") })
    }

    @Test
    fun changesMyLanguage() {
        val screen = open(openSettings(), R.id.preferences)
        // The seed starts as English and Euro, so the later check for "pt" reflects a real change.
        assertTrue(HostedKit.await { texts(screen).containsAll(listOf("English", "Euro (€)")) })
        screen.findViewById<View>(R.id.languageButton).performClick()
        val dialog = dialog(screen)
        HostedKit.await { texts(dialog.requireView()).contains("Portuguese") }
        // row climbs from the "Portuguese" label to its languageLayout ancestor, and that row view
        // is the one clicked.
        row(dialog.requireView(), "Portuguese", R.id.languageLayout).performClick()
        dialog.requireView().findViewById<View>(R.id.done).performClick()
        menu(screen, R.id.actionSave)

        assertTrue(HostedKit.await { screen.isFinishing })
        // Reads the saved language back through the kit's user manager; blockingFirst takes its
        // first emission, and "pt" is the value expected for Portuguese.
        assertEquals("pt", Injection.provideUserManager(app).userMe().blockingFirst().data!!.language)
    }

    @Test
    fun languageChosenAfterARotationReachesTheScreen() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.preferences).performClick()
        assertTrue(HostedKit.await { shadowOf(settings).peekNextStartedActivity() != null })
        // The preferences screen is built from the intent the settings screen started, through a
        // Robolectric controller, so it can be recreated below as a rotation would.
        val controller = Robolectric.buildActivity(SettingsUserPreferencesActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        controller.get().findViewById<View>(R.id.languageButton).performClick()
        dialog(controller.get())
        // recreate rebuilds the activity while the language dialog is open, so the dialog found
        // next belongs to the new instance.
        val screen = controller.recreate().get()
        assertTrue(HostedKit.await { "English" in texts(screen) })
        val dialog = dialog(screen)
        HostedKit.await { texts(dialog.requireView()).contains("Portuguese") }
        row(dialog.requireView(), "Portuguese", R.id.languageLayout).performClick()
        dialog.requireView().findViewById<View>(R.id.done).performClick()

        // Passes only when the choice made in the restored dialog reaches the recreated screen.
        assertTrue(HostedKit.await { "Portuguese" in texts(screen) })
    }

    @Test
    fun doneWithNoCurrencyChosenLeavesTheCurrencyEmpty() {
        val screen = open(openSettings("rui@example.com", "secret2"), R.id.preferences)
        screen.findViewById<View>(R.id.currencyButton).performClick()
        val dialog = dialog(screen)
        assertTrue(HostedKit.await { texts(dialog.requireView()).contains("Euro (€)") })
        dialog.requireView().findViewById<View>(R.id.done).performClick()

        // Done with no currency picked still closes the dialog, and the currency field is left as
        // an empty string.
        assertTrue(HostedKit.await { !dialog.isAdded })
        assertEquals("", screen.findViewById<EditText>(R.id.currency).text.toString())
    }

    @Test
    fun linksMyJiraAccount() {
        val screen = open(openSettings(), R.id.manageServicesButton)
        screen.findViewById<View>(R.id.linkJiraAccount).performClick()
        val dialog = dialog(screen).requireView()
        dialog.findViewById<EditText>(R.id.jiraEmail).setText("ana@jira.example.com")
        dialog.findViewById<View>(R.id.okButton).performClick()
        assertTrue(HostedKit.await { texts(screen).contains("Jira connected.") })
        // After linking, the screen's jiraEmail field shows the account value from the seeded
        // server rather than the typed address.
        assertEquals("557058:ana", screen.findViewById<EditText>(R.id.jiraEmail).text.toString())
    }

    @Test
    fun showsTheHostAppsVersion() {
        // The version text comes from the host app, not from the kit.
        assertTrue(HostedKit.await { "Version 1.0" in texts(openSettings()) })
    }

    @Test
    fun privacyPolicyLinkOpensItsPage() {
        // The policy address is set on BravonKit before settings opens, so the button has a page
        // to open.
        BravonKit.privacyPolicy = "https://example.com/privacy"
        val settings = openSettings()
        settings.findViewById<View>(R.id.privacyPoliceButton).performClick()
        assertEquals(WebPreviewActivity::class.java, HostedKit.follow(settings)!!.javaClass)
    }

    /** Launcher, main screen, the Me tab and its settings menu item, as the user goes. */
    private fun openSettings(email: String = "ana@example.com", password: String = "secret1"): Activity {
        // Each call restarts HostedKit from the j26 seed, so every test begins from the same
        // server state; the defaults log in as ana.
        HostedKit.start("src/test/resources/seeds/j26.json")
        HostedKit.logIn(email, password)
        // follow returns the activity started by the launcher, here the main screen.
        val main = HostedKit.follow(HostedKit.open(ExampleHost.launcherIntent(app)))!!
        main.findViewById<View>(R.id.navigation_profile).performClick()
        // In this flow the Me tab's actionLogout toolbar item is the one that leads on, and follow
        // then returns the settings screen.
        menu(main, R.id.actionLogout)
        return HostedKit.follow(main)!!
    }

    /**
     * Clicks [button] and returns the activity it started through HostedKit.follow; the !! fails
     * the test when nothing was started.
     */
    private fun open(from: Activity, button: Int): Activity {
        from.findViewById<View>(button).performClick()
        return HostedKit.follow(from)!!
    }

    /**
     * The cast needs a BasicActivity with a non-null toolBarLayout; the wait holds until the item
     * is in the menu, and performIdentifierAction then runs the item's action as a tap would.
     */
    private fun menu(activity: Activity, item: Int) {
        val toolbar = (activity as BasicActivity).toolBarLayout!!
        assertTrue(HostedKit.await { toolbar.menu.findItem(item) != null })
        toolbar.menu.performIdentifierAction(item, 0)
    }

    private fun type(activity: Activity, field: Int, text: String) = activity.findViewById<EditText>(field).setText(text)

    /**
     * Looks only one level down, among the child fragments of the activity's fragments, and waits
     * until the first DialogFragment there has a view so callers can use requireView; the final !!
     * fails if none appeared.
     */
    private fun dialog(activity: Activity): DialogFragment {
        var found: DialogFragment? = null
        HostedKit.await {
            found = (activity as FragmentActivity).supportFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<DialogFragment>().firstOrNull()
            found?.view != null
        }
        return found!!
    }

    /**
     * Takes the first view whose text equals [text] and climbs its parents to the one with id
     * [rowId]; first throws NoSuchElementException when no view has that text.
     */
    private fun row(root: View, text: String, rowId: Int): View {
        var view = views(root).first { it is TextView && it.text.toString() == text }
        while (view.id != rowId) view = view.parent as View
        return view
    }
}
