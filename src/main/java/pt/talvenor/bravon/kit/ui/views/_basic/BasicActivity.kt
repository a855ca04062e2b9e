/*
 * An Activity base that shows fragments in one container under a toolbar and keeps its own list of
 * (mode, title, tag) entries, so the toolbar title and navigation icon can be restored as
 * fragments are popped. Each fragment method sets the title and mode first, then records an entry,
 * then commits a transaction whose animations depend on the mode. Toolbar and system back presses
 * go to a single override listener when one is set, otherwise to the registered callbacks and to
 * goBackStackFragment. The current mode and the default-mode icon together choose the navigation
 * icon, what the toolbar button does and the exit animation when finishing.
 */
package pt.talvenor.bravon.kit.ui.views._basic

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.appbar.AppBarLayout
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R

@Suppress("unused")
open class BasicActivity : AppCompatActivity() {
    /**
     * Current toolbar mode, written only by setActionbarMode. The toolbar button finishes the
     * activity at MODE_DEFAULT (0) and pops one fragment for positive modes. At MODE_CLEAN (-1)
     * neither happens and only the callbacks run.
     */
    private var activeMode: Int = 0
    /**
     * Icon shown when the active mode is MODE_DEFAULT; onPause also reads it to choose the exit
     * animation, so MODE_BACK here means a slide-out-to-right finish.
     */
    private var modeDefaultIcon: Int = MODE_BACK
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * When set, this listener replaces all built-in handling for both the toolbar button and the
     * system back button, including keyboard hiding and stack bookkeeping.
     */
    private var mOnBackButtonPressedListener: OnBackButtonPressedListener? = null
    /**
     * Callbacks notified in registration order, only while no override listener is set.
     */
    private val onBackButtonPressedCallbacks = ArrayList<OnBackButtonPressedListener>()
    /**
     * Parallel record of pushed fragments; the last element describes the fragment currently shown
     * and supplies the title and mode restored after a pop.
     */
    private val stackFragments = ArrayList<StackFragment>()
    /**
     * Read once when the activity is constructed; it only decides which icon variant later
     * setActionbarMode calls pick.
     */
    private var darkToolBarMode: Boolean = BravonKit.getDarkToolbarMode()

    val toolBarLayout: Toolbar?
        get() = toolbar

    fun getAppBarLayout(): AppBarLayout? {
        return appBarLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must provide appBarLayout, toolbar and container, which initConfig and every
        // fragment transaction look up by id.
        setContentView(R.layout.activity_basic)

        // A boolean resource can lock the orientation, so configurations can differ in whether
        // rotation is allowed.
        if (resources.getBoolean(R.bool.portrait_only)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        initConfig()
    }

    @JvmOverloads
    fun initConfig(colorToolBar: Int = R.color.text_action_bar) {
        appBarLayout = findViewById(R.id.appBarLayout)
        toolbar = findViewById(R.id.toolbar)

        // setSupportActionBar must run before supportActionBar is read, or actionBar stays null
        // and every actionBar?.call silently does nothing.
        setSupportActionBar(toolbar)
        actionBar = supportActionBar

        /**
         *
         * Back or Edit Icon
         *
         */
        toolbar?.setNavigationOnClickListener {
            // The private check always returns true, so this branch always runs. For example, with
            // activeMode 2 (MODE_BACK) one fragment is popped and the callbacks are then told;
            // with activeMode -1 only the callbacks run.
            if (onToolBarBackPressed()) {
                if (mOnBackButtonPressedListener != null) {
                    mOnBackButtonPressedListener!!.toolBarBack()
                } else {
                    hideKeyboard()
                    if (activeMode == MODE_DEFAULT) {
                        finish()
                    } else {
                        if (activeMode > MODE_DEFAULT) goBackStackFragment(true)
                        for (onBackButtonPressedListener in onBackButtonPressedCallbacks) {
                            onBackButtonPressedListener.toolBarBack()
                        }
                    }
                }
            }
        }

        /**
         *
         * Navigation Bar Color
         *
         */
        if (Build.VERSION.SDK_INT >= 21) {
            // window.navigationBarColor exists only from API 21, hence the version guard.
            window.navigationBarColor =
                ResourcesCompat.getColor(resources, R.color.navigation_bar_color, null)
        }
    }

    override fun onBackPressed() {
        // Unlike the toolbar path, the callbacks run before the pop. goBackStackFragment(false)
        // only updates the toolbar and list, because super.onBackPressed pops the fragment back
        // stack itself, or finishes the activity when it is empty.
        if (mOnBackButtonPressedListener != null) {
            mOnBackButtonPressedListener!!.buttonBack()
        } else {
            hideKeyboard()

            for (onBackButtonPressedListener in onBackButtonPressedCallbacks) {
                onBackButtonPressedListener.buttonBack()
            }

            // Must come before super, because goBackStackFragment reads backStackEntryCount while
            // the departing entry is still counted.
            goBackStackFragment(false)
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        /**
         *
         * Al cerrar la actividad en modo por defecto hace una animacion de salida segun el icono
         *
         */
        if (isFinishing && activeMode == MODE_DEFAULT) {
            // Only a finish in default mode gets a custom exit: MODE_BACK slides out to the right
            // and MODE_PREVIEW slides down. Other icons keep the platform transition.
            if (modeDefaultIcon == MODE_BACK) {
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            } else if (modeDefaultIcon == MODE_PREVIEW) {
                overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom)
            }
        }
    }

    fun animNewPopupView() {
        // overridePendingTransition applies to the transition just started, so call this right
        // after startActivity; it mirrors the MODE_PREVIEW exit in onPause.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }

    fun animNewNavigationView() {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    /**
     * @return whether the toolbar navigation press should be handled
     */
    private fun onToolBarBackPressed(): Boolean {
        return true
    }

    /**
     * Swaps the visible fragment without a back stack entry and overwrites the last list entry
     * instead of pushing. For example, list [A, B] becomes [A, C], so later pops restore A rather
     * than B.
     */
    fun replaceFragment(fragment: androidx.fragment.app.Fragment, tag: String, title: String, mode: Int) {
        setTitleToolBar(title)
        setActionbarMode(mode)
        hideKeyboard()
        // Requires initConfig to have found appBarLayout; expanding it keeps the new title visible
        // after a collapsed scroll.
        appBarLayout!!.setExpanded(true)

        // Sustituye el ultimo del stack, o lo anade si esta vacio
        if (stackFragments.isEmpty()) {
            stackFragments.add(StackFragment(mode, title, tag))
        } else {
            stackFragments[stackFragments.size - 1] = StackFragment(mode, title, tag)
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // The four animations are enter, exit, pop-enter and pop-exit; modes other than PREVIEW
        // and BACK fall back to a fade.
        when (mode) {
            MODE_PREVIEW -> fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_bottom,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out_to_bottom
            )
            MODE_BACK -> fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right
            )
            else -> fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }

        // No addToBackStack here, so system back cannot return to the replaced fragment.
        fragmentTransaction.replace(R.id.container, fragment, tag).commit()
    }

    /**
     * Pushes one list entry and one back stack entry named by tag, keeping the two stacks the same
     * length for goBackStackFragment.
     */
    fun replaceWithStackFragment(fragment: androidx.fragment.app.Fragment, tag: String, title: String, mode: Int) {
        setTitleToolBar(title)
        setActionbarMode(mode)
        appBarLayout!!.setExpanded(true)

        stackFragments.add(StackFragment(mode, title, tag))

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        when (mode) {
            MODE_PREVIEW -> fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_bottom,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out_to_bottom
            )
            MODE_BACK -> fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right
            )
            else -> fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }

        fragmentTransaction.replace(R.id.container, fragment, tag).addToBackStack(tag).commit()
    }

    /**
     * Unlike replaceWithStackFragment, the previous fragment stays attached in the container
     * underneath the new one.
     */
    fun addFragment(fragment: androidx.fragment.app.Fragment, tag: String, title: String, mode: Int) {
        setTitleToolBar(title)
        setActionbarMode(mode)
        appBarLayout!!.setExpanded(true)

        stackFragments.add(StackFragment(mode, title, tag))

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        when (mode) {
            MODE_PREVIEW -> fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_bottom,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.slide_out_to_bottom
            )
            MODE_BACK -> fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right
            )
            else -> fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }

        fragmentTransaction.add(R.id.container, fragment, tag).addToBackStack(tag).commit()
    }

    /**
     * Sets the title on all three references so it shows whichever one is live, and returns it for
     * chaining.
     */
    fun setTitleToolBar(title: String): String {
        toolbar?.title = title
        supportActionBar?.title = title
        actionBar?.title = title
        return title
    }

    fun setSubTitleToolBar(subTitle: String): String {
        toolbar?.subtitle = subTitle
        supportActionBar?.subtitle = subTitle
        actionBar?.subtitle = subTitle
        return subTitle
    }

    /**
     * Values other than the five listed constants, MODE_DEFAULT included, are ignored. The change
     * only shows on the next setActionbarMode(MODE_DEFAULT).
     */
    fun setModeDefault(mode: Int) {
        when (mode) {
            MODE_CLEAN -> modeDefaultIcon = MODE_CLEAN
            MODE_MENU -> modeDefaultIcon = MODE_MENU
            MODE_BACK -> modeDefaultIcon = MODE_BACK
            MODE_EDIT -> modeDefaultIcon = MODE_EDIT
            MODE_PREVIEW -> modeDefaultIcon = MODE_PREVIEW
        }
    }

    /**
     * Icons already set keep their variant until setActionbarMode runs again.
     */
    fun setDarkToolbarMode(darkMode: Boolean) {
        darkToolBarMode = darkMode
    }

    /**
     * Takes a color value, not a resource id, and paints both the toolbar and the app bar so no
     * strip of the old color shows.
     */
    fun setToolbarColor(colorBackground: Int) {
        toolbar?.setBackgroundColor(colorBackground)
        appBarLayout?.setBackgroundColor(colorBackground)
    }

    fun setToolbarTheme(colorTitle: Int, colorBackground: Int) {
        toolbar?.setBackgroundColor(colorBackground)
        toolbar?.setTitleTextColor(colorTitle)
        appBarLayout?.setBackgroundColor(colorBackground)
    }

    /**
     * cambia la accion que realiza cuando pulsa el boton de la toolbar
     */
    fun setActionbarMode(mode: Int) {
        // Stored before the icon is chosen; the toolbar click handler reads it to decide whether
        // to finish or pop.
        activeMode = mode

        /**
         *
         * Back or Edit Icon
         *
         */
        when (mode) {
            // MODE_CLEAN hides the navigation button entirely, so no toolbar back press can occur.
            MODE_CLEAN -> actionBar?.setDisplayHomeAsUpEnabled(false)
            // Default mode borrows the icon of modeDefaultIcon but keeps the default behaviour.
            // For example, after setModeDefault(MODE_MENU) a menu icon shows, yet pressing it
            // finishes the activity because activeMode is 0.
            MODE_DEFAULT -> when (modeDefaultIcon) {
                MODE_CLEAN -> actionBar?.setDisplayHomeAsUpEnabled(false)
                MODE_MENU -> {
                    actionBar?.setDisplayHomeAsUpEnabled(true)
                    if (darkToolBarMode)
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_menu_dark)
                    else
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_menu_light)
                }
                MODE_BACK -> {
                    actionBar?.setDisplayHomeAsUpEnabled(true)
                    if (darkToolBarMode)
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_back_dark)
                    else
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_back_light)
                }
                MODE_EDIT -> {
                    actionBar?.setDisplayHomeAsUpEnabled(true)
                    if (darkToolBarMode)
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_edit_dark)
                    else
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_edit_light)
                }
                MODE_PREVIEW -> {
                    actionBar?.setDisplayHomeAsUpEnabled(true)
                    if (darkToolBarMode)
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_close_dark)
                    else
                        toolbar?.setNavigationIcon(R.drawable.ic_navigation_close_light)
                }
            }
            MODE_MENU -> {
                actionBar?.setDisplayHomeAsUpEnabled(true)
                if (darkToolBarMode)
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_menu_dark)
                else
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_menu_light)
            }
            MODE_BACK -> {
                actionBar?.setDisplayHomeAsUpEnabled(true)
                if (darkToolBarMode)
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_back_dark)
                else
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_back_light)
            }
            MODE_EDIT -> {
                actionBar?.setDisplayHomeAsUpEnabled(true)
                if (darkToolBarMode)
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_edit_dark)
                else
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_edit_light)
            }
            MODE_PREVIEW -> {
                actionBar?.setDisplayHomeAsUpEnabled(true)
                if (darkToolBarMode)
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_close_dark)
                else
                    toolbar?.setNavigationIcon(R.drawable.ic_navigation_close_light)
            }
        }
    }

    /**
     * Replaces any earlier override listener; while one is set, the callbacks list is skipped
     * entirely.
     */
    fun setOnBackButtonPressedListener(onBackButtonPressedListener: OnBackButtonPressedListener) {
        this.mOnBackButtonPressedListener = onBackButtonPressedListener
    }

    fun addOnBackButtonPressedListener(onBackButtonPressedListener: OnBackButtonPressedListener) {
        onBackButtonPressedCallbacks.add(onBackButtonPressedListener)
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice needs two
     * removals.
     */
    fun removeOnBackButtonPressedListener(onBackButtonPressedListener: OnBackButtonPressedListener) {
        onBackButtonPressedCallbacks.remove(onBackButtonPressedListener)
    }

    /**
     * @param popBackStack Delete fragments from a back stack
     */
    fun goBackStackFragment(popBackStack: Boolean) {
        // Hides the keyboard first so it does not stay open over the fragment that is revealed.
        hideKeyboard()

        // cuando el stack de fragment es 1 se reinicia el titulo por defecto actionBar
        if (supportFragmentManager.backStackEntryCount == 1) {
            setActionbarMode(MODE_DEFAULT)
            if (!stackFragments.isEmpty()) {
                stackFragments.removeAt(stackFragments.size - 1)
                if (!stackFragments.isEmpty()) {
                    setTitleToolBar(stackFragments[stackFragments.size - 1].title)
                }
            }
        }

        // coloca el title y el mode en la toolbar, segun el ultimo que este en el stack de fragmentos
        else if (!stackFragments.isEmpty()) {
            stackFragments.removeAt(stackFragments.size - 1)
            if (!stackFragments.isEmpty()) {
                setActionbarMode(stackFragments[stackFragments.size - 1].activeMode)
                setTitleToolBar(stackFragments[stackFragments.size - 1].title)
            }
        }

        // Only the toolbar path asks for a pop here; the system back path lets super.onBackPressed
        // pop instead.
        if (popBackStack)
            supportFragmentManager.popBackStack()
    }

    /**
     * Esconde el teclado siempre que este abierto
     */
    fun hideKeyboard() {
        // Acts only when some view holds focus; clearing focus first stops that view from
        // reopening the keyboard.
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusedView = currentFocus
        if (currentFocusedView != null) {
            currentFocusedView.clearFocus()
            inputManager.hideSoftInputFromWindow(
                currentFocusedView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Returns null unless the launching intent has extras that contain key; the nested checks
     * reduce to those two conditions.
     */
    fun <T : Parcelable> getBundleValue(key: String): T? {
        return if (intent.extras != null) {
            if (intent != null) {
                if (intent.extras != null) {
                    if (intent.extras!!.containsKey(key)) {
                        if (intent != null) {
                            if (intent.extras != null) {
                                intent.extras!!.getParcelable<T>(key)
                            } else null

                        } else null
                    } else null
                } else null
            } else null
        } else null
    }

    /**
     * Same lookup as getBundleValue, but for a stored Parcelable list.
     */
    fun <T : Parcelable> getBundleArrayValue(key: String): ArrayList<T>? {
        return if (intent.extras != null) {
            if (intent != null) {
                if (intent.extras != null) {
                    if (intent.extras!!.containsKey(key)) {
                        if (intent != null) {
                            if (intent.extras != null) {
                                intent.extras!!.getParcelableArrayList<T>(key)
                            } else null

                        } else null
                    } else null
                } else null
            } else null
        } else null
    }

    /**
     * Presence is checked first so that a missing key gives null instead of getBoolean's default
     * false. A key holding another type still yields false.
     */
    fun getBundleValueBool(key: String): Boolean? {
        return if (intent.extras != null) {
            if (intent != null) {
                if (intent.extras != null) {
                    if (intent.extras!!.containsKey(key)) {
                        if (intent != null) {
                            if (intent.extras != null) {
                                intent.extras!!.getBoolean(key)
                            } else null

                        } else null
                    } else null
                } else null
            } else null
        } else null
    }

    /**
     * Returns null both when the key is absent and when it was stored with a null String.
     */
    fun getBundleValueString(key: String): String? {
        return if (intent.extras != null) {
            if (intent != null) {
                if (intent.extras != null) {
                    if (intent.extras!!.containsKey(key)) {
                        if (intent != null) {
                            if (intent.extras != null) {
                                intent.extras!!.getString(key)
                            } else null

                        } else null
                    } else null
                } else null
            } else null
        } else null
    }

    /**
     * Returns the stored String list, or null when there are no extras or no such key.
     */
    fun getBundleValueArrayString(key: String): ArrayList<String>? {
        return if (intent.extras != null) {
            if (intent != null) {
                if (intent.extras != null) {
                    if (intent.extras!!.containsKey(key)) {
                        if (intent != null) {
                            if (intent.extras != null) {
                                intent.extras!!.getStringArrayList(key)
                            } else null

                        } else null
                    } else null
                } else null
            } else null
        } else null
    }

    /**
     * A missing key gives null rather than 0; a key holding a non-int value still yields getInt's
     * default 0.
     */
    fun getBundleValueInt(key: String): Int? {
        return if (intent.extras != null) {
            if (intent != null) {
                if (intent.extras != null) {
                    if (intent.extras!!.containsKey(key)) {
                        if (intent != null) {
                            if (intent.extras != null) {
                                intent.extras!!.getInt(key)
                            } else null

                        } else null
                    } else null
                } else null
            } else null
        } else null
    }

    /**
     * One record per pushed fragment: the mode and title to restore when it becomes the top again.
     */
    private inner class StackFragment(internal var activeMode: Int, internal var title: String, internal var tag: String)

    companion object {
        /**
         * MODE_CLEAN is negative, so the toolbar handler's "greater than MODE_DEFAULT" check does
         * not pop a fragment for it; the four icon modes are positive.
         */
        const val MODE_CLEAN = -1
        const val MODE_DEFAULT = 0
        const val MODE_MENU = 1
        const val MODE_BACK = 2
        const val MODE_EDIT = 3
        const val MODE_PREVIEW = 4
    }
}
