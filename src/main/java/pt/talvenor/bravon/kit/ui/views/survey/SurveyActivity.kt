/*
 * Hosts the survey answering screen. It reads a survey, its context and an optional wall type from
 * the launching intent, and closes if the survey or the context is missing. Otherwise it attaches
 * a SurveyFragment and wires a SurveyPresenter to it. startIntent builds the launching intent, and
 * setResultBack hands the survey back under the same SURVEY key with RESULT_OK.
 */
package pt.talvenor.bravon.kit.ui.views.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class SurveyActivity : BasicActivity() {

    companion object {
        const val SURVEY_SUBMITTED_SUCCESS = 33333
        const val SURVEY = "SurveyActivity.SURVEY"
        const val SURVEY_CONTEXT = "SurveyActivity.SURVEY_CONTEXT"
        const val WALL_TYPE = "SurveyActivity.WALL_TYPE"

        /**
         * wallType may be null; onCreate then falls back to the survey wall type key. Survey and
         * SurveyContext are cast to Parcelable so that the Parcelable overload of putExtra is
         * chosen. Passing an object that does not implement Parcelable throws ClassCastException
         * here.
         */
        fun startIntent(context: Context, wallType: String?, survey: Survey, surveyContext: SurveyContext): Intent {
            val intent = Intent(context, SurveyActivity::class.java)
            intent.putExtra(SURVEY, survey as Parcelable)
            intent.putExtra(SURVEY_CONTEXT, surveyContext as Parcelable)
            intent.putExtra(WALL_TYPE, wallType)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //init Activity
        setModeDefault(MODE_PREVIEW)
        //init Toolbar
        initConfig()
        //validate data
        val survey: Survey? = getBundleValue(SURVEY) as Survey?
        val surveyContext: SurveyContext? = getBundleValue(SURVEY_CONTEXT) as SurveyContext?
        val wallType: String = getBundleValueString(WALL_TYPE) ?: WallEvent.TYPE.SURVEY.key

        // The survey is checked first. Either value being null finishes the screen without setting
        // a result, so no fragment or presenter is ever built.
        if (survey == null ) {
            finish()
            return
        }
        if (surveyContext == null ) {
            finish()
            return
        }

        // Runs only on first creation. On recreation no new fragment is built here, and the restored
        // one gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(SurveyFragment.TAG) as? SurveyFragment
        if (null == savedInstanceState) {

            fragment = SurveyFragment.newInstance(survey)
            // A survey with no title gets an empty toolbar title.
            replaceFragment(fragment, SurveyFragment.TAG, survey.title ?: "", MODE_DEFAULT)

            // The subtitle starts at zero questions.
            setSubTitleToolBar(getString(R.string.num_questions, 0))
        }

        // The fragment is null when there is no saved state to restore from and none was found by
        // tag. The SurveyPresenter constructor calls setPresenter on the fragment, so the new
        // instance does not need to be stored.
        if (fragment != null && fragment.presenter == null) {
            // create presenter
            SurveyPresenter(
                fragment,
                wallType,
                survey,
                surveyContext,
                Injection.provideSurveyManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    /**
     * Callers read the returned survey under the SURVEY key, the same key used to launch this
     * screen.
     */
    fun setResultBack(survey: Survey) {
        val result = Intent()
        result.putExtra(SURVEY, survey as Parcelable)
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
