/*
 * Shows a pull-to-refresh, paged list of lesson modules supplied by the presenter and opens a
 * screen for the tapped module depending on its type. Outside course detail it also ties
 * orientation to navigation: turning the device to landscape opens the module grid activity, but
 * only while isToRotate is true. That flag becomes true once list data arrives, false whenever
 * another screen is launched, and true again through restoreRotationOnResume or a non-OK result.
 * An OK result for request 1002 locks portrait, disables rotation and reloads the list.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.game.skills.LessonModuleAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats.CongratsActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list.LessonListActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_grid.LessonModuleGridActivity
import pt.talvenor.bravon.kit.ui.views.certificate.UserCertificatePreviewActivity

class LessonModuleListFragment : BaseFragment<LessonModuleListContract.Presenter>(),
    LessonModuleListContract.View, OnListTypeAdapterListener<LessonModule>,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        val TAG: String = LessonModuleListFragment::class.java.name

        /**
         * The bundle is empty, so the fragment carries no arguments and takes all its data from
         * the presenter.
         */
        fun newInstance(): LessonModuleListFragment {
            val bundle = Bundle()
            val fragment = LessonModuleListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var noContent: View
    lateinit var contentList: ConstraintLayout
    lateinit var noInternetConnection: AppTextView

    lateinit var listGames: RecyclerView
    private lateinit var listGamesRefresh: SwipeRefreshLayout
    private lateinit var mAdapter: LessonModuleAdapter
    /**
     * Gates the landscape-to-grid jump in onConfigurationChanged. It is false until the list has
     * loaded and is cleared before any other screen opens, so one rotation cannot launch a second
     * screen on top.
     */
    private var isToRotate = false
    /**
     * Set when a screen is started without a result (trophy or certificate), since
     * onActivityResult will not run for those; onResume turns it back into isToRotate.
     */
    private var restoreRotationOnResume = false
    /**
     * -1 means the total is not known yet, and onScrollEnd keeps requesting pages while it stays
     * -1.
     */
    private var totalGames = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lesson_module_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        listGames = view.findViewById(R.id.listGames)
        listGamesRefresh = view.findViewById(R.id.listGamesRefresh)
        listGamesRefresh.setOnRefreshListener(this)
        listGamesRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )
        // Sets a first visibility from connectivity alone, before any list data arrives. The views
        // are bound before super.onViewCreated runs.
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // When the presenter is null the comparison is null == false, which is false, so no menu
        // is shown, the same as on course detail.
        if (presenter?.isOnCourseDetail() == false) {
            inflater.inflate(R.menu.menu_module_list, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_go_to_grid -> {
                // Cleared first so that a rotation while the grid is opening does not start it
                // again.
                isToRotate = false
                presenter?.let {
                    // Request code 1002 is shared with the rotation path and the lesson list, and
                    // onActivityResult handles all three the same way.
                    startActivityForResult(
                        LessonModuleGridActivity.initIntent(
                            context,
                            it.getModules(),
                            it.getCourse(),
                            it.getGame(),
                            getNextTrophyModule()
                        ), 1002
                    )
                    activity?.overridePendingTransition(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Trophy and certificate screens return without a result, so rotation is re-enabled here
        // instead.
        if (restoreRotationOnResume) {
            restoreRotationOnResume = false
            isToRotate = true
        }
        // Pins portrait on return, then after 2000 ms hands orientation back to the sensor. This
        // gives a rotation back from landscape time to settle without a new landscape config
        // change reopening the grid at once.
        if (presenter?.isOnCourseDetail() == false) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Handler().postDelayed({
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }, 2000)
        }
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter?.let {
            if (it.isOnCourseDetail()) {
                return@let
            }

            // Landscape is not wanted yet, so the activity is forced back to portrait and nothing
            // opens.
            if (!isToRotate) {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                return@let
            }

            // Only a change to landscape opens the grid; a change back to portrait does nothing
            // here.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isToRotate = false

                startActivityForResult(
                    LessonModuleGridActivity.initIntent(
                        context,
                        it.getModules(),
                        it.getCourse(),
                        it.getGame(),
                        getNextTrophyModule()
                    ), 1002
                )
                activity?.overridePendingTransition(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left
                )
            }
        }
    }

    /**
     * Walks the modules in list order and returns the first one that is both a trophy and locked,
     * or null when there is none or the presenter is null. For example, with [lesson, trophy
     * unlocked, trophy locked] the third is returned.
     */
    private fun getNextTrophyModule(): LessonModule? {
        val modules: ArrayList<LessonModule> = presenter?.getModules() ?: ArrayList()
        for (module in modules) {
            if (module.type == LessonModule.TYPE.TROPHY.key) {
                if (module.status == LessonModule.STATUS.LOCKED.key) {
                    return module
                }
            }
        }
        return null
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE

        // The no-internet message shows only when offline; when online, noContent appears without
        // it.
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    /**
     * Creates the adapter that showList, addToList, setList and onScrollEnd rely on, so this must
     * run before any of them.
     */
    override fun initList(list: ArrayList<LessonModule>, total: Int) {
        mAdapter = LessonModuleAdapter(context, list, this)
        listGames.setHasFixedSize(true)
        listGames.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        listGames.adapter = mAdapter

        totalGames = total

        // An empty first page triggers a load with the same arguments as showList.
        if (list.size == 0) {
            presenter?.loadList(-1, -1, false)
        }

        // Data is present, so landscape may now open the grid.
        isToRotate = true
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Only requests data when the adapter is still empty, so showing the list again does not
        // reload it.
        if (mAdapter.itemCount == 0) {
            presenter?.loadList(-1, -1, false)
        }
    }

    override fun addToList(list: ArrayList<LessonModule>, total: Int) {
        totalGames = total
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        mAdapter.addItems(list)
        isToRotate = true
        // Sensor orientation is restored so the user can rotate into the grid after new data
        // arrives.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun setList(list: ArrayList<LessonModule>, total: Int) {
        totalGames = total
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        mAdapter.update(list)
        isToRotate = true
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        setLoader(false)
    }

    override fun setRefreshing(enabled: Boolean) {
        listGamesRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // Pull-to-refresh uses the same -1 arguments as the initial load, but with the third
        // argument true.
        presenter?.loadList(-1, -1, true)
    }

    override fun onItemClick(view: View, position: Int, item: LessonModule) {
        presenter?.let {
            // Clicks on a locked course or a locked module do nothing. Any handled click disables
            // rotation until a result, a return to this screen or a reload restores it.
            if (!it.isCourseLocked() && item.status != LessonModule.STATUS.LOCKED.key) {
                // Trophy and certificate modules open without a result; every other type opens the
                // lesson list under request 1002.
                when (item.type) {
                    LessonModule.TYPE.TROPHY.key -> {
                        CongratsActivity.startIntent(context, item)
                        restoreRotationOnResume = true
                        activity?.overridePendingTransition(
                            R.anim.slide_in_from_bottom,
                            R.anim.fade_out
                        )
                    }
                    LessonModule.TYPE.CERTIFICATE.key -> {
                        UserCertificatePreviewActivity.startIntent(
                            context,
                            item.certificate
                        )
                        restoreRotationOnResume = true
                        animNewPopupView()
                    }
                    else -> {
                        startActivityForResult(
                            LessonListActivity.initIntent(
                                context,
                                it.getCourse(),
                                item,
                                getNextTrophyModule()
                            ), 1002
                        )
                        activity?.overridePendingTransition(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left
                        )
                    }
                }
                isToRotate = false
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int, item: LessonModule) {
    }

    override fun onScrollEnd(view: View, position: Int, last: LessonModule) {
        // Requests another page, passing the current item count and 21. For example, with 21 items
        // and a total of 50 it calls loadList(21, 21, false), and at 50 of 50 it stops. While the
        // total is -1 it always requests.
        if (mAdapter.itemCount < totalGames || totalGames == -1) {
            presenter?.loadList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onScroll(view: View, position: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.let {
            // Inside course detail, results do not change rotation or trigger a reload.
            if (it.isOnCourseDetail()) {
                return@let
            }

            if (requestCode != 1002) {
                return@let
            }

            // On OK the list is refreshed in portrait with rotation off until setList or addToList
            // turns it back on. Any other result, including a cancelled back press, just
            // re-enables rotation.
            if (resultCode == Activity.RESULT_OK) {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                isToRotate = false
                onRefresh()
            } else {
                isToRotate = true
            }
        }
    }
}
