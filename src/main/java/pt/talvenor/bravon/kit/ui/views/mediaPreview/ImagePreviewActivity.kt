/*
 * Opens an image preview: create puts name, image and link extras on the Intent, and onCreate
 * reads them back and hosts an ImagePreviewFragment, passing the name to the replaceFragment call.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class ImagePreviewActivity : BasicActivity() {
    companion object {
        private const val NAME = "ImagePreviewActivity.NAME"
        private const val IMAGE = "ImagePreviewActivity.IMAGE"
        private const val LINK = "ImagePreviewActivity.LINK"

        fun create(context: Context, name: String, image: String, link: String): Intent {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(NAME, name)
            intent.putExtra(IMAGE, image)
            intent.putExtra(LINK, link)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        var image: String? = null
        var name: String? = null
        var link: String? = null

        // Extras are read every time, even on recreation, though they are used only when the
        // fragment is first added.
        if (intent.extras != null) {
            image = intent.extras?.getString(IMAGE)
            name = intent.extras?.getString(NAME)
            link = intent.extras?.getString(LINK)
        }

        // Skipped on recreation because the fragment manager restores the existing fragment; a
        // missing image becomes an empty string and link stays nullable.
        if (savedInstanceState == null) {
            replaceFragment(ImagePreviewFragment.newInstance(image ?: "", link), ImagePreviewFragment.TAG, name ?: "", MODE_DEFAULT)
        }
    }
}
