/*
 * Pages through a list of server images, building one ImageFragment per position from the image
 * URL, or from an empty string when the URL is null. Each fragment reports clicks to this adapter,
 * which forwards them to the listener given to the constructor, so the host needs no reference to
 * the individual fragments.
 */
package pt.talvenor.bravon.kit.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.kit.ui.components.ImageFragment

class ImageSliderAdapter(private val listener: ImageFragment.ImageFragmentProtocol, fm: FragmentManager, private val images: ArrayList<ImageServer>): FragmentStatePagerAdapter(fm),
    ImageFragment.ImageFragmentProtocol {
    override fun getItem(position: Int): Fragment {
        return ImageFragment.newInstance(images[position].url ?: "").apply {
            this.listener = this@ImageSliderAdapter
        }
    }

    override fun getCount(): Int = images.size

    override fun onFragmentClick() {
        listener.onFragmentClick()
    }
}
