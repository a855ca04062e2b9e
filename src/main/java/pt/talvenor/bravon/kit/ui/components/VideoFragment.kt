/*
 * Plays a single video URL with ExoPlayer inside a PlayerView and reports progress to a
 * VideoFragmentProtocol listener. newInstance stores the URL in the arguments, and onViewCreated
 * reads it and builds the media source once. The player is created in onResume and released in
 * onStop with its position saved, then created again at that position on the next resume. Playback
 * never starts by itself: play sets playWhenReady and starts a handler loop that reports the
 * current second every half second, and pause stops both.
 */
package pt.talvenor.bravon.kit.ui.components

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import pt.talvenor.bravon.kit.R

open class VideoFragment : Fragment(), Player.EventListener {

    companion object {
        private const val URL = "VideoFragment.URL"
        val TAG = VideoFragment::class.java.name!!
        fun newInstance(url: String): VideoFragment {
            val args = Bundle()
            val fragment = VideoFragment()
            args.putString(URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var videoView: PlayerView
    private lateinit var url: String
    /**
     * Built once per view from the URL, then reused each time a new player is prepared.
     */
    private lateinit var contentMediaSource: MediaSource
    private lateinit var dataSourceFactory: DataSource.Factory
    /**
     * Playback position in milliseconds, kept across player releases so the next player can resume
     * from it.
     */
    private var contentPosition: Long = 0
    private var player: SimpleExoPlayer? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    var listener: VideoFragmentProtocol? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        videoView = view.findViewById(R.id.videoView)
        url = arguments!!.get(URL) as String
        dataSourceFactory = DefaultDataSourceFactory(context!!, Util.getUserAgent(context!!, getString(R.string.app_name)))
        contentMediaSource = buildMediaSource(Uri.parse(url))
    }

    override fun onResume() {
        super.onResume()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        release()
    }

    private fun initializePlayer() {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context)
            videoView.player = player
            videoView.controllerAutoShow = false
            // The seek comes before prepare so the new player starts from the position saved by
            // reset, or from 0 on first use.
            player?.seekTo(contentPosition)
            player?.prepare(contentMediaSource)
            player?.playWhenReady = false
            player?.addListener(this)
        }
    }

    private fun reset() {
        player?.apply {
            // The qualified name writes the fragment's field, while the plain contentPosition on
            // the right reads the player's current position.
            this@VideoFragment.contentPosition = contentPosition
            release()
            player = null
        }
    }

    private fun release() {
        player?.apply {
            release()
            player = null
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_ENDED -> listener?.videoDidEnd()
            // The duration in milliseconds is cut to whole seconds, so 95,800 ms reports 95; READY
            // can come again after a seek or rebuffer, so the listener may receive it more than
            // once.
            Player.STATE_READY -> listener?.setVideoTotalTime(getDuration().toInt() / 1000)
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Log.e("VIDEO", "onPlayerError()", error)
    }

    fun refreshView() {
        videoView.requestFocus()
    }

    fun seekTo(position: Int) {
        player?.seekTo(position.toLong())
    }

    fun getCurrentPosition(): Long {
        return player?.currentPosition ?: 0
    }

    fun getDuration(): Long {
        return player?.duration ?: 0
    }

    fun isPlaying(): Boolean {
        return (player != null && player!!.playbackState == Player.STATE_READY && player!!.playWhenReady)
    }

    fun play() {
        // Fades the view in and makes sure one progress runnable exists; if it already exists, any
        // pending post is removed first. A new Handler is then created on the calling thread's
        // looper, and the runnable starts at once and posts itself again every 500 ms.
        videoView.animate().alpha(1f)
        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
        } else {
            runnable = object : Runnable {
                override fun run() {
                    val currentTime = getCurrentPosition().toInt()
                    // Milliseconds become whole seconds, so 2,750 ms reports 2.
                    listener?.setVideoCurrentTime(currentTime / 1000)
                    handler?.postDelayed(runnable!!, 500)
                }
            }
        }

        player?.playWhenReady = true
        this.handler = Handler()
        handler?.postDelayed(runnable!!, 0)
    }

    fun pause() {
        // Removing the callbacks stops the progress loop; the handler is kept until the next play
        // replaces it.
        if (handler != null) handler?.removeCallbacks(runnable!!)
        player?.playWhenReady = false
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // Only DASH and other non-adaptive URLs are handled; any other inferred type throws, and
        // the exception comes out of onViewCreated.
        return when (val type = Util.inferContentType(uri)) {
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    interface VideoFragmentProtocol {
        fun setVideoCurrentTime(seconds: Int)

        fun setVideoTotalTime(seconds: Int)

        fun videoDidEnd()
    }
}
