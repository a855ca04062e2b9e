/*
 * Shows a game's scoring statistics as three independent cards (best month, best week and best
 * day) or a no-content panel, driven by a presenter through ScoringGameDetailStatsContract.
 * onViewCreated binds every view, wires pull-to-refresh and asks the presenter to load stats; each
 * swipe asks again. The presenter replies through showStats, showNoContent or setRefreshing, which
 * switch between the content and no-content panels and drive the spinner. showStats sets each
 * card's visibility from the GameStats it receives.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.lzyzsd.circleprogress.ArcProgress
import com.jjoe64.graphview.GraphView

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.GraphConvert
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

/**
 * Acts as the contract's View and as the refresh listener, so a swipe on statsRefresh lands in
 * onRefresh here.
 */
class ScoringGameDetailStatsFragment : BaseFragment<ScoringGameDetailStatsContract.Presenter>(),
    ScoringGameDetailStatsContract.View, SwipeRefreshLayout.OnRefreshListener {


    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var titleNoStats: AppTextView
    lateinit var descriptionStats: AppTextView

    lateinit var statsRefresh: SwipeRefreshLayout
    lateinit var statsBestMonth: AppTextView
    lateinit var statsTotalPoints: AppTextView
    lateinit var statsTotalDays: AppTextView
    lateinit var statsGraphMonth: GraphView
    lateinit var statsBestDayWeek: AppTextView
    lateinit var statsGraphWeek: GraphView
    lateinit var statsBestDayDate: AppTextView
    lateinit var statsBestDayPoints: AppTextView
    /**
     * Nullable, unlike the other views, and only used through safe calls, so a layout without this
     * view just skips the progress arc.
     */
    var statsBestDayProgress: ArcProgress? = null
    lateinit var statsTeamLabel: AppTextView
    lateinit var statsYouLabel: AppTextView

    lateinit var layoutBestDay: View
    lateinit var layoutBestWeek: View
    lateinit var layoutBestMonth: View

    companion object {
        /**
         * Arguments are an empty Bundle; nothing in this fragment reads them.
         */
        fun newInstance(): ScoringGameDetailStatsFragment {
            val args = Bundle()
            val fragment = ScoringGameDetailStatsFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_game_detail_stats, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every lateinit view is bound here, so no view method may run before onViewCreated.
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

        layoutBestDay = view.findViewById(R.id.layoutBestDay)
        layoutBestWeek = view.findViewById(R.id.layoutBestWeek)
        layoutBestMonth = view.findViewById(R.id.layoutBestMonth)

        statsBestDayProgress = view.findViewById(R.id.statsBestDayProgress)

        // Registering this fragment sends each swipe gesture to onRefresh.
        statsRefresh.setOnRefreshListener(this)
        statsRefresh.setColorSchemeResources(R.color.refresh_progress_1,
            R.color.refresh_progress_2, R.color.refresh_progress_3)



        // Starts on the content panel; the presenter's later showNoContent call is what switches
        // it.
        noContent.setVisibility(View.GONE)
        contentList.setVisibility(View.VISIBLE)

        // The no-content texts are filled up front so showNoContent only has to toggle visibility.
        titleNoStats.setText(getString(R.string.nochart_data_title))
        descriptionStats.setText(getString(R.string.nochar_data))

        // With no presenter attached, nothing is loaded and the screen stays on the empty content
        // panel.
        presenter?.loadStats()
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * The offline banner follows Utils.isOnline at the moment of this call.
     */
    override fun showNoContent(isOnline: Boolean) {
        noContent.setVisibility(View.VISIBLE)
        contentList.setVisibility(View.GONE)
        noInternetConnection.setVisibility((if (Utils.isOnline(getContext())) View.GONE else View.VISIBLE))
    }

    /**
     * Lets the presenter start and stop the refresh spinner around each load.
     */
    override fun setRefreshing(enabled: Boolean) {
        statsRefresh.setRefreshing(enabled)
    }

    override fun onRefresh() {
        presenter?.loadStats()
    }

    override fun showStats(game: Game, gameStats: GameStats) {
        noContent.setVisibility(View.GONE)
        contentList.setVisibility(View.VISIBLE)

        // A null month list counts as empty, which hides the whole month card.
        if ((gameStats.month?.size ?: 0) > 0) {
            layoutBestMonth.setVisibility(View.VISIBLE)
            // The two dates are formatted with the "dd MMM" pattern and joined with a slash after
            // the best-month label, then rendered as HTML.
            val bestMonthLabel = String.format(
                "%s - %s/%s", getString(R.string.best_month),
                Utils.formatDate(gameStats.getMonthStartDateTime(), "dd MMM"),
                Utils.formatDate(gameStats.getMonthEndDateTime(), "dd MMM")
            )
            statsBestMonth.setText(Utils.fromHTML(bestMonthLabel))

            // A missing challenges object or unit falls back to an empty string in every
            // unit-bearing text.
            val monthPoints =
                String.format(
                    "%s %s",
                    getString(R.string.total_units, game.challenges?.unity ?: ""),
                    gameStats.getMonthTotalPoints()
                )
            statsTotalPoints.setText(monthPoints)

            val monthDays =
                String.format("%s %s", getString(R.string.daysUpper), gameStats.getMonthTotalDays())
            statsTotalDays.setText(monthDays)

            statsTeamLabel.setText(
                getString(
                    R.string.team_units, game.challenges?.unity ?: ""
                )
            )
            statsYouLabel.setText(
                getString(
                    R.string.your_units, game.challenges?.unity ?: ""
                )
            )

            // Clears series left by an earlier showStats call, since each refresh draws the graph
            // again.
            statsGraphMonth.removeAllSeries()
            GraphConvert.initGraphMonth(this.context, statsGraphMonth, gameStats)
        } else {
            layoutBestMonth.setVisibility(View.GONE)
        }

        // Unlike the month card, the week card also needs a positive week total, so a week with
        // only zero points stays hidden.
        if ((gameStats.week?.size ?: 0) > 0 && gameStats.getWeekTotalPoints() > 0) {
            layoutBestWeek.setVisibility(View.VISIBLE)
            val bestWeekLabel = String.format(
                "%s - %s/%s", getString(R.string.best_week),
                Utils.formatDate(gameStats.getWeekStartDateTime(), "dd MMM"),
                Utils.formatDate(gameStats.getWeekEndDateTime(), "dd MMM")
            )
            statsBestDayWeek.setText(Utils.fromHTML(bestWeekLabel))

            statsGraphWeek.removeAllSeries()
            // The week graph is drawn as bars by GraphConvert from the same GameStats.
            GraphConvert.initGraphWeekBar(this.context, statsGraphWeek, gameStats)
        } else {
            layoutBestWeek.setVisibility(View.GONE)
        }

        // A null best day counts as zero points and hides the best-day card.
        if ((gameStats.bestDay?.points
                ?: 0) > 0
        ) {
            layoutBestDay.setVisibility(View.VISIBLE)
            val bestDayLabel = String.format(
                "%s",
                Utils.formatDate(gameStats.bestDay?.getDateTime())
            )
            statsBestDayDate.setText(Utils.fromHTML(bestDayLabel))

            // Points are shown as an integer followed by the unit, for example 30 points and unit
            // "km" give "30 km".
            val bestDayPoints = String.format(
                "%d %s", (gameStats.bestDay?.points
                    ?: 0), game.challenges?.unity ?: ""
            )

            statsBestDayPoints.setText(bestDayPoints)
            // Best day points as a percentage of the team's best day
            val progressBar =
                ((gameStats.bestDay?.points?.toFloat() ?: 0f) / (gameStats.bestDayTeam?.points
                    ?: 1)) * 100
            // Example: own best day 30 and team best day 120 give 30f / 120 * 100 = 25f, so the
            // arc shows 25; toInt truncates, so 2 of 3 gives 66. A null team best day divides by
            // 1, making the value points times 100.
            statsBestDayProgress?.setProgress(progressBar.toInt())
        } else {
            layoutBestDay.setVisibility(View.GONE)
        }
    }
}
