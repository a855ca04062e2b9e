/*
 * Shows a user's profile as a media pager at the top and a tabbed detail pager below, both built
 * from a User that the presenter supplies. The presenter's onViewInit calls showUserInfo and then
 * createTabs. Both rebuild the UserMediaAdapter, and createTabs also links the tab strip to the
 * detail pager. The settings menu and the edit-media button appear only for the profile owner.
 * Editing media goes out through startActivityForResult and returns in onActivityResult, which
 * stores the returned user in UiCacheMemory.USER_ME and passes it to the presenter, which calls
 * showUserInfo again.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail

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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.UserDetailPageAdapter
import pt.talvenor.bravon.kit.ui.adapter.UserMediaAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.settings.SettingsActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.user_video_fullscreen.UserVideoFullscreenActivity
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class UserDetailFragment : BaseFragment<UserDetailContract.Presenter>(),
                           UserDetailContract.View,
                           ViewPager.OnPageChangeListener,
                           UserMediaAdapter.UserMediaAdapterProtocol,
View.OnClickListener {

    /**
     * These views are bound in onViewCreated, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userDetailPager: ViewPager
    lateinit var userDetailTabs: PagerSlidingTabStrip
    lateinit var userMediaPager: ViewPager
    lateinit var editMedia: ConstraintLayout

    private var mPagerAdapter: UserDetailPageAdapter? = null
    private var mediaPagerAdapter: UserMediaAdapter? = null
    /**
     * Set from the presenter in onCreate and replaced on each showUserInfo call; the settings
     * action and video click read it.
     */
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // If the presenter is still null here, user stays null and the settings action does
        // nothing until showUserInfo sets it.
        user = presenter?.getUserProfile()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_user_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        userDetailPager = view.findViewById(R.id.userDetailPager)
        userDetailTabs = view.findViewById(R.id.userDetailTabs)
        userMediaPager = view.findViewById(R.id.userMediaPager)
        editMedia = view.findViewById(R.id.editMedia)
        editMedia.setOnClickListener(this)
        // The views are bound and the click listener set before the base class's onViewCreated
        // runs, so code reached from that call can use the lateinit fields.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Comparing to true treats a null presenter as not the owner, so no menu is inflated.
        if (presenter?.isOwnerProfile() == true) {
            inflater.inflate(R.menu.menu_settings, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This item opens SettingsActivity rather than logging out, and only once a user is known.
        // The call still falls through to super, and its result is returned.
        if (item.itemId == R.id.actionLogout && user != null) {
            SettingsActivity.startIntent(activity, user!!)
            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }

        return super.onOptionsItemSelected(item)
    }


    override fun showUserInfo(user: User, isUserMe: Boolean) {
        if (isAdded) {
            this.user = user
            // The adapter is rebuilt because the user may have changed. The owner flag falls back
            // to false when there is no presenter.
            mediaPagerAdapter = null
            mediaPagerAdapter = UserMediaAdapter(context, childFragmentManager, this.user!!, presenter?.isOwnerProfile()
                ?: false, this)
            userMediaPager.adapter = mediaPagerAdapter
            if (isUserMe) {
                editMedia.visibility = View.VISIBLE
            } else {
                editMedia.visibility = View.GONE
            }
        }
    }

    override fun createTabs(user: User, isUserMe: Boolean) {
        if (isAdded) {
            mPagerAdapter = UserDetailPageAdapter(context, childFragmentManager, user, false)
            userDetailPager.adapter = mPagerAdapter
            // Keeps up to three pages on each side of the current page alive.
            userDetailPager.offscreenPageLimit = 3

            // Give the PagerSlidingTabStrip the ViewPager
            userDetailTabs.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null))
            userDetailTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, R.color.tab_text_selected, null))
            // Style 0 is Typeface.NORMAL.
            userDetailTabs.setTypeface(Typeface.SANS_SERIF, 0)
            userDetailTabs.setViewPager(userDetailPager)
            // Called after setViewPager so the strip already has its tabs when the first one is
            // marked selected.
            userDetailTabs.setTabSelected(0)


            // After onViewInit this replaces the media adapter that showUserInfo set just before,
            // so the media pager gets two adapters in a row.
            mediaPagerAdapter = null
            mediaPagerAdapter = UserMediaAdapter(context, childFragmentManager, user, presenter?.isOwnerProfile()
                ?: false, this)
            userMediaPager.adapter = mediaPagerAdapter
        }
    }

    override fun onVideoClicked() {
        // With no video or no URL, an empty string is passed.
        UserVideoFullscreenActivity.startIntent(context, user?.video?.url ?: "")
        activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }
    override fun onPageScrollStateChanged(state: Int) {
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
    override fun onPageSelected(position: Int) {

    }

    /**
     * The presenter stores the user and calls showUserInfo back; the tabs are not rebuilt.
     */
    override fun updateUser(user: User) {
        presenter?.updateUser(user)

    }
    override fun logoutSuccess() {
        // Uses the app's own launch intent; NEW_TASK together with CLEAR_TASK starts it in a fresh
        // task with the current activities removed.
        val intent = activity?.baseContext?.packageName?.let { activity?.baseContext?.packageManager?.getLaunchIntentForPackage(it) }
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        // REQUEST_EDIT_PROFILE and REQUEST_CODE are handled the same way. REQUEST_CODE is the code
        // onClick uses for EditUserMediaActivity. The returned user replaces UiCacheMemory.USER_ME and is sent to
        // the presenter, which re-renders the media.
        if (requestCode == EditUserMediaActivity.REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            val extras = data?.extras
            if (extras != null) {
                // The key string must match the one the edit activity writes into its result.
                if (extras.containsKey("EditUserMediaActivity.USER")) {
                    UiCacheMemory.USER_ME = extras.getParcelable("EditUserMediaActivity.USER")
                    presenter?.updateUser(UiCacheMemory.USER_ME!!)
                }
            }
        }
        if (requestCode == EditUserMediaActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val extras = data?.extras
            if (extras != null) {
                if (extras.containsKey("EditUserMediaActivity.USER")) {
                    UiCacheMemory.USER_ME = extras.getParcelable("EditUserMediaActivity.USER")
                    presenter?.updateUser(UiCacheMemory.USER_ME!!)
                }
            }
        }
    }
    /**
     * Only the edit-media button is handled; other views fall through the when unchanged.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.editMedia -> {
                // The request code must match the one checked in onActivityResult.
                startActivityForResult(EditUserMediaActivity.startIntent(context, presenter?.getUserProfile(), EditUserMediaActivity.SHOW_ALL), EditUserMediaActivity.REQUEST_CODE)
                activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
            }
        }
    }
    companion object {
        val TAG: String = UserDetailFragment::class.java!!.name
        val USER = "UserDetailFragment.USER"
        /**
         * Stores the user under the USER key as the fragment's arguments.
         */
        fun newInstance(user: User): UserDetailFragment {
            val bundle = Bundle()
            val fragments = UserDetailFragment()
            bundle.putParcelable(USER, user)
            fragments.arguments = bundle
            return fragments
        }
    }
}
