/*
 * Plays a video from a URL argument with ExoPlayer inside a PlayerView. onViewCreated reads the
 * arguments and builds one MediaSource. onResume creates a player from that source. onStop saves
 * the content position and releases the player, so the next onResume continues from there. play
 * and pause toggle playWhenReady and start or stop a handler loop that reads the position every
 * 500 ms, and player errors are only logged.
 */
package pt.talvenor.bravon.kit.ui.views.mediaPreview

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

class VideoPreviewFragment : Fragment(), Player.EventListener {

	companion object {
	
		val TAG : String = ImagePreviewFragment::class.java.name

		val VIDEO = "ImagePreviewFragment.VIDEO"
		val PREVIEW = "ImagePreviewFragment.PREVIEW"
		val LINK = "ImagePreviewFragment.LINK"

		/**
		 * A null link is stored as null in the arguments Bundle.
		 */
		fun newInstance(video : String, preview : String, link : String?): VideoPreviewFragment {

			val bundle = Bundle()
			val fragment = VideoPreviewFragment()

			bundle.putString(PREVIEW, preview)
			bundle.putString(VIDEO, video)
			bundle.putString(LINK, link)

			fragment.arguments = bundle
			
			return fragment

		}

	}

	private lateinit var videoView : PlayerView

	private var player: SimpleExoPlayer? = null
	/**
	 * Milliseconds into the content, saved by reset and applied to each new player; it starts at
	 * 0, so the first player begins at the start.
	 */
	private var contentPosition: Long = 0

	private var url: String? = null
	private lateinit var dataSourceFactory: DataSource.Factory
	private lateinit var contentMediaSource: MediaSource

	private var handler: android.os.Handler? = null
	private var runnable: Runnable? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val view = inflater.inflate(R.layout.fragment_video_preview, container, false)

		return view
		
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		super.onViewCreated(view, savedInstanceState)

		videoView = view.findViewById(R.id.videoView)

		getStringValue(PREVIEW)

		url = getStringValue(VIDEO)

		// Must be set before buildMediaSource, which passes this factory to the media source
		// factories.
		dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))
		
		val contentUri = Uri.parse(url)

		// Built once per view, and every player created in initializePlayer prepares this same
		// source.
		contentMediaSource = buildMediaSource(contentUri)

	}

	private fun getStringValue(key: String): String? {

		return getStringValue(arguments, key)

	}
	
	/**
	 * Returns null when there are no arguments or the key is absent.
	 */
	private fun getStringValue(bundle: Bundle?, key: String): String? {

		if (bundle != null && bundle.containsKey(key)) {

			return bundle.getString(key)

		}

		return null

	}

	override fun onResume() {

		super.onResume()

		// Does nothing if a player already exists, so a second onResume without an onStop keeps
		// the current player.
		initializePlayer()

	}

	override fun onStop() {

		super.onStop()

		reset()

	}

	override fun onDestroy() {

		super.onDestroy()

		// Cancels the self-reposting polling runnable so it stops rescheduling once the fragment
		// is destroyed.
		runnable?.let { handler?.removeCallbacks(it) }

		release()

	}

	private fun initializePlayer() {

		if (player == null) {

			player = ExoPlayerFactory.newSimpleInstance(context)
			videoView.player = player
			videoView.controllerAutoShow = true

			// The seek comes before prepare, so after a stop at 12 s the new player starts at
			// 12000 ms.
			player?.seekTo(contentPosition)
			player?.prepare(contentMediaSource)
			player?.playWhenReady =  true
			player?.addListener(this)

		}

	}

	private fun reset() {

		if (player != null) {

			// Read before release, because the released player is dropped and its position would
			// be lost.
			contentPosition = player!!.contentPosition
			
			player!!.release()
			player = null

		}

	}

	/**
	 * Unlike reset, this keeps no position.
	 */
	private fun release() {

		if (player != null) {

			player!!.release()
			player = null

		}

	}

	override fun onPlayerError(error: ExoPlaybackException) {

		Log.e("VIDEO", "onPlayerError()", error)

	}
	
	override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
		
	}
	
	fun refreshView() {

		videoView.requestFocus()

	}
	
	fun seekTo(position : Int) {

		player?.seekTo(position.toLong())

	}

	fun getCurrentPosition() : Long {

		// Returns 0 when no player exists, for example between onStop and the next onResume.
		return player?.currentPosition ?: 0

	}
	
	fun getDuration() : Long {

		// Returns 0 without a player; ExoPlayer itself reports C.TIME_UNSET while the duration is
		// unknown.
		return player?.duration ?: 0

	}

	fun isPlaying() : Boolean {

		// True only when the player is ready and set to play; buffering, idle, ended or no player
		// all give false.
		return player?.playbackState == Player.STATE_READY && player?.playWhenReady ?: false

	}

	fun play() {

		videoView.animate().alpha(1f)

		// An existing loop has its pending post cancelled so a restart does not run two loops;
		// otherwise the loop is created once and reused.
		if (runnable != null) {
			
			handler?.removeCallbacks(runnable!!)
			
		} else {

			// Polls the playback position every 500 ms while the handler is set
			runnable = Runnable() {

				getCurrentPosition()
				
				// Reposts itself, so the loop runs until its callbacks are removed.
				handler?.postDelayed(runnable!!, 500)

			} 

		}

		player?.playWhenReady = true

		handler = Handler()
		// A delay of 0 runs the first poll on the looper's next pass.
		handler?.postDelayed(runnable!!, 0)

	}

	fun pause() {
		
		if (handler != null) handler?.removeCallbacks(runnable!!)
		
		player?.playWhenReady = false

	}

	private fun buildMediaSource(uri: Uri): MediaSource {

		// The type is inferred from the URI's path, e.g. a path ending in .mpd gives TYPE_DASH.
		val type = Util.inferContentType(uri)
	
		return when (type) {

			C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
			C.TYPE_OTHER -> ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
			else -> {

				// HLS and SmoothStreaming URIs land here, and the exception propagates out of
				// onViewCreated.
				throw IllegalStateException("Unsupported type: " + type)

			}

		}

	}

}
