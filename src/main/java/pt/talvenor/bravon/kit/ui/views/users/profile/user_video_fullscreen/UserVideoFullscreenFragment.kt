/*
 * Plays one video, taken from the URL in the fragment's arguments, in a VideoView with a media
 * controller, and shows a loader until playback is ready. onViewCreated sets the path and
 * registers this fragment as the prepared and completion listener. onPrepared then turns on
 * looping and starts play, and onCompletion reopens the video near its start.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_video_fullscreen

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView

import java.io.IOException

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class UserVideoFullscreenFragment : BaseFragment<UserVideoFullscreenContract.Presenter>(), UserVideoFullscreenContract.View, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener {

    lateinit var videoView: VideoView
    var mediaPlayer: MediaController? = null
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_video_fullscreen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        videoView = view.findViewById(R.id.videoView)

        setLoader(true)
        val bundle = arguments!!
        // Arguments must exist and hold a String under URL, as newInstance provides; otherwise the
        // !! or the cast throws.
        url = bundle.get(URL) as String
        mediaPlayer = MediaController(context, false)
        mediaPlayer?.setAnchorView(videoView)
        videoView.setBackgroundColor(resources.getColor(R.color.transparent))
        videoView.setMediaController(mediaPlayer)
        try {
            videoView.setVideoPath(url)
            videoView.requestFocus()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.isLooping = true
        mediaPlayer?.setScreenOnWhilePlaying(false)
        videoView.start()
        // The loader is hidden only once the video is prepared and started, so it covers the whole
        // preparing phase begun in onViewCreated.
        setLoader(false)
    }

    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        videoView.stopPlayback()
        // Seeks one millisecond in, then resume asks the VideoView to reopen the video.
        videoView.seekTo(1)
        videoView.resume()
    }

    companion object {
        val TAG = UserVideoFullscreenFragment::class.java.name
        val URL = "UserVideoFullscreenFragment.URL"
        /**
         * Stores the URL in the arguments bundle so it is restored along with the fragment after
         * recreation.
         */
        fun newInstance(url: String): UserVideoFullscreenFragment {
            val bundle = Bundle()
            val fragment = UserVideoFullscreenFragment()
            bundle.putString(URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
