/*
 * Drives a form that creates either a survey or an event poll, switching labels, visible fields
 * and the save call on the presenter's viewType. After onViewCreated binds and configures the
 * views, onResume hands the required fields to the presenter, which enables or disables the save
 * menu item through setSaveButtonStatus. Tapping save runs validate and, only if it passes, reads
 * the text fields and the picked dates and calls addEvent or addSurvey. Dates come back from
 * DateTimePickerDialog into selectedStartDate and selectedEndDate. The image flows from the popup
 * menu through the presenter's permission and intent callbacks to onActivityResult and
 * updatePicture.
 */
package pt.talvenor.bravon.kit.ui.views.survey.create

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu

import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import java.util.Calendar

import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.helpers.validators.URLValidator
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.pickers.DateTimePickerDialog

/**
 * View side of SurveyCreateContract. Apart from its views, it keeps only the two picked dates and
 * the save item, and leaves saving, picture handling and live validation to the presenter from
 * BaseFragment.
 */
class SurveyCreateFragment : BaseFragment<SurveyCreateContract.Presenter>(), SurveyCreateContract.View, View.OnClickListener, DateTimePickerDialog.OnDateTimeSetListener {
    private lateinit var surveyTitleLayout: TextInputLayoutForm
    private lateinit var surveyTitle: EditTextForm
    private lateinit var surveyQuestionLayout: TextInputLayoutForm
    private lateinit var surveyQuestion: EditTextForm
    private lateinit var surveyAnswer1Layout: TextInputLayoutForm
    private lateinit var surveyAnswer1: EditTextForm
    private lateinit var surveyAnswer2Layout: TextInputLayoutForm
    private lateinit var surveyAnswer2: EditTextForm
    private lateinit var surveyAnswer3: EditTextForm
    private lateinit var surveyAnswer4: EditTextForm
    private lateinit var surveyAnswer5: EditTextForm
    private lateinit var surveyStartDateLayout: TextInputLayoutForm
    private lateinit var surveyStartDate: EditTextForm
    private lateinit var surveyEndDateLayout: TextInputLayoutForm
    private lateinit var surveyEndDate: EditTextForm
    private lateinit var surveyImage: ImageView
    private lateinit var surveyLinkLayout: TextInputLayoutForm
    private lateinit var surveyLink: EditTextForm
    /**
     * Kept as a field so it can be hidden together with the start date fields in survey mode; the
     * end date button is only looked up to attach its click listener.
     */
    private lateinit var surveyStartDateButton: View

    private lateinit var surveyTitleText: AppTextView
    private lateinit var surveyQuestionText: AppTextView
    private lateinit var surveyAnswerText: AppTextView
    private lateinit var surveyStartDateText: AppTextView
    private lateinit var surveyEndDateText: AppTextView
    private lateinit var surveyLinkText: AppTextView
    /**
     * Captured in onPrepareOptionsMenu. It is null until the menu is first prepared, so
     * setSaveButtonStatus calls made before that have no effect.
     */
    private var actionSaveMenuItem: MenuItem? = null
    /**
     * Used only for the optional link, and only in event mode.
     */
    private val urlValidator: URLValidator = URLValidator()
    /**
     * Epoch milliseconds of the picked day at 23:59:59, written only by onDateTimeSet and null
     * until the user picks a date. The text fields show the same day formatted, but these values
     * are what reach the presenter.
     */
    private var selectedStartDate: Long? = null
    private var selectedEndDate: Long? = null

    companion object {
        /**
         * Fully qualified class name, so it differs from every other class's TAG.
         */
        val TAG: String = SurveyCreateFragment::class.java.name

        /**
         * Attaches an empty arguments Bundle. Nothing in this class reads arguments; the mode
         * comes from the presenter.
         */
        fun newInstance(): SurveyCreateFragment {
            val args = Bundle()
            val fragment = SurveyCreateFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and there
        // would be no save item.
        setHasOptionsMenu(true)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_survey_create, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        surveyTitleLayout = view.findViewById(R.id.surveyTitleLayout)
        surveyTitle = view.findViewById(R.id.surveyTitle)
        surveyQuestionLayout = view.findViewById(R.id.surveyQuestionLayout)
        surveyQuestion = view.findViewById(R.id.surveyQuestion)
        surveyAnswer1Layout = view.findViewById(R.id.surveyAnswer1Layout)
        surveyAnswer1 = view.findViewById(R.id.surveyAnswer1)
        surveyAnswer2Layout = view.findViewById(R.id.surveyAnswer2Layout)
        surveyAnswer2 = view.findViewById(R.id.surveyAnswer2)
        surveyAnswer3 = view.findViewById(R.id.surveyAnswer3)
        surveyAnswer4 = view.findViewById(R.id.surveyAnswer4)
        surveyAnswer5 = view.findViewById(R.id.surveyAnswer5)
        surveyStartDateLayout = view.findViewById(R.id.surveyStartDateLayout)
        surveyStartDate = view.findViewById(R.id.surveyStartDate)
        surveyEndDateLayout = view.findViewById(R.id.surveyEndDateLayout)
        surveyEndDate = view.findViewById(R.id.surveyEndDate)
        surveyImage = view.findViewById(R.id.surveyImage)
        surveyLinkLayout = view.findViewById(R.id.surveyLinkLayout)
        surveyLink = view.findViewById(R.id.surveyLink)
        surveyTitleText = view.findViewById(R.id.surveyTitleText)
        surveyQuestionText = view.findViewById(R.id.surveyQuestionText)
        surveyAnswerText = view.findViewById(R.id.surveyAnswerText)
        surveyStartDateText = view.findViewById(R.id.surveyStartDateText)
        surveyEndDateText = view.findViewById(R.id.surveyEndDateText)
        surveyLinkText = view.findViewById(R.id.surveyLinkText)
        surveyStartDateButton = view.findViewById(R.id.surveyStartDateButton)

        // Focusing either date field opens the same picker as its button. The field's id is passed
        // as the tag that onDateTimeSet later uses to tell which date was picked.
        surveyStartDate.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onClickDatePicker(R.id.surveyStartDate)
            }
        }
        surveyEndDate.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onClickDatePicker(R.id.surveyEndDate)
            }
        }


        view.findViewById<View>(R.id.surveyStartDateButton).setOnClickListener(this)
        view.findViewById<View>(R.id.surveyEndDateButton).setOnClickListener(this)
        view.findViewById<View>(R.id.addSurveyImage).setOnClickListener(this)

        // Only the SURVEY key selects survey mode here; any other viewType, including a null
        // presenter, gets the event layout. Survey mode hides the start date and link, and
        // validate checks those only for EVENT.
        val presenter = getPresenter()
        if (presenter?.viewType == WallEvent.TYPE.SURVEY.key) {
            surveyTitle.hint = getString(R.string.survey_title_hint)
            // The appended asterisk marks fields that validate requires. In survey mode the start
            // date label gets none because that field is hidden and unchecked.
            surveyTitleText.text = getString(R.string.survey_title) + " *"
            surveyQuestionText.text = getString(R.string.survey_question) + " *"
            surveyAnswerText.text = getString(R.string.survey_answers) + " *"
            surveyStartDateText.text = getString(R.string.survey_start_date)
            surveyStartDate.hint = getString(R.string.survey_start_date_hint)
            surveyEndDateText.text = getString(R.string.survey_end_date) + " *"
            surveyEndDate.hint = getString(R.string.survey_end_date_hint)
            surveyStartDateText.visibility = View.GONE
            surveyStartDateLayout.visibility = View.GONE
            surveyStartDateButton.visibility = View.GONE
            surveyLinkText.visibility = View.GONE
            surveyLinkLayout.visibility = View.GONE

        } else {
            // Event mode prefills the first two answers with the yes and no strings, which
            // satisfies the required answer checks unless the user clears them.
            surveyAnswer1.setText(getString(R.string.yes))
            surveyAnswer2.setText(getString(R.string.no))

            surveyTitle.hint = getString(R.string.survey_event_title_hint)
            surveyTitleText.text = getString(R.string.survey_event_title) + " *"
            surveyQuestionText.text = getString(R.string.survey_event_question) + " *"
            surveyAnswerText.text = getString(R.string.survey_event_answers) + " *"
            surveyStartDateText.text = getString(R.string.survey_event_start_date) + " *"
            surveyStartDate.hint = getString(R.string.survey_event_start_date_hint)
            surveyEndDateText.text = getString(R.string.survey_event_end_date) + " *"
            surveyEndDate.hint = getString(R.string.survey_event_end_date_hint)
            surveyStartDateText.visibility = View.VISIBLE
            surveyStartDateLayout.visibility = View.VISIBLE
            surveyStartDateButton.visibility = View.VISIBLE
            surveyLinkText.visibility = View.VISIBLE
            surveyLinkLayout.visibility = View.VISIBLE
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Registers only the title, the question, the first two answers and the end date for live
        // validation; the start date and link are checked only by validate on save. This runs on
        // every resume, so the presenter receives the fields again each time the fragment returns
        // to the foreground.
        getPresenter()?.subscribeFormValidation(
                surveyTitle,
                surveyQuestion,
                surveyAnswer1,
                surveyAnswer2,
                surveyEndDate
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Runs each time the menu is prepared, so the save item starts disabled after every
        // invalidation. It stays disabled until the presenter calls setSaveButtonStatus to enable
        // it.
        val item = menu.findItem(R.id.actionSave)
        actionSaveMenuItem = item
        actionSaveMenuItem?.isEnabled = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            // validate marks every invalid field at once. If it fails, nothing is sent and the
            // user sees only the field errors.
            if (validate()) {
                val presenter = getPresenter()
                // The event path sends both dates and the link; the survey path below sends only
                // the end date, matching the fields each mode shows. Optional answers 3 to 5 and
                // an empty link are passed as empty strings.
                if (presenter?.viewType == WallEvent.TYPE.EVENT.key) {
                    val title = surveyTitle.text.toString()
                    val question = surveyQuestion.text.toString()
                    val answer1 = surveyAnswer1.text.toString()
                    val answer2 = surveyAnswer2.text.toString()
                    val answer3 = surveyAnswer3.text.toString()
                    val answer4 = surveyAnswer4.text.toString()
                    val answer5 = surveyAnswer5.text.toString()
                    val link = surveyLink.text.toString()
                    presenter?.addEvent(
                            title,
                            question,
                            answer1,
                            answer2,
                            answer3,
                            answer4,
                            answer5,
                            selectedStartDate,
                            selectedEndDate,
                            link
                    )
                } else {
                    val title = surveyTitle.text.toString()
                    val question = surveyQuestion.text.toString()
                    val answer1 = surveyAnswer1.text.toString()
                    val answer2 = surveyAnswer2.text.toString()
                    val answer3 = surveyAnswer3.text.toString()
                    val answer4 = surveyAnswer4.text.toString()
                    val answer5 = surveyAnswer5.text.toString()
                    presenter?.addSurvey(
                            title,
                            question,
                            answer1,
                            answer2,
                            answer3,
                            answer4,
                            answer5,
                            selectedEndDate
                    )
                }
            }
        }

        // Returned for every item, including save, so the base class decides whether the click
        // counts as handled.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the presenter with the outcome of live validation; ignored while
     * actionSaveMenuItem is still null.
     */
    override fun setSaveButtonStatus(enabled: Boolean) {
        actionSaveMenuItem?.isEnabled = enabled
    }

    /**
     * The host activity must be SurveyCreateActivity, or the cast throws ClassCastException. The
     * success snackbar is shown on this fragment's view before control passes to that activity's
     * setResultBack.
     */
    override fun addSurveySuccess() {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.survey_create_success))
        (activity as SurveyCreateActivity).setResultBack()
    }

    /**
     * Returns true only when read and write storage are both already granted. Otherwise it
     * requests just the first missing permission with code 600 and returns false, so the caller
     * has to ask again after the user answers. When read is missing, write is asked about only on
     * a later call.
     */
    override fun onRequestGalleryPermission(): Boolean {
        var permissions = false
        val activity: Activity = requireActivity()
        if (ActivityCompat.checkSelfPermission(
                        activity.applicationContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 600)
        } else {
            if (ActivityCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 600)
            } else {
                permissions = true
            }
        }
        return permissions
    }

    /**
     * Same stepwise scheme with request code 500: camera first, then read storage, then write
     * storage. Each call makes one request, and the result is true only when all three are
     * granted.
     */
    override fun onRequestCameraPermission(): Boolean {
        var permissions = false
        val activity: Activity = requireActivity()
        if (ActivityCompat.checkSelfPermission(
                        activity.applicationContext,
                        Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 500)
        } else {
            if (ActivityCompat.checkSelfPermission(
                            activity.applicationContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 500)
            } else {
                if (ActivityCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 500)
                } else {
                    permissions = true
                }
            }
        }
        return permissions
    }

    /**
     * Fragment-level startActivityForResult sends the result to this fragment's onActivityResult,
     * which forwards the same request code to the presenter.
     */
    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun updatePicture(bitmap: Bitmap, path: String) {
        surveyImage.setImageBitmap(bitmap)
    }

    /**
     * Glide loads the URL asynchronously and cross-fades it into surveyImage, replacing whatever
     * image was shown before.
     */
    override fun updatePicture(url: String) {
        val requestBuilder: RequestBuilder<Drawable> =
                Glide.with(requireContext())
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
        requestBuilder.into(surveyImage)
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id falls through the when and does nothing.
        when (view?.id) {
            R.id.surveyStartDateButton -> onClickDatePicker(R.id.surveyStartDate)
            R.id.surveyEndDateButton -> onClickDatePicker(R.id.surveyEndDate)
            R.id.addSurveyImage -> view?.let {
                showPopup(it)
            }
        }
    }

    /**
     * Checks every rule without stopping early, so all invalid fields show their errors together.
     * Each passing field has its error cleared and is marked validated. Returns true only if no
     * check failed.
     */
    private fun validate(): Boolean {
        var needToVerifyLinkURL = false
        var validated = true

        // isNullOrEmpty counts a field holding only spaces as filled.
        if (surveyTitle.text.isNullOrEmpty()) {
            surveyTitleLayout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
            surveyTitleLayout.setValidated(false)
            surveyTitleLayout.isErrorEnabled = true
            validated = false
        } else {
            surveyTitleLayout.isErrorEnabled = false
            surveyTitleLayout.setValidated(true)
        }

        if (surveyQuestion.text.isNullOrEmpty()) {
            surveyQuestionLayout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
            surveyQuestionLayout.setValidated(false)
            surveyQuestionLayout.isErrorEnabled = true
            validated = false
        } else {
            surveyQuestionLayout.isErrorEnabled = false
            surveyQuestionLayout.setValidated(true)
        }

        if (surveyAnswer1.text.isNullOrEmpty()) {
            surveyAnswer1Layout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
            surveyAnswer1Layout.setValidated(false)
            surveyAnswer1Layout.isErrorEnabled = true
            validated = false
        } else {
            surveyAnswer1Layout.isErrorEnabled = false
            surveyAnswer1Layout.setValidated(true)
        }

        if (surveyAnswer2.text.isNullOrEmpty()) {
            surveyAnswer2Layout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
            surveyAnswer2Layout.setValidated(false)
            surveyAnswer2Layout.isErrorEnabled = true
            validated = false
        } else {
            surveyAnswer2Layout.isErrorEnabled = false
            surveyAnswer2Layout.setValidated(true)
        }

        if (surveyEndDate.text.isNullOrEmpty()) {
            surveyEndDateLayout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
            surveyEndDateLayout.setValidated(false)
            surveyEndDateLayout.isErrorEnabled = true
            validated = false
        } else {
            surveyEndDateLayout.isErrorEnabled = false
            surveyEndDateLayout.setValidated(true)
        }

        // The start date is required only for EVENT, since survey mode hides that field.
        if (getPresenter()?.viewType == WallEvent.TYPE.EVENT.key) {
            if (surveyStartDate.text.isNullOrEmpty()) {
                surveyStartDateLayout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
                surveyStartDateLayout.setValidated(false)
                surveyStartDateLayout.isErrorEnabled = true
                validated = false
            } else {
                surveyStartDateLayout.isErrorEnabled = false
                surveyStartDateLayout.setValidated(true)
            }
        }

        if (surveyEndDate.text.isNullOrEmpty()) {
            surveyEndDateLayout.error = AppError.ERROR_EMPTY_FIELD.getMessage(context)
            surveyEndDateLayout.setValidated(false)
            surveyEndDateLayout.isErrorEnabled = true
            validated = false
        } else {
            surveyEndDateLayout.isErrorEnabled = false
            surveyEndDateLayout.setValidated(true)
        }

        // The link is optional and only checked for events
        if (getPresenter()?.viewType == WallEvent.TYPE.EVENT.key) {
            if (!surveyLink.text.isNullOrEmpty())
                needToVerifyLinkURL = true
        }

        if (needToVerifyLinkURL) {
            if (!urlValidator.validate(surveyLink.text.toString())) {
                surveyLinkLayout.error = AppError.ERROR_INVALID_URL.getMessage(context)
                surveyLinkLayout.setValidated(false)
                surveyLinkLayout.isErrorEnabled = true
                validated = false
            } else {
                surveyLinkLayout.isErrorEnabled = false
                surveyLinkLayout.setValidated(true)
            }
        }

        return validated
    }

    /**
     * The popup offers camera or gallery, and the choice is forwarded to the presenter to start
     * the matching picture flow.
     */
    private fun showPopup(v: View) {
        val popup = PopupMenu(getActivity(), v)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.popup_menu_camera, popup.menu)

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.itemMenuCamera -> getPresenter()?.startCameraPicture()
                R.id.itemMenuGallery -> getPresenter()?.startGalleryPicture()
            }

            // Returning false reports the item click as not consumed by this listener.
            false
        }
        popup.show()
    }

    /**
     * tag is the id of the date field being edited, and the dialog passes it back to onDateTimeSet
     * as picker. The dialog opens on the stored date for that field, or on today if none is
     * stored. Example: with a start of 10 March picked, the end picker cannot go before 10 March
     * 23:59:59.
     */
    private fun onClickDatePicker(tag: Int) {
        val minDate = Calendar.getInstance()
        val currentDate = Calendar.getInstance()
        // Moving minDate to the end of today keeps it in step with stored dates, which
        // onDateTimeSet also fixes at 23:59:59.
        minDate.set(Calendar.HOUR_OF_DAY, 23)
        minDate.set(Calendar.MINUTE, 59)
        minDate.set(Calendar.SECOND, 59)

        if (tag == R.id.surveyStartDate) {
            if (selectedStartDate != null)
                currentDate.timeInMillis = selectedStartDate ?: 0L
        } else if (tag == R.id.surveyEndDate) {
            if (selectedEndDate != null)
                currentDate.timeInMillis = selectedEndDate ?: 0L
            // Only the end picker is limited by the chosen start; the start picker's minimum stays
            // at the end of today.
            if (selectedStartDate != null)
                minDate.timeInMillis = selectedStartDate ?: 0L
        }

        // The accent colour is passed to the dialog so the picker uses the app's accent.
        val accent = ResourcesCompat.getColor(resources, R.color.colorAccent, null)

        // Uses the activity's framework fragmentManager, which is null if the fragment has no
        // activity. This fragment is the listener that receives the picked date.
        DateTimePickerDialog.newInstanceDate(
                tag,
                currentDate,
                minDate,
                activity?.fragmentManager,
                accent,
                this
        )
    }

    /**
     * Ignores the picked hour, minute and second and fixes the time at 23:59:59 on the chosen day.
     * monthOfYear goes straight into Calendar.set, so it must be zero based.
     */
    override fun onDateTimeSet(picker: Int, year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int, second: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        if (picker == R.id.surveyStartDate) {
            selectedStartDate = calendar.timeInMillis
            surveyStartDate.setText(Utils.formatDate(calendar.timeInMillis, "dd / MM / yyyy"))
            // Keeps the end date from falling before the start: with an end of 5 May and a new
            // start of 8 May, the end also becomes 8 May. A first start pick also fills an empty
            // end date.
            if (selectedEndDate == null || (selectedEndDate ?: 0L) < (selectedStartDate ?: 0L)) {
                selectedEndDate = calendar.timeInMillis
                surveyEndDate.setText(Utils.formatDate(calendar.timeInMillis, "dd / MM / yyyy"))
            }
        } else if (picker == R.id.surveyEndDate) {
            // Picking the end date never changes the start date; only the minDate set in
            // onClickDatePicker keeps it from going earlier.
            selectedEndDate = calendar.timeInMillis
            surveyEndDate.setText(Utils.formatDate(calendar.timeInMillis, "dd / MM / yyyy"))
        }
    }

    override fun onCancelTimeSet(picker: Int) {
        // NOT USED
    }

    /**
     * Cancelled or failed results are dropped. On RESULT_OK the request code lets the presenter
     * tell camera results from gallery results, and data may be null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            getPresenter()?.onGetMediaPicture(requestCode, data)
        }
    }
}
