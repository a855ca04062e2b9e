/*
 * Hosts the quiz screen for one lesson. It reads the lesson passed as an intent extra, creates
 * QuizFragment only on a fresh start, and gives a new QuizPresenter to whichever fragment exists
 * if it has no presenter yet. startIntent and initIntent build the launch intent, with the lesson
 * stored under the LESSON key.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class QuizActivity : BasicActivity() {

    companion object {
        const val TAG = "LessonListActivity.TAG"
        const val REQUEST_CODE = 1002
        const val LESSON = "LessonListActivity.LESSON"

        fun startIntent(context: Context, lesson: Lesson) {
            context.startActivity(initIntent(context, lesson))
        }

        fun initIntent(context: Context, lesson: Lesson): Intent {
            return Intent(context, QuizActivity::class.java).apply {
                putExtra(LESSON, lesson)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)
        initConfig()

        // A missing extra or a null id becomes an empty string, which triggers the finish call
        // below.
        val lessonId = (getBundleValue(LESSON) as Lesson?)?._id ?: ""

        if(lessonId.isEmpty()) finish()

        // After recreation the fragment manager restores the fragment by tag; on a first start it
        // is replaced by a new instance.
        var fragment = supportFragmentManager.findFragmentByTag(QuizFragment.TAG) as? QuizFragment
        if (savedInstanceState == null) {
            fragment = QuizFragment.newInstance()
            replaceFragment(fragment, QuizFragment.TAG, getString(R.string.quiz), MODE_DEFAULT)
        }
        // A presenter is built only when the fragment has none, so a recreated activity rebuilds
        // it while an existing one is kept; the new instance is not stored in a local variable
        // here.
        if (fragment != null && fragment.presenter == null) {
            QuizPresenter(
                fragment,
                lessonId,
                Injection.provideQuizManager(this.applicationContext),
                Injection.provideSchedulerProvider()
            )

        }
    }
}
