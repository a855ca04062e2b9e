/*
 * Hosts the journey steps fragment for a single Journey that arrives as a Parcelable intent extra.
 * onCreate finishes at once when that extra is absent. Otherwise it adds the fragment on first
 * launch and builds a JourneyStepsListPresenter for it from Injection-provided managers whenever
 * the fragment has no presenter yet. setResultBack ends the screen with RESULT_OK.
 */
package pt.talvenor.bravon.kit.ui.views.journey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class JourneyStepsListActivity : BasicActivity() {

    companion object {
        const val REQUEST_JOURNEY_STEPS : Int = 2100
        /**
         * Intent extra key; the class-name prefix keeps it apart from other extras in the same
         * bundle.
         */
        private const val JOURNEY: String = "JourneyStepsListActivity.JOURNEY"

        fun initIntent(context: Context?, journey: Journey?): Intent {
            val act = Intent(context, JourneyStepsListActivity::class.java)
            // The cast selects putExtra's Parcelable overload; a null journey is stored as a null
            // extra, which makes onCreate finish immediately.
            act.putExtra(JOURNEY, journey as Parcelable?)
            return act
        }

        /**
         * A null context makes this a silent no-op.
         */
        fun startIntent(context: Context?, journey: Journey?) {
            if(context != null)
                context.startActivity(initIntent(context, journey))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)
        initConfig()

        // A missing journey ends the activity before any fragment or presenter exists.
        val mJourney = getBundleValue(JOURNEY) as Journey?
        if(mJourney == null) {
            finish()
            return
        }

        // A fragment is created only on first launch; when the activity is recreated from saved
        // state the restored fragment gets a presenter only when it has none.
        var mFragment = supportFragmentManager.findFragmentByTag(JourneyStepsListFragment.TAG) as? JourneyStepsListFragment
        if(savedInstanceState == null) {
            mFragment = JourneyStepsListFragment.newInstance(mJourney)
            replaceFragment(mFragment,
                    JourneyStepsListFragment.TAG,
                    getString(R.string.your_journey),
                    MODE_DEFAULT)
        }

        if (mFragment != null && mFragment.presenter == null) {
            // Attach a presenter to the fragment
            JourneyStepsListPresenter(
                    mFragment as JourneyStepsListContract.View,
                    mJourney,
                    Injection.provideJourneyManager(applicationContext),
                    Injection.provideGameManager(applicationContext),
                    Injection.provideSurveyManager(applicationContext),
                    Injection.provideAcademyManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent, so a caller that started this screen for a result
     * gets no extras.
     */
    fun setResultBack() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
