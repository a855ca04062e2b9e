package pt.talvenor.bravon.kit.ui.components

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * Plays a YouTube video in a WebView through YouTube's IFrame player, and reports its end and the
 * way back from fullscreen to the listener.
 */
open class YoutubeVideoFragment : Fragment() {

    /**
     * mediaDidEnd when the video has played to its end; setPortrait when fullscreen is left.
     */
    interface YoutubeVideoFragmentProtocol {
        fun mediaDidEnd()
        fun setPortrait()
    }

    companion object {
        private const val VIDEO_ID = "YoutubeVideoFragment.VIDEO_ID"
        val TAG: String = YoutubeVideoFragment::class.java.name

        fun newInstance(videoId: String): YoutubeVideoFragment {
            val args = Bundle()
            args.putString(VIDEO_ID, videoId)
            val fragment = YoutubeVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: YoutubeVideoFragmentProtocol? = null
    private var player: YoutubePlayer? = null
    private var fullscreen = false

    val isFullscreen: Boolean
        get() = fullscreen

    fun setListener(listener: YoutubeVideoFragmentProtocol?) {
        this.listener = listener
    }

    /**
     * Null until the view exists.
     */
    fun getPlayer(): YoutubePlayer? = player

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = WebChromeClient()
        webView.addJavascriptInterface(PlayerEvents(), "Android")
        val videoId = arguments?.getString(VIDEO_ID) ?: ""
        webView.loadDataWithBaseURL("https://www.youtube.com", playerHtml(videoId), "text/html", "utf-8", null)
        player = YoutubePlayer()
        return webView
    }

    override fun onDestroyView() {
        (view as? WebView)?.destroy()
        player = null
        super.onDestroyView()
    }

    /**
     * Only records the state; leaving fullscreen tells the listener to go back to portrait.
     */
    fun setFullscreen(enable: Boolean) {
        fullscreen = enable
        if (!enable) listener?.setPortrait()
    }

    /**
     * Turning the device back to portrait while in fullscreen leaves fullscreen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (fullscreen && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            player?.setFullscreen(false)
            setFullscreen(false)
        }
    }

    private fun playerHtml(videoId: String): String =
        "<html><body style=\"margin:0;background:#000\"><div id=\"player\"></div>" +
        "<script src=\"https://www.youtube.com/iframe_api\"></script><script>" +
        "function onYouTubeIframeAPIReady(){new YT.Player('player',{width:'100%',height:'100%'," +
        "videoId:'" + videoId.replace("'", "") + "',playerVars:{playsinline:1}," +
        "events:{onStateChange:function(e){if(e.data===0){Android.onEnded();}}}});}" +
        "</script></body></html>"

    private inner class PlayerEvents {
        @JavascriptInterface
        fun onEnded() {
            activity?.runOnUiThread { listener?.mediaDidEnd() }
        }
    }

    /**
     * The player's screen mode: fullscreen hides the host's system bars and lets it follow the
     * sensor, so turning the device back to portrait leaves fullscreen.
     */
    inner class YoutubePlayer {
        fun setFullscreen(enable: Boolean) {
            val host = activity ?: return
            if (enable) {
                host.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }
}
