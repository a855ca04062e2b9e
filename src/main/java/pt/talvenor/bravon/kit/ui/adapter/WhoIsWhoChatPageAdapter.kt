/*
 * Builds a pager with up to two tabs, one listing users and one listing chat groups. initViews
 * chooses the tabs from the CONNECT entry in UiCacheMemory.SERVICE_STATUS. getItemByType then
 * creates each fragment together with its presenter and keeps the presenter. setViewSelected uses
 * those stored presenters to tell each page whether it is the visible one. Titles and icons are
 * chosen by page type through getTypeByPosition.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter._basic.DynamicFragmentPagerAdapter
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views.chat.ChatGroupListFragment
import pt.talvenor.bravon.kit.ui.views.chat.ChatGroupListPresenter
import pt.talvenor.bravon.kit.ui.views.users.user_list.UsersListFragment
import pt.talvenor.bravon.kit.ui.views.users.user_list.UsersListPresenter
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class WhoIsWhoChatPageAdapter(private val context: Context?, fm: FragmentManager)
    : DynamicFragmentPagerAdapter(fm), PagerSlidingTabStrip.IconTextTabProvider {

    /**
     * Type keys stored in the DynamicPager entries and matched in getItemByType, setViewSelected,
     * getPageTitle and getPageIconResId.
     */
    companion object {
        const val PAGE_CHAT_USERS = "users"
        const val PAGE_CHAT_GROUPS = "groups"
    }

    /**
     * These are set only when getItemByType creates the matching page, so they stay null until
     * then and callers use safe calls.
     */
    private var mUsersListPresenter: UsersListPresenter? = null
    private var mChatGroupListPresenter: ChatGroupListPresenter? = null

    override fun initViews(): ArrayList<DynamicPager> {
        val pages = ArrayList<DynamicPager>()

        // Both flags default to true, so when the cache has no CONNECT entry, both tabs are shown.
        var showUsersTab = true
        var showGroupsTab = true

        UiCacheMemory.SERVICE_STATUS
                .firstOrNull { it.service == OrganizationServiceStatus.SERVICES.CONNECT.service }
                ?.let {
                    // If enabled is false or null, both tabs are hidden; if it is true, a missing
                    // config or a missing flag also hides that tab.
                    when {
                        it.enabled == true -> {
                            showUsersTab = it.config?.usersEnabled ?: false
                            showGroupsTab = it.config?.groupsEnabled ?: false
                        }
                        else -> {
                            showUsersTab = false
                            showGroupsTab = false
                        }
                    }
                }

        // When both tabs are enabled, users is added before groups.
        if (showUsersTab) pages.add(DynamicPager(0, PAGE_CHAT_USERS))
        if (showGroupsTab) pages.add(DynamicPager(1, PAGE_CHAT_GROUPS))

        return pages
    }

    override fun getItemByType(type: String): Fragment =
            when (type) {
                PAGE_CHAT_USERS -> UsersListFragment.newInstance().also {
                    mUsersListPresenter = UsersListPresenter(it, true,
                            Injection.provideAuthTokenManager(context),
                            Injection.provideUserManager(context),
                            Injection.provideRatingManager(context),
                            Injection.provideChatGroupManager(context),
                            Injection.provideTrophyManager(context),
                            Injection.provideCoinStatsManager(context),
                            Injection.provideSchedulerProvider())
                }
                PAGE_CHAT_GROUPS -> ChatGroupListFragment.newInstance().also {
                    mChatGroupListPresenter = ChatGroupListPresenter(it, false,
                            Injection.provideAuthTokenManager(context),
                            Injection.provideChatGroupManager(context),
                            Injection.provideSchedulerProvider())
                }
                else -> Fragment()
            }

    /**
     * Marking one page selected always deselects the other; a presenter whose page has not been
     * created yet is skipped.
     */
    fun setViewSelected(position: Int) =
            when (getTypeByPosition(position)) {
                PAGE_CHAT_USERS -> {
                    mUsersListPresenter?.setViewSelected(true)
                    mChatGroupListPresenter?.setViewSelected(false)
                }
                PAGE_CHAT_GROUPS -> {
                    mUsersListPresenter?.setViewSelected(false)
                    mChatGroupListPresenter?.setViewSelected(true)
                }
                else -> { }
            }

    /**
     * Any type other than users, groups included, gets the groups title; the icon choice below
     * uses the opposite default.
     */
    override fun getPageTitle(position: Int): CharSequence =
            when(getTypeByPosition(position)) {
                PAGE_CHAT_USERS -> { context?.getString(R.string.users) ?: "" }
                else -> { context?.getString(R.string.groups) ?: "" }
            }

    override fun getPageIconResId(position: Int): Int =
            when(getTypeByPosition(position)) {
                PAGE_CHAT_GROUPS -> { R.drawable.ic_tab_groups }
                else -> { R.drawable.ic_tab_profile_dark }
            }

}
