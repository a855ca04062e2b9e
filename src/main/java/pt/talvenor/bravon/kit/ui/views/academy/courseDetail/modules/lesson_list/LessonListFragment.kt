/*
 * Shows a course module's lessons in a pageable, refreshable list, with a child media fragment
 * above it that plays the selected lesson. The presenter fills the list through initList,
 * addToList or setList. The last two call setActiveLesson, which picks an unlocked item and passes
 * it to setLesson; setLesson loads the media fragment by lesson type and sets orientation, window
 * flags and toolbar colours. While the fragment is resumed, orientation-sensor events can unlock
 * rotation and call goToFullscreen, which toggles window flags, the toolbar and the container size
 * using the isFullscreen, hasLesson and initialLayoutParams state. When media ends or a quiz
 * returns, the lesson id goes to presenter.setStatus and the host activity's result may be set to
 * RESULT_OK.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.game.skills.LessonListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats.CongratsActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz.QuizActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.quiz.QuizFragment

/**
 * Serves as the contract view and also receives list clicks, pull-to-refresh, media-fragment
 * callbacks and sensor events. The presenter comes from the base fragment and is dereferenced with
 * !! in onViewCreated, so it must be set before the view is created.
 */
class LessonListFragment : BaseFragment<LessonListContract.Presenter>(), LessonListContract.View,
        OnListTypeAdapterListener<Lesson>, SwipeRefreshLayout.OnRefreshListener, ELearningMediaWrapperFragmentProtocol,
        SensorEventListener {

    // ---------------------------------------------------------------------------------------------
    // Constants -----------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    companion object {

        val TAG: String = LessonListFragment::class.java.name

        /**
         * The argument bundle stays empty. The module comes from the presenter in onViewCreated,
         * not from the arguments.
         */
        fun newInstance(): LessonListFragment {
            val bundle = Bundle()

            val fragment = LessonListFragment()
            fragment.arguments = bundle

            return fragment
        }

    }

    // ---------------------------------------------------------------------------------------------
    // Attributes ----------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    private lateinit var mAdapter: LessonListAdapter
    /**
     * Created in onViewCreated. Because it is lateinit, any callback that reaches it earlier, the
     * sensor callback included, would throw.
     */
    private lateinit var mediaWrapperFragment: ELearningMediaWrapperFragment
    lateinit var noContent: View
    lateinit var contentList: ConstraintLayout
    lateinit var noInternetConnection: AppTextView
    lateinit var listGames: RecyclerView
    lateinit var listGamesRefresh: SwipeRefreshLayout
    lateinit var mediaContainer: FrameLayout

    // ---------------------------------------------------------------------------------------------

    private var totalLessons = -1

    /**
     * True while the selected lesson may go fullscreen. goToFullscreen does nothing while it is
     * false, and onSensorChanged only unlocks rotation while it is true.
     */
    private var hasLesson = false
    /**
     * Flipped at the end of every effective goToFullscreen call, so each call does the opposite of
     * the previous one.
     */
    private var isFullscreen = false
    /**
     * Set by setActiveLesson. Until then, onSensorChanged ignores every event.
     */
    private var isReady = false

    // ---------------------------------------------------------------------------------------------

    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    /**
     * Saved once the view exists. Fullscreen and some lesson types replace the container params,
     * and these saved ones are restored afterwards.
     */
    private var initialLayoutParams: ViewGroup.LayoutParams? = null

    // ---------------------------------------------------------------------------------------------
    // Methods -------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lesson_list, container, false)

        // Starts locked in portrait. setLesson switches to sensor-driven rotation once a media
        // lesson is loaded.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        sensorManager = (activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?)
        // An orientation sensor reports azimuth, pitch and roll in degrees in values[0..2]. The
        // result is null on devices without one.
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Get views
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        listGames = view.findViewById(R.id.listGames)
        listGamesRefresh = view.findViewById(R.id.listGamesRefresh)
        mediaContainer = view.findViewById(R.id.mediaContainer)

        // Implements List refresh listener
        listGamesRefresh.setOnRefreshListener(this)
        // The spread operator passes the three colours as the vararg resource ids that the spinner
        // cycles through.
        listGamesRefresh.setColorSchemeResources(*intArrayOf(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3))

        // Set No content or content list view
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        // This choice uses connectivity alone. Later presenter calls to showNoContent, showList,
        // addToList or setList replace it.
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE

        // Add Media Fragment
        mediaWrapperFragment = ELearningMediaWrapperFragment.newInstance(presenter!!.module)
        // Registers this fragment for the goToFullscreen and mediaDidEnd callbacks below.
        mediaWrapperFragment.listener = this
        childFragmentManager
                .beginTransaction()
                .replace(R.id.mediaContainer, mediaWrapperFragment)
                .commit()

        // Read after the layout is inflated and before any toggle, because goToFullscreen and
        // setLesson restore exactly these params.
        initialLayoutParams = mediaContainer.layoutParams

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        if (sensorManager != null) {
            // Registered only while resumed and removed in onPause, so no tilt events arrive while
            // the fragment is in the background.
            sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        sensorManager?.unregisterListener(this)

        super.onPause()
    }

    // ---------------------------------------------------------------------------------------------
    // LessonListContract.View ---------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // The placeholder always appears. The extra no-connection text is shown only when offline.
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun initList(list: ArrayList<Lesson>, total: Int) {
        // Init adapter
        mAdapter = LessonListAdapter(context, list, this)

        // Init lessons list
        listGames.setHasFixedSize(true)
        // Vertical and not reversed, so item 0 is at the top.
        listGames.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        listGames.adapter = mAdapter

        // onScrollEnd compares the adapter size with this total to decide whether another page is
        // requested.
        this.totalLessons = total

        // Load more if list is empty
        if (list.isEmpty()) {
            // An empty first list triggers an immediate request with 0 and 30 instead of waiting
            // for a scroll.
            presenter?.loadList(0, 30, false)
        }
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Load more if list is empty
        if (mAdapter.itemCount == 0) {
            // Same rule as initList, but checked against what the adapter already holds.
            presenter?.loadList(0, 30, false)
        }
    }

    /**
     * Appends a page, stops the loader, stores the new total and runs setActiveLesson again over
     * every item, old and new.
     */
    override fun addToList(list: ArrayList<Lesson>, total: Int) {
        // Stop scroll end callback
        setLoader(false)

        totalLessons = total

        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Reset lesson and quiz numbering
        mAdapter.numQuiz = 1
        // Both counters return to 1 before the items change. setActiveLesson resets them again
        // before each full redraw.
        mAdapter.numLesson = 1

        // Add items
        mAdapter.addItems(list)

        // Set active lesson
        setActiveLesson()
    }

    /**
     * Replaces the adapter content instead of appending. It then does the same counter reset and
     * active-lesson search as addToList.
     */
    override fun setList(list: ArrayList<Lesson>, total: Int) {
        totalLessons = total
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Reset lesson and quiz numbering
        mAdapter.numQuiz = 1
        mAdapter.numLesson = 1

        // Update items
        mAdapter.update(list)

        // Set active lesson
        setActiveLesson()
    }

    override fun setRefreshing(enabled: Boolean) {
        listGamesRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads from 0 with the same size as the first load. It is the only
        // caller here that passes true.
        presenter?.loadList(0, 30, true)
    }

    // ---------------------------------------------------------------------------------------------
    // OnListTypeAdapterListener -------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    override fun onItemClick(view: View, position: Int, item: Lesson) {
        // Only unlocked or completed lessons respond to a tap. Every other status is ignored.
        if (item.status == Lesson.STATUS.UNLOCKED.key || item.status == Lesson.STATUS.DONE.key) {
            // setLesson runs first even for quizzes. For a quiz it hides the media area and locks
            // portrait before QuizActivity opens.
            setLesson(item, position)

            if (item.type == Lesson.TYPE.QUIZ.key) {
                // The outcome comes back through onActivityResult under QuizActivity.REQUEST_CODE.
                startActivityForResult(QuizActivity.initIntent(context, item), QuizActivity.REQUEST_CODE)
                activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int, item: Lesson) {

    }

    override fun onScrollEnd(view: View, position: Int, last: Lesson) {
        // Asks for 21 more items, starting from the current count, while fewer than the total are
        // shown, or while the total is still -1 because no page has set it. For example, 30 of 45
        // requests from 30; 45 of 45 requests nothing.
        if (mAdapter.itemCount < totalLessons || totalLessons == -1) {
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onScroll(view: View, position: Int) {

    }

    // ---------------------------------------------------------------------------------------------
    // ELearningMediaWrapperFragmentProtocol -------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    override fun goToFullscreen() {
        // Without a media lesson the call returns before the toggle, so isFullscreen stays
        // unchanged.
        if (!hasLesson) return

        if (!isFullscreen) {
            // Swaps the force-not-fullscreen flag for the fullscreen flag. The following cast
            // requires the host to be a BasicActivity containing a toolbar view, or it throws.
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            (activity as BasicActivity).findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.GONE

            // The container fills its ConstraintLayout parent. The previous params remain saved in
            // initialLayoutParams.
            mediaContainer.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            mediaWrapperFragment.setDurationTimeVisible(false)

            // navigationBarColor exists only from API 21, hence the version check on both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity?.window?.navigationBarColor = ResourcesCompat.getColor(resources, R.color.navigation_bar_color_media, null)

        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            (activity as BasicActivity).findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE

            // Restoring the saved params returns the container to its laid-out size.
            mediaContainer.layoutParams = initialLayoutParams

            // Leaving fullscreen locks portrait. onSensorChanged unlocks rotation again once the
            // device is held upright and a media lesson is still loaded.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            mediaWrapperFragment.setDurationTimeVisible(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity?.window?.navigationBarColor = ResourcesCompat.getColor(resources, R.color.navigation_bar_color, null)
        }

        // The flip comes last, so the branch taken always reflects the state before this call.
        isFullscreen = !isFullscreen
    }

    /**
     * The index is the one setLesson passed via setIndex. Only the end of the currently active
     * item is acted on.
     */
    override fun mediaDidEnd(index: Int) {
        Log.e("LESSON", "mediaDidEnd() -> index: $index | count: ${mAdapter.activePosition}")
        if (mAdapter.activePosition != null && mAdapter.activePosition!! == index) {
            // Set lesson status
            presenter?.setStatus(mAdapter.getItem(mAdapter.activePosition ?: 0)._id ?: "")
            // After the status is reported, an active last item sets RESULT_OK and clears
            // activePosition to -1. For example, with 5 items and item 4 active, both happen.
            if (mAdapter.activePosition == mAdapter.itemCount - 1) {
                mAdapter.activePosition = -1
                activity?.setResult(Activity.RESULT_OK)
            }

            // An active first item also sets RESULT_OK. When the previous branch ran,
            // activePosition is -1 and cannot match here.
            if (mAdapter.activePosition == 0) {
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SensorEventListener -------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Tolerance in degrees for roll around zero.
        val sides = 15f

        // Events are skipped until setActiveLesson has run, or when no values are present.
        if (event?.values != null && isReady) {
            // y is pitch and z is roll, both in degrees from the orientation sensor.
            val y = event.values[1]
            val z = event.values[2]

            // Roll within ±15 and pitch at least -150 counts as upright. For example, y=-80 and
            // z=5 unlocks sensor rotation, but only when not fullscreen and a media lesson is
            // loaded.
            if (z <= sides && z >= -sides && y >= -150) {
                if (!isFullscreen) {
                    if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR && hasLesson) {
                        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    }
                }
            } else if (z < -sides && y >= -10) {
                // Roll below -15 with pitch at least -10 counts as tilted sideways, for example
                // z=-60 and y=0. YouTube uses its own player fullscreen, while other media call
                // goToFullscreen. Both require sensor rotation to be unlocked already.
                if (mediaWrapperFragment.type == Lesson.TYPE.YOUTUBE.key) { // Youtube video
                    if (!mediaWrapperFragment.isYoutubeInFullscreen() && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                        mediaWrapperFragment.setYoutubeVideoFullscreen(true)
                    }
                } else {
                    if (!isFullscreen && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                        goToFullscreen()
                    }
                }
            } else if (z > sides && y >= -10) {
                // Mirror case for roll above 15, with the same actions and conditions.
                if (mediaWrapperFragment.type == Lesson.TYPE.YOUTUBE.key) { // Youtube video
                    if (!mediaWrapperFragment.isYoutubeInFullscreen() && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                        mediaWrapperFragment.setYoutubeVideoFullscreen(true)
                    }
                } else {
                    if (!isFullscreen && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                        goToFullscreen()
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful quiz returns that carry the lesson extra are handled.
        if (requestCode == QuizActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(QuizFragment.LESSON)) {
            val lesson_id = data.getStringExtra(QuizFragment.LESSON)
            if (lesson_id != null) {
                // A null id is skipped, so setStatus receives only real ids.
                presenter?.setStatus(lesson_id)
            }

            // As in mediaDidEnd, an active last item marks the host activity's result as OK.
            if (mAdapter.activePosition == mAdapter.itemCount - 1) {
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun showCongratsView() {
        // Passes the presenter's trophy module to the congrats screen and plays a slide-up
        // transition.
        CongratsActivity.startIntent(context, presenter?.trophyModule)
        activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }

    override fun setPortrait() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    // ---------------------------------------------------------------------------------------------
    // Private -------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    private fun setActiveLesson() {
        // From here on, sensor events are processed.
        isReady = true

        // Reset active position
        mAdapter.activePosition = -1

        // Search for active lesson
        for (i in 0 until mAdapter.itemCount) {
            // The loop does not stop at the first match. Each unlocked item is loaded, scrolled to
            // and redrawn in turn, so the highest unlocked index ends up active; with items 2 and
            // 5 unlocked, activePosition becomes 5.
            if (mAdapter.getItem(i).status == Lesson.STATUS.UNLOCKED.key) {
                mAdapter.activePosition = i

                // Set active lesson
                setLesson(mAdapter.getItem(i), i)

                // Scroll to item
                listGames.smoothScrollToPosition(i)

                // Reset lesson and quiz numbering
                mAdapter.numLesson = 1
                mAdapter.numQuiz = 1
                // A full redraw after the counter reset lets the adapter number items again and
                // mark the new active one.
                mAdapter.notifyDataSetChanged()
            }
        }

        // No unlocked lesson: hide the media container
        if ((mAdapter.activePosition ?: 0) < 0) {
            // activePosition still being -1 means no item is unlocked: hide the media area, lock
            // portrait, block fullscreen and restore the normal toolbar. A null position maps to 0
            // and skips this block.
            mediaContainer.visibility = View.GONE
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            hasLesson = false
            putMediaMode(false)
        }
    }

    /**
     * Starts by assuming a media lesson with sensor rotation and a visible container. The quiz,
     * webinar and other-type branches then undo parts of this.
     */
    private fun setLesson(lesson: Lesson, index: Int) {
        hasLesson = true
        mediaContainer.visibility = View.VISIBLE
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        when (lesson.type) {
            // Video
            Lesson.TYPE.VIDEO.key -> {
                // A missing video or URL passes an empty string. The PDF and YouTube branches
                // follow the same rule, and a missing image list becomes an empty list.
                mediaWrapperFragment.setVideo(if (lesson.video != null && lesson.video?.url != null) lesson.video?.url!! else "")
                mediaWrapperFragment.setIndex(index)
                putMediaMode(true)
            }

            // PDF
            Lesson.TYPE.PDF.key -> {
                mediaWrapperFragment.setPDF(if (lesson.pdf != null && lesson.pdf!!.url != null) lesson.pdf!!.url!! else "")
                mediaWrapperFragment.setIndex(index)
                putMediaMode(true)
            }

            // Images
            Lesson.TYPE.IMAGES.key -> {
                mediaWrapperFragment.setImages(lesson.images ?: ArrayList())
                mediaWrapperFragment.setIndex(index)
                putMediaMode(true)
            }

            // Video (YouTube)
            Lesson.TYPE.YOUTUBE.key -> {
                // YouTube lessons pass the video id rather than a URL.
                mediaWrapperFragment.setYoutubeVideo(if (lesson.youtube != null && lesson.youtube?.id != null) lesson.youtube?.id!! else "")
                mediaWrapperFragment.setIndex(index)
                putMediaMode(true)
            }

            // Webinar & Zoom
            Lesson.TYPE.WEBINAR.key, Lesson.TYPE.ZOOM.key -> {
                // Without webinar data, nothing beyond the defaults at the top of the method
                // changes, and the media fragment receives no new content.
                if (lesson.webinar != null) {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    (activity as BasicActivity).findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE

                    mediaContainer.layoutParams = initialLayoutParams

                    mediaContainer.visibility = View.VISIBLE
                    // The flag tells the media fragment whether the webinar lesson is already
                    // done.
                    mediaWrapperFragment.setWebinar(lesson.webinar!!, lesson.status == Lesson.STATUS.DONE.key)
                    mediaWrapperFragment.setIndex(index)
                    putMediaMode(false)
                }
            }

            // Quiz
            Lesson.TYPE.QUIZ.key -> {
                // The quiz opens its own activity from onItemClick. Clearing hasLesson here blocks
                // both goToFullscreen and sensor rotation.
                hasLesson = false
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                (activity as BasicActivity).findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE

                mediaContainer.layoutParams = initialLayoutParams

                mediaContainer.visibility = View.GONE
                putMediaMode(false)
            }

            // Other types
            else -> {
                // Unknown types keep hasLesson true but lock portrait and show an empty media
                // fragment with the normal toolbar.
                hasLesson = true
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                (activity as BasicActivity).findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE

                mediaContainer.layoutParams = initialLayoutParams

                mediaContainer.visibility = View.VISIBLE
                mediaWrapperFragment.setEmpty()
                mediaWrapperFragment.setIndex(index)
                putMediaMode(false)
            }
        }
    }

    private fun putMediaMode(isMediaMode: Boolean) {
        // Media mode passes the transparent and media-background colours to setToolbarTheme and
        // paints the status bar black. Otherwise it passes white text and the primary colour, and
        // paints the status bar in the primary colour.
        if (isMediaMode) {
            (activity as BasicActivity).setToolbarTheme(ResourcesCompat.getColor(resources, R.color.transparent, null), ResourcesCompat.getColor(resources, R.color.background_media, null))

            // Painting the status bar needs API 21 and the flag that lets the window draw
            // system-bar backgrounds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                activity?.window?.statusBarColor = Color.BLACK
            }
        } else {
            (activity as BasicActivity).setToolbarTheme(ResourcesCompat.getColor(resources, R.color.text_color_white, null), ResourcesCompat.getColor(resources, R.color.colorPrimary, null))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                activity?.window?.statusBarColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)
            }
        }
    }

}
