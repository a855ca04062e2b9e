/*
 * Shows a webinar lesson's status text, start date and one action button, then turns button
 * presses into calls on a host listener. newInstance packs the LessonWebinar and a done flag into
 * the arguments, and onCreate reads them back. onViewCreated binds the views and fills them
 * according to the webinar's status. While the webinar has not started or is ongoing, the button
 * asks the host to join the link. Once it has finished, the button asks the host to mark the
 * lesson done, and it is disabled if the lesson is already done.
 */
package pt.talvenor.bravon.kit.ui.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import pt.talvenor.bravon.core.kit.domain.entity.LessonWebinar
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils

class WebinarInfoFragment : Fragment(), View.OnClickListener {

    companion object {
        val TAG: String = WebinarInfoFragment::class.java.name
        private const val DONE = "WebinarInfoFragment.DONE"
        private const val WEBINAR = "WebinarInfoFragment.WEBINAR"

        /**
         * isDone only has an effect when the status is FINISHED, where it disables the button.
         */
        fun newInstance(webinar: LessonWebinar, isDone: Boolean): WebinarInfoFragment {
            val bundle = Bundle()
            val fragment = WebinarInfoFragment()
            bundle.putParcelable(WEBINAR, webinar)
            bundle.putBoolean(DONE, isDone)
            fragment.arguments = bundle
            return fragment
        }
    }

    interface WebinarInfoFragmentProtocol {
        fun onClickJoinWebinar(link: String)
        fun onClickLessonDone()
    }

    private var isDone: Boolean = false
    private lateinit var webinarDescription: TextView
    private lateinit var webinarDate: TextView
    private lateinit var webinarButton: TextView
    private var webinar: LessonWebinar? = null
    private var listener: WebinarInfoFragmentProtocol? = null

    /**
     * Plain accessors; the host must call setListener before any click for the click to reach it.
     */
    fun getListener(): WebinarInfoFragmentProtocol? {
        return listener
    }

    fun setListener(listener: WebinarInfoFragmentProtocol?){
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key is checked separately, so a missing webinar stays null and a missing flag
        // leaves isDone false.
        if (arguments != null && arguments!!.containsKey(WEBINAR)) {
            webinar = arguments?.getParcelable(WEBINAR)
        }

        if (arguments != null && arguments!!.containsKey(DONE)) {
            isDone = arguments?.getBoolean(DONE) ?: false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_webinar_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webinarDescription = view.findViewById(R.id.webinarDescription)
        webinarDate = view.findViewById(R.id.webinarDate)
        webinarButton = view.findViewById(R.id.webinarButton)
        webinarButton.setOnClickListener(this)
        // Called only after the lateinit views above are bound, because showWebinarInfo writes to
        // all three.
        showWebinarInfo()
    }

    private fun showWebinarInfo() {
        // A null webinar or any other status matches else, so the layout's own text is left
        // unchanged.
        when (webinar?.status) {
            LessonWebinar.STATUS.UN_STARTED -> {
                webinarDescription.text = getString(R.string.academy_webinar_unStarted)
                // The pattern gives the year, abbreviated month name, day, and 24-hour time.
                webinarDate.text = Utils.formatDate(webinar?.startDate, "yyyy MMM dd, HH:mm")
                webinarButton.text = getString(R.string.academy_webinar_join)
            }
            LessonWebinar.STATUS.ON_GOING -> {
                webinarDescription.text = getString(R.string.academy_webinar_onGoing)
                webinarDate.text = Utils.formatDate(webinar?.startDate, "yyyy MMM dd, HH:mm")
                webinarButton.text = getString(R.string.academy_webinar_join)
            }
            LessonWebinar.STATUS.FINISHED -> {
                webinarDescription.text = getString(R.string.academy_webinar_finished)
                // The date is blanked for a finished webinar, since only the mark-done action
                // remains.
                webinarDate.text = ""
                webinarButton.text = getString(R.string.academy_mark_lesson_done)
                // A disabled view receives no clicks, so onClickLessonDone cannot fire for a
                // lesson already marked done.
                webinarButton.isEnabled = !isDone
            }
            else -> {}
        }
    }

    override fun onClick(v: View?) {
        // Only the button registers this fragment as its listener, but the id is still matched
        // before acting.
        if (v == null) return
        when (v.id) {
            R.id.webinarButton -> {
                when (webinar?.status) {
                    LessonWebinar.STATUS.UN_STARTED, LessonWebinar.STATUS.ON_GOING -> {
                        // A null or empty link makes the press do nothing, even though the button
                        // reads as join.
                        if (!webinar?.url.isNullOrEmpty()) {
                            this.listener?.onClickJoinWebinar(webinar?.url!!)
                        }
                    }
                    LessonWebinar.STATUS.FINISHED -> {
                        this.listener?.onClickLessonDone()
                    }
                    else -> {}
                }
            }
        }
    }


}
