/*
 * Screen that lists a course's lesson modules. Callers start it through startIntent or initIntent,
 * passing the course and an optional game as extras. onCreate reads them back, hosts the list
 * fragment titled with the course name and attaches a list presenter to it. Without a course extra
 * the screen closes at once.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class LessonModuleListActivity: BasicActivity() {

    companion object {
        const val TAG = "LessonModuleListActivity.TAG"
        const val COURSE = "LessonModuleListActivity.COURSE"
        const val GAME = "LessonModuleListActivity.GAME"
        const val REQUEST_CODE = 5000


        fun startIntent(context: Context, course: Course, game: Game?){
            context.startActivity(initIntent(context, course, game))
        }

        /**
         * Returns the Intent without starting it, for callers that need to launch it themselves.
         */
        fun initIntent(context: Context, course: Course, game: Game?): Intent {
            val intent = Intent(context, LessonModuleListActivity::class.java)
            intent.putExtra(COURSE, course)
            intent.putExtra(GAME, game)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)
        initConfig()

        // If the extra is missing, the value is null and the check below closes the screen.
        val course : Course? = getBundleValue(COURSE) as Course?
        val game : Game? = getBundleValue(GAME) as Game?

        if(course == null){
            finish()
            // Returning after finish is required, because finish does not stop onCreate and the
            // code below needs a non-null course.
            return
        }

        var title = course.name
        // A null course name becomes an empty title for replaceFragment.
        if(title == null) title = ""

        // The fragment is built on first creation only. After recreation the fragment manager
        // restores it, and it is handed a presenter only when it has none (a retained fragment
        // keeps its own).
        var fragment = supportFragmentManager.findFragmentByTag(LessonModuleListFragment.TAG) as? LessonModuleListFragment
        if (savedInstanceState == null || fragment == null) {
            fragment = LessonModuleListFragment.newInstance()
            replaceFragment(fragment, LessonModuleListFragment.TAG, title, MODE_DEFAULT)
        }
        if (fragment.presenter == null) {

            // Nothing in the activity keeps a reference to this presenter. The course counts as
            // locked exactly when its purchase status equals the UNPAID type, and isOnCourseDetail
            // is false because the list is opened through this activity.
            LessonModuleListPresenter(
                    mView = fragment,
                    course = course,
                    game = game,
                    isOnCourseDetail = false,
                    isCourseLocked = (course.purchaseStatus == Course.PURCHASE_TYPE.UNPAID.type),
                    lessonModuleManager = Injection.provideLessonModuleManager(applicationContext),
                    userManager =  Injection.provideUserManager(applicationContext),
                    schedulerProvider = Injection.provideSchedulerProvider())

        }



    }
}
