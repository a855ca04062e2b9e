/*
 * Shows one image from a URL passed in the fragment arguments and reports taps on it to an
 * optional listener. newInstance stores the URL in the arguments bundle, and onCreateView inflates
 * the layout. onViewCreated then finds the image view and registers itself as its click listener.
 * It loads the URL through AQuery, or shows the no-image drawable when the URL is null or empty.
 */
package pt.talvenor.bravon.kit.ui.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.androidquery.AQuery
import pt.talvenor.bravon.kit.R

open class ImageFragment : Fragment(), View.OnClickListener {

    lateinit var image: ImageView
    var listener: ImageFragmentProtocol? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_image, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        image = view.findViewById(R.id.image)
        image.setOnClickListener(this)

        val url = arguments?.getString(URL)

        val aQuery = AQuery(activity)
        if (!url.isNullOrEmpty()) {
            // Loads with memory and file caching on, no target width, the no-image drawable as
            // fallback and a fade-in.
            aQuery.id(image).image(url, true, true, 0, R.drawable.ic_no_game_image, null, AQuery.FADE_IN)
        } else {
            image.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_game_image, null))
        }
    }

    override fun onClick(v: View?) {
        // A tap does nothing when no listener is set.
        when (v?.id) {
            R.id.image -> listener?.onFragmentClick()
        }
    }

    interface ImageFragmentProtocol {
        fun onFragmentClick()
    }

    companion object {

        val TAG: String = ImageFragment::class.java.name

        val URL = "UserMediaImageFragment.URL"

        fun newInstance(url: String): ImageFragment {
            val args = Bundle()
            val fragment = ImageFragment()
            args.putString(ImageFragment.URL, url)
            fragment.arguments = args
            return fragment
        }
    }

}
