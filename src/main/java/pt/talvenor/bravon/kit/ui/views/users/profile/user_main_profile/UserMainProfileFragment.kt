/*
 * Shows a user's profile as swipeable tabs under a tab strip, built by createTabs once the
 * presenter has a user. The presenter comes from getPresenter() and may be null, so each call is
 * null-guarded. The settings menu depends on isOwnerProfile(), and createTabs invalidates the menu
 * so it is rebuilt once the user is known. Edited users returned by the media editor go to
 * UiCacheMemory.USER_ME and the presenter, and logout relaunches the app in a fresh task.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.UserMePageAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.settings.SettingsActivity
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity

class UserMainProfileFragment : BaseFragment<UserMainProfileContract.Presenter>(), UserMainProfileContract.View, ViewPager.OnPageChangeListener {

    private var mPagerAdapter: UserMePageAdapter? = null

    lateinit var userDetailPager: ViewPager
    lateinit var userDetailTabs: PagerSlidingTabStrip

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_profile_detail, container, false)
    }

    /**
     * Binds both lateinit views before the base class handles the created view; touching them
     * before this point throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        userDetailPager = view.findViewById(R.id.userDetailPager)
        userDetailTabs = view.findViewById(R.id.userDetailTabs)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Comparing with true makes a missing presenter count as not the owner, so the menu stays
        // empty.
        if (getPresenter()?.isOwnerProfile() == true) {
            inflater.inflate(R.menu.menu_settings, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The actionLogout item opens SettingsActivity for the shown user, only when the presenter
        // holds one; super's result is returned unchanged.
        if (item.itemId == R.id.actionLogout) {
            if (getPresenter()?.getUserProfile() != null) {
                SettingsActivity.startIntent(this.activity, getPresenter()?.getUserProfile()!!)
                this.activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun createTabs(user: User, isUserMe: Boolean) {
        // Skipped while the fragment is detached, since childFragmentManager throws when the
        // fragment has no host.
        if (isAdded) {
            mPagerAdapter = UserMePageAdapter(context, childFragmentManager, user)
            userDetailPager.adapter = mPagerAdapter
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them on swipes.
            userDetailPager.offscreenPageLimit = 3

            createTabViewPager()
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * Must run after the adapter is assigned: the strip is attached to the pager as it now stands,
     * and the visibility check reads the adapter's page count.
     */
    override fun createTabViewPager() {
        userDetailTabs.setTextColor(ResourcesCompat.getColor(this.resources, R.color.tab_text_unselected, null))
        userDetailTabs.setTextSelectedColor(ResourcesCompat.getColor(this.resources, R.color.tab_text_selected, null))

        userDetailTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)

        userDetailTabs.setViewPager(userDetailPager)
        userDetailTabs.setTabSelected(0)

        // Hides the strip unless there are at least two pages: a count of 1 gives GONE, 2 gives
        // VISIBLE, and a missing adapter counts as 0.
        userDetailTabs.visibility = if ((mPagerAdapter?.count ?: 0) > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun updateUser(user: User) {
        getPresenter()?.updateUser(user)
    }

    override fun logoutSuccess() {
        // Resolves the app's own launch intent; if the activity is gone or no launcher entry
        // exists, mgr is null and the !! below throws.
        val mgr = this.activity?.baseContext?.packageName?.let {
            this.activity?.baseContext?.packageManager
                    ?.getLaunchIntentForPackage(it)
        }
        // Clearing the old task and starting a new one leaves the launch screen as the only
        // activity after logout.
        mgr!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mgr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mgr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.activity?.startActivity(mgr)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")

        // EditUserMediaActivity.REQUEST_EDIT_PROFILE and REQUEST_CODE are handled alike: an OK result carrying the edited user
        // replaces USER_ME and the presenter's user.
        if (requestCode == EditUserMediaActivity.REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            val args = if (data != null) data.extras else null
            if (args != null && args.containsKey("EditUserMediaActivity.USER")) {
                // The edited user replaces the shared cached USER_ME first, and that same cached
                // value is then passed to the presenter.
                UiCacheMemory.USER_ME = args.getParcelable("EditUserMediaActivity.USER")
                getPresenter()?.updateUser(UiCacheMemory.USER_ME!!)
            }
        }

        if (requestCode == EditUserMediaActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val args = if (data != null) data.extras else null
            if (args != null && args.containsKey("EditUserMediaActivity.USER")) {
                UiCacheMemory.USER_ME = args.getParcelable("EditUserMediaActivity.USER")
                getPresenter()?.updateUser(UiCacheMemory.USER_ME!!)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    companion object {
        val TAG = UserMainProfileFragment::class.java.name

        /**
         * Argument key under which newInstance stores the user, null included.
         */
        const val USER = "UserDetailFragment.USER"

        fun newInstance(user: User?): UserMainProfileFragment {
            val args = Bundle()
            val fragment = UserMainProfileFragment()
            args.putParcelable(USER, user)
            fragment.arguments = args

            return fragment
        }
    }
}
