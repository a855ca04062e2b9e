/*
 * Displays one image, given as a string in the arguments, in a zoomable view loaded by Glide;
 * newInstance stores the image and link, and onViewCreated reads the image back and starts the
 * load.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.jsibbold.zoomage.ZoomageView

import pt.talvenor.bravon.kit.R

class ImagePreviewFragment : Fragment() {
    companion object {
        val TAG = ImagePreviewFragment::class.java.name
        val IMAGE = "ImagePreviewFragment.IMAGE"
        val LINK = "ImagePreviewFragment.LINK"

        fun newInstance(image: String, link: String?): ImagePreviewFragment {
            val bundle = Bundle()
            val fragment = ImagePreviewFragment()

            bundle.putString(IMAGE, image)
            bundle.putString(LINK, link)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = getStringValue(IMAGE)

        // With no IMAGE key or null arguments nothing is loaded and the view stays empty; an empty
        // string from the activity still reaches Glide.
        image?.let {
            val zoomageView = view.findViewById<ZoomageView>(R.id.zoomageView)
            // Glide.with on the view ties the request to that view's lifecycle, so the request is
            // dropped when the view goes away.
            Glide.with(zoomageView).load(it).into(zoomageView)
        }
    }



    // region AUXILIARY FUNCTIONS
    private fun getStringValue(key: String): String? {
        return getStringValue(arguments, key)
    }

    private fun getStringValue(bundle: Bundle?, key: String): String? {
        return if (bundle?.containsKey(key) == true)
            bundle.getString(key)
        else
            null
    }
    // endregion
}
