/*
 * Hosts the screen for creating either a survey or a survey event, chosen by the WALL_EVENT_TYPE
 * extra. Without that extra the screen finishes. On first creation it builds a
 * SurveyCreateFragment titled by type, then wires a SurveyCreatePresenter to it with the managers
 * from Injection. setResultBack reports RESULT_OK with an empty intent and closes.
 */
package pt.talvenor.bravon.kit.ui.views.survey.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class SurveyCreateActivity : BasicActivity() {

    companion object {
        const val REQUEST_CODE_SURVEY_CREATE = 7501
        const val REQUEST_CODE_EVENT_CREATE = 7502
        const val WALL_EVENT_TYPE = "SurveyCreateActivity.WALL_EVENT_TYPE"

        /**
         * A null context starts nothing. This uses plain startActivity, so the result set by
         * setResultBack is not delivered to the caller.
         */
        fun startIntent(context: Context?, wallEventType: String) {
            if (context != null) {
                context.startActivity(initIntent(context, wallEventType))
            }
        }

        /**
         * The intent is returned so callers can launch it for a result.
         */
        fun initIntent(context: Context?, wallEventType: String): Intent {
            val intent = Intent(context, SurveyCreateActivity::class.java)
            intent.putExtra(WALL_EVENT_TYPE, wallEventType)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //init Activity
        setModeDefault(MODE_PREVIEW)
        //init Toolbar
        initConfig()
        //init params
        //validate data
        val wallEventType = getBundleValueString(WALL_EVENT_TYPE)

        // A missing type finishes the screen before any fragment or presenter is built.
        if (wallEventType == null) {
            finish()
            return
        }

        var fragment = supportFragmentManager.findFragmentByTag(SurveyCreateFragment.TAG) as? SurveyCreateFragment
        if (null == savedInstanceState) {
            fragment = SurveyCreateFragment.newInstance()
            // The title is add_survey only when the type equals the survey key; any other value,
            // not just the event type, gets add_survey_event.
            replaceFragment(fragment,
                SurveyCreateFragment.TAG,
                getString(
                    if (wallEventType == WallEvent.TYPE.SURVEY.key)
                        R.string.add_survey
                    else
                        R.string.add_survey_event
                ),
                MODE_DEFAULT)
        }
        // On recreation the fragment restored by tag is reused, and it gets a presenter only if it
        // has none. The constructor registers itself with the fragment.
        if (fragment != null && fragment.presenter == null) {
            SurveyCreatePresenter(
                fragment,
                wallEventType,
                Injection.provideSurveyManager(applicationContext),
                Injection.provideWallEventManager(applicationContext),
                Injection.provideUploadManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    /**
     * No data is attached to the result; only RESULT_OK tells the caller that creation succeeded.
     */
    fun setResultBack() {
        val result = Intent()
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
