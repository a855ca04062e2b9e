/*
 * Shows a web page inside a fragment, with a progress bar that follows loading and a menu action
 * that opens the current page in an external browser. newInstance puts the URL into the argument
 * bundle, and onViewCreated reads it back through getStringValue, configures the WebView, attaches
 * the clients and starts the load. Link navigation updates lastUrl and the host toolbar title, and
 * the menu action reads lastUrl. onDestroyView then tears the WebView down, and the host activity
 * must be a BasicActivity.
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
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class WebPreviewFragment : Fragment() {

    companion object {
        val TAG = WebPreviewFragment::class.java.name
        /**
         * Argument key under which newInstance stores the URL and onViewCreated reads it back.
         */
        private const val URL = "WebPreviewFragment.URL"

        /**
         * Passing the URL through arguments rather than a field lets it survive fragment
         * recreation, because the framework restores the argument bundle.
         */
        fun newInstance(url: String): WebPreviewFragment {
            val args = Bundle()
            val fragment = WebPreviewFragment()
            args.putString(URL, url)
            fragment.setArguments(args)
            return fragment
        }
    }

    lateinit var webView: WebView
    lateinit var progressLoading: ProgressBar

    /**
     * Initial URL from the arguments; stays null when no argument was given.
     */
    var url: String? = null
    /**
     * Starts equal to url and is replaced on each link navigation, so the menu opens the page
     * reached last rather than the first one.
     */
    var lastUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.findViewById<WebView>(R.id.webPreview)
        progressLoading = view.findViewById(R.id.progressLoading)
        // Returns null when arguments are missing or lack the key.
        url = getStringValue(URL)
        lastUrl = url
        val temp = url ?: ""
        Log.e("FILES", "WebPreviewFragment.link: " + temp)

        // Max 100 matches the 0 to 100 scale that onProgressChanged reports.
        progressLoading.setMax(100)
        progressLoading.setProgress(0)
        progressLoading.setVisibility(View.VISIBLE)

        webView.settings.apply {
            javaScriptEnabled = true
            pluginState = WebSettings.PluginState.ON
            builtInZoomControls = true
            useWideViewPort = true
            loadWithOverviewMode = true

            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            blockNetworkLoads = false
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            mediaPlaybackRequiresUserGesture = true
            setAppCacheEnabled(true)
            setSupportMultipleWindows(true)
            setGeolocationEnabled(true)
        }

        webView.webChromeClient = object : WebChromeClient() {
            // For example, a report of 40 fills the bar to 40 and keeps it shown, while 100 hides
            // it.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Log.e("FILES", "newProgress: " + newProgress)
                progressLoading.setProgress(newProgress)
                if (newProgress == 100) progressLoading.setVisibility(View.GONE)
                else progressLoading.setVisibility(View.VISIBLE)
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                Log.e("FILES", "onPageFinished()")
                // Hides the bar here too, in case progress never reported exactly 100.
                progressLoading.setVisibility(View.GONE)
            }

            // Returning the default result lets the WebView load the link itself; the cast throws
            // if the host is not a BasicActivity.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                Log.e("FILES", "shouldOverrideUrlLoading(): " + url)
                lastUrl = url
                (activity as BasicActivity).setTitleToolBar(url ?: "")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.e("FILES", "onReceivedError() "+error)
                super.onReceivedError(view, request, error)
            }

            // Only logs; the base handler is not called.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                Log.e("FILES", "onReceivedHttpError() "+errorResponse )
            }
        }

        // A null URL is loaded as an empty string.
        webView.loadUrl(if (url == null) "" else url!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_web_view, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionWebSettings -> {
                // Passes lastUrl, which is null when no URL argument was supplied.
                Utils.openBrowser(activity, lastUrl)
            }
        }
        // Returns the base result even after handling the item, so it is not reported as consumed
        // here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears state and loads a blank page before pausing and destroying; destroy comes last
     * because the WebView cannot be used afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webView.clearHistory()
        webView.clearCache(true)
        webView.loadUrl("about:blank")
        webView.onPause()
        webView.removeAllViews()
        webView.destroyDrawingCache()
        webView.destroy()
    }

    private fun getStringValue(key: String): String? {
        // This local shadows the fragment's arguments property and reads it once for the check and
        // the lookup.
        val arguments = arguments
        if (arguments != null && arguments.containsKey(key)) {
            return arguments.getString(key)
        }
        return null
    }

}
