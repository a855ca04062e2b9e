/*
 * Shows one lesson module's media by placing a child fragment in mediaContainer: video, image
 * slider, PDF web view, YouTube video or webinar info, depending on which setter the owner calls.
 * Over that content sits a shared control layer with a play button, seek bar, time labels and
 * fullscreen button. Each setter records type, and setupMediaViews, the click handlers and the
 * seek handler all branch on it. Child fragments report back through their protocol callbacks,
 * which update the seek bar and labels or forward completion to listener as mediaDidEnd(index).
 * Controls are shown and hidden by alpha fades, with a 3-second hide timer that a touch can
 * postpone; the setters use the bound views, so they must run after onViewCreated.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Lesson
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.core.kit.domain.entity.LessonWebinar
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.ImageSliderFragment
import pt.talvenor.bravon.kit.ui.components.ImageSliderFragmentProtocol
import pt.talvenor.bravon.kit.ui.components.VideoFragment
import pt.talvenor.bravon.kit.ui.components.WebViewFragment
import pt.talvenor.bravon.kit.ui.components.WebinarInfoFragment
import pt.talvenor.bravon.kit.ui.components.YoutubeVideoFragment

class ELearningMediaWrapperFragment : Fragment(),
    VideoFragment.VideoFragmentProtocol,
    ImageSliderFragmentProtocol,
    WebViewFragment.WebViewFragmentProtocol,
    YoutubeVideoFragment.YoutubeVideoFragmentProtocol,
    WebinarInfoFragment.WebinarInfoFragmentProtocol {

    /**
     * Bound in onViewCreated; because these are lateinit, any setter or callback that touches them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var mediaContainerBackground: View
    lateinit var mediaContainer: FrameLayout
    lateinit var mediaFrontLayer: ConstraintLayout
    lateinit var playBtn: ImageView
    lateinit var mediaControls: ConstraintLayout
    lateinit var currentTime: AppTextView
    lateinit var totalTime: AppTextView
    lateinit var seekBar: AppCompatSeekBar
    lateinit var fullscreenBtn: ImageView

    /**
     * Read from arguments in onCreate; only its duration is used here, for the moduleDurationTime
     * label.
     */
    private var module: LessonModule? = null
    /**
     * Each setter assigns only its own reference and leaves the others as they were, so a
     * reference can outlive the child it named once the container content is replaced.
     */
    private var videoFragment: VideoFragment? = null
    private var imageSliderFragment: ImageSliderFragment? = null
    private var webViewFragment: WebViewFragment? = null
    private var youtubeVideoFragment: YoutubeVideoFragment? = null
    private var mWebinarInfoFragment: WebinarInfoFragment? = null

    /**
     * Lesson.TYPE key of the content now shown, or null after setEmpty; it selects the branch in
     * setupMediaViews, the play button, the seek handler and the fullscreen button.
     */
    var type: String? = null
    /**
     * Passed to listener.mediaDidEnd by every completion callback; a null index is reported as 0.
     */
    private var index: Int? = null
    fun setIndex(index: Int?) { this.index = index }
    var listener: ELearningMediaWrapperFragmentProtocol? = null

    var moduleDurationTime: AppTextView? = null

    private var handler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * True means the next timer tick hides the controls; a touch while they are visible sets it
     * false, so that tick only resets it and queues another 3-second wait.
     */
    private var isToHideMediaControls = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the MODULE key, module stays null and the duration label shows 0.0 formatted.
        if (arguments != null && arguments!!.containsKey(MODULE)) {
            module = arguments?.getParcelable(MODULE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_elearning_media_wrapper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mediaContainerBackground = view.findViewById(R.id.mediaContainerBackground)
        mediaContainer = view.findViewById(R.id.mediaContainer)
        mediaFrontLayer = view.findViewById(R.id.mediaFrontLayer)
        playBtn = view.findViewById(R.id.playBtn)
        mediaControls = view.findViewById(R.id.mediaControls)
        currentTime = view.findViewById(R.id.currentTime)
        totalTime = view.findViewById(R.id.totalTime)
        seekBar = view.findViewById(R.id.seekBar)
        fullscreenBtn = view.findViewById(R.id.fullscreenBtn)
        moduleDurationTime = view.findViewById(R.id.moduleDurationTime)

        moduleDurationTime?.let {
            it.text = Utils.getDurationAsComposeString(module?.duration ?: 0.0)
        }

        playBtn.setOnClickListener {
            if (type == Lesson.TYPE.VIDEO.key) {
                // 0.6 is the end alpha of showMediaControls, so this tests "controls fully shown";
                // a hidden or mid-fade layer takes the else branch and only shows the controls.
                if (mediaFrontLayer.alpha == 0.6f) {
                    if (videoFragment != null && videoFragment!!.isPlaying()) {
                        videoFragment?.pause()
                        playBtn.setImageDrawable(
                            ContextCompat.getDrawable(context!!, R.drawable.ic_play_btn_full)
                        )
                    } else {
                        videoFragment?.play()
                        playBtn.setImageDrawable(
                            ContextCompat.getDrawable(context!!, R.drawable.ic_pause_btn_full)
                        )
                        // A hide timer is queued only after play; the pause branch queues none,
                        // though any timer already queued still runs.
                        setQueueToHideControls()
                    }
                } else {
                    showMediaControls()
                    setQueueToHideControls()
                }
            }
        }

        // A tap on hidden controls (alpha 0) shows them and starts the timer; a tap on visible
        // ones postpones the pending hide by one cycle through isToHideMediaControls.
        mediaContainer.setOnClickListener {
            if (mediaFrontLayer.alpha == 0f) {
                showMediaControls()
                setQueueToHideControls()
            } else {
                isToHideMediaControls = false
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.e("LESSON", "onProgressChanged() -> progress: $progress")

                // Only drags by the user act; setVideoCurrentTime and setPage set progress from
                // code, arrive with fromUser false and so never seek back into the player.
                if (fromUser) {
                    if (mediaFrontLayer.alpha == 0f) {
                        showMediaControls()
                        setQueueToHideControls()
                    } else {
                        isToHideMediaControls = false
                    }

                    Log.e("LESSON", "onProgressChanged() -> type: $type")
                    when (type) {
                        // For video the bar's units are whole seconds (max comes from
                        // setVideoTotalTime), and seekTo receives milliseconds: progress 75 seeks
                        // to 75000.
                        Lesson.TYPE.VIDEO.key -> videoFragment?.seekTo((progress * 1000))
                        // For images the progress is the 0-based page index, matching seekBar.max
                        // = images.size - 1.
                        Lesson.TYPE.IMAGES.key -> imageSliderFragment?.setCurrentItem(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        fullscreenBtn.setOnClickListener {
            // The owner handles the fullscreen switch; only video is asked to refresh its view
            // afterwards.
            listener?.goToFullscreen()

            if (type == Lesson.TYPE.VIDEO.key) {
                videoFragment?.refreshView()
            }
        }
    }

    // ******* ImageSliderFragment methods **********************************

    override fun sliderReachEnd() {
        Log.e("LESSON", "sliderReachEnd()")
        listener?.mediaDidEnd(index?: 0)
    }

    override fun setPage(page: Int) {
        // Pages are 0-based and the label is 1-based: page 2 shows "3", while the bar keeps the
        // raw index.
        currentTime.text = String.format("%d", page + 1)
        seekBar.progress = page
    }

    override fun onClick() {
        showMediaControls()
        setQueueToHideControls()
    }

    // ******* VideoFragment methods ****************************************

    override fun videoDidEnd() {
        Log.e("LESSON", "videoDidEnd()")
        playBtn.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_btn_full))
        listener?.mediaDidEnd(index?: 0)
    }

    override fun setVideoCurrentTime(seconds: Int) {
        // The seconds argument is not used; the position is read from videoFragment in
        // milliseconds and integer-divided, so 83500 ms gives 83 and the label "00:01:23". With no
        // video fragment both bar and label show 0.
        val videoCurrentTime: Int? = videoFragment?.let { (it.getCurrentPosition() / 1000).toInt() }
        seekBar.progress = videoCurrentTime ?: 0
        val currentTimeElements: ArrayList<Int> = secondsToHoursMinutesSeconds(videoCurrentTime ?: 0)
        currentTime.text = getTimeString(currentTimeElements[0], currentTimeElements[1], currentTimeElements[2])
    }

    override fun setVideoTotalTime(seconds: Int) {
        // Setting max to the duration in whole seconds fixes the seek bar's unit for the seek
        // handler and setVideoCurrentTime; 3725400 ms gives max 3725 and "01:02:05".
        val videoTotalTime: Int? = videoFragment?.let { (it.getDuration() / 1000).toInt() }
        seekBar.max = videoTotalTime ?: 0
        val totalTimeElements: ArrayList<Int> = secondsToHoursMinutesSeconds(videoTotalTime ?: 0)
        totalTime.text = getTimeString(totalTimeElements[0], totalTimeElements[1], totalTimeElements[2])
    }

    // ******* WebViewFragment methods **********************************

    override fun onClickJoinWebinar(link: String) { Utils.openBrowser(activity, link)}

    override fun onClickLessonDone() { listener?.mediaDidEnd(index?: 0) }

    override fun webViewReachEnd() {
        Log.e("LESSON", "webViewReachEnd()")
        listener?.mediaDidEnd(index?: 0)
    }

    // ******* ELearningMediaWrapperFragment methods ********************************

    override fun mediaDidEnd() {
        Log.e("LESSON", "mediaDidEnd()")
        listener?.mediaDidEnd(index?: 0)
    }

    /**
     * Visible pairs the duration label with the drawable background; hidden switches to the flat
     * media colour.
     */
    fun setDurationTimeVisible(isVisible: Boolean) {
        if (isVisible) {
            moduleDurationTime?.let { it.visibility = View.VISIBLE }
            mediaContainerBackground.background = ResourcesCompat.getDrawable(resources, R.drawable.background_views, null)
        } else {
            moduleDurationTime?.let { it.visibility = View.GONE }
            mediaContainerBackground.setBackgroundColor(ContextCompat.getColor(context!!, R.color.background_media))
        }
    }

    override fun setPortrait() {
        listener?.setPortrait()
    }

    /**
     * Each setter follows one order: build the child, set this as its listener, replace the
     * container content, then set type and call setupMediaViews, which reads type. commit
     * schedules the transaction rather than running it at once.
     */
    fun setVideo(url: String) {
        videoFragment = VideoFragment.newInstance(url)
        videoFragment?.listener = this

        childFragmentManager.beginTransaction()
            .replace(R.id.mediaContainer, videoFragment!!)
            .commit()

        // Unlike the other setters, no hide timer is queued here, so the controls stay up until
        // play is tapped.
        type = Lesson.TYPE.VIDEO.key
        setupMediaViews()
    }

    fun setImages(images: ArrayList<ImageServer>) {
        imageSliderFragment = ImageSliderFragment.newInstance(images)
        imageSliderFragment?.listener = this

        childFragmentManager.beginTransaction()
            .replace(R.id.mediaContainer, imageSliderFragment!!)
            .commit()

        type = Lesson.TYPE.IMAGES.key

        // Labels read "1" of N, and the bar ranges over indexes 0..N-1: five images give max 4 and
        // totalTime "5".
        currentTime.text = "1"
        totalTime.text = images.size.toString()

        seekBar.progress = 0
        seekBar.max = images.size - 1

        setupMediaViews()
        showMediaControls()
        setQueueToHideControls()
    }

    fun setPDF(url: String) {
        webViewFragment = WebViewFragment.newInstance(url)
        webViewFragment?.listener = this

        childFragmentManager.beginTransaction()
            .replace(R.id.mediaContainer, webViewFragment!!)
            .commit()

        type = Lesson.TYPE.PDF.key

        setupMediaViews()
        showMediaControls()
        setQueueToHideControls()
    }

    fun setYoutubeVideo(videoId: String) {
        youtubeVideoFragment = YoutubeVideoFragment.newInstance(videoId)
        youtubeVideoFragment?.setListener(this)

        childFragmentManager.beginTransaction()
            .replace(R.id.mediaContainer, youtubeVideoFragment!!)
            .commit()

        type = Lesson.TYPE.YOUTUBE.key

        setupMediaViews()
        showMediaControls()
        setQueueToHideControls()
    }

    fun setWebinar(webinar: LessonWebinar, isDone: Boolean) {
        mWebinarInfoFragment = WebinarInfoFragment.newInstance(webinar, isDone)
        mWebinarInfoFragment?.setListener(this)

        childFragmentManager.beginTransaction()
            .replace(R.id.mediaContainer, mWebinarInfoFragment!!)
            .commit()

        type = Lesson.TYPE.WEBINAR.key

        setupMediaViews()
    }

    /**
     * The child fragment in the container is left in place; only type and the bar are reset, and
     * the null type takes the final branch of setupMediaViews.
     */
    fun setEmpty() {
        this.type = null
        seekBar.progress = 0
        seekBar.max = 0
        setupMediaViews()
    }

    fun setYoutubeVideoFullscreen(enable: Boolean) {
        // Fullscreen is set on both the YouTube player (when the fragment has one) and the
        // fragment itself; with no YouTube fragment nothing happens.
        youtubeVideoFragment?.let { fragment -> fragment.getPlayer()?.let { player -> player.setFullscreen(enable) } }
        youtubeVideoFragment?.setFullscreen(enable)
    }

    /**
     * False when no YouTube fragment has been set.
     */
    fun isYoutubeInFullscreen(): Boolean = youtubeVideoFragment?.isFullscreen ?: false

    /**
     * Every fade starts from 0 whatever the current alpha, so calling this while the controls are
     * shown snaps them to invisible and fades them back in. The front layer and control bar end at
     * 0.6, which is the value the click handler tests; the rest end at 1.
     */
    private fun showMediaControls() {
        val animatorSet = AnimatorSet()

        val animatorList: ArrayList<Animator> = arrayListOf()
        animatorList.add(ObjectAnimator.ofFloat(mediaFrontLayer, "alpha", 0f, 0.6f))
        animatorList.add(ObjectAnimator.ofFloat(playBtn, "alpha", 0f, 1f))
        animatorList.add(ObjectAnimator.ofFloat(mediaControls, "alpha", 0f, 0.6f))
        animatorList.add(ObjectAnimator.ofFloat(currentTime, "alpha", 0f, 1f))
        animatorList.add(ObjectAnimator.ofFloat(seekBar, "alpha", 0f, 1f))
        animatorList.add(ObjectAnimator.ofFloat(fullscreenBtn, "alpha", 0f, 1f))
        animatorList.add(ObjectAnimator.ofFloat(totalTime, "alpha", 0f, 1f))

        animatorSet.playTogether(animatorList)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * Ends every view at alpha 0, the value the tap and seek handlers treat as hidden; visibility
     * flags are left unchanged, so hidden controls can still take touches.
     */
    private fun hideMediaControls() {
        val animatorSet = AnimatorSet()

        val animatorList: ArrayList<Animator> = arrayListOf()
        animatorList.add(ObjectAnimator.ofFloat(mediaFrontLayer, "alpha", 0.6f, 0f))
        animatorList.add(ObjectAnimator.ofFloat(playBtn, "alpha", 1f, 0f))
        animatorList.add(ObjectAnimator.ofFloat(mediaControls, "alpha", 0.6f, 0f))
        animatorList.add(ObjectAnimator.ofFloat(currentTime, "alpha", 1f, 0f))
        animatorList.add(ObjectAnimator.ofFloat(seekBar, "alpha", 1f, 0f))
        animatorList.add(ObjectAnimator.ofFloat(fullscreenBtn, "alpha", 1f, 0f))
        animatorList.add(ObjectAnimator.ofFloat(totalTime, "alpha", 1f, 0f))

        animatorSet.playTogether(animatorList)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * Keeps at most one pending hide: an existing runnable is removed from the current handler
     * before a new Handler, bound to the calling thread's Looper, posts it again after 3000 ms.
     * Example: a tap at 0 s shows the controls and queues a hide at 3 s; a tap at 1 s clears the
     * flag; at 3 s the runnable resets the flag and requeues, so the controls hide at 6 s.
     */
    private fun setQueueToHideControls() {
        if (runnable != null) {
            if (handler != null) handler?.removeCallbacks(runnable!!)
        } else {
            // The runnable is created once and reused, so removeCallbacks can find it on later
            // calls.
            runnable = object : Runnable {
                override fun run() {
                    if (isToHideMediaControls) {
                        hideMediaControls()
                    } else {
                        isToHideMediaControls = true
                        setQueueToHideControls()
                    }
                }

            }
        }

        handler = Handler()
        handler?.postDelayed(runnable!!, 3000)
    }

    /**
     * Visibility is set per type here, while alpha is left to the fade methods; the closing
     * showMediaControls makes the controls visible again after every type change.
     */
    private fun setupMediaViews() {
        if (type == Lesson.TYPE.VIDEO.key) {
            mediaFrontLayer.visibility = View.VISIBLE
            playBtn.visibility = View.VISIBLE
            playBtn.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_play_btn_full))
            mediaControls.visibility = View.VISIBLE
            currentTime.visibility = View.VISIBLE
            totalTime.visibility = View.VISIBLE
            seekBar.visibility = View.VISIBLE
            fullscreenBtn.visibility = View.VISIBLE
        } else if (type == Lesson.TYPE.PDF.key) {
            mediaFrontLayer.visibility = View.INVISIBLE
            playBtn.visibility = View.GONE
            mediaControls.visibility = View.VISIBLE
            currentTime.visibility = View.INVISIBLE
            totalTime.visibility = View.INVISIBLE
            seekBar.visibility = View.INVISIBLE
            fullscreenBtn.visibility = View.VISIBLE
        } else if (type == Lesson.TYPE.YOUTUBE.key) {
            mediaFrontLayer.visibility = View.GONE
            playBtn.visibility = View.GONE
            mediaControls.visibility = View.GONE
            currentTime.visibility = View.GONE
            totalTime.visibility = View.GONE
            seekBar.visibility = View.GONE
            fullscreenBtn.visibility = View.GONE
        } else if (type == Lesson.TYPE.WEBINAR.key || type == Lesson.TYPE.ZOOM.key) {
            mediaFrontLayer.visibility = View.GONE
            playBtn.visibility = View.GONE
            mediaControls.visibility = View.GONE
            currentTime.visibility = View.GONE
            totalTime.visibility = View.VISIBLE
            seekBar.visibility = View.GONE
            fullscreenBtn.visibility = View.GONE
        } else {
            mediaFrontLayer.visibility = View.VISIBLE
            playBtn.visibility = View.GONE
            mediaControls.visibility = View.INVISIBLE
            currentTime.visibility = View.INVISIBLE
            totalTime.visibility = View.VISIBLE
            seekBar.visibility = View.INVISIBLE
            fullscreenBtn.visibility = View.INVISIBLE
        }

        showMediaControls()
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 gives [1, 2, 5].
     */
    private fun secondsToHoursMinutesSeconds(time: Int): ArrayList<Int> {
        val hours = time / 3600
        val minutes = time % 3600 / 60
        val seconds = time % 3600 % 60

        return arrayListOf(hours, minutes, seconds)
    }

    /**
     * Pads each part below 10 with a zero, so (1, 2, 5) gives "01:02:05"; hours of 100 or more
     * print in full and negative parts get no padding.
     */
    private fun getTimeString(hh: Int, mm: Int, ss: Int): String {
        var hours = "$hh"
        var minutes = "$mm"
        var seconds = "$ss"

        if (hh < 10) hours = "0$hh"
        if (mm < 10) minutes = "0$mm"
        if (ss < 10) seconds = "0$ss"

        return "$hours:$minutes:$seconds"
    }

    /**
     * Use this factory method to create a new instance of
     * ELearningMediaWrapperFragment
     *
     * @return A new instance of fragment ELearningMediaWrapperFragment.
     */
    companion object {
        val TAG = ELearningMediaWrapperFragment::class.java.name
        private const val MODULE = "ELearningMediaWrapperFragment.MODULE"
        /**
         * The module travels in the arguments Bundle under MODULE and is read back in onCreate, so
         * it is available again when the framework recreates the fragment.
         */
        fun newInstance(module: LessonModule): ELearningMediaWrapperFragment {
            val bundle = Bundle().apply {
                putParcelable(MODULE, module)
            }

            return ELearningMediaWrapperFragment().apply { arguments = bundle }
        }
    }
}
