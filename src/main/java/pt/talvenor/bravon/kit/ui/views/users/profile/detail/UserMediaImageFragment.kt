/*
 * Shows a single image in a fragment. newInstance stores a URL in the arguments, and onViewCreated
 * reads it back and loads it with AQuery into the image view. A missing or empty URL shows the
 * no-image drawable instead.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.androidquery.AQuery

import pt.talvenor.bravon.kit.R

class UserMediaImageFragment : Fragment() {
    /**
     * Set only in onViewCreated; because it is lateinit, reading it before then throws.
     */
    lateinit var image: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_media_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        image = view.findViewById<ImageView>(R.id.image)

        val url = arguments?.getString(URL)
        val aq = AQuery(activity)

        // isNullOrEmpty sends both a missing argument (null) and an empty string to the else
        // branch.
        if (!url.isNullOrEmpty())
            // The two true flags ask AQuery to use its memory and file caches, and the drawable id
            // is shown if the load fails.
            aq.id(image).image(url, true, true, 0, R.drawable.ic_no_game_image, null, -2)
        else
            image?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_game_image, null))
    }

    companion object {
        val TAG = UserMediaImageFragment::class.java.name
        val URL = "UserMediaImageFragment.URL"

        fun newInstance(url: String): UserMediaImageFragment {
            val args = Bundle()
            val fragment = UserMediaImageFragment()
            args.putString(URL, url)
            fragment.arguments = args
            return fragment
        }
    }
}
