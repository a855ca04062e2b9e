/*
 * Shows the detail screen for a scoring game: ranking, points with their unit, progress, a tabbed
 * pager of detail pages, and an optional score button. The presenter drives the screen by calling
 * fillGameInfo, openGameInfoView and showPlusOneAnimation. User actions go the other way: the info
 * menu item and a confirmed score click are forwarded to the presenter. The view fields are
 * lateinit, so they must be bound in onViewCreated before fillGameInfo runs.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import kotlin.math.roundToInt

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.game.GameDetailPageAdapter
import pt.talvenor.bravon.kit.ui.animantions.PlusOneAnimation
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.dialog.DialogPopupConfirmationFragment
import pt.talvenor.bravon.kit.ui.utils.ActivityUtils
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class ScoringGameDetailFragment: BaseFragment<ScoringGameDetailContract.Presenter>(), ScoringGameDetailContract.View, View.OnClickListener {

    companion object {
        val TAG = ScoringGameDetailFragment::class.java.name
        const val GAME = "ScoringGameDetailFragment.GAME"

        /**
         * The game is stored as a Parcelable in the arguments bundle under the GAME key.
         */
        fun newInstance(game: Game): ScoringGameDetailFragment {
            val bundle = Bundle()
            val fragment = ScoringGameDetailFragment()
            bundle.putParcelable(GAME, game)
            fragment.arguments = bundle

            return fragment
        }
    }

    lateinit var gameDetailPager: ViewPager
    lateinit var gameDetailTabs: PagerSlidingTabStrip
    lateinit var rakingValue: AppTextView
    lateinit var gamePoints: AppTextView
    lateinit var gamePointsUnity: AppTextView
    lateinit var gameProgressValue: AppTextView
    lateinit var scoreButton: AppTextView

    private var mPagerAdapter: GameDetailPageAdapter? = null

    lateinit var gameProgress: ProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and the info action never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every lateinit view is bound here, before the base class's onViewCreated runs.
        gameDetailPager = view.findViewById(R.id.gameDetailPager)
        gameDetailTabs = view.findViewById(R.id.gameDetailTabs)
        rakingValue = view.findViewById(R.id.rakingValue)
        gamePoints = view.findViewById(R.id.gamePoints)
        gamePointsUnity = view.findViewById(R.id.gamePointsUnity)
        gameProgressValue = view.findViewById(R.id.gameProgressValue)
        gameProgress = view.findViewById(R.id.gameProgress)
        scoreButton = view.findViewById(R.id.scoreButton)
        scoreButton.setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionInfo) {
            // The non-null assertion throws if the presenter is not set yet.
            presenter!!.onClickGameInfo()
        }

        // The base result is always returned, even when the info item was handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun fillGameInfo(game: Game) {
        rakingValue.text = ActivityUtils.getRankingAsString(context, game)
        gamePoints.text = game.points.toString()
        val challenges = game.challenges

        // When either challenges or its unity is null, the unit label is left empty.
        gamePointsUnity.text = challenges?.unity ?: ""

        // A null progress counts as 0. Rounding then applies, so 99.4 becomes 99 and 100.6 becomes
        // 101.
        val progress : Float = game.progress ?: 0F
        val progressValue : Int = progress.roundToInt()

        // Values above 100 are capped for both the bar and the label. A rounded 101 shows a full
        // bar and "100%", while 99 shows 99 and the game's own formatted progress text.
        gameProgress.progress = if (progressValue > 100) 100 else progressValue
        gameProgressValue.text = if (progressValue > 100) "100%" else game.getProgressAsString()

        // Each call builds a new adapter, and it replaces any adapter from an earlier call.
        mPagerAdapter = GameDetailPageAdapter(context, childFragmentManager, game)

        gameDetailPager.adapter = mPagerAdapter
        // Up to three pages on each side of the current one are kept alive instead of being
        // recreated.
        gameDetailPager.offscreenPageLimit = 3

        gameDetailTabs.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null))
        gameDetailTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, R.color.tab_text_selected, null))
        // Style 0 is the normal, non-bold style.
        gameDetailTabs.setTypeface(Typeface.SANS_SERIF, 0)
        // The strip is attached only after the pager has its adapter, so it can build tabs from
        // the adapter's pages. It then selects the first tab.
        gameDetailTabs.setViewPager(gameDetailPager)
        gameDetailTabs.setTabSelected(0)

        // The score button is considered only for Productivity games whose challenges are static.
        // Every other game hides it.
        if (game.gameType?.type == GameType.TYPE.Productivity.key && game.challenges?.isStatic == true) {
            // If pendingScores is null, the label shows 0.
            scoreButton.text = getString(R.string.score_button, game.pendingScores ?: 0)

            // When a journey is assigned, the button shows whatever the status. Otherwise only
            // PERMANENT, UNSTARTED and ON_GOING show it.
            if (game.journeyAssigned == true) {
                scoreButton.visibility = View.VISIBLE
            } else {
                when {
                    game.getStatus() === Game.Status.PERMANENT -> scoreButton.visibility = View.VISIBLE
                    game.getStatus() === Game.Status.UNSTARTED -> scoreButton.visibility = View.VISIBLE
                    game.getStatus() === Game.Status.ON_GOING -> scoreButton.visibility = View.VISIBLE
                    game.getStatus() === Game.Status.FINISHED -> scoreButton.visibility = View.GONE
                    else -> scoreButton.visibility = View.GONE
                }
            }
        } else
            scoreButton.visibility = View.GONE
    }

    /**
     * This cast requires the host to be ScoringGameDetailActivity; any other host throws
     * ClassCastException.
     */
    override fun openGameInfoView(game: Game) {
        (this.activity as ScoringGameDetailActivity).openGameInfoView(game)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.scoreButton) {
            DialogPopupConfirmationFragment.showInstance(
                childFragmentManager,
                getString(R.string.confirm),
                getString(R.string.score_message),
                getString(R.string.fake_score_warning),
                getString(R.string.submit),
                true,
                object : DialogPopupConfirmationFragment.OnDialogPopupConfirmationListener {
                    override fun onConfirmationOption(status: Boolean) {
                        // The dialog may answer after the fragment is detached. In that case the
                        // answer is ignored, and scoring happens only on a positive confirmation.
                        if (isAdded) {
                            if (status) {
                                // The clicked view is passed along with the score request.
                                presenter?.scoreGame(v)
                            }
                        }
                    }
                }
            )
        }
    }

    override fun showPlusOneAnimation(targetView: View) {
        PlusOneAnimation.init(activity, targetView)
    }
}
