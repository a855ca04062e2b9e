/*
 * Shows a file in a WebView and offers download and share actions for it. onViewCreated reads the
 * URL, name and extension from the arguments set by newInstance, chooses the page to load by
 * extension, and ties a progress bar to the page's load progress. The menu handlers use the url,
 * fileName and extension fields set there, so they rely on onViewCreated having run. onDestroyView
 * tears the WebView down when the view goes away.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils

class FilesPreviewFragment : Fragment() {
    lateinit var webView: WebView
    lateinit var progressLoading: ProgressBar

    lateinit var extension: String
    lateinit var fileName: String
    var url: String? = null

    companion object {
        val TAG = FilesPreviewFragment::class.java.name
        const val URL = "FilesPreviewFragment.URL"
        const val NAME = "FilesPreviewFragment.NAME"
        const val EXTENSION = "FilesPreviewFragment.EXTENSION"

        fun newInstance(url: String, name: String, extension: String?): FilesPreviewFragment {
            val bundle = Bundle()
            val fragment = FilesPreviewFragment()

            bundle.putString(URL, url)
            bundle.putString(NAME, name)
            bundle.putString(EXTENSION, extension)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webPreview)
        progressLoading = view.findViewById(R.id.progressLoading)

        this.extension = getStringValue(EXTENSION) ?: ""
        // The current-time fallback, formatted as yyyyMMdd_HHmmss, applies only when the arguments
        // hold no NAME key; newInstance always stores one, possibly empty.
        this.fileName = getStringValue(NAME) ?: SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The extension test below needs the leading dot and ignores case: ".PDF" lowercases to
        // ".pdf" and the URL is appended as is to the viewer address, while "pdf" or ".png" load
        // the URL itself, or an empty string when it is null.
        this.url = getStringValue(URL)

        // Office documents and text files are shown through the Google Docs viewer
        val urlToLoad = when (this.extension.toLowerCase()) {
            ".doc", ".pdf", ".ppt", ".rtf", ".txt", ".xls", ".docx", ".pptx", ".xlsx" -> "http://docs.google.com/gview?embedded=true&url=" + url
            else -> url ?: ""
        }

        // The bar starts visible at 0 of 100 so the 0 to 100 values from WebChromeClient can be
        // written straight into it.
        progressLoading.max = 100
        progressLoading.progress = 0
        progressLoading.visibility = View.VISIBLE

        webView.settings.javaScriptEnabled = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode =true

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Log.e("FILES", "newProgress: $newProgress")
                progressLoading.progress = newProgress
                // Hidden at full progress here and also in onPageFinished, whichever comes first;
                // the later call just sets GONE again.
                if (newProgress == 100) {
                    progressLoading.visibility = View.GONE
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.e("FILES", "onPageFinished()")
                progressLoading.visibility = View.GONE
            }
        }

        webView.loadUrl(urlToLoad)
    }

    // region MENU
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_file_options, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // removeSuffix strips the extension only on an exact ending: "report.pdf" with ".pdf"
            // gives "report", while "REPORT.PDF" stays unchanged.
            R.id.actionDownload -> Utils.downloadFile(activity, url, fileName.removeSuffix(extension), this.extension)
            R.id.actionShare -> Utils.shareLink(activity, url)
        }
        return super.onOptionsItemSelected(item)
    }
    // endregion

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing and loading about:blank must come before destroy, since a destroyed WebView
        // must not be used; the lateinit field still points at it until the next onViewCreated.
        webView.clearHistory()
        webView.clearCache(true)
        webView.loadUrl("about:blank")
        webView.onPause()
        webView.removeAllViews()
        webView.destroyDrawingCache()
        webView.destroy()
    }

    // region AUXILIARY FUNCTIONS
    private fun getStringValue(key: String): String? {
        return getStringValue(arguments, key)
    }

    private fun getStringValue(bundle: Bundle?, key: String): String? {
        // containsKey lets null arguments or an absent key give null; a key stored with a null
        // value, such as a null extension, also gives null.
        return if (bundle?.containsKey(key) == true)
            bundle.getString(key)
        else
            null
    }
    // endregion
}
