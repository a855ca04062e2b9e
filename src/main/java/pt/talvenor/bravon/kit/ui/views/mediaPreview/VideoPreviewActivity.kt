/*
 * Opens a video preview screen. create() packs a name, video, preview and link into Intent extras.
 * onCreate switches to preview mode, reads the extras back and, on first creation only, shows a
 * VideoPreviewFragment titled with the name.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class VideoPreviewActivity : BasicActivity() {

	companion object {
	
		private const val NAME: String = "VideoPreviewActivity.NAME"
		private const val VIDEO: String = "VideoPreviewActivity.VIDEO"
		private const val PREVIEW: String = "VideoPreviewActivity.PREVIEW"
		private const val LINK: String = "VideoPreviewActivity.LINK"

        /**
         * The extra keys are private, so only this factory writes them, and onCreate must read the
         * same four keys.
         */
        fun create(context: Context, name: String, video: String, preview: String, link: String): Intent {
            return Intent(context, VideoPreviewActivity::class.java).apply {
                putExtra(NAME, name)
                putExtra(VIDEO, video)
                putExtra(PREVIEW, preview)
                putExtra(LINK, link)
            }
        }
    }
	
	override fun onCreate(savedInstanceState : Bundle?) {

		super.onCreate(savedInstanceState)

		setModeDefault(MODE_PREVIEW)

		initConfig()

		var name : String? = null
		var video : String? = null
		var preview : String? = null
		var link : String? = null

		if (intent.extras != null) {

			video = intent.extras?.getString(VIDEO)
			preview = intent.extras?.getString(PREVIEW)
			name = intent.extras?.getString(NAME)
			link = intent.extras?.getString(LINK)

		}

	 	// Skipped when the activity is rebuilt from saved state, so the restored fragment is kept
	 	// rather than replaced by a fresh one.
	 	if (savedInstanceState == null) {

			// A missing video or preview becomes an empty string, while link is passed on as null.
			val fragment : Fragment = VideoPreviewFragment.newInstance(video ?: "", preview ?: "", link)
			
			replaceFragment(fragment, VideoPreviewFragment.TAG, name ?: "", MODE_DEFAULT)

	 	}

	}

}
