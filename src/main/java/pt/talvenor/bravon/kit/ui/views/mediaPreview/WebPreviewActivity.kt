/*
 * Opens a web preview screen. initIntent packs a URL and an optional title into extras, and
 * startIntent launches it. onCreate switches to back mode and, on first creation only, shows a
 * WebPreviewFragment for the URL.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class WebPreviewActivity : BasicActivity() {

	companion object {

		private const val URL: String = "WebPreviewActivity.URL"
		private const val TITLE: String = "WebPreviewActivity.TITLE"
		
		/**
		 * A null url or title is stored as a null extra; onCreate turns a null url into an empty
		 * string.
		 */
		fun initIntent(context: Context, url: String?, title: String? = null): Intent {

			return Intent(context, WebPreviewActivity::class.java).apply {
			
				putExtra(TITLE, title)
				putExtra(URL, url)

			}
	
		}
	
		fun startIntent(context: Context, url: String?, title: String? = null) {

			context.startActivity(initIntent(context, url, title))

		}
		
	}
	
	override fun onCreate(savedInstanceState : Bundle?) {

		super.onCreate(savedInstanceState)

		setModeDefault(MODE_BACK)

		initConfig()

		var url : String? = null
		var title : String? = null

		if (intent.extras != null) {

			url = intent.extras?.getString(URL)
			title = intent.extras?.getString(TITLE)

		}

	 	// Skipped on recreation, so the restored fragment is kept.
	 	if (savedInstanceState == null) {

			val fragment : Fragment = WebPreviewFragment.newInstance(url ?: "")

			// Falls back to the URL when no title was given
			replaceFragment(fragment, WebPreviewFragment.TAG, title ?: (url ?: ""), MODE_DEFAULT)

	 	}

	}

}
