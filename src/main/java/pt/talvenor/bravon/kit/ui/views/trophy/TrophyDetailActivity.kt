/*
 * Hosts the trophy detail screen. It reads a trophy type, an optional name and icon, and a trophy
 * list from the launching intent, then shows TrophyDetailFragment and builds a
 * TrophyDetailPresenter around it. startIntent is the matching launcher, and both sides use the
 * same private extra keys.
 */
package pt.talvenor.bravon.kit.ui.views.trophy

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class TrophyDetailActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)

        initConfig()

        val type: String? = getBundleValueString(TYPE)
        val name: String? = getBundleValueString(NAME)
        val icon: String? = getBundleValueString(ICON)
        val trophies: ArrayList<Trophy>? = getBundleArrayValue(TROPHIES)

        // Type and list are required. Name and icon may be null and are passed on unchanged.
        // Without the required pair the screen closes before any fragment is added.
        if (type == null || trophies == null) {
            finish()
            return
        }

        // On a fresh start the fragment is created and added under TAG. On recreation the fragment
        // manager has already restored it, so it is looked up by that same TAG. Only a new
        // presenter is built then, because nothing here keeps the old one.
        if (savedInstanceState == null) {
            val fragment = TrophyDetailFragment.newInstance(type, trophies)
            replaceFragment(fragment, TrophyDetailFragment.TAG, getString(R.string.trophy), MODE_DEFAULT)
            // The presenter is not stored in a field; its init block attaches it to the fragment
            // through setPresenter.
            TrophyDetailPresenter(fragment, type, name, icon, trophies, Injection.provideSchedulerProvider())
        } else {
            val fragment = supportFragmentManager.findFragmentByTag(TrophyDetailFragment.TAG) as? TrophyDetailFragment
            if (fragment != null) {
                TrophyDetailPresenter(fragment, type, name, icon, trophies, Injection.provideSchedulerProvider())
            }
        }
    }

    companion object {
        private const val TYPE: String = "TrophyDetailActivity.TYPE"
        private const val NAME: String = "TrophyDetailActivity.NAME"
        private const val ICON: String = "TrophyDetailActivity.ICON"
        private const val TROPHIES: String = "TrophyDetailActivity.TROPHIES"

        /**
         * type is nullable here, but onCreate finishes at once when it is missing, so callers must
         * pass a non-null type for anything to show.
         */
        fun startIntent(context: Context, type: String?, name: String?, icon: String?, trophies: ArrayList<Trophy>) {
            val intent = Intent(context, TrophyDetailActivity::class.java).apply {
                putExtra(TYPE, type)
                putExtra(NAME, name)
                putExtra(ICON, icon)
                putExtra(TROPHIES, trophies)
            }
            context.startActivity(intent)
        }
    }

}
