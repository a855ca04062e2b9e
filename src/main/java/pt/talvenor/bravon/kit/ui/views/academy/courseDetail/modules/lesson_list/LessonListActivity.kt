/*
 * Hosts the lesson list screen for one course module. It reads the course, the module and an
 * optional trophy module from the extras that initIntent packs, and closes itself when the course
 * or module is missing. Otherwise it puts a LessonListFragment in place and builds a
 * LessonListPresenter for it. The presenter is built after the fragment exists because its
 * constructor attaches itself to the fragment through setPresenter, and the activity keeps no
 * reference to it.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class LessonListActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_list)

        setModeDefault(MODE_BACK)
        initConfig()

        // Each cast yields null when the value is absent. Course and module are required below,
        // while the trophy module may stay null and is passed on as it is.
        val course = getBundleValue(COURSE) as Course?
        val module = getBundleValue(MODULE) as LessonModule?
        val trophyModule = getBundleValue(TROPHY) as LessonModule?

        if (course == null){
            finish()
            return
        }

        if (module == null){
            finish()
            return
        }

        // The toolbar title falls back from the module name to the course name to an empty string;
        // for example, a module with no name in a course named Safety shows Safety.
        val title = module.name ?: (course.name ?: "")

        // The fragment is created only on first creation; when the activity is recreated with saved
        // state the restored one gets a presenter only when it has none.
        var fragment = supportFragmentManager.findFragmentByTag(LessonListFragment.TAG) as? LessonListFragment
        if (savedInstanceState == null) {
            fragment = LessonListFragment.newInstance()
            replaceFragment(fragment, LessonListFragment.TAG, title, MODE_DEFAULT)
        }

        if (fragment != null && fragment.presenter == null) {
            LessonListPresenter(
                fragment,
                course,
                module,
                trophyModule,
                Injection.provideLessonModuleManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    companion object {
        const val REQUEST_CODE = 1002

        const val TAG = "LessonListActivity.TAG"

        const val COURSE = "LessonListActivity.COURSE"
        const val MODULE = "LessonListActivity.MODULE"
        const val TROPHY = "LessonListActivity.TROPHY"

        fun startIntent(context: Context, course: Course, module: LessonModule, trophyModule: LessonModule?) {
            context.startActivity(initIntent(context, course, module, trophyModule))
        }

        /**
         * Builds the Intent whose extras onCreate reads back under the same keys; startIntent
         * launches it directly.
         */
        fun initIntent(context: Context, course: Course, module: LessonModule, trophyModule: LessonModule?): Intent {

            val intent = Intent(context, LessonListActivity::class.java)

            intent.putExtra(COURSE, course)
            intent.putExtra(MODULE, module)
            intent.putExtra(TROPHY, trophyModule)

            return intent
        }
    }

}
