/*
 * Pages through a list of ImageServer items in a ViewPager and forwards clicks, page changes and
 * end-of-list events to an optional outer listener. newInstance puts the list into the arguments,
 * and onViewCreated reads it back and builds an ImageSliderAdapter with this fragment as its
 * callback. Clicks from child image pages arrive through onFragmentClick and are passed on as
 * onClick, so the fragment sits between its pages and the host.
 */
package pt.talvenor.bravon.kit.ui.components

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.ImageSliderAdapter

open class ImageSliderFragment : Fragment(), ImageSliderFragmentProtocol, ImageFragment.ImageFragmentProtocol {

    lateinit var viewPager: ViewPager
    var listener: ImageSliderFragmentProtocol? = null

    private var mAdapter: ImageSliderAdapter? = null

    private var images = arrayListOf<ImageServer>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_view_pager, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager = view.findViewById(R.id.viewPager)

        // A missing list yields an empty one, so the adapter always gets a non-null list.
        images = arguments?.getParcelableArrayList(ImageSliderFragment.IMAGES) ?: arrayListOf()
        mAdapter = ImageSliderAdapter(this, childFragmentManager, images)

        viewPager.adapter = mAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Log.e("LESSON", "onPageScrollStateChanged() -> state: $state")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.e("LESSON",
                    "onPageScrolled() -> position: $position | positionOffset: $positionOffset")
            }

            override fun onPageSelected(position: Int) {
                Log.e("LESSON", "onPageSelected() -> position: $position | count: ${mAdapter?.count}")
                setPage(position)
                // The last index counts as the end: with 3 pages, selecting position 2 satisfies 2
                // >= 2 and fires sliderReachEnd; with a null adapter the bound falls to 0, so
                // every position fires it.
                if (position >= (mAdapter?.count?.minus(1) ?: 0)) {
                    sliderReachEnd()
                }
            }
        })

    }

    override fun onClick() {
        listener?.onClick()
    }

    override fun sliderReachEnd() {
        listener?.sliderReachEnd()

    }

    override fun setPage(page: Int) {
        listener?.setPage(page)
    }

    override fun onFragmentClick() {
        onClick()
    }

    /**
     * A request for the last page or beyond does not move the pager and only reports the end, so
     * with 3 pages pos 2 calls sliderReachEnd while pos 1 scrolls smoothly.
     */
    fun setCurrentItem(pos: Int) {
        if (pos >= (mAdapter?.count?.minus(1) ?: 0)) {
            sliderReachEnd()
        } else {
            viewPager.setCurrentItem(pos, true)
        }
    }

    companion object {

        val TAG: String = ImageSliderFragment::class.java.name

        const val IMAGES = "ImageSliderFragment.IMAGES"

        fun newInstance(images: ArrayList<ImageServer>): ImageSliderFragment {
            val args = Bundle()
            val fragment = ImageSliderFragment()
            args.putParcelableArrayList(ImageSliderFragment.IMAGES, images)
            fragment.arguments = args
            return fragment
        }
    }

}
