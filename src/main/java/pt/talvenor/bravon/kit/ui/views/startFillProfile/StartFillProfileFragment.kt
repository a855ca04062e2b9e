/*
 * Shows the profile-filling pages in a view pager with a circle indicator, building the pages from
 * the user passed in its arguments. The user is read in onCreate, so it must be present before
 * onViewCreated builds the adapter. The presenter moves between pages through onNextPage and
 * onPrevPage, which jump straight to fixed adapter pages. While the view exists, the host
 * activity's back button restarts the app from its launch screen instead of going back.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.StartFillProfilePageAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views._basic.OnBackButtonPressedListener
import pt.talvenor.tools.viewpagerindicator.CirclePageIndicator

class StartFillProfileFragment : BaseFragment<StartFillProfileContract.Presenter>(), StartFillProfileContract.View, ViewPager.OnPageChangeListener {

    lateinit var mViewPager: ViewPager
    lateinit var imageIndicator: CirclePageIndicator
    lateinit var mStartFillProfilePageAdapter: StartFillProfilePageAdapter
    /**
     * Filled from the arguments and then from the saved state, and null until onCreate runs.
     */
    private var mUser: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        parseBundle(arguments)
        // Read second, so a USER entry in the saved state replaces the one from the arguments.
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        return inflater.inflate(R.layout.fragment_start_fill_profile, container, false)

    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        mViewPager = view.findViewById(R.id.pager)
        imageIndicator = view.findViewById(R.id.pagerIndicator)

        // Requires a user, so a fragment created without the USER argument throws here.
        mStartFillProfilePageAdapter = StartFillProfilePageAdapter(context, childFragmentManager, mUser!!)
        mViewPager.adapter = mStartFillProfilePageAdapter
        imageIndicator!!.fillColor = ResourcesCompat.getColor(resources, R.color.tutorial_circle, null)
        imageIndicator!!.pageColor = ResourcesCompat.getColor(resources, R.color.tutorial_circle_background, null)
        imageIndicator!!.setRadius(resources.getDimension(R.dimen.tutorial_indicator_size))
        imageIndicator!!.strokeWidth = resources.getDimension(R.dimen.tutorial_indicator_stroke_size)
        imageIndicator!!.strokeColor = ResourcesCompat.getColor(resources, R.color.tutorial_circle_stroke, null)

        imageIndicator!!.setViewPager(mViewPager)

        (activity as BasicActivity).setOnBackButtonPressedListener(object : OnBackButtonPressedListener {
            override fun buttonBack() {
                // Restart the app from its launch activity, clearing the current task
                val packageName = this@StartFillProfileFragment.activity?.baseContext?.packageName
                val intent = packageName?.let {
                    this@StartFillProfileFragment.activity?.baseContext?.packageManager?.getLaunchIntentForPackage(it)
                }
                // Throws if the fragment is detached or the package has no launch intent.
                // CLEAR_TASK together with NEW_TASK drops the current task and starts the launch
                // activity in a fresh one.
                intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@StartFillProfileFragment.activity?.startActivity(intent)
            }

            override fun toolBarBack() {

            }
        })

        super.onViewCreated(view, savedInstanceState)
    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null)
            return

        // Checking the key first stops a bundle without USER from overwriting a user that was
        // already read.
        if (bundle.containsKey(USER))
            mUser = bundle.getParcelable(USER)

    }


    companion object {

        /**
         * The activity looks the fragment up by this tag after recreation.
         */
        val TAG = StartFillProfileFragment::class.java.name
        val USER = "pt.talvenor.bravon.kit.StartFillProfileFragment.USER"

        fun newInstance(user: User): StartFillProfileFragment {

            val arguments = Bundle()
            val fragment = StartFillProfileFragment()

            // The system restores the arguments with the fragment, so the user survives
            // recreation.
            arguments.putParcelable(USER, user)

            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onNextPage() {
        // Jumps straight to the mood-faces page with a smooth scroll, whatever page is showing.
        mViewPager.setCurrentItem(StartFillProfilePageAdapter.PAGE_MOOD_FACES, true)
    }

    override fun onPrevPage() {
        // Returns to the profile-picture page with a smooth scroll.
        mViewPager.setCurrentItem(StartFillProfilePageAdapter.PAGE_PROFILE_PICTURE, true)
    }

}
