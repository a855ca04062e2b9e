package pt.talvenor.bravon.kit.ui.views.academy.courseDetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

/**
 * The Activity that displays information about a Course
 *
 */
class CourseDetailActivity : BasicActivity(), View.OnClickListener {

    /**
     * Click listener called to buy the course
     */
    private var mOnClickBuyCourseListener: OnClickBuyCourseListener? = null
    /**
     * The Course cover
     */
    private lateinit var courseImage: ImageView

    /**
     * The main buy button
     */
    private lateinit var buyButton: Button

    /**
     * The Course to manage
     */
    private var course: Course? = null

    /**
     * The parent journey (when available)
     */
    private var journey: Journey? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)

        setModeDefault(MODE_BACK)
        initConfig()
        setDarkToolbarMode(false)

        // Course and journey are read from the extras written by initIntent. A missing course
        // closes the screen before any view is looked up.
        val userCourse: Course? = getBundleValue(COURSE) as Course?
        val parentJourney: Journey? = getBundleValue(JOURNEY) as Journey?

        if (userCourse == null) {
            // Return so that nothing below runs on a finishing activity that has no course.
            finish()
            return
        } else {
            course = userCourse
            journey = parentJourney
        }

        courseImage = findViewById(R.id.courseImage)
        buyButton = findViewById(R.id.buyButton)

        findViewById<Button>(R.id.buyButton).setOnClickListener(this)

        showCourse(userCourse)

        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        var courseDetailFragment = supportFragmentManager.findFragmentByTag(CourseDetailFragment.TAG) as? CourseDetailFragment
        if (savedInstanceState == null) {
            courseDetailFragment = CourseDetailFragment.newInstance()

            // Add Fragment to Activity
            replaceFragment(courseDetailFragment, CourseDetailFragment.TAG, "", MODE_DEFAULT)
        }

        if (courseDetailFragment != null && courseDetailFragment.presenter == null) {
            // Associate View and Presenter
            CourseDetailPresenter(
                    courseDetailFragment,
                    userCourse,
                    parentJourney,
                    Injection.provideAcademyManager(applicationContext),
                    Injection.provideSchedulerProvider())
        }
    }

    /**
     * Tells whether the course belongs to a journey that is not free
     *
     */
    fun isFromAPaidJourney(): Boolean {
        // A null journey never counts as paid. Any journey status other than FREE counts as paid.
        return if (journey == null) false else journey?.purchaseStatus != Journey.PURCHASE_TYPE.FREE.type
    }

    /**
     * Setups the course informations
     *
     * @param course The Course to be used
     */
    fun showCourse(course: Course) {
        Glide.with(courseImage)
                .load(course.image?.url)
                .into(courseImage)

        // The buy button shows only when the course is unpaid and not covered by a paid parent
        // journey. For example, an unpaid course in a FREE journey shows it, and an unpaid course
        // in a paid journey hides it.
        if (course.purchaseStatus == Course.PURCHASE_TYPE.UNPAID.type && !isFromAPaidJourney()) {
            buyButton.visibility = View.VISIBLE
        } else {
            buyButton.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Clicks do nothing until setOnClickBuyCourseListener has supplied a listener. The
        // position is always passed as -1.
        if (v?.id == R.id.buyButton && course != null && mOnClickBuyCourseListener != null) {
            mOnClickBuyCourseListener?.onClickBuyCourse(v, course!!, -1)
        }
    }

    /**
     * Binds a click listener to buy the course
     *
     * @param listener The listener to be called
     */
    fun setOnClickBuyCourseListener(listener: OnClickBuyCourseListener?) {
        mOnClickBuyCourseListener = listener
    }

    companion object {
        private const val COURSE = "CourseDetailActivity.COURSE"
        private const val JOURNEY = "CourseDetailActivity.JOURNEY"

        /**
         * The initiation Intent
         */
        fun initIntent(context: Context?, course: Course, journey: Journey?): Intent {
            val intentCourse = Intent(context, CourseDetailActivity::class.java)
            intentCourse.putExtra(COURSE, course)
            // A null journey is still written as an extra, so onCreate reads it back as null.
            intentCourse.putExtra(JOURNEY, journey)
            return intentCourse
        }

        /**
         * The intent to show a course
         */
        fun startIntent(context: Context?, course: Course, journey: Journey?) {
            // Nothing starts when context is null.
            context?.startActivity(initIntent(context, course, journey))
        }
    }
}
