/*
 * Edits a lead in a form with organization, nationality, end date, owner and a three-step
 * condition indicator, and hands the result back to the calling activity. The presenter fills the
 * form through showLeadInfo, which replaces the working `lead`. Each picker writes its choice
 * straight into `lead`, but the organization text is copied only when Save is pressed. validate
 * then checks the fields in order and passes the lead to the presenter. onSaveSuccess returns it
 * as a parcelable extra with RESULT_OK and finishes the activity.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.add_lead

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.androidquery.AQuery

import java.util.Calendar
import java.util.Date

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.LeadConditionKeys
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogNationalityListFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogUserListSelectionFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.pickers.DateTimePickerDialog
import pt.talvenor.tools.views.CircleImageView

/**
 * Acts as the presenter's view and as the listener for the date picker, nationality dialog and
 * click events; all six clickable views share the single onClick dispatcher.
 */
class AddLeadFragment : BaseFragment<AddLeadContract.Presenter>(), AddLeadContract.View, DateTimePickerDialog.OnDateTimeSetListener, DialogNationalityListFragment.OnDialogPopupSelectionListener, View.OnClickListener {

    companion object {
        val TAG = AddLeadFragment::class.java.name
        /**
         * Extra key under which onSaveSuccess puts the saved lead in the result Intent.
         */
        var LEAD = "AddLeadFragment.LEAD"

        /**
         * The arguments Bundle is left empty; nothing in this class reads it.
         */
        fun newInstance(): AddLeadFragment {
            val frequencyFragment = AddLeadFragment()

            val args = Bundle()

            frequencyFragment.arguments = args

            return frequencyFragment
        }
    }

    /**
     * Working copy of the lead being edited; every picker and condition button mutates it in
     * place, and showLeadInfo swaps in a new instance.
     */
    var lead: Lead = Lead()
    /**
     * True when the shown lead's owner id equals the current user's id; it stops
     * onOwnerLayoutClicked from asking for the user list. It stays at its last value when a lead
     * without owner is shown.
     */
    var isOwner = false

    lateinit var organizationLayout: TextInputLayoutForm
    lateinit var organization: EditTextForm
    lateinit var nationalityLayout: TextInputLayoutForm
    lateinit var nationality: EditTextForm
    lateinit var nationalityImgView: CircleImageView
    lateinit var dateLayout: TextInputLayoutForm
    lateinit var date: EditTextForm
    lateinit var ownerText: AppTextView
    /**
     * Holds the colours the owner label was inflated with, so showLeadInfo can restore them after
     * greying the label for an earlier lead.
     */
    private lateinit var ownerTextColors: ColorStateList
    lateinit var ownerName: AppTextView
    /**
     * Views of the condition indicator; only setConditionLayout recolours them.
     */
    lateinit var needDiscoveredLine: ConstraintLayout
    lateinit var leadPoint: ConstraintLayout
    lateinit var proposalPoint: ConstraintLayout
    lateinit var needDiscovered: ConstraintLayout
    lateinit var proposalLine: ConstraintLayout
    lateinit var needDiscoveredText: AppTextView
    lateinit var proposalText: AppTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the Save action does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_new_lead, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every lateinit view is bound before super.onViewCreated runs at the end, so the fields
        // are set before the base class's onViewCreated runs.
        organizationLayout = view.findViewById(R.id.organizationLayout)
        organization = view.findViewById(R.id.organization)

        nationalityLayout = view.findViewById(R.id.nationalityLayout)
        nationality = view.findViewById(R.id.nationality)

        dateLayout = view.findViewById(R.id.dateLayout)
        date = view.findViewById(R.id.date)

        nationalityImgView = view.findViewById(R.id.nationalityImgView)

        ownerText = view.findViewById(R.id.ownerText)
        ownerTextColors = ownerText.textColors
        ownerName = view.findViewById(R.id.ownerName)

        needDiscoveredLine = view.findViewById(R.id.needDiscoveredLine)
        leadPoint = view.findViewById(R.id.leadPoint)
        proposalPoint = view.findViewById(R.id.proposalPoint)
        needDiscovered = view.findViewById(R.id.needDiscovered)
        proposalLine = view.findViewById(R.id.proposalLine)
        needDiscoveredText = view.findViewById(R.id.needDiscoveredText)
        proposalText = view.findViewById(R.id.proposalText)

        // All six clickable areas share this fragment as listener and are told apart by id in
        // onClick.
        view.findViewById<View>(R.id.ownerLayout).setOnClickListener(this)
        view.findViewById<View>(R.id.editNationality).setOnClickListener(this)
        view.findViewById<View>(R.id.editDate).setOnClickListener(this)
        view.findViewById<View>(R.id.leadsBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.needsDiscoveredBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.proposalBtn).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                // The organization field is read into the lead only here, so text typed but not
                // saved never reaches `lead`; validate may stop early, and super's result is
                // returned either way.
                lead.company = organization.text.toString()
                validate()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null condition becomes an empty string, which matches none of the branches in
     * setConditionLayout, so the indicator keeps whatever colours it already had.
     */
    override fun showLeadInfo(lead: Lead) {
        this.lead = lead
        organization.setText(lead.company)
        val aq = AQuery(context)
        val imgUrlNationality: String?
        imgUrlNationality = lead.country?.flag?.thumb
        // A null or empty thumb URL shows the placeholder drawable directly; otherwise AQuery
        // loads the URL, with the same drawable as its fallback.
        if (imgUrlNationality != null && !imgUrlNationality.isEmpty()) {
            aq.id(nationalityImgView).image(lead.country?.flag?.thumb, true, true, 0, R.drawable.ic_no_language, null, -2)
        } else {
            nationalityImgView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_language, null))
        }
        nationality.setText(lead.country?.native)
        // Shows the end date with day, month and four-digit year separated by spaced slashes.
        date.setText(Utils.formatDate(lead.endDate, "dd / MM / yyyy"))
        setConditionLayout(lead.condition ?: "")
        // With no owner the name is blanked and isOwner is not touched, so it keeps its value from
        // the last lead shown.
        if (lead.owner != null) {
            isOwner = lead.owner?._id == UiCacheMemory.USER_ME?._id
            // Greys the owner label for the user's own leads, whose owner row is not editable,
            // and restores the inflated colour otherwise.
            if (isOwner) ownerText.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
            else ownerText.setTextColor(ownerTextColors)
            ownerName.text = lead.owner?.username ?: ""
        } else ownerName.text = ""
    }

    override fun onSaveSuccess() {
        val intent = Intent()
        // The lead is put as a Parcelable so the caller can read it back under the LEAD key.
        intent.putExtra(LEAD, lead as Parcelable)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun showNationalityDialog(nationalities: ArrayList<Country>) {
        // The lead's current country is passed as the preselection, and this fragment receives the
        // choice in onNationalitySelected.
        DialogNationalityListFragment.newInstance(nationalities, lead.country, arrayListOf(), false, false, this).show(childFragmentManager, "")
    }

    /**
     * The chosen time of day is ignored; only the date counts. Calendar.set does not reset the
     * millisecond field, so the stored value keeps the milliseconds of the moment getInstance was
     * called. Picking the same day twice can therefore give endDate values that differ by some
     * milliseconds.
     */
    override fun onDateTimeSet(picker: Int, year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int, second: Int) {
        val calendar = Calendar.getInstance()
        // The lead ends at the last second of the chosen day
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59)
        lead.endDate = calendar.timeInMillis
        date.setText(Utils.formatDate(lead.endDate, "dd / MM / yyyy"))
    }

    override fun onCancelTimeSet(picker: Int) {}

    /**
     * Writes the picked country into the lead and refreshes the flag with the same null-or-empty
     * fallback used in showLeadInfo.
     */
    override fun onNationalitySelected(nationality: Country) {
        val aq = AQuery(context)
        lead.country = nationality
        val imgUrlNationality: String? = lead.country?.flag?.thumb
        if (imgUrlNationality != null && !imgUrlNationality.isEmpty()) {
            aq.id(nationalityImgView).image(lead.country?.flag?.thumb, true, true, 0, R.drawable.ic_no_language, null, -2)
        } else {
            nationalityImgView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_language, null))
        }
        this.nationality.setText(nationality.native)
    }

    /**
     * The body is empty, so a multi-selection callback leaves the lead unchanged.
     */
    override fun onNationalitiesSelected(nationalities: ArrayList<Country>) {
    }

    override fun showUserListDialog() {
        // The current owner, if any, is passed as the preselection; with no owner the dialog gets
        // null.
        val users: ArrayList<User>? = if (lead.owner != null) arrayListOf(lead.owner!!) else null
        DialogUserListSelectionFragment.showInstance(childFragmentManager, users, true, object : DialogUserListSelectionFragment.OnDialogPopupSelectionListener {
            override fun onSaveUserList(users: ArrayList<User>) {
                Log.e("TEST", "Selected users: ${users.size}")
                // Only the first selected user becomes the owner. A user without a username is
                // shown with the unknown_user string. An empty selection clears both the owner and
                // the displayed name.
                if (users.size > 0) {
                    this@AddLeadFragment.lead.owner = users.first()
                    this@AddLeadFragment.ownerName.text = users.first().username
                            ?: getString(R.string.unknown_user)
                } else {
                    this@AddLeadFragment.lead.owner = null
                    this@AddLeadFragment.ownerName.text = ""
                }
            }
        }, false)
    }

    /**
     * A null view or an id not listed here is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ownerLayout -> onOwnerLayoutClicked()
            R.id.editNationality -> onEditNationalityClicked()
            R.id.editDate -> onEditDate()
            R.id.leadsBtn -> onLeadsClicked()
            R.id.needsDiscoveredBtn -> onNeedDiscoveredClicked()
            R.id.proposalBtn -> onProposalClicked()
        }
    }

    private fun onOwnerLayoutClicked() {
        // Leads owned by the current user cannot be reassigned from here; for others the presenter
        // is asked for the user list.
        if (!isOwner) {
            presenter?.loadUserList()
        }
    }

    private fun onEditNationalityClicked() {
        // Reuses the cached country list when it has entries and asks the presenter to fetch it
        // only when the cache is empty.
        if (UiCacheMemory.COUNTRIES.size > 0) {
            showNationalityDialog(UiCacheMemory.COUNTRIES)
        } else {
            presenter?.getNationalityList()
        }
    }

    private fun onEditDate() {
        // The current time is passed as both the initial and the minimum date. The picker id 1
        // comes back as `picker` in onDateTimeSet, which does not check it.
        val calendar = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        minDate.timeInMillis = Date().time
        calendar.timeInMillis = Date().time
        val color = ResourcesCompat.getColor(resources, R.color.colorAccent, null)
        DateTimePickerDialog.newInstanceDate(1, calendar, minDate, activity?.fragmentManager, color, this)
    }

    /**
     * Each condition button recolours the indicator first and then stores the matching key on the
     * lead.
     */
    private fun onLeadsClicked() {
        setConditionLayout(LeadConditionKeys.Leads.key)
        lead.condition = LeadConditionKeys.Leads.key
    }

    private fun onNeedDiscoveredClicked() {
        setConditionLayout(LeadConditionKeys.NeedDiscovered.key)
        lead.condition = LeadConditionKeys.NeedDiscovered.key
    }

    private fun onProposalClicked() {
        setConditionLayout(LeadConditionKeys.Proposal.key)
        lead.condition = LeadConditionKeys.Proposal.key
    }

    /**
     * Colours the indicator as progressive steps. For the Leads key, the later line,
     * need-discovered step, proposal line and proposal point are greyed. For NeedDiscovered, only
     * the first line and step are coloured. For Proposal, all are coloured. leadPoint is never
     * changed, and an unknown key leaves every view as it was.
     */
    private fun setConditionLayout(condition: String) {
        if (condition == LeadConditionKeys.Leads.key) {
            needDiscoveredLine.setBackgroundColor(ContextCompat.getColor(context!!, R.color.separator_bar_color))
            needDiscovered.setBackground(ContextCompat.getDrawable(context!!, R.drawable.background_light_gray_rounded_corners))
            proposalLine.setBackgroundColor(ContextCompat.getColor(context!!, R.color.separator_bar_color))
            proposalPoint.setBackground(ContextCompat.getDrawable(context!!, R.drawable.background_light_gray_rounded_corners))
            proposalText.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
            needDiscoveredText.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
        } else if (condition == LeadConditionKeys.NeedDiscovered.key) {
            needDiscoveredLine.setBackgroundColor(ContextCompat.getColor(context!!, R.color.background_button))
            needDiscovered.setBackground(ContextCompat.getDrawable(context!!, R.drawable.background_button))
            proposalLine.setBackgroundColor(ContextCompat.getColor(context!!, R.color.separator_bar_color))
            proposalPoint.setBackground(ContextCompat.getDrawable(context!!, R.drawable.background_light_gray_rounded_corners))
            proposalText.setTextColor(ContextCompat.getColor(context!!, R.color.text_hint))
            needDiscoveredText.setTextColor(ContextCompat.getColor(context!!, R.color.background_button))
        } else if (condition == LeadConditionKeys.Proposal.key) {
            needDiscoveredLine.setBackgroundColor(ContextCompat.getColor(context!!, R.color.background_button))
            needDiscovered.setBackground(ContextCompat.getDrawable(context!!, R.drawable.background_button))
            proposalLine.setBackgroundColor(ContextCompat.getColor(context!!, R.color.background_button))
            proposalPoint.setBackground(ContextCompat.getDrawable(context!!, R.drawable.background_button))
            proposalText.setTextColor(ContextCompat.getColor(context!!, R.color.background_button))
            needDiscoveredText.setTextColor(ContextCompat.getColor(context!!, R.color.background_button))
        }
    }

    /**
     * Checks company, country and end date in that order and returns at the first failure, so
     * later layouts keep their previous error state. For example, with an empty company and no
     * country, only the organization field shows an error.
     */
    private fun validate() {
        if (lead.company.isNullOrEmpty()) {
            organizationLayout.setError(AppError.ERROR_EMPTY_FIELD.getMessage(context))
            organizationLayout.setValidated(false)
            organizationLayout.isErrorEnabled = true
            return
        } else {
            organizationLayout.isErrorEnabled = false
            organizationLayout.setValidated(true)
        }
        if (lead.country == null) {
            nationalityLayout.setError(AppError.ERROR_EMPTY_FIELD.getMessage(context))
            nationalityLayout.setValidated(false)
            nationalityLayout.isErrorEnabled = true
            return
        } else {
            nationalityLayout.isErrorEnabled = false
            nationalityLayout.setValidated(true)
        }
        if (lead.endDate == null) {
            dateLayout.setError(AppError.ERROR_EMPTY_FIELD.getMessage(context))
            dateLayout.setValidated(false)
            dateLayout.isErrorEnabled = true
            return
        } else {
            dateLayout.isErrorEnabled = false
            dateLayout.setValidated(true)
        }
        // A lead owned by the current user is saved without an explicit owner
        if (lead.owner?._id == UiCacheMemory.USER_ME?._id) lead.owner = null
        // A lead saved without a condition being picked is stored with the Leads key.
        if (lead.condition == null) lead.condition = LeadConditionKeys.Leads.key
        // Runs only after all three checks pass and after the owner and condition adjustments
        // above.
        presenter?.saveLead(lead)
    }

}
