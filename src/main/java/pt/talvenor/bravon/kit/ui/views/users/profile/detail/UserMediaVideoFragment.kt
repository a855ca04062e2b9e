/*
 * Plays a looping video from a URL passed in the arguments. newInstance stores the URL, and
 * onViewCreated reads it, routes taps on the root view to the optional listener and sets the error
 * callback. Each onResume sets the path again and attaches the prepared and completion callbacks.
 * onPrepared configures the player and starts playback, and onCompletion rewinds and reopens the
 * video.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView

import androidx.fragment.app.Fragment

import java.io.IOException

import pt.talvenor.bravon.kit.R

class UserMediaVideoFragment : Fragment(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener {
    private var url: String? = null
    var listener: UserMediaVideoFragmentProtocol? = null
    lateinit var videoView: VideoView
    var mediaPlayer: MediaController? = null
    private var viewWidth: Int? = null
    private var viewHeight: Int? = null
    private var mVideoWidth: Int? = null
    private var mVideoHeight: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_media_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoView = view.findViewById<VideoView>(R.id.videoView)
        // The !! and the cast throw if the fragment was not built through newInstance, because the
        // URL argument must exist and be a String.
        url = arguments!![URL] as String
        // Taps reach the listener only when one has been set; with none, they are ignored.
        getView()?.setOnClickListener {
            if (listener != null)
                listener?.onClicked()
        }
        videoView.setOnErrorListener(this)
    }

    override fun onResume() {
        super.onResume()

        videoView.setBackgroundColor(resources.getColor(R.color.transparent))
        try {
            videoView.setVideoPath(url)
            videoView.requestFocus()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // These are attached after the path is set, on every resume; playback itself starts only
        // once onPrepared fires.
        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
    }

    override fun onPrepared(mp: MediaPlayer?) {
        // Fills the view with the video, cropping whatever overflows instead of leaving bars.
        mp?.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        mp?.setLooping(true)
        mp?.setScreenOnWhilePlaying(false)
        videoView.start()
    }

    override fun onCompletion(p0: MediaPlayer?) {
        // Restarts from the beginning: stopPlayback releases the player, seekTo(0) records the
        // start position, and resume reopens the video so onPrepared fires again and starts it.
        videoView.stopPlayback()
        videoView.seekTo(0)
        videoView.resume()
    }

    private fun setVideoSize() {
        videoView.measure(viewWidth ?: 0, viewHeight ?: 0)
    }

    /**
     * Returning false tells VideoView the error was not handled here, so its own default handling
     * runs.
     */
    override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
        return false
    }

    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        return false
    }

    /**
     * Implemented by the host and set on listener, to be told when the fragment's view is tapped.
     */
    interface UserMediaVideoFragmentProtocol {
        fun onClicked()
    }

    companion object {
        val TAG = UserMediaVideoFragment::class.java.name
        val URL = "UserMediaVideoFragment.URL"


        fun newInstance(url: String): UserMediaVideoFragment {
            val args = Bundle()
            val fragment = UserMediaVideoFragment()
            args.putString(URL, url)
            fragment.arguments = args
            return fragment
        }
    }
}
