/*
 * Opens a remote file inside a web preview: create builds the launching Intent with name, URL and
 * extension extras, and onCreate reads them back and hosts a FilesPreviewFragment carrying the
 * same three values.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class FilesPreviewActivity : BasicActivity() {
    companion object {
        private const val URL = "FilesPreviewActivity.URL"
        private const val NAME = "FilesPreviewActivity.NAME"
        private const val EXTENSION = "FilesPreviewActivity.EXTENSION"

        fun create(context: Context, name: String, url: String, extension: String): Intent {
            val intent = Intent(context, FilesPreviewActivity::class.java)
            intent.putExtra(NAME, name)
            intent.putExtra(URL, url)
            intent.putExtra(EXTENSION, extension)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setModeDefault(MODE_PREVIEW)
        initConfig()

        var url: String? = null
        var name: String? = null
        var extension: String? = null

        if (intent.extras != null) {
            url = intent.extras?.getString(URL)
            name = intent.extras?.getString(NAME)
            extension = intent.extras?.getString(EXTENSION)
        }

        // Only on first creation; after a configuration change the fragment manager restores the
        // fragment already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing URL or name becomes an empty string, while extension stays nullable
            // because the fragment turns null into an empty string itself.
            replaceFragment(FilesPreviewFragment.newInstance(url ?: "", name ?: "", extension), FilesPreviewFragment.TAG, name ?: "", MODE_DEFAULT)
        }
    }
}
