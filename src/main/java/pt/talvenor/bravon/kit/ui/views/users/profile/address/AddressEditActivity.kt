/*
 * Opens an address editor for an address passed in the intent extras and for the cached current
 * user. It finishes at once if either is missing. On a fresh start it installs the edit fragment,
 * and after recreation it finds that fragment again by tag. A presenter is attached whenever the
 * fragment lacks one. setResultSuccess hands the edited place back as an OK result and closes.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class AddressEditActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_basic_paralax)
        setModeDefault(MODE_PREVIEW)
        initConfig()
        setDarkToolbarMode(true)

        val myprofile = UiCacheMemory.USER_ME
        val address = getBundleValue(ADDRESS) as Place?
        val checkCountry = getBundleValueBool(CHECK_COUNTRY) ?: true

        // If the CHECK_COUNTRY extra is absent, checkCountry defaults to true; a missing address
        // or user ends the screen before any fragment is made.
        if (address == null || myprofile == null) {
            finish()
            return
        }
        // After recreation the fragment manager restores the fragment, so it is looked up by tag
        // rather than created again.
        var mFragment = supportFragmentManager.findFragmentByTag(AddressEditFragment.TAG) as? AddressEditFragment
        if (savedInstanceState == null) {
            //fragment setup
            mFragment = AddressEditFragment.newInstance()
            replaceFragment(mFragment, AddressEditFragment.TAG, getString(R.string.address), MODE_DEFAULT)
        }
        // A presenter is built only when the fragment has none, so an existing presenter is never
        // replaced.
        if (mFragment != null && mFragment.presenter == null) {
            //presenter setup (it registers itself on the view)
            AddressEditPresenter(mFragment, checkCountry, myprofile, address, Injection.provideLanguageManager(applicationContext), Injection.provideSchedulerProvider())
        }
    }

    /**
     * The place is put under the same ADDRESS key used for input, so the caller reads it back the
     * same way.
     */
    fun setResultSuccess(address: Place?) {
        val resultIntent = Intent()
        resultIntent.putExtra(ADDRESS, address as Parcelable?)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {
        const val ADDRESS = "AddressEditActivity.ADDRESS"
        const val CHECK_COUNTRY = "AddressEditActivity.CHECK_COUNTRY"
        const val REQUEST_CODE = 3000

        fun initIntent(context: Context?, address: Place?, checkCountry: Boolean): Intent {
            val intent = Intent(context, AddressEditActivity::class.java)
            intent.putExtra(ADDRESS, address as Parcelable?)
            intent.putExtra(CHECK_COUNTRY, checkCountry)
            return intent
        }

        fun startIntent(context: Context?, address: Place?, checkCountry: Boolean) {
            // A null context does nothing. Started with startActivity, the screen has no caller
            // that receives setResultSuccess's result.
            if (context != null) context.startActivity(initIntent(context, address, checkCountry))
        }
    }
}
