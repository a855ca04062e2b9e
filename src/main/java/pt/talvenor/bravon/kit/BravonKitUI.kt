/*
 * Builds Android launch Intents for the kit's activities and creates the kit's fragment screens
 * with their presenters already attached. Each instantiate method creates a new fragment, builds
 * the matching presenter with that fragment as its view plus managers from Injection, and returns
 * the fragment. Each set method does the same wiring for a fragment the caller already made,
 * casting it to the screen's contract view first. The object keeps no state of its own; the only
 * shared state it reaches is UiCacheMemory, through clearCache. The fragment must exist before its
 * presenter, because the presenter takes it as a constructor argument.
 */
package pt.talvenor.bravon.kit

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_list.LessonModuleListActivity
import pt.talvenor.bravon.kit.ui.views.auth.AuthWelcomeViewFragment
import pt.talvenor.bravon.kit.ui.views.auth.AuthWelcomeViewPresenter
import pt.talvenor.bravon.kit.ui.views.auth.login.AuthLoginFragment
import pt.talvenor.bravon.kit.ui.views.auth.login.AuthLoginPresenter
import pt.talvenor.bravon.kit.ui.views.auth.signUp.AuthSignUpViewFragment
import pt.talvenor.bravon.kit.ui.views.auth.signUp.AuthSignUpViewPresenter
import pt.talvenor.bravon.kit.ui.views.chat.ChatGroupListFragment
import pt.talvenor.bravon.kit.ui.views.chat.ChatGroupListPresenter
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate.ChatGroupCreateActivity
import pt.talvenor.bravon.kit.ui.views.games.GameListFragment
import pt.talvenor.bravon.kit.ui.views.games.GameListPresenter
import pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail.CandidateDetailActivity
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsFragment
import pt.talvenor.bravon.kit.ui.views.performance.metrics.UserPerformanceMetricsPresenter
import pt.talvenor.bravon.kit.ui.views.survey.create.SurveyCreateActivity
import pt.talvenor.bravon.kit.ui.views.users.WhoIsWhoChatSuperviewContract
import pt.talvenor.bravon.kit.ui.views.users.WhoIsWhoChatSuperviewFragment
import pt.talvenor.bravon.kit.ui.views.users.WhoIsWhoChatSuperviewPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterContract
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.poster.UserProfilePosterPresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfileContract
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfileFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile.UserMainProfilePresenter
import pt.talvenor.bravon.kit.ui.views.users.profile.user_profile.UserProfileFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.user_profile.UserProfilePresenter
import pt.talvenor.bravon.kit.ui.views.users.user_list.UsersListFragment
import pt.talvenor.bravon.kit.ui.views.users.user_list.UsersListPresenter
import pt.talvenor.bravon.kit.ui.views.wall.WallContract
import pt.talvenor.bravon.kit.ui.views.wall.WallFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallPresenter
import pt.talvenor.bravon.kit.ui.views.wall.WallTabsGroupFragment
import pt.talvenor.bravon.kit.ui.views.wall.WallTabsGroupPresenter
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventActivity
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventContract
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventFragment
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventPresenter
import pt.talvenor.bravon.kit.ui.views.wallet.WalletFragment
import pt.talvenor.bravon.kit.ui.views.wallet.WalletPresenter

/**
 * A Kotlin object, so there is one instance per process, and callers use it without constructing
 * anything. It declares no fields, so repeated calls with the same arguments build fresh,
 * independent fragments and presenters each time.
 */
object BravonKitUI {

    //region Activities

    //region Chat Manage Groups Activity
    /** Intent for the activity that creates and manages chat groups */
    fun startChatGroupManageActivity(context: Context): Intent = ChatGroupCreateActivity.initIntent(context)
    //endregion

    //region Courses
    //region Lesson Modules List
    fun startLessonModuleListActivity(context: Context, course: Course, game: Game?): Intent =
            LessonModuleListActivity.initIntent(context, course, game)
    //endregion
    //endregion

    //region Candidates
    //region Candidate Details
    fun startCandidateDetailActivity(context: Context, candidate: Candidate, game: Game): Intent {
        // Only a candidate with a null or empty _id gets its game set from the given game, so a
        // new candidate reaches the detail screen tied to that game. A candidate that already has
        // an id is passed on untouched. This writes into the caller's Candidate object, so the
        // caller sees the change after the call returns.
        if (candidate._id.isNullOrEmpty()) {
            candidate.game = game._id
        }
        // The Intent carries only the candidate, so any game link must already be on it by this
        // point, which is why the assignment above comes first.
        return CandidateDetailActivity.initIntent(context, candidate)
    }
    //endregion
    //endregion

    //region Add Event to Wall
    fun startAddEventActivity(context: Context): Intent =
            AddEventActivity.initIntent(context)

    /**
     * Passes the integer 1 to the add-event activity. setAddEventGameView passes the same 1 to
     * both fragment and presenter, so the Activity and Fragment routes to this screen use the same
     * value.
     */
    fun startAddEventGameActivity(context: Context): Intent =
            AddEventActivity.initIntent(context, 1)

    /**
     * Same pattern as above with 2, which setAddEventWallView also uses for both its fragment and
     * presenter.
     */
    fun startAddEventWallActivity(context: Context): Intent =
            AddEventActivity.initIntent(context, 2)
    //endregion

    //region Surveys
    fun startSurveyCreateActivity(context: Context): Intent =
            SurveyCreateActivity.initIntent(context, WallEvent.TYPE.SURVEY.key)

    /**
     * Passes the same survey type key as startSurveyCreateActivity, so the two methods return
     * equivalent Intents.
     */
    fun startSurveyEventCreateActivity(context: Context): Intent =
            SurveyCreateActivity.initIntent(context, WallEvent.TYPE.SURVEY.key)
    //endregion

    //endregion

    //region Fragments

    //region Auth Views
    fun instantiateAuthWelcomeView(context: Context): Fragment {
        // Always a new fragment; this factory never reuses one, unlike the set methods below.
        val welcomeView = AuthWelcomeViewFragment.newInstance()
        // The presenter reference is not stored here, so this factory keeps no handle on it. The
        // caller gets only the fragment returned on the next line.
        AuthWelcomeViewPresenter(welcomeView, Injection.provideSchedulerProvider())
        return welcomeView
    }

    /**
     * showTrialButton has a default but sits before the required didOpenFromWelcome. A caller that
     * wants the default must pass didOpenFromWelcome by name, for example
     * instantiateLoginView(ctx, didOpenFromWelcome = true).
     */
    fun instantiateLoginView(context: Context, showTrialButton: Boolean = false, didOpenFromWelcome: Boolean): Fragment {
        // showTrialButton goes only to the fragment, while didOpenFromWelcome goes only to the
        // presenter. Each flag reaches just one side of the pair.
        val loginView = AuthLoginFragment.newInstance(showTrialButton)
        AuthLoginPresenter(loginView,
                Injection.provideAuthTokenManager(context),
                Injection.provideUserDeviceManager(context),
                Injection.provideUserManager(context),
                didOpenFromWelcome,
                Injection.providePreferences(context),
                Injection.provideSchedulerProvider())
        return loginView
    }

    fun instantiateSignUpView(context: Context): Fragment {
        val signUpView = AuthSignUpViewFragment.newInstance()
        // The same four managers as the login presenter, but in a different argument order, with
        // the user manager first here. Keep each call in the order its own constructor expects.
        AuthSignUpViewPresenter(signUpView,
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideUserDeviceManager(context),
                Injection.providePreferences(context),
                Injection.provideSchedulerProvider())
        return signUpView
    }
    //endregion

    //region Wall Views
    fun instantiateWallView(context: Context): Fragment {
        val wallView = WallFragment.newInstance()
        // Positional flags matching the custom overload's parameter order: viewEmbeddedInTabs =
        // false, then showFilters, showFloatButton, showUserCreator and showListPagerSnap all
        // true, with the ALL filter. The result is a standalone wall with every option on.
        WallPresenter(wallView, WallFilters.ALL, false, true, true, true, true,
                Injection.provideWallEventManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideBadgeManager(context),
                Injection.provideGameManager(context),
                Injection.provideChatGroupManager(context),
                Injection.provideSurveyManager(context),
                Injection.provideSchedulerProvider())
        return wallView
    }

    /** Use when needed custom parameters */
    fun instantiateWallView(context: Context,
                            wallFilter: WallFilters,
                            viewEmbeddedInTabs: Boolean,
                            showFilters: Boolean,
                            showFloatButton: Boolean,
                            showUserCreator: Boolean,
                            showListPagerSnap: Boolean): Fragment {
        val wallView = WallFragment.newInstance()
        // Passes the caller's filter and five flags straight through in the declared order.
        // Swapping two Boolean arguments still compiles, so argument order is the only guard here.
        WallPresenter(wallView, wallFilter, viewEmbeddedInTabs, showFilters,
            showFloatButton, showUserCreator, showListPagerSnap, Injection.provideWallEventManager(context),
            Injection.provideAuthTokenManager(context),
            Injection.provideBadgeManager(context),
            Injection.provideGameManager(context),
            Injection.provideChatGroupManager(context),
            Injection.provideSurveyManager(context),
            Injection.provideSchedulerProvider())
        return wallView
    }

    fun instantiateWallTabsGroupView(context: Context): Fragment {
        // The tabs group presenter receives only the scheduler provider. Unlike the wall view, no
        // manager is injected into it here.
        val wallTabsView = WallTabsGroupFragment.newInstance()
        WallTabsGroupPresenter(wallTabsView, Injection.provideSchedulerProvider())
        return wallTabsView
    }

    /**
     * Takes no Context, because the only dependency it wires is the scheduler provider, which is
     * obtained without one.
     */
    fun instantiateWhoIsWhoView(): Fragment {
        val whoIsWhoView = WhoIsWhoChatSuperviewFragment.newInstance()
        WhoIsWhoChatSuperviewPresenter(whoIsWhoView, Injection.provideSchedulerProvider())
        return whoIsWhoView
    }
    //endregion

    //region Game List
    fun instantiateGameListView(context: Context): Fragment {
        val gameListView = GameListFragment.newInstance()
        // The game list presenter gets seven managers plus the scheduler. Each provide call
        // receives the same context.
        GameListPresenter(gameListView, Injection.provideGameManager(context),
                Injection.provideGameScoreManager(context),
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideBadgeManager(context),
                Injection.provideJourneyManager(context),
                Injection.provideAcademyManager(context),
                Injection.provideSchedulerProvider())
        return gameListView
    }
    //endregion

    //region User Views
    //region Profile
    fun instantiateProfileView(context: Context, user: User?): Fragment {
        // The user may be null here. The same nullable value goes to both the fragment and the
        // presenter, so both sides see the same user or the same absence of one.
        val userDetailView = UserMainProfileFragment.newInstance(user)
        UserMainProfilePresenter(userDetailView, user,
                Injection.provideAuthTokenManager(context),
                Injection.provideUserManager(context),
                Injection.provideUserDeviceManager(context),
                Injection.providePreferences(context),
                Injection.provideSchedulerProvider())
        return userDetailView
    }
    //endregion

    //region User Profile
    fun instantiateWalletView(context: Context): Fragment {
        val walletView = WalletFragment.newInstance()
        // The wallet presenter is built from the coin stats and tip managers only, and gets no
        // auth token manager, unlike most screens in this object.
        WalletPresenter(walletView,
            Injection.provideCoinStatsManager(context),
            Injection.provideTipManager(context),
            Injection.provideSchedulerProvider())
        return walletView
    }

    fun instantiateUserProfileView(context: Context, user: User): Fragment {
        // Unlike the main profile factory, this one requires a non-null user.
        val userProfileView = UserProfileFragment.newInstance(user)
        UserProfilePresenter(userProfileView, user,
                Injection.provideAuthTokenManager(context),
                Injection.provideUserManager(context),
                Injection.provideSchedulerProvider())
        return userProfileView
    }
    //endregion

    //region Metrics
    fun instantiateUserMetricsView(context: Context, user: User): Fragment {
        // The user is passed by name to newInstance, then positionally as the presenter's second
        // argument.
        val metricsView = UserPerformanceMetricsFragment.newInstance(user = user)
        UserPerformanceMetricsPresenter(metricsView, user,
                Injection.provideUserStatsManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideRatingManager(context),
                Injection.provideUserGameResultsManager(context),
                Injection.provideCertificateManager(context),
                Injection.provideSchedulerProvider())
        return metricsView
    }

    //endregion

    //region Poster
    fun instantiateUserProfilePosterView(context: Context): Fragment {
        val userProfilePosterView = UserProfilePosterFragment.newInstance()
        UserProfilePosterPresenter(userProfilePosterView,
                Injection.provideAuthTokenManager(context),
                Injection.providePrintManager(context),
                Injection.provideSchedulerProvider())
        return userProfilePosterView
    }

    //endregion

    //region User List
    fun instantiateUserListView(context: Context): Fragment {
        val usersListView = UsersListFragment.newInstance()
        // The literal true is a fixed presenter argument. This factory always passes it, so no
        // caller can change it through this path.
        UsersListPresenter(usersListView, true,
                Injection.provideAuthTokenManager(context),
                Injection.provideUserManager(context),
                Injection.provideRatingManager(context),
                Injection.provideChatGroupManager(context),
                Injection.provideTrophyManager(context),
                Injection.provideCoinStatsManager(context),
                Injection.provideSchedulerProvider())
        return usersListView
    }
    //endregion

    //region Groups
    fun instantiateUserGroupsList(context: Context, showAddGroupIcon: Boolean = true): Fragment {
        // showAddGroupIcon defaults to true and goes only to the fragment. The presenter gets its
        // own fixed true in the next call.
        val userGroupsView = ChatGroupListFragment.newInstance(showAddGroupIcon)
        ChatGroupListPresenter(userGroupsView, true,
                Injection.provideAuthTokenManager(context),
                Injection.provideChatGroupManager(context),
                Injection.provideSchedulerProvider())
        return userGroupsView
    }
    //endregion
    //endregion

    fun setAddEventView(context: Context): Fragment{
        // The same integer, 0 here, is given to both newInstance and the presenter, so the
        // fragment and its presenter agree on the mode. Changing one without the other would split
        // them.
        val addEventView = AddEventFragment.newInstance(0)
        AddEventPresenter(addEventView,0, Injection.provideGameEventManager(context),
            Injection.provideWallEventManager(context),
            Injection.provideGameManager(context),
            Injection.provideUserManager(context),
            Injection.provideAuthTokenManager(context),
            Injection.provideUploadManager(context),
            Injection.provideSchedulerProvider())
        return addEventView
    }

    fun setAddEventGameView(context: Context): Fragment{
        // Same wiring as setAddEventView(context) with 1 for both fragment and presenter.
        val addEventView = AddEventFragment.newInstance(1)
        AddEventPresenter(addEventView,1, Injection.provideGameEventManager(context),
                Injection.provideWallEventManager(context),
                Injection.provideGameManager(context),
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideUploadManager(context),
                Injection.provideSchedulerProvider())
        return addEventView
    }

    fun setAddEventWallView(context: Context): Fragment{
        // Same wiring with 2 for both fragment and presenter.
        val addEventView = AddEventFragment.newInstance(2)
        AddEventPresenter(addEventView,2, Injection.provideGameEventManager(context),
                Injection.provideWallEventManager(context),
                Injection.provideGameManager(context),
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideUploadManager(context),
                Injection.provideSchedulerProvider())
        return addEventView
    }

    /**
     * Wires a presenter to a fragment the caller already holds, with the same fixed filter and
     * flags as the one-argument instantiateWallView.
     */
    fun setWallView(wallFragment: BaseFragment<WallContract.Presenter>, context: Context): Fragment {
        // This is an unchecked 'as' cast. A BaseFragment that does not also implement
        // WallContract.View throws ClassCastException here, before any presenter is built.
        val wallView = wallFragment as WallContract.View
        WallPresenter(wallView, WallFilters.ALL, false, true, true, true, true,
                Injection.provideWallEventManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideBadgeManager(context),
                Injection.provideGameManager(context),
                Injection.provideChatGroupManager(context),
                Injection.provideSurveyManager(context),
                Injection.provideSchedulerProvider())
        // Returns the caller's own fragment instance, not a new one. Calling this twice on one
        // fragment builds two presenters for it.
        return wallFragment
    }

    /**
     * The parameter is nullable, but the cast below is to a non-null type, so passing null throws
     * at the cast. Callers must supply a fragment.
     */
    fun setWhoIsWhoView(personsFragment: BaseFragment<WhoIsWhoChatSuperviewContract.Presenter>?): Fragment{
        val whoIsWhoView = personsFragment as WhoIsWhoChatSuperviewContract.View
        WhoIsWhoChatSuperviewPresenter(whoIsWhoView, Injection.provideSchedulerProvider())
        // After the cast succeeds, Kotlin smart-casts personsFragment to non-null, which is what
        // lets it be returned as a Fragment.
        return personsFragment
    }

    fun setProfileView(userDetailFragment: BaseFragment<UserMainProfileContract.Presenter>,
                       context: Context, user: User?): Fragment {
        // Same cast rule as setWallView: the fragment must implement UserMainProfileContract.View,
        // or this line throws. The nullable user is passed on unchanged.
        val userDetailView = userDetailFragment as UserMainProfileContract.View
        UserMainProfilePresenter(userDetailView, user,
                Injection.provideAuthTokenManager(context),
                Injection.provideUserManager(context),
                Injection.provideUserDeviceManager(context),
                Injection.providePreferences(context),
                Injection.provideSchedulerProvider())
        return userDetailFragment
    }

    fun setUserProfilePosterView(userProfilePosterFragment: BaseFragment<UserProfilePosterContract.Presenter>, context: Context): Fragment {
        // The fragment must implement UserProfilePosterContract.View. The presenter gets the same
        // auth, print and scheduler dependencies as in instantiateUserProfilePosterView.
        val userProfilePosterView = userProfilePosterFragment as UserProfilePosterContract.View
        UserProfilePosterPresenter(userProfilePosterView,
                Injection.provideAuthTokenManager(context),
                Injection.providePrintManager(context),
                Injection.provideSchedulerProvider())
        return userProfilePosterFragment
    }

    /**
     * An overload of setAddEventView(context), told apart by the extra fragment parameter. It uses
     * the same mode 0, but only for the presenter, because the fragment was created by the caller.
     */
    fun setAddEventView(addEventFragment: BaseFragment<AddEventContract.Presenter>, context: Context): Fragment{
        val addEventView = addEventFragment as AddEventContract.View
        // The mode passed here should match the one the caller's fragment was created with.
        // Otherwise the fragment and presenter are built with different values.
        AddEventPresenter(addEventView,0, Injection.provideGameEventManager(context),
                Injection.provideWallEventManager(context),
                Injection.provideGameManager(context),
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideUploadManager(context),
                Injection.provideSchedulerProvider())
        return addEventFragment
    }

    fun setAddEventGameView(addEventFragment: BaseFragment<AddEventContract.Presenter>, context: Context): Fragment{
        val addEventView = addEventFragment as AddEventContract.View
        // Mode 1 goes to the presenter only. The fragment keeps whatever value it was created
        // with.
        AddEventPresenter(addEventView,1, Injection.provideGameEventManager(context),
                Injection.provideWallEventManager(context),
                Injection.provideGameManager(context),
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideUploadManager(context),
                Injection.provideSchedulerProvider())
        return addEventFragment
    }

    fun setAddEventWallView(addEventFragment: BaseFragment<AddEventContract.Presenter>, context: Context): Fragment{
        val addEventView = addEventFragment as AddEventContract.View
        // Mode 2 goes to the presenter only, as in the two overloads above.
        AddEventPresenter(addEventView,2, Injection.provideGameEventManager(context),
                Injection.provideWallEventManager(context),
                Injection.provideGameManager(context),
                Injection.provideUserManager(context),
                Injection.provideAuthTokenManager(context),
                Injection.provideUploadManager(context),
                Injection.provideSchedulerProvider())
        return addEventFragment
    }

    /**
     * Delegates to UiCacheMemory, which is the one piece of shared UI state this object touches.
     * Fragments and presenters built earlier are not rebuilt by this call.
     */
    fun clearCache(){
        UiCacheMemory.clearCache()
    }

    //endregion
}
