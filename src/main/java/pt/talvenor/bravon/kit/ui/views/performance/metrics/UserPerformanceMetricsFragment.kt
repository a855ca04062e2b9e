/*
 * Shows a user's performance page: month, week and best-day stats with graphs, trophy groups,
 * skill trophies, ratings, game results and certificates, each in its own section. The presenter
 * drives the page through the contract's View methods. initPage and the init*List methods set each
 * section's visibility from the presenter's service checks and whether data is present. The
 * set*List methods then feed new rows into adapters that the matching init*List call created, so
 * init must run first. A pull to refresh asks the presenter to reload stats and the three paged
 * lists, and item clicks open detail screens.
 */
package pt.talvenor.bravon.kit.ui.views.performance.metrics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.github.lzyzsd.circleprogress.ArcProgress
import com.jjoe64.graphview.GraphView
import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyGroups
import pt.talvenor.bravon.core.kit.domain.entity.TrophyGroups.TrophyGroupItem
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.entity.UserRating
import pt.talvenor.bravon.core.kit.domain.entity.UserStats
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.TrophyListAdapter
import pt.talvenor.bravon.kit.ui.adapter.UserCertificatesListAdapter
import pt.talvenor.bravon.kit.ui.adapter.UserRatingsAverageAdapter
import pt.talvenor.bravon.kit.ui.adapter.UserResultsAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.GraphConvert
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.certificate.UserCertificatePreviewActivity
import pt.talvenor.bravon.kit.ui.views.performance.ratings.UserDetailRatingsActivity
import pt.talvenor.bravon.kit.ui.views.trophy.TrophyDetailActivity

/**
 * Acts as the presenter's View, the swipe-to-refresh listener and the click listener for trophy
 * groups in both trophy lists. Only onItemClick does anything on that listener; the other
 * callbacks are empty.
 */
@Suppress("PrivatePropertyName", "DEPRECATION")
class UserPerformanceMetricsFragment
    : BaseFragment<UserPerformanceMetricsContract.Presenter>()
        , UserPerformanceMetricsContract.View
        , OnRefreshListener
        , OnListTypeAdapterListener<TrophyGroupItem>
{
    // noContent and contentList are toggled as a pair: one is VISIBLE while the other is GONE.
    private lateinit var noContent: View
    private lateinit var contentList: View
    private lateinit var noInternetConnection: AppTextView
    private lateinit var titleNoStats: AppTextView
    private lateinit var descriptionStats: AppTextView

    // Section containers stay hidden unless the presenter reports the backing service as
    // available; every access goes through ?. so a missing view is skipped.
    private var layoutTrophies: View? = null
    private var layoutSkillsTrophies: View? = null
    private var layoutBestDay: View? = null
    private var layoutBestWeek: View? = null
    private var layoutBestMonth: View? = null
    private var layoutResults: View? = null
    private var layoutRatings: View? = null
    private var layoutCertificates: View? = null

    // Headings switch between first-person and third-person wording in initPage.
    private var ratingTitle: AppTextView? = null
    private var resultsTitle: AppTextView? = null
    private var trophySkillsTitle: AppTextView? = null
    private var trophyTitle: AppTextView? = null
    private var certificatesTitle: AppTextView? = null

    private var totalTrophies: AppTextView? = null
    private var totalTrophiesSkills: AppTextView? = null
    private var averageRatingMessage: AppTextView? = null
    private var statsBestMonth: AppTextView? = null
    private var statsBestDayWeek: AppTextView? = null
    private var statsBestDayDate: AppTextView? = null
    private var statsTotalPoints: AppTextView? = null
    private var statsTotalDays: AppTextView? = null
    private var statsTeamLabel: AppTextView? = null
    private var statsYouLabel: AppTextView? = null
    private var statsBestDayPoints: AppTextView? = null
    private var resultsList: RecyclerView? = null
    private var ratingList: RecyclerView? = null
    private var trophyList: RecyclerView? = null
    private var trophySkillsList: RecyclerView? = null
    private var certificatesList: RecyclerView? = null

    private var statsGraphMonth: GraphView? = null
    private var statsGraphWeek: GraphView? = null
    private var statsBestDayProgress: ArcProgress? = null
    // Bound in onViewCreated; setRefreshing and showNoContent read lateinit views, so calling them
    // before the view exists throws UninitializedPropertyAccessException.
    private lateinit var statsRefresh: SwipeRefreshLayout

    // Created only by the init*List methods. setRatingList, setResultsList and setCertificateList
    // call update on these, so they fail if their init method has not run. The two trophy adapters
    // are replaced on every init call and never updated in place.
    private lateinit var mTrophiesAdapter: TrophyListAdapter
    private lateinit var mSkillsTrophiesAdapter: TrophyListAdapter
    private lateinit var mUserRatingsAverageAdapter: UserRatingsAverageAdapter
    private lateinit var mUserResultsAdapter: UserResultsAdapter
    private lateinit var mUserCertificatesListAdapter: UserCertificatesListAdapter

    companion object {

        val TAG: String = UserPerformanceMetricsFragment::class.java.name

        /**
         * Key for the User parcelable in this fragment's arguments bundle.
         */
        val USER = "UserPerformanceMetricsFragment.USER"

        /**
         * Puts the user in the arguments bundle rather than a constructor parameter, because the
         * framework recreates fragments through the no-argument constructor and restores their
         * arguments.
         */
        fun newInstance(user: User): UserPerformanceMetricsFragment {
            val bundle = Bundle()
            val fragment = UserPerformanceMetricsFragment()
            bundle.putParcelable(USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }

    /* Base class override methods */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_performance_metrics, container, false)
    }

    // Binds every view, then sets the refresh listener, the content-first state and the no-stats
    // texts. All of this runs before super.onViewCreated, so whatever the base class does there
    // already finds the views bound.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        titleNoStats = view.findViewById(R.id.titleNoStats)
        descriptionStats = view.findViewById(R.id.descriptionStats)
        statsRefresh = view.findViewById(R.id.statsRefresh)
        statsBestMonth = view.findViewById(R.id.statsBestMonth)
        statsTotalPoints = view.findViewById(R.id.statsTotalPoints)
        statsTotalDays = view.findViewById(R.id.statsTotalDays)
        statsGraphMonth = view.findViewById(R.id.statsGraphMonth)
        statsBestDayWeek = view.findViewById(R.id.statsBestDayWeek)
        statsGraphWeek = view.findViewById(R.id.statsGraphWeek)
        statsBestDayDate = view.findViewById(R.id.statsBestDayDate)
        statsBestDayPoints = view.findViewById(R.id.statsBestDayPoints)
        statsTeamLabel = view.findViewById(R.id.statsTeamLabel)
        statsYouLabel = view.findViewById(R.id.statsYouLabel)
        totalTrophies = view.findViewById(R.id.totalTrophies)
        trophyList = view.findViewById(R.id.trophyList)
        totalTrophiesSkills = view.findViewById(R.id.totalTrophiesSkills)
        trophySkillsList = view.findViewById(R.id.trophySkillsList)
        averageRatingMessage = view.findViewById(R.id.averageRatingMessage)
        ratingList = view.findViewById(R.id.ratingList)
        resultsList = view.findViewById(R.id.resultsList)
        layoutTrophies = view.findViewById(R.id.layoutTrophies)
        layoutSkillsTrophies = view.findViewById(R.id.layoutSkillsTrophies)
        layoutBestDay = view.findViewById(R.id.layoutBestDay)
        layoutBestWeek = view.findViewById(R.id.layoutBestWeek)
        layoutBestMonth = view.findViewById(R.id.layoutBestMonth)
        layoutRatings = view.findViewById(R.id.layoutRatings)
        layoutResults = view.findViewById(R.id.layoutResults)
        layoutCertificates = view.findViewById(R.id.layoutCertificates)
        ratingTitle = view.findViewById(R.id.ratingTitle)
        resultsTitle = view.findViewById(R.id.resultsTitle)
        trophySkillsTitle = view.findViewById(R.id.trophySkillsTitle)
        trophyTitle = view.findViewById(R.id.trophyTitle)
        certificatesTitle = view.findViewById(R.id.certificatesTitle)
        certificatesList = view.findViewById(R.id.certificatesList)
        statsBestDayProgress = view.findViewById(R.id.statsBestDayProgress)
        // Registering this fragment routes a swipe-down gesture to onRefresh.
        statsRefresh.setOnRefreshListener(this)
        statsRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)
        // The page starts in the content state; only showNoContent switches to the empty state.
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // The empty-state texts are set once here and never changed by later calls.
        titleNoStats.text = getString(R.string.nochart_data_title)
        descriptionStats.text = getString(R.string.nochar_data)
        super.onViewCreated(view, savedInstanceState)
    }

    // A null isUseMe counts as false and gives the third-person headings. Each section is shown
    // only when its service is available: trophies need connect or perform, skill trophies
    // academy, best day/week/month and results perform, ratings connect, certificates the
    // certificate service. With no presenter, every section is hidden.
    override fun initPage(isUseMe: Boolean?) {
        if (isUseMe == true) {
            ratingTitle?.text = getString(R.string.my_ratings)
            resultsTitle?.text = getString(R.string.my_results)
            trophySkillsTitle?.text = getString(R.string.my_skill_trophies)
            trophyTitle?.text = getString(R.string.my_trophies)
            certificatesTitle?.text = getString(R.string.my_certificates)
        } else {
            ratingTitle?.text = getString(R.string.ratings)
            resultsTitle?.text = getString(R.string.results)
            trophySkillsTitle?.text = getString(R.string.user_skill_trophies)
            trophyTitle?.text = getString(R.string.user_trophies)
            certificatesTitle?.text = getString(R.string.certificates)
        }
        layoutTrophies?.visibility =
            if (
                presenter?.isConnectServiceAvailable() == true
                || presenter?.isPerformServiceAvailable() == true
            )
                View.VISIBLE
            else
                View.GONE
        layoutSkillsTrophies?.visibility =
            if (presenter?.isAcademyServiceIsAvailable() == true)
                View.VISIBLE
            else
                View.GONE
        layoutBestDay?.visibility =
            if (presenter?.isPerformServiceAvailable() == true)
                View.VISIBLE
            else
                View.GONE
        layoutBestWeek?.visibility =
            if (presenter?.isPerformServiceAvailable() == true)
                View.VISIBLE
            else
                View.GONE
        layoutBestMonth?.visibility =
            if (presenter?.isPerformServiceAvailable() == true)
                View.VISIBLE
            else
                View.GONE
        layoutRatings?.visibility =
            if (presenter?.isConnectServiceAvailable() == true)
                View.VISIBLE
            else
                View.GONE
        layoutResults?.visibility =
            if (presenter?.isPerformServiceAvailable() == true)
                View.VISIBLE
            else
                View.GONE
        layoutCertificates?.visibility =
            if (presenter?.isCertificatesServiceIsAvailable() == true)
                View.VISIBLE
            else
                View.GONE
    }

    // Switches to the empty state. The offline notice depends on Utils.isOnline(context) at the
    // moment of the call: hidden when online, shown when offline.
    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    // Drives the spinner directly; the presenter decides when to stop it.
    override fun setRefreshing(enabled: Boolean) {
        statsRefresh.isRefreshing = enabled
    }

    // A null userStats changes nothing. Non-empty stats switch back to the content state, but
    // empty stats never hide it here. Each block also needs the perform service. Elvis binds
    // tighter than >, so a null month reads as (0) > 0 and hides the block. The week block also
    // needs a positive week total, and the best-day block needs positive best-day points.
    override fun showStats(userStats: UserStats?) {
        if (userStats == null) return
        // Empty stats leave the empty state to the presenter's end-of-round check.
        if (!userStats.isEmptyOrNull()) {
            noContent.visibility = View.GONE
            contentList.visibility = View.VISIBLE
        }
        if (userStats.month?.size ?: 0 > 0 && presenter?.isPerformServiceAvailable() == true) {
            layoutBestMonth?.visibility = View.VISIBLE
            // Builds the heading as "best month - start/end", with both dates formatted as "dd
            // MMM", then passes it through Utils.fromHTML.
            val month =
                String.format(
                    "%s - %s/%s",
                    getString(R.string.best_month),
                    Utils.formatDate(userStats.getMonthStartDateTime(), "dd MMM"),
                    Utils.formatDate(userStats.getMonthEndDateTime(), "dd MMM"),
                )
            statsBestMonth?.text = Utils.fromHTML(month)
            // The label comes from total_units filled with the points word, followed by a space
            // and the month total.
            statsTotalPoints?.text =
                "${getString(R.string.total_units, getString(R.string.points))} ${userStats.getMonthTotalPoints()}"
            statsTotalDays?.text =
                String.format(
                    "%s %s",
                    getString(R.string.daysUpper),
                    userStats.getMonthTotalDays(),
                )
            statsTeamLabel?.text = getString(R.string.team_units, getString(R.string.points))
            statsYouLabel?.text = getString(R.string.your_units, getString(R.string.points))
            // Clearing the series first keeps repeated showStats calls, such as after a refresh,
            // from drawing new series over the old ones.
            statsGraphMonth?.removeAllSeries()
            GraphConvert.initGraphMonth(context, statsGraphMonth, userStats)
        } else {
            layoutBestMonth?.visibility = View.GONE
        }
        // A week that has entries but a zero points total is hidden, unlike the month block, which
        // only checks for entries.
        if (userStats.week?.size ?: 0 > 0 && userStats.getWeekTotalPoints() > 0 && presenter?.isPerformServiceAvailable() == true) {
            layoutBestWeek?.visibility = View.VISIBLE
            val week =
                String.format(
                    "%s - %s/%s",
                    getString(R.string.best_week),
                    Utils.formatDate(userStats.getWeekStartDateTime(), "dd MMM"),
                    Utils.formatDate(userStats.getWeekEndDateTime(), "dd MMM"),
                )
            statsBestDayWeek?.text = Utils.fromHTML(week)
            // Same clearing as the month graph, before initGraphWeekBar draws the bar series.
            statsGraphWeek?.removeAllSeries()
            GraphConvert.initGraphWeekBar(context, statsGraphWeek, userStats)
        } else {
            layoutBestWeek?.visibility = View.GONE
        }
        if (userStats.bestDay?.points ?: 0 > 0 && presenter?.isPerformServiceAvailable() == true) {
            layoutBestDay?.visibility = View.VISIBLE
            val bestDay =
                String.format(
                    "%s",
                    Utils.formatDate(userStats.bestDay?.getDateTime()),
                )
            // Utils.formatDate is called here without an explicit pattern, unlike the "dd MMM"
            // used for month and week.
            statsBestDayDate?.text = Utils.fromHTML(bestDay)
            statsBestDayPoints?.text =
                String.format(
                    "%d %s",
                    userStats.bestDay?.points ?: 0,
                    getString(R.string.points),
                )
            // User's best day points as a percentage of the team's best day
            val bestDayProgress =
                (userStats.bestDay?.points?.toFloat() ?: 0f)
                    .div(
                        userStats.bestDayTeam?.points?.toFloat() ?: 1f
                    )
                    .times(100)
            // toInt truncates. User 45 and team 60 gives 75. User 40 and team 60 gives 66.67,
            // which becomes 66. With no team best day the divisor is 1, so the progress equals the
            // user's raw points, e.g. 45. The value is not clamped.
            statsBestDayProgress?.progress = bestDayProgress.toInt()
        } else {
            layoutBestDay?.visibility = View.GONE
        }
    }

    // Hidden when neither connect nor perform is available, or when the list is empty. Trophies
    // are grouped by category with TrophyGroups before reaching the adapter, and clicks on a group
    // land in this fragment's onItemClick.
    override fun initTrophyList(trophies: ArrayList<Trophy>) {
        layoutTrophies?.visibility =
            if (
                presenter?.isConnectServiceAvailable() == true
                || presenter?.isPerformServiceAvailable() == true
            )
                if (trophies.size > 0)
                    View.VISIBLE
                else
                    View.GONE
            else
                View.GONE
        // Counts individual trophies before grouping, so three trophies in one category still read
        // as three.
        totalTrophies?.text = getString(R.string.total_trophies, trophies.size)
        mTrophiesAdapter = TrophyListAdapter(
            context,
            TrophyGroups(trophies).getListByCategory(),
            this
        )
        trophyList?.setHasFixedSize(true)
        trophyList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        trophyList?.adapter = mTrophiesAdapter
    }

    // Same flow as initTrophyList, but grouped with getListBySkillsCategory. It is visible only
    // when academy is available and the list is non-empty.
    override fun initTrophySkillsList(trophies: ArrayList<Trophy>) {
        layoutSkillsTrophies?.visibility =
            if (
                presenter?.isAcademyServiceIsAvailable() == true
                && trophies.size > 0
            )
                View.VISIBLE
            else
                View.GONE
        totalTrophiesSkills?.text = getString(R.string.total_trophies, trophies.size)
        mSkillsTrophiesAdapter = TrophyListAdapter(
            context,
            TrophyGroups(trophies).getListBySkillsCategory(),
            this
        )
        trophySkillsList?.setHasFixedSize(true)
        trophySkillsList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        trophySkillsList?.adapter = mSkillsTrophiesAdapter
    }

    // The adapter is assigned before the empty-list check, so a later setRatingList finds
    // mUserRatingsAverageAdapter initialised. An empty first page makes it ask the presenter for
    // ratings with false.
    override fun initRatingList(ratings: ArrayList<Rating>, total: Int, userRating: UserRating) {
        layoutRatings?.visibility =
            if (
                presenter?.isConnectServiceAvailable() == true
                && ratings.size > 0
            )
                View.VISIBLE
            else
                View.GONE
        // Shows the user's rating value inside the your_rating string.
        averageRatingMessage?.text = getString(R.string.your_rating, userRating.value)
        mUserRatingsAverageAdapter = UserRatingsAverageAdapter(
            context,
            ratings,
            object : OnListTypeAdapterListener<Rating> {

                // Opens the rating details for the clicked rating's user, passing
                // UiCacheMemory.USER_ME, then plays the forward navigation animation.
                override fun onItemClick(view: View, position: Int, item: Rating) {
                    UserDetailRatingsActivity.startIntent(context, UiCacheMemory.USER_ME, item.user)
                    animNewNavigationView()
                }

                override fun onItemLongClick(view: View, position: Int, item: Rating) {}

                override fun onScroll(view: View, position: Int) {}

                override fun onScrollEnd(view: View, position: Int, last: Rating) {}
            })
        ratingList?.setHasFixedSize(true)
        ratingList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        ratingList?.adapter = mUserRatingsAverageAdapter
        if (ratings.size == 0) {
            presenter?.loadRatingList(false)
        }
    }

    // Same pattern as initRatingList: adapter first, then a loadResultsList(false) request when
    // the first list is empty. The userId is handed to UserResultsAdapter.
    override fun initResultsList(results: ArrayList<UserGameResults>, total: Int, userId: String) {
        layoutResults?.visibility =
            if (
                presenter?.isPerformServiceAvailable() == true
                && results.size > 0
            )
                View.VISIBLE
            else
                View.GONE
        mUserResultsAdapter =
            UserResultsAdapter(
                context,
                results,
                userId,
                null
            )
        resultsList?.setHasFixedSize(true)
        resultsList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        resultsList?.adapter = mUserResultsAdapter
        if (results.size == 0) {
            presenter?.loadResultsList(false)
        }
    }

    // Unlike initRatingList, visibility here depends only on the list size and not on the connect
    // service check.
    override fun setRatingList(ratings: ArrayList<Rating>, total: Int, userRating: UserRating) {
        layoutRatings?.visibility = if (ratings.size > 0) View.VISIBLE else View.GONE
        mUserRatingsAverageAdapter.update(ratings)
    }

    override fun setResultsList(results: ArrayList<UserGameResults>, total: Int) {
        // As with ratings, only the size decides visibility here; the perform service check is
        // left to initResultsList.
        layoutResults?.visibility = if (results.size > 0) View.VISIBLE else View.GONE
        mUserResultsAdapter.update(results)
    }

    // Section shown only with the certificate service and at least one certificate. An empty first
    // list requests more with loadCertificateList(false) after the adapter exists.
    override fun initCertificateList(certificates: ArrayList<CourseCertificate>, total: Int, userId: String) {
        layoutCertificates?.visibility =
            if (
                presenter?.isCertificatesServiceIsAvailable() == true
                && certificates.size > 0
            )
                View.VISIBLE
            else
                View.GONE
        mUserCertificatesListAdapter = UserCertificatesListAdapter(
            context,
            certificates,
            object : OnListTypeAdapterListener<CourseCertificate> {

                // A preview opens only when the presenter reports the owner's profile; on anyone
                // else's profile the tap does nothing.
                override fun onItemClick(view: View, position: Int, item: CourseCertificate) {
                    if (presenter?.isOwnerProfile() == true) {
                        UserCertificatePreviewActivity.startIntent(context, item)
                        animNewPopupView()
                    }
                }

                override fun onItemLongClick(view: View, position: Int, item: CourseCertificate) {}

                override fun onScroll(view: View, position: Int) {}

                override fun onScrollEnd(view: View, position: Int, last: CourseCertificate) {}
            })
        certificatesList?.setHasFixedSize(true)
        certificatesList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        certificatesList?.adapter = mUserCertificatesListAdapter
        if (certificates.size == 0) {
            presenter?.loadCertificateList(false)
        }
    }

    // Visibility follows list size alone, then the rows are replaced through the adapter built in
    // initCertificateList.
    override fun setCertificateList(certificates: ArrayList<CourseCertificate>, total: Int) {
        layoutCertificates?.visibility = if (certificates.size > 0) View.VISIBLE else View.GONE
        mUserCertificatesListAdapter.update(certificates)
    }

    // Passes true to all four loads. The trophy lists are not requested from here.
    override fun onRefresh() {
        presenter?.loadStats(true)
        presenter?.loadRatingList(true)
        presenter?.loadResultsList(true)
        presenter?.loadCertificateList(true)
    }

    // Opens the trophy detail for a group with its type, subType, medium icon and the grouped
    // trophies. The icon is null-safe, so a group without one passes null.
    override fun onItemClick(view: View, position: Int, item: TrophyGroupItem) {
        TrophyDetailActivity.startIntent(context, item.type, item.subType, item.icon?.medium, item.trophies)
        animNewNavigationView()
    }

    override fun onItemLongClick(view: View, position: Int, item: TrophyGroupItem) {}

    override fun onScroll(view: View, position: Int) {}

    override fun onScrollEnd(view: View, position: Int, last: TrophyGroupItem) {}
}
