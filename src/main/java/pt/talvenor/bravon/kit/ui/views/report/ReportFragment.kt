/*
 * Shows the comment being reported and collects the report text. It sends that text to the
 * presenter from either the toolbar send item or the keyboard's send action. The presenter comes
 * from the base class through getPresenter(). Validation is subscribed in onResume, after
 * onViewCreated has bound the text field, and results return through setSendButtonStatus and
 * addReportSuccess. The send item is cached in onPrepareOptionsMenu; until then
 * setSendButtonStatus has no item to change and does nothing.
 */
package pt.talvenor.bravon.kit.ui.views.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.core.content.res.ResourcesCompat

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.tools.views.CircleImageView

public class ReportFragment : BaseFragment<ReportContract.Presenter>(), ReportContract.View {

    var parentView: View? = null
    lateinit var commentUserImage: CircleImageView
    lateinit var commentUserName: AppTextView
    lateinit var commentMessage: AppTextView
    lateinit var commentDate: AppTextView

    lateinit var reportText: EditTextForm
    private var actionSendMenuItem: MenuItem? = null

    companion object {
        val TAG = ReportFragment::class.java.name
        private val COMMENT = "ReportFragment.COMMENT"

        /**
         * Puts the comment into the fragment arguments as a Parcelable, so the framework keeps it
         * when it recreates the fragment.
         */
        public fun newInstance(comment: Comment): ReportFragment {
            val bundle = Bundle()
            bundle.putParcelable(COMMENT, comment)

            val fragment = ReportFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu, and
        // the send item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Kept so addReportSuccess has a view to anchor its snack bar to.
        parentView = view
        commentUserImage = view.findViewById(R.id.commentUserImage)
        commentUserName = view.findViewById(R.id.commentUserName)
        commentMessage = view.findViewById(R.id.commentMessage)
        commentDate = view.findViewById(R.id.commentDate)

        reportText = view.findViewById(R.id.reportText)
        // The listener returns true, consuming the event, only for the IME send action; other
        // editor actions fall through to default handling.
        reportText.setOnEditorActionListener { _, actionId, _ ->
            onSendButtonClicked(actionId)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each resume adds one more text-change subscription to the
        // presenter's container.
        this.getPresenter()?.subscribeFormValidation(reportText)
    }

    override fun initView(comment: Comment) {
        val aq = AQuery(context)
        // apply returns the non-null thumb, so the elvis branch runs only when owner, image or
        // thumb is null and sets the placeholder directly; otherwise AQuery loads the thumb and
        // uses the same placeholder as its fallback.
        comment.owner?.image?.thumb?.apply {
            aq.id(commentUserImage).image(this, true, true, 0, R.drawable.ic_no_user_image, null, -2, 1.0f)
        } ?: commentUserImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        commentUserName.text = comment.owner?.username
        commentMessage.text = comment.message ?: ""
        // A missing date is formatted as the value 0.
        commentDate.text = Utils.formatDate(context, comment.date ?: 0)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_send, menu)
    }

    // Send is disabled each time the menu is prepared; setSendButtonStatus turns it back on.
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // If the menu is prepared again, for example after an invalidate, send stays disabled even
        // with text present until the next debounced text change re-enables it.
        actionSendMenuItem = menu.findItem(R.id.actionSend)
        actionSendMenuItem?.isEnabled = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The raw text is passed on unchanged, and the presenter ignores it when it is empty;
            // super's result is returned either way.
            R.id.actionSend -> this.getPresenter()?.addReport(this.reportText.text.toString())
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setSendButtonStatus(enabled: Boolean) {
        actionSendMenuItem?.isEnabled = enabled
    }

    private fun onSendButtonClicked(actionId: Int): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEND -> {
                this.getPresenter()?.addReport(this.reportText.text.toString())
                true
            }
            else -> {
                // Do nothing
                false
            }
        }
    }

    /**
     * Shows the success message, then pops the current fragment off the host activity's back
     * stack.
     */
    override fun addReportSuccess() {
        parentView?.apply {
            PopupSnackBar.snackBarSuccessful(this, getString(R.string.reported))
        }
        (activity as BasicActivity).goBackStackFragment(true)
    }
}
