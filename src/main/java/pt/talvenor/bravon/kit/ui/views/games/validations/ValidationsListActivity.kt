/*
 * Hosts the validations list screen. On first creation it adds a new fragment under its TAG and
 * builds a presenter for it. After recreation the fragment manager restores the fragment but not
 * its presenter, so the fragment is found by TAG and given a new presenter.
 */
package pt.talvenor.bravon.kit.ui.views.games.validations

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ValidationsListActivity : BasicActivity() {

    companion object {
        /**
         * With a null context, nothing starts.
         */
        fun startIntent(context: Context?) {
            if (context == null) return
            val intent = Intent(context, ValidationsListActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_PREVIEW)
        initConfig()

        if (savedInstanceState == null) {
            var validationsListFragment = ValidationsListFragment.newInstance()
            replaceFragment(validationsListFragment, ValidationsListFragment.TAG, getString(R.string.validations), MODE_DEFAULT)

            // The presenter is not stored here; its constructor links itself to the fragment
            // through setPresenter.
            ValidationsListPresenter(validationsListFragment, Injection.provideSchedulerProvider())
        } else {
            val restoredFragment = supportFragmentManager.findFragmentByTag(ValidationsListFragment.TAG) as? ValidationsListFragment
            // If no fragment with that TAG was restored, no presenter is created.
            if (restoredFragment != null) {
                ValidationsListPresenter(restoredFragment, Injection.provideSchedulerProvider())
            }
        }
    }

}
