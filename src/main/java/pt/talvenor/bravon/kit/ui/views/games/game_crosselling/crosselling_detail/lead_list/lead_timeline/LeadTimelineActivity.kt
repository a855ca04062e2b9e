package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_timeline

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class LeadTimelineActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comments_list)

        setModeDefault(MODE_BACK)

        initConfig()

        // The lead comes from the extra written by startIntent. Without it the screen closes at
        // once.
        val lead = getBundleValue(LEAD) as Lead?

        if (lead == null) {
            finish()
        } else {
            // The fragment is built only on first creation; a restored fragment gets a presenter
            // only when it has none. The presenter attaches itself to the fragment in its init, so no
            // reference is kept here.
            var loginFragment = supportFragmentManager.findFragmentById(R.id.container) as? LeadTimelineFragment
            if (savedInstanceState == null) {
                // Create the fragment
                loginFragment = LeadTimelineFragment.newInstance()
                val title = getString(R.string.progress)
                replaceFragment(loginFragment, "", title, MODE_DEFAULT)
            }

            if (loginFragment != null && loginFragment.presenter == null) {
                // Create the presenter
                LeadTimelinePresenter(loginFragment, lead,
                        Injection.provideLeadManager(applicationContext),
                        Injection.provideGameEventManager(applicationContext),
                        Injection.provideChatGroupManager(applicationContext),
                        Injection.provideSchedulerProvider())
            }
        }

    }

    companion object {

        const val REQUEST_CODE = 2001
        const val LEAD = "LeadTimelineActivity.LEAD"

        /**
         * The lead travels as an intent extra under LEAD, so it must be storable in an Intent.
         */
        fun startIntent(context: Context?, lead: Lead): Intent {
            val intent = Intent(context, LeadTimelineActivity::class.java)
            intent.putExtra(LEAD, lead)
            return intent
        }
    }
}
