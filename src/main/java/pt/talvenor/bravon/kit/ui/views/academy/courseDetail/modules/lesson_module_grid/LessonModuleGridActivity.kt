/*
 * Hosts the lesson module grid for one course. It reads the module list, the course, an optional
 * game and an optional trophy module from the extras that initIntent packs, and closes itself when
 * the course is missing. Otherwise it shows a LessonModuleGridFragment titled with the course
 * name. A LessonModuleGridPresenter is then built for a fragment that has no presenter yet,
 * whether that fragment was just created or restored along with the activity.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_grid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list.LessonModuleListFragment

class LessonModuleGridActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eleaning_lesson_module_grid)

        setModeDefault(MODE_CLEAN)
        initConfig(R.color.text_color)

        // An absent list is passed on as an empty ArrayList below. Game and trophy module stay
        // nullable, and only the course is required.
        val moduleList = getBundleArrayValue<LessonModule>(LIST)
        val course = getBundleValue(COURSE) as Course?
        val game = getBundleValue(GAME) as Game?
        val trophyModule = getBundleValue(TROPHY) as LessonModule?

        if (course == null) {
            finish()
            return
        }

        // On first creation a new fragment replaces the lookup result; after recreation, the
        // fragment found under the tag is reused.
        var fragment = supportFragmentManager.findFragmentByTag(LessonModuleListFragment.TAG) as? LessonModuleGridFragment
        if (savedInstanceState == null) {
            fragment = LessonModuleGridFragment.newInstance()
            // The title is an empty string when the course has no name.
            replaceFragment(fragment, LessonModuleListFragment.TAG, course.name ?: "", MODE_DEFAULT)
        }

        if (fragment != null && fragment.presenter == null) {
            // Created only when the fragment has no presenter; the instance is not stored here.
            LessonModuleGridPresenter(
                fragment,
                moduleList ?: ArrayList(),
                course,
                game,
                trophyModule,
                Injection.provideLessonModuleManager(applicationContext),
                Injection.provideSchedulerProvider()
            )
        }
    }

    companion object {

        const val REQUEST_CODE = 2002

        const val TAG = "LessonModuleListActivity.TAG"

        const val LIST = "LessonModuleListActivity.LIST"
        const val COURSE = "LessonModuleListActivity.COURSE"
        const val GAME = "LessonModuleListActivity.GAME"
        const val TROPHY = "LessonModuleListActivity.TROPHY"

        fun startIntent(context: Context, moduleList: ArrayList<LessonModule>, course: Course, game: Game?, nextTrophyModule: LessonModule?) {

            context.startActivity(initIntent(context, moduleList, course, game, nextTrophyModule))
        }

        /**
         * nextTrophyModule is stored under TROPHY, the key that onCreate reads back as
         * trophyModule. Game and trophy may be stored as null extras.
         */
        fun initIntent(context: Context, moduleList: ArrayList<LessonModule>, course: Course, game: Game?, nextTrophyModule: LessonModule?): Intent {

            val intent = Intent(context, LessonModuleGridActivity::class.java)

            intent.putExtra(LIST, moduleList)
            intent.putExtra(COURSE, course)
            intent.putExtra(GAME, game)
            intent.putExtra(TROPHY, nextTrophyModule)

            return intent
        }
    }

}
