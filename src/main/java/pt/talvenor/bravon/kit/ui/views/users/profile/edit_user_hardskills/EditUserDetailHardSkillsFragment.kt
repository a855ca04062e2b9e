/*
 * Lets a user edit their hard skills and browse e-learning courses on one screen, while the
 * presenter from BaseFragment holds the user profile. The presenter drives the view through
 * showUserInfo, initSkillList, setSkillList and setRefreshing. Adding a skill opens a multi-select
 * dialog, and its picks are mapped back to cached HardSkills objects and handed to updateUser. A
 * long press removes one skill. The save menu item uploads the profile, and uploadSuccess returns
 * the user to the calling activity and finishes it.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_hardskills

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.ElearningLevelSkillsListAdapter
import pt.talvenor.bravon.kit.ui.adapter.HardSkillsListRemovalAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogSimpleTextSelectionFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.CourseDetailActivity

class EditUserDetailHardSkillsFragment : BaseFragment<EditUserDetailHardSkillsContract.Presenter>(), EditUserDetailHardSkillsContract.View, OnListTypeAdapterListener<HardSkills>, DialogSimpleTextSelectionFragment.OnDialogPopupSelectionListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    companion object {
        val TAG: String = EditUserDetailHardSkillsFragment::class.java.name
        const val USER = "EditUserDetailHardSkillsFragment.USER"

        /**
         * Stores the user as a Parcelable argument under USER, so it is kept with the fragment's
         * arguments when Android re-creates the fragment.
         */
        fun newInstance(user: User): EditUserDetailHardSkillsFragment {
            val bundle = Bundle()
            bundle.putParcelable(USER, user)
            val fragment = EditUserDetailHardSkillsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var hardSkillsSwipeRefresh: SwipeRefreshLayout
    lateinit var elearningSkillsList: RecyclerView

    lateinit var hardskillsList: RecyclerView

    lateinit var mAdaper: HardSkillsListRemovalAdapter
    private lateinit var mAdapterLevelSkills: ElearningLevelSkillsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and the save item does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_edit_user_hardskills, container, false)
        return v
    }

    /**
     * All view fields are assigned before super.onViewCreated runs, so they are already
     * initialized when the base implementation executes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hardSkillsSwipeRefresh = view.findViewById(R.id.hardSkillsSwipeRefresh)
        hardskillsList = view.findViewById(R.id.hardskillsList)
        elearningSkillsList = view.findViewById(R.id.elearningSkillsList)
        view.findViewById<View>(R.id.addSkill).setOnClickListener(this)
        hardSkillsSwipeRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3
        )
        hardSkillsSwipeRefresh.setOnRefreshListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                // Upload happens only when the presenter holds a profile. The click still falls
                // through to super, and that result is returned.
                if (presenter?.userProfile != null) {
                    presenter?.uploadUser(presenter?.userProfile!!)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addSkill -> {
                // Uses the cached skills when there are any. Otherwise it only asks the presenter
                // for them, and the dialog opens only if showHardSkillsDialog is called later.
                if (UiCacheMemory.HARDSKILLS.size > 0)
                    showHardSkillsDialog(UiCacheMemory.HARDSKILLS)
                else presenter?.getHardSkills()
            }
        }
    }


    override fun showUserInfo(user: User) {

        // A null skill list yields an empty adapter. Each call builds a new adapter, replacing the
        // previous one.
        mAdaper = HardSkillsListRemovalAdapter(context, user.hardSkills
                ?: arrayListOf(), this)
        hardskillsList.setHasFixedSize(true)
        hardskillsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        hardskillsList.adapter = mAdaper

    }

    override fun uploadSuccess(user: User) {
        val intent = Intent()
        // The extra key is a literal string, not the USER constant above.
        intent.putExtra("EditUserDetailHardskillsActivity.USER", user)
        activity?.setResult(Activity.RESULT_OK, intent)
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        activity?.finish()
    }

    override fun initSkillList(courses: ArrayList<Course>) {
        mAdapterLevelSkills = ElearningLevelSkillsListAdapter(context, courses, object : ElearningLevelSkillsListAdapter.OnClickSkillButtonListener {
            override fun onClickSkillButton(course: Course, position: Int, view: View?) {
                // Launches the course detail screen for the tapped course, then plays the
                // navigation animation.
                startActivityForResult(
                        CourseDetailActivity.initIntent(context, course, null)
                        , 5000)
                animNewNavigationView()
            }
        }
        )
        elearningSkillsList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        elearningSkillsList.setHasFixedSize(false)
        elearningSkillsList.isNestedScrollingEnabled = false
        elearningSkillsList.adapter = mAdapterLevelSkills
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(elearningSkillsList)

        // An empty initial list triggers a load with false, whereas pull-to-refresh passes true.
        if (courses.size == 0)
            presenter?.loadSkillList(false)

    }

    override fun setSkillList(courses: ArrayList<Course>) {
        // Requires initSkillList to have run first, otherwise the lateinit adapter throws
        // UninitializedPropertyAccessException.
        mAdapterLevelSkills.update(courses)
    }

    override fun setRefreshing(enabled: Boolean) {
        hardSkillsSwipeRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        presenter?.loadSkillList(true)
    }


    override fun showHardSkillsDialog(hardSkills: ArrayList<HardSkills>) {
        // The first list holds every offered name and the second holds the user's current names.
        // With no profile, nothing is preselected.
        val dialog = DialogSimpleTextSelectionFragment.newInstance(getHardskillsNames(hardSkills), getHardskillsNames(presenter?.userProfile?.hardSkills
                ?: arrayListOf()), false, this)
        dialog.show(childFragmentManager, TAG)
    }


    private fun getHardskillsNames(hardskills: ArrayList<HardSkills>): ArrayList<String> {
        val list = arrayListOf<String>()
        hardskills.forEach {
            // Throws a NullPointerException if any skill has a null name.
            list.add(it.name!!)
        }
        return list
    }

    /**
     * Each selected name is checked against the whole cache, so the result follows selection order
     * and names absent from the cache are dropped. Cached objects are mutated in place. For
     * example, selecting ["Java","SQL"] against a cache of [SQL, Java, Go] returns [Java, SQL]
     * with both value flags set, and leaves Go's flag untouched.
     */
    private fun getHardskillsFromNames(names: ArrayList<String>): ArrayList<HardSkills> {
        val list = arrayListOf<HardSkills>()
        names.forEach { str ->
            UiCacheMemory.HARDSKILLS.forEach {
                if (str == it.name) {
                    it.value = true
                    list.add(it)
                }
            }
        }
        return list
    }

    /**
     * Replaces the profile's entire hard-skill list with the selection. The !! throws if the
     * presenter or its profile is null.
     */
    override fun onSelected(selectedStrings: ArrayList<String>) {
        val user = presenter?.userProfile?.apply {
            hardSkills = getHardskillsFromNames(selectedStrings)
        }
        presenter?.updateUser(user!!)
    }

    /**
     * Removes by adapter position, which matches only while the adapter's list has the same order
     * as the profile's list.
     */
    override fun onItemLongClick(view: View, position: Int, item: HardSkills) {
        presenter?.userProfile?.hardSkills?.removeAt(position)
        presenter?.updateUser(presenter?.userProfile!!)
    }

    /**
     * These listener callbacks are required by the interface and intentionally do nothing.
     */
    override fun onScroll(view: View, position: Int) {}
    override fun onItemClick(view: View, position: Int, item: HardSkills) {}
    override fun onScrollEnd(view: View, position: Int, last: HardSkills) {}


}
