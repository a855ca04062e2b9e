/*
 * Shows a game's ranking, points, unit and progress, plus a tabbed ViewPager of detail pages built
 * from the game and user. The presenter drives it, and showCrossellingGameInfo fills everything in
 * one pass, so the views must be bound in onViewCreated before it is called. The options menu's
 * info item goes to the presenter, which calls openGameInfoView back to launch the info screen.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail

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

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.CrossellingGameDetailPageAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.utils.ActivityUtils
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.games.game_scoring.detail.info.ScoringGameDetailInfoActivity
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class CrossellingGameDetailsFragment : BaseFragment<CrossellingGameDetailsContract.Presenter>(), CrossellingGameDetailsContract.View {

    companion object {
        /**
         * The activity finds the restored fragment by this tag after recreation, so it must match
         * the tag used when the fragment is added.
         */
        val TAG: String = CrossellingGameDetailsFragment::class.java.name
        fun newInstance(): CrossellingGameDetailsFragment = CrossellingGameDetailsFragment().apply {
            arguments = Bundle()
        }
    }

    lateinit var gameDetailPager: ViewPager
    lateinit var leadDetailTabs: PagerSlidingTabStrip
    lateinit var userPlace: AppTextView
    lateinit var pointNum: AppTextView
    lateinit var unity: AppTextView
    lateinit var gameProgressValue: AppTextView
    lateinit var progressBar: ProgressBar
    private var mPagerAdapter: CrossellingGameDetailPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, so the info
        // action would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_crosselling_game_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Views are looked up before the super call, so any work reached from the base
        // onViewCreated finds these lateinit fields already set.
        gameDetailPager = view.findViewById(R.id.gameDetailPager)
        leadDetailTabs = view.findViewById(R.id.leadDetailTabs)
        userPlace = view.findViewById(R.id.userPlace)
        pointNum = view.findViewById(R.id.pointNum)
        unity = view.findViewById(R.id.unity)
        gameProgressValue = view.findViewById(R.id.gameProgressValue)
        progressBar = view.findViewById(R.id.progressBar)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // If no presenter is set yet the tap does nothing; the super result is returned either
            // way.
            R.id.actionInfo -> presenter?.onClickGameInfo()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showCrossellingGameInfo(game: Game, user: User) {
        userPlace.text = ActivityUtils.getRankingAsString(context, game)
        pointNum.text = game.points.toString()
        unity.text = game.challenges?.unity ?: ""

        // Progress is capped at 100%
        val progress = Math.round(game.progress ?: 0F)
        // Math.round turns 123.6 into 124, so the bar gets 100 and the label "100%"; 42.3 gives 42
        // with the label from getProgressAsString, and a null progress counts as 0.
        progressBar.progress = if (progress > 100) 100 else progress
        gameProgressValue.text = if (progress > 100) "100%" else game.getProgressAsString()

        mPagerAdapter = CrossellingGameDetailPageAdapter(context, childFragmentManager, game, user)
        gameDetailPager.adapter = mPagerAdapter
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        gameDetailPager.offscreenPageLimit = 3
        leadDetailTabs.setTextColor(ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null))
        leadDetailTabs.setTextSelectedColor(ResourcesCompat.getColor(resources, R.color.tab_text_selected, null))
        leadDetailTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        // The strip is styled first, then bound to the pager, and only then is the first tab
        // marked selected.
        leadDetailTabs.setViewPager(gameDetailPager)
        leadDetailTabs.setTabSelected(0)
    }

    override fun openGameInfoView(game: Game) {
        ScoringGameDetailInfoActivity.startIntent(context, game)
        // Called right after starting the activity so the slide-up and fade animation applies to
        // that transition.
        activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }

}
