/*
 * Screen that hosts the lead filter fragment. It reads the game, the my-leads flag and the
 * selected country codes from the extras that startIntent writes, and it closes if any of them is
 * missing. The fragment is added only when none was restored, and on every onCreate a presenter is
 * built from the fragment, the intent values, a lead manager and a scheduler provider.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_filters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class LeadFiltersActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        val game = getBundleValue<Game>(GAME)
        val isMyLeads = getBundleValueBool(IS_MY_LEADS)
        val selectedNationalities = getBundleValueArrayString(SELECTED_COUNTRIES)

        // All three extras are required. finish() without setResult gives the caller
        // RESULT_CANCELED.
        if (game == null) {
            finish()
            return
        }

        if (isMyLeads == null) {
            finish()
            return
        }

        if (selectedNationalities == null) {
            finish()
            return
        }

        // The fragment is created only on first launch; after recreation the restored one is
        // reused. A presenter is attached every time.
        val restoredFragment = supportFragmentManager.findFragmentByTag(LeadFiltersFragment.TAG) as? LeadFiltersFragment
        val documentTypeFragment = restoredFragment ?: LeadFiltersFragment.newInstance()
        if (restoredFragment == null) {
            replaceFragment(
                documentTypeFragment,
                LeadFiltersFragment.TAG, getString(R.string.filter)?: "", MODE_DEFAULT
            )
        }
        // A presenter is built on every onCreate, including after recreation, and always from the
        // intent's original selection and flag.
        LeadFiltersPresenter(
            documentTypeFragment,
            game,
            selectedNationalities,
            isMyLeads,
            Injection.provideLeadManager(applicationContext),
            Injection.provideSchedulerProvider()
        )
    }

    companion object {
        const val GAME = "LeadFiltersActivity.GAME"
        const val IS_MY_LEADS = "LeadFiltersActivity.IS_MY_LEADS"
        const val SELECTED_COUNTRIES = "LeadFiltersActivity.SELECTED_COUNTRIES"
        const val FILTERS_REQUEST_CODE = 1001

        /**
         * The keys written here are the ones onCreate reads back.
         */
        fun startIntent(context: Context?, game: Game, selectedCodes: ArrayList<String>, isMyLeads: Boolean): Intent {
            val intent = Intent(context, LeadFiltersActivity::class.java)
            intent.putExtra(GAME, game)
            intent.putExtra(SELECTED_COUNTRIES, selectedCodes)
            intent.putExtra(IS_MY_LEADS, isMyLeads)
            return intent
        }
    }
}
