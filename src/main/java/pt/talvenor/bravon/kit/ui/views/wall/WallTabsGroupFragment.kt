/*
 * Hosts the wall's tabbed ViewPager and a floating action menu for creating news, events and
 * surveys. onViewCreated binds the views, routes clicks to this fragment and loads the menu
 * animations. createTabs, reached through the presenter's onViewInit, builds the page adapter and
 * links the tab strip to the pager. Tapping the main button toggles the menu through
 * isFabMenuOpen, and each menu row collapses the menu and then starts a creation activity for a
 * result. Successful results for the known request codes are passed on to the page adapter so the
 * tab pages can react.
 */
package pt.talvenor.bravon.kit.ui.views.wall

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton

import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.WallTabsGroupPageAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.survey.SurveyActivity
import pt.talvenor.bravon.kit.ui.views.survey.create.SurveyCreateActivity
import pt.talvenor.bravon.kit.ui.views.wall.add_event.AddEventActivity
import pt.talvenor.tools.TabStrip.PagerSlidingTabStrip

class WallTabsGroupFragment : BaseFragment<WallTabsGroupContract.Presenter>(),
    WallTabsGroupContract.View,
    View.OnClickListener {

    companion object {

        /**
         * Holds the fully qualified class name.
         */
        val TAG = WallTabsGroupFragment::class.java.name

        /**
         * Attaches an empty Bundle so arguments is non-null from creation on.
         */
        fun newInstance() : WallTabsGroupFragment {
            return WallTabsGroupFragment().apply {
                val args = Bundle()
                arguments = args
            }
        }
    }

    /**
     * Assigned in onViewCreated; reading this or any other lateinit view field earlier throws
     * UninitializedPropertyAccessException, so createTabs must not run before onViewCreated has
     * bound them.
     */
    lateinit var wallViewPager : ViewPager
    lateinit var wallTabs : PagerSlidingTabStrip

    private lateinit var addWallNotificationFab : FloatingActionButton
    private lateinit var floatButtonArea : View
    private lateinit var addNewsFab : View
    private lateinit var addEventFab : View
    private lateinit var addSurveyFab : View
    private lateinit var addNewsLayout : View
    private lateinit var addEventLayout : View
    private lateinit var addSurveyLayout : View
    /**
     * Stays null until getAnimations runs; the expand and collapse methods pass whatever value is
     * held straight to startAnimation.
     */
    private var fabOpenAnimation: Animation? = null
    private var fabCloseAnimation: Animation? = null
    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null

    /**
     * Tracks whether the menu rows are shown; onClick reads it to pick expand or collapse, and
     * only those two methods change it.
     */
    private var isFabMenuOpen: Boolean = false

    /**
     * Null until createTabs runs; onActivityResult skips forwarding while it is null.
     */
    private var mPagerAdapter: WallTabsGroupPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wall_tabs_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.wallViewPager = view.findViewById(R.id.wallViewPager)
        this.wallTabs = view.findViewById(R.id.wallTabs)
        this.addWallNotificationFab = view.findViewById(R.id.addWallNotificationFabTabGroup)
        this.addNewsLayout = view.findViewById(R.id.addNewsLayoutTabGroup)
        this.addEventLayout = view.findViewById(R.id.addEventLayoutTabGroup)
        this.addSurveyLayout = view.findViewById(R.id.addSurveyLayoutTabGroup)
        this.addNewsFab = view.findViewById(R.id.addNewsFabTabGroup)
        this.addEventFab = view.findViewById(R.id.addEventFabTabGroup)
        this.addSurveyFab = view.findViewById(R.id.addSurveyFabTabGroup)
        this.floatButtonArea = view.findViewById(R.id.floatButtonAreaTabGroup)

        // The row layouts, not the smaller fab views inside them, receive clicks, so onClick
        // matches on the layout ids.
        this.addWallNotificationFab.setOnClickListener(this)
        this.addNewsLayout.setOnClickListener(this)
        this.addEventLayout.setOnClickListener(this)
        this.addSurveyLayout.setOnClickListener(this)

        // Loading the animations needs the fragment's context, which is attached by the time the
        // view is created.
        getAnimations()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createTabs() {
        this.mPagerAdapter = WallTabsGroupPageAdapter(context, childFragmentManager)
        // The adapter gets the child fragment manager, so its pages are nested fragments owned by
        // this fragment.
        this.wallViewPager.adapter = mPagerAdapter
        // Set offscreen page limit;
        this.wallViewPager.offscreenPageLimit = 3
        // With the limit of 3 set above, up to three pages on each side of the current one stay
        // alive instead of being destroyed on swipe.
        createTabViewPager()
    }

    override fun createTabViewPager() {
        // Set tabs properties;
        this.wallTabs.textColor = ResourcesCompat.getColor(resources, R.color.tab_text_unselected, null)
        this.wallTabs.textSelectedColor = ResourcesCompat.getColor(resources, R.color.tab_text_selected, null)
        this.wallTabs.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        // Binds the strip to the pager so tab taps and page swipes stay in step.
        this.wallTabs.setViewPager(this.wallViewPager)

        // Both pager and strip are reset to index 0, so each call starts on the first tab whatever
        // the previous position was.
        this.wallViewPager.currentItem = 0
        this.wallTabs.setTabSelected(0)
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch, and the click is ignored.
        when (v?.id) {
            R.id.addWallNotificationFabTabGroup -> {
                if (this.isFabMenuOpen) {
                    collapseFabMenu()
                } else {
                    expandFabMenu()
                }
            }
            R.id.addNewsLayoutTabGroup -> openAddNewsInfoLayout()
            // The event row starts survey creation with the EVENT type key, so its result comes
            // back under REQUEST_CODE_EVENT_CREATE.
            R.id.addEventLayoutTabGroup -> openAddSurveyEvent()
            R.id.addSurveyLayoutTabGroup -> openAddSurvey()
        }
    }

    override fun openAddNewsInfoLayout() {
        // Collapsing first means the menu is already closed when the user returns from the started
        // activity.
        collapseFabMenu()
        // 6801: add news/info request
        startActivityForResult(AddEventActivity.initIntent(activity), AddEventActivity.REQUEST_CODE_EVENT_SUBMITTED)
        animNewPopupView()
    }

    override fun openAddSurveyEvent() {
        collapseFabMenu()
        // 7502: add survey event request
        startActivityForResult(SurveyCreateActivity.initIntent(activity, WallEvent.TYPE.EVENT.key), SurveyCreateActivity.REQUEST_CODE_EVENT_CREATE)
        animNewPopupView()
    }

    override fun openAddSurvey() {
        collapseFabMenu()
        // 7501: add survey request
        startActivityForResult(SurveyCreateActivity.initIntent(activity, WallEvent.TYPE.SURVEY.key), SurveyCreateActivity.REQUEST_CODE_SURVEY_CREATE)
        animNewPopupView()
    }

    private fun getAnimations() {
        // Each animation is loaded once, and the same instance is shared by all three rows, so
        // they play together.
        this.fabOpenAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_open)
        this.fabCloseAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_close)
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        this.fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)

        // Only the open animation overshoots, with tension 5, so rows spring slightly past their
        // size before settling; closing keeps the interpolator from its resource.
        this.fabOpenAnimation?.interpolator = OvershootInterpolator(5f)
    }

    override fun expandFabMenu() {
        // Rotates the main button to 45 degrees over 300 ms with a strong overshoot of tension 10;
        // withLayer renders it on a hardware layer while the animation runs.
        ViewCompat.animate(this.addWallNotificationFab).rotation(45.0f).withLayer().setDuration(300).setInterpolator(OvershootInterpolator(10f)).start()

        this.addNewsLayout.startAnimation(this.fabOpenAnimation)
        this.addEventLayout.startAnimation(this.fabOpenAnimation)
        this.addSurveyLayout.startAnimation(this.fabOpenAnimation)

        this.floatButtonArea.startAnimation(this.fadeInAnimation)

        // Rows become clickable only while shown, so taps on hidden rows do nothing after a
        // collapse.
        this.addNewsLayout.isClickable = true
        this.addEventLayout.isClickable = true
        this.addSurveyLayout.isClickable = true
        this.isFabMenuOpen = true
    }

    override fun collapseFabMenu() {
        // Returns the main button to 0 degrees with the same timing, undoing the rotation from
        // expandFabMenu.
        ViewCompat.animate(addWallNotificationFab).rotation(0f).withLayer().setDuration(300).setInterpolator(OvershootInterpolator(10F)).start()

        addNewsLayout.startAnimation(fabCloseAnimation)
        addEventLayout.startAnimation(fabCloseAnimation)
        addSurveyLayout.startAnimation(fabCloseAnimation)

        floatButtonArea.startAnimation(fadeOutAnimation)

        addNewsLayout.isClickable = false
        addEventLayout.isClickable = false
        addSurveyLayout.isClickable = false
        isFabMenuOpen = false
    }

    /**
     * Forwards to the page adapter only when the result is RESULT_OK and the code is survey
     * create, event create, survey submitted or event submitted. Canceled results and any other
     * codes stop here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == SurveyCreateActivity.REQUEST_CODE_SURVEY_CREATE || requestCode == SurveyCreateActivity.REQUEST_CODE_EVENT_CREATE) && this.mPagerAdapter != null) {
            this.mPagerAdapter?.onActivityResult(requestCode, resultCode, data)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == SurveyActivity.SURVEY_SUBMITTED_SUCCESS && this.mPagerAdapter != null) {
            this.mPagerAdapter?.onActivityResult(requestCode, resultCode, data)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == AddEventActivity.REQUEST_CODE_EVENT_SUBMITTED && this.mPagerAdapter != null) {
            this.mPagerAdapter?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
