/*
 * Shows one candidate's profile and, when the presenter reports the candidate as referenced by the
 * current user, lets that user edit it and save it through the presenter. showCandidateInfo keeps
 * the Candidate in a field and builds one of two modes: editable forms with removal adapters, or a
 * read-only layout with plain adapters and "unknown" placeholders. Click handlers, dialog
 * callbacks and the date picker all change that one stored Candidate in place, then refresh the
 * matching list adapter. Selecting an options item copies the text fields into the candidate and
 * runs validate, which creates or updates it only when every required field is filled. A photo
 * goes from the popup to the presenter, out through startActivityForResult, and back to the
 * presenter through onActivityResult.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.Calendar

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.SoftSkills
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.HardSkillsListAdapter
import pt.talvenor.bravon.kit.ui.adapter.LanguageListAdapter
import pt.talvenor.bravon.kit.ui.adapter.RemovalLanguageAdapter
import pt.talvenor.bravon.kit.ui.adapter.SimpleRemovalAdapter
import pt.talvenor.bravon.kit.ui.adapter.SimpleTextAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogAddressAutocompleteFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogGenericSoftskillsFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogLanguageListFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogNationalityListFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogSimpleTextSelectionFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.tools.pickers.DateTimePickerDialog
import pt.talvenor.tools.views.CircleImageView

/**
 * Implements each dialog's listener interface so the fragment can pass itself as the callback to
 * every dialog it opens and receive the user's choices directly.
 */
class CandidateDetailFragment : BaseFragment<CandidateDetailContract.Presenter>(),
        CandidateDetailContract.View,
        RemovalLanguageAdapter.OnRemoveListItemListener,
        SimpleRemovalAdapter.OnRemoveListItemListener,
        DialogSimpleTextSelectionFragment.OnDialogPopupSelectionListener,
        DialogNationalityListFragment.OnDialogPopupSelectionListener,
        DialogLanguageListFragment.OnDialogPopupSelectionListener,
        DialogGenericSoftskillsFragment.OnDialogPopupSelectionListener,
        DialogAddressAutocompleteFragment.OnDialogPopupSelectionListener,
        DateTimePickerDialog.OnDateTimeSetListener, View.OnClickListener {

    /**
     * Every lateinit view is assigned in onViewCreated. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var maleLayout: ConstraintLayout
    lateinit var femaleLayout: ConstraintLayout
    lateinit var firstNameLayout: TextInputLayoutForm
    lateinit var firstName: EditTextForm
    lateinit var lastNameLayout: TextInputLayoutForm
    lateinit var lastName: EditTextForm
    lateinit var birthdayLayout: TextInputLayoutForm
    lateinit var birthday: EditTextForm
    lateinit var addressLayout: TextInputLayoutForm
    lateinit var address: EditTextForm
    lateinit var nationalityLayout: TextInputLayoutForm
    lateinit var nationality: EditTextForm
    lateinit var emailLayout: TextInputLayoutForm
    lateinit var email: EditTextForm
    lateinit var phoneLayout: TextInputLayoutForm
    lateinit var phone: EditTextForm
    lateinit var genderLayout: TextInputLayoutForm
    lateinit var gender: EditTextForm
    lateinit var experienceLayout: TextInputLayoutForm
    lateinit var experience: EditTextForm
    lateinit var genderTitle: AppTextView
    lateinit var genderEditableLayout: ConstraintLayout
    lateinit var checkBoxMale: ImageView
    lateinit var checkBoxFemale: ImageView
    lateinit var editProfilePictureButton: ImageView
    lateinit var languagesList: RecyclerView
    lateinit var addLanguage: ConstraintLayout
    lateinit var experienceDomainList: RecyclerView
    lateinit var addDomain: ConstraintLayout
    lateinit var hardskillsList: RecyclerView
    lateinit var addSkill: ConstraintLayout
    lateinit var candidateImage: CircleImageView
    lateinit var nationalityImgView: CircleImageView
    lateinit var constraintLayout1: ConstraintLayout
    lateinit var constraintLayout2: ConstraintLayout

    /**
     * Only one adapter of each pair is ever created, chosen by mode in showCandidateInfo. The
     * removal adapters stay null in read-only mode, so their ?.update calls do nothing there.
     */
    private var languageAdapter: LanguageListAdapter? = null
    private var languageRemovalAdapter: RemovalLanguageAdapter? = null
    private var hardSkillsAdapter: HardSkillsListAdapter? = null
    private var hardSkillsRemovalAdapter: SimpleRemovalAdapter? = null
    private var experienceDomainAdapter: SimpleTextAdapter? = null
    private var experienceRemovalDomainAdapter: SimpleRemovalAdapter? = null
    /**
     * Null until showCandidateInfo runs. Every change goes through ?., so edits made before then
     * are dropped. validate also treats a null candidate as having no first name and stops at the
     * first-name error.
     */
    private var candidate: Candidate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks, and the save item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_candidate_detail, container, false)
    }

    /**
     * All views are bound and their listeners set before super.onViewCreated runs, so anything the
     * base class does from that call finds the lateinit fields already assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        candidateImage = view.findViewById(R.id.candidateImage)
        firstNameLayout = view.findViewById(R.id.first_nameLayout)
        firstName = view.findViewById(R.id.first_name)
        lastNameLayout = view.findViewById(R.id.lastNameLayout)
        lastName = view.findViewById(R.id.lastName)
        birthdayLayout = view.findViewById(R.id.birthdayLayout)
        birthday = view.findViewById(R.id.birthday)
        genderLayout = view.findViewById(R.id.genderLayout)
        gender = view.findViewById(R.id.gender)
        nationalityLayout = view.findViewById(R.id.nationalityLayout)
        nationality = view.findViewById(R.id.nationality)
        addressLayout = view.findViewById(R.id.addressLayout)
        address = view.findViewById(R.id.address)
        emailLayout = view.findViewById(R.id.emailLayout)
        email = view.findViewById(R.id.email)
        phoneLayout = view.findViewById(R.id.phoneLayout)
        phone = view.findViewById(R.id.phone)
        experienceLayout = view.findViewById(R.id.experienceLayout)
        experience = view.findViewById(R.id.experience)
        genderEditableLayout = view.findViewById(R.id.genderEditableLayout)
        maleLayout = view.findViewById(R.id.maleLayout)
        femaleLayout = view.findViewById(R.id.femaleLayout)
        checkBoxMale = view.findViewById(R.id.checkBoxMale)
        checkBoxFemale = view.findViewById(R.id.checkBoxFemale)
        editProfilePictureButton = view.findViewById(R.id.editProfilePictureButton)
        languagesList = view.findViewById(R.id.languagesList)
        addLanguage = view.findViewById(R.id.addLanguage)
        experienceDomainList = view.findViewById(R.id.experienceDomainList)
        addDomain = view.findViewById(R.id.addDomain)
        hardskillsList = view.findViewById(R.id.hardskillsList)
        addSkill = view.findViewById(R.id.addSkill)
        nationalityImgView = view.findViewById(R.id.nationalityImgView)
        constraintLayout1 = view.findViewById(R.id.constraintLayout1)
        constraintLayout2 = view.findViewById(R.id.constraintLayout2)
        genderTitle = view.findViewById(R.id.genderTitle)

        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by view id.
        maleLayout.setOnClickListener(this)
        femaleLayout.setOnClickListener(this)
        addSkill.setOnClickListener(this)
        addDomain.setOnClickListener(this)
        addLanguage.setOnClickListener(this)
        editProfilePictureButton.setOnClickListener(this)
        // These edit buttons are not kept in fields. Only their ids matter, for the dispatch in
        // onClick.
        view.findViewById<View>(R.id.editNationality).setOnClickListener(this)
        view.findViewById<View>(R.id.editAddress).setOnClickListener(this)
        view.findViewById<View>(R.id.editBirthday).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The save item is inflated only when the presenter exists and reports isReferencedByMe as
        // true. A null presenter counts as false.
        if (getPresenter()?.isReferencedByMe() == true) {
            inflater.inflate(R.menu.menu_save, menu)
        }
    }

    /**
     * The item id is not checked: any selected item copies first name, last name, email, phone and
     * experience from the fields into the candidate and then runs validate. softSkills is created
     * first so that experienceTime has an object to be stored on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (candidate?.softSkills == null) {
            candidate?.softSkills = SoftSkills()
        }
        candidate?.firstName = firstName.text.toString()
        candidate?.lastName = lastName.text.toString()
        candidate?.email = email.text.toString()
        candidate?.phone = phone.text.toString()

        // Empty text stores null rather than 0. Any other text goes through toIntOrNull(), so "12"
        // becomes 12 and text that is not a whole number in Int range also stores null.
        candidate?.softSkills?.experienceTime = if (experience.text.toString().isNotEmpty()) experience.text.toString().toIntOrNull() else null

        validate()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Ids that match no branch, including a null view, are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.maleLayout -> onMaleLayoutClick()
            R.id.femaleLayout -> onFemaleLayoutClick()
            R.id.addSkill -> onAddSkillClick()
            R.id.addDomain -> onAddDomainClicked()
            R.id.addLanguage -> onLanguageClick()
            R.id.editNationality -> onNationalityClick()
            R.id.editAddress -> onAddressClick()
            R.id.editBirthday -> onBirthdayClick()
            R.id.editProfilePictureButton -> onEditPhotoclick()
        }
    }

    /**
     * The check box's enabled flag serves as its checked state. Tapping an enabled male box clears
     * genre. Tapping a disabled one sets genre to "male" and disables the female box. For example,
     * genre "female" followed by a male tap gives genre "male", male enabled and female disabled.
     * Nothing changes unless the candidate is referenced by the current user.
     */
    private fun onMaleLayoutClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            if (checkBoxMale.isEnabled) {
                candidate?.genre = null
                checkBoxMale.isEnabled = false
            } else {
                candidate?.genre = "male"
                checkBoxMale.isEnabled = true
                checkBoxFemale.isEnabled = false
            }
        }
    }

    /**
     * Mirror of onMaleLayoutClick for "female", keeping at most one box enabled.
     */
    private fun onFemaleLayoutClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            if (checkBoxFemale.isEnabled) {
                candidate?.genre = null
                checkBoxFemale.isEnabled = false
            } else {
                candidate?.genre = "female"
                checkBoxFemale.isEnabled = true
                checkBoxMale.isEnabled = false
            }
        }
    }

    /**
     * Uses cached hard skills when the cache has any and opens the dialog at once. When the cache
     * is empty, it only asks the presenter to load them, and no dialog opens from this method.
     */
    private fun onAddSkillClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            if (UiCacheMemory.HARDSKILLS.size > 0) {
                showHardSkillsDialog(UiCacheMemory.HARDSKILLS)
            } else {
                getPresenter()?.getHardSkills()
            }
        }
    }

    /**
     * Same cache-or-load pattern as onAddSkillClick, for experience domains.
     */
    private fun onAddDomainClicked() {
        if (getPresenter()?.isReferencedByMe() == true) {
            if (UiCacheMemory.EXPERIENCE_DOMAINS.size > 0) {
                showExperienceDomain(UiCacheMemory.EXPERIENCE_DOMAINS)
            } else {
                getPresenter()?.getExperienceDomains()
            }
        }
    }

    /**
     * Same cache-or-load pattern, for languages. The presenter call passes false here and true
     * from onNationalityClick.
     */
    private fun onLanguageClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            if (UiCacheMemory.LANGUAGES.size > 0) {
                showLanguageDialog(UiCacheMemory.LANGUAGES)
            } else {
                getPresenter()?.getLanguages(false)
            }
        }
    }

    /**
     * Opens the nationality dialog from the cached COUNTRIES when it has entries. Otherwise it
     * calls getLanguages with true, not a separate countries method.
     */
    private fun onNationalityClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            if (UiCacheMemory.COUNTRIES.size > 0) {
                showNationalityDialog(UiCacheMemory.COUNTRIES)
            } else {
                getPresenter()?.getLanguages(true)
            }
        }
    }

    private fun onAddressClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            // The dialog reports back through onAddressSelected or onClear. The candidate's
            // address only changes in onClear and setUserAddress.
            DialogAddressAutocompleteFragment.newInstance(false, this).show(childFragmentManager, "")
        }
    }

    /**
     * The picker opens on the stored birthday, or on epoch millisecond 0 when none is set. The
     * earliest selectable date is 1 January 1900, since Calendar months start at 0. It is shown
     * through the activity's platform fragmentManager, and the chosen date arrives in
     * onDateTimeSet.
     */
    private fun onBirthdayClick() {
        if (getPresenter()?.isReferencedByMe() == true) {
            val calendar = Calendar.getInstance()
            val calendarMin = Calendar.getInstance()

            calendar.timeInMillis = candidate?.birthday ?: 0L
            calendarMin.set(1900, 0, 1)
            DateTimePickerDialog.newInstanceDate(0, calendar, calendarMin,
                    activity?.fragmentManager,
                    ResourcesCompat.getColor(resources, R.color.colorAccent, null),
                    this@CandidateDetailFragment)
        }
    }

    /**
     * The photo edit button only opens the camera/gallery popup. The presenter takes over once an
     * entry is picked.
     */
    private fun onEditPhotoclick() {
        showPopup()
    }

    /**
     * Keeps a reference to the passed object, so every later edit in this fragment changes that
     * same Candidate before it is handed to createCandidate or uploadCandidate.
     */
    override fun showCandidateInfo(candidate: Candidate, isReferencedByMe: Boolean) {
        this.candidate = candidate

        // Birthday, address and nationality are disabled in both modes. In editable mode they
        // change only through their edit buttons and the dialogs those open.
        birthdayLayout.setEnabled(false)
        addressLayout.setEnabled(false)
        nationalityLayout.setEnabled(false)

        // The thumbnail is loaded through AQuery, with the no-user drawable as fallback and a
        // fade-in. The view's width at this moment is passed as the target width.
        val aQuery = AQuery(candidateImage)
        if (candidate.image?.thumb != null) {
            aQuery.id(candidateImage).image(
                    candidate.image?.thumb,
                    true,
                    true,
                    candidateImage.width,
                    R.drawable.ic_no_user_image, null, AQuery.FADE_IN)
        } else {
            // context!! throws if the fragment is detached when the candidate arrives.
            candidateImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_no_user_image))
        }

        // Same load-or-fallback choice for the nationality flag, with the no-language drawable.
        if (candidate.nationality?.flag?.thumb != null) {
            aQuery.id(nationalityImgView).image(
                    candidate.nationality?.flag?.thumb,
                    true,
                    true,
                    nationalityImgView.width,
                    R.drawable.ic_no_language, null, AQuery.FADE_IN)
        } else {
            nationalityImgView.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_no_language))
        }

        // Editable mode hides both constraint layouts and the text gender field. Gender is chosen
        // with the check boxes instead. orEmpty turns null values into blank fields rather than
        // "unknown".
        if (isReferencedByMe) {
            constraintLayout1.visibility = View.GONE
            constraintLayout2.visibility = View.GONE
            genderLayout.visibility = View.GONE

            firstName.setText(candidate.firstName.orEmpty())
            lastName.setText(candidate.lastName.orEmpty())
            // A null birthday shows as blank text. Otherwise it is formatted with spaced
            // separators, the same pattern onDateTimeSet uses.
            birthday.setText(if (candidate.birthday != null) Utils.formatDate(candidate.birthday, "dd / MM / yyyy") else "")
            address.setText(candidate.address?.address.orEmpty())
            email.setText(candidate.email.orEmpty())
            phone.setText(candidate.phone.orEmpty())
            // experienceTime is shown as its decimal text, or as blank when null.
            // onOptionsItemSelected reads this same text back when saving.
            experience.setText(if (candidate.softSkills?.experienceTime != null) candidate.softSkills?.experienceTime.toString() else "")
            nationality.setText(candidate.nationality?.native.orEmpty())
            // Only the exact strings "male" and "female" enable a box. Any other genre, including
            // null, leaves both disabled.
            checkBoxMale.setEnabled(candidate.genre == "male")
            checkBoxFemale.setEnabled(candidate.genre == "female")

            // When the candidate has no languages, the adapter gets a new empty list that is not
            // stored back on the candidate. Removals still edit the candidate's own list by
            // position.
            languageRemovalAdapter = RemovalLanguageAdapter(context, candidate.softSkills?.languages ?: ArrayList(), this)
            languagesList.setHasFixedSize(true)
            languagesList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            languagesList.setAdapter(languageRemovalAdapter)

            // The 1 passed here and the 2 for experience domains are the values onRemoveItem
            // compares with view.tag to tell the two lists apart.
            hardSkillsRemovalAdapter = SimpleRemovalAdapter(context, 1, candidate.hardSkills?.map { it.name } as ArrayList<String>? ?: ArrayList(), this)
            hardskillsList.setHasFixedSize(true)
            hardskillsList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            hardskillsList.setAdapter(hardSkillsRemovalAdapter)

            // When experienceDomain exists, the adapter is handed the candidate's own list.
            experienceRemovalDomainAdapter = SimpleRemovalAdapter(context, 2, candidate.softSkills?.experienceDomain ?: ArrayList(), this)
            experienceDomainList.setHasFixedSize(true)
            experienceDomainList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            experienceDomainList.setAdapter(experienceRemovalDomainAdapter)
        } else {
            showCandidateReferencedByOther(candidate)
        }
    }

    /**
     * Offers every hard skill name and preselects the candidate's current names. The result
     * arrives as names in onSelected(ArrayList<String>), which maps them back to cache entries.
     */
    override fun showHardSkillsDialog(hardSkills: ArrayList<HardSkills>) {
        DialogSimpleTextSelectionFragment.newInstance(
                hardSkills.map { it.name } as ArrayList<String>,
                candidate?.hardSkills?.map { it.name } as ArrayList<String>? ?: ArrayList(),
                false,
                this
        ).show(childFragmentManager, TAG)
    }

    /**
     * Preselects the candidate's current languages. The full chosen list comes back through
     * onLanguagesSelected.
     */
    override fun showLanguageDialog(languages: ArrayList<Language>) {
        DialogLanguageListFragment.newInstance(languages, null, candidate?.softSkills?.languages
                ?: ArrayList(), false, true, this).show(childFragmentManager, TAG)
    }

    /**
     * Type 0 must match the only type that onSelected(type, selectedStrings) acts on, or the
     * chosen domains are dropped.
     */
    override fun showExperienceDomain(domains: ArrayList<String>) {
        DialogGenericSoftskillsFragment.newInstance(domains, candidate?.softSkills?.experienceDomain
                ?: ArrayList(), 0, false, this).show(childFragmentManager, TAG)
    }

    /**
     * Passes the current nationality as the preselected one and an empty multi-selection list. The
     * single choice comes back through onNationalitySelected.
     */
    override fun showNationalityDialog(nationalities: ArrayList<Country>) {
        DialogNationalityListFragment.newInstance(nationalities, candidate?.nationality, ArrayList(), false, false, this).show(childFragmentManager, "")
    }

    /**
     * The host must be a BasicActivity, or the cast throws. On success the activity finishes with
     * RESULT_OK and the saved candidate argument is not used here.
     */
    override fun saveSuccess(candidate: Candidate) {
        (activity as BasicActivity).hideKeyboard()
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Read-only mode disables every text layout and hides all add, edit and gender controls. A
     * null or empty value shows the "unknown" string in its place.
     */
    private fun showCandidateReferencedByOther(candidate: Candidate) {
        firstNameLayout.setEnabled(false)
        lastNameLayout.setEnabled(false)
        genderLayout.setEnabled(false)
        editProfilePictureButton.visibility = View.GONE
        emailLayout.setEnabled(false)
        phoneLayout.setEnabled(false)
        experienceLayout.setEnabled(false)
        genderEditableLayout.visibility = View.GONE
        addLanguage.visibility = View.GONE
        addDomain.visibility = View.GONE
        addSkill.visibility = View.GONE

        firstName.setText(if (candidate.firstName.isNullOrEmpty()) getString(R.string.unknown) else candidate.firstName)
        lastName.setText(if (candidate.lastName.isNullOrEmpty()) getString(R.string.unknown) else candidate.lastName)
        birthday.setText(if (candidate.birthday != null) Utils.formatDate(candidate.birthday, "dd / MM / yyyy") else getString(R.string.unknown))
        // capitalize upper-cases only the first letter, so "male" shows as "Male".
        gender.setText(if (candidate.genre.isNullOrEmpty()) getString(R.string.unknown) else candidate.genre?.capitalize())
        nationality.setText(if (candidate.nationality?.native.isNullOrEmpty()) getString(R.string.unknown) else candidate.nationality?.native)
        address.setText(if (candidate.address?.address.isNullOrEmpty()) getString(R.string.unknown) else candidate.address?.address)
        email.setText(if (candidate.email.isNullOrEmpty()) getString(R.string.unknown) else candidate.email)
        phone.setText(if (candidate.phone.isNullOrEmpty()) getString(R.string.unknown) else candidate.phone)
        experience.setText(if (candidate.softSkills?.experienceTime == null) getString(R.string.unknown) else candidate.softSkills?.experienceTime.toString())

        // Read-only adapters get a null listener, so their rows offer no callbacks into this
        // fragment.
        languageAdapter = LanguageListAdapter(context, candidate.softSkills?.languages ?: ArrayList(), null)
        languagesList.setHasFixedSize(true)
        languagesList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        languagesList.setAdapter(languageAdapter)

        hardSkillsAdapter = HardSkillsListAdapter(context, candidate.hardSkills ?: ArrayList(), null)
        hardskillsList.setHasFixedSize(true)
        hardskillsList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        hardskillsList.setAdapter(hardSkillsAdapter)

        experienceDomainAdapter = SimpleTextAdapter(context, candidate.softSkills?.experienceDomain ?: ArrayList(), null)
        experienceDomainList.setHasFixedSize(true)
        experienceDomainList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        experienceDomainList.setAdapter(experienceDomainAdapter)
    }

    /**
     * position indexes the candidate's own list, which has the same order as the adapter built
     * from it. For example, skills [A, B, C] with position 1 become [A, C], and the adapter is
     * refilled with names [A, C]. A tag other than 1 or 2 changes nothing.
     */
    override fun onRemoveItem(view: View, position: Int, item: String) {
        // Tag 1 marks the hard skills list, tag 2 the experience domain list
        if (view.tag == 1) {
            candidate?.hardSkills?.removeAt(position)
            hardSkillsRemovalAdapter?.update(candidate?.hardSkills?.map { it.name } as ArrayList<String>)
        } else if (view.tag == 2) {
            candidate?.softSkills?.experienceDomain?.removeAt(position)
            experienceRemovalDomainAdapter?.update(candidate?.softSkills?.experienceDomain ?: ArrayList())
        }
    }

    /**
     * Removes the language at the tapped position from the candidate's list and refills the
     * removal adapter with what remains.
     */
    override fun onRemoveItem(view: View, position: Int, item: Language) {
        candidate?.softSkills?.languages?.removeAt(position)
        languageRemovalAdapter?.update(candidate?.softSkills?.languages ?: ArrayList())
    }

    /**
     * Replaces the candidate's hard skills with the cache entries whose names were chosen, so
     * names missing from the cache are dropped.
     */
    override fun onSelected(selectedStrings: ArrayList<String>) {
        candidate?.hardSkills = getHardskillsFromNames(selectedStrings)
        hardSkillsRemovalAdapter?.update(candidate?.hardSkills?.map { it.name } as ArrayList<String>)
    }

    /**
     * Stores the chosen country, reloads its flag with the same fallback used in
     * showCandidateInfo, and shows its native name. A null native name shows as blank.
     */
    override fun onNationalitySelected(nationality: Country) {
        val aQuery = AQuery(nationalityImgView)
        candidate?.nationality = nationality

        if (candidate?.nationality?.flag?.thumb != null) {
            aQuery.id(nationalityImgView).image(
                    candidate?.nationality?.flag?.thumb,
                    true,
                    true,
                    nationalityImgView.width,
                    R.drawable.ic_no_language, null, AQuery.FADE_IN)
        } else {
            nationalityImgView.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_no_language))
        }
        this.nationality.setText(nationality.native.orEmpty())
    }

    /**
     * Replaces the whole language list with the dialog's result rather than merging, creating
     * softSkills first when it is missing.
     */
    override fun onLanguagesSelected(languages: ArrayList<Language>) {
        if (candidate?.softSkills == null) {
            candidate?.softSkills = SoftSkills()
        }
        candidate?.softSkills?.languages = languages
        languageRemovalAdapter?.update(candidate?.softSkills?.languages ?: ArrayList())
    }

    /**
     * Called when the address dialog is cleared. It removes the address from the candidate, so
     * validate then fails at the address step.
     */
    override fun onClear() {
        candidate?.address = null
        address.setText("")
    }

    /**
     * Sets the candidate's address from the place the presenter supplies. onAddressSelected only
     * passes the place id on.
     */
    override fun setUserAddress(place: Place) {
        candidate?.address = place
        address.setText(candidate?.address?.address.orEmpty())
    }

    /**
     * A null id is sent as an empty string instead of skipping the call.
     */
    override fun onAddressSelected(place: Place) {
        getPresenter()?.getPlace(place.id ?: "")
    }

    /**
     * Only type 0, the experience domain dialog opened in showExperienceDomain, is handled. Other
     * types are ignored.
     */
    override fun onSelected(type: Int, selectedStrings: ArrayList<String>) {
        if (type == 0) {
            if (candidate?.softSkills == null) {
                candidate?.softSkills = SoftSkills()
            }
            candidate?.softSkills?.experienceDomain = selectedStrings
            experienceRemovalDomainAdapter?.update(candidate?.softSkills?.experienceDomain ?: ArrayList())
        }
    }

    /**
     * Calendar.getInstance starts from the current moment, and set changes only the date, so the
     * stored millis keep the current time of day. Picking year 1990, month 4, day 12 stores 12 May
     * 1990 at the clock time when the choice was made.
     */
    override fun onDateTimeSet(picker: Int, year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int, second: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, dayOfMonth)
        candidate?.birthday = calendar.timeInMillis
        birthday.setText(Utils.formatDate(candidate?.birthday, "dd / MM / yyyy"))
    }

    /**
     * A cancelled picker leaves the birthday unchanged.
     */
    override fun onCancelTimeSet(picker: Int) {}

    /**
     * Keeps the order of names and appends every cache entry whose name matches, so a name found
     * twice in the cache is added twice and an unknown name adds nothing. For example, names
     * [Kotlin, Go] with only Kotlin cached give [Kotlin]. value is set to true on the cache
     * entries themselves, so that flag stays set on them after this call.
     */
    private fun getHardskillsFromNames(names: ArrayList<String>): ArrayList<HardSkills> {
        val skills = ArrayList<HardSkills>()
        for (name in names) {
            for (hardSkills in UiCacheMemory.HARDSKILLS) {
                if (name == hardSkills.name) {
                    hardSkills.value = true
                    skills.add(hardSkills)
                }
            }
        }
        return skills
    }

    /**
     * Callbacks required by the implemented dialog interfaces that this screen does not use. They
     * do nothing.
     */
    override fun onClear(type: Int) {}
    override fun onLanguageSelected(language: Language) {}
    override fun onNationalitiesSelected(nationalities: ArrayList<Country>) {}

    /**
     * Only RESULT_OK results reach the presenter, together with the request code from showPopup.
     * Cancelled camera or gallery results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            getPresenter()?.let {
                it.onGetMediaPicture(requestCode, data)
            }
        }
    }

    /**
     * Shows the bitmap the presenter produced for the new photo. The image is not loaded again
     * from the candidate here.
     */
    override fun setCandidateImage(bitmap: Bitmap) {
        candidateImage.setImageBitmap(bitmap)
    }

    /**
     * Started from the fragment so the result returns to this fragment's onActivityResult.
     */
    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    /**
     * Camera sends request code 500 and gallery sends 600 to the presenter. The same code returns
     * in onActivityResult. The listener returns false for both entries.
     */
    private fun showPopup() {
        val popup = PopupMenu(activity, candidateImage)
        popup.inflate(R.menu.popup_menu_camera)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.itemMenuCamera -> getPresenter()?.startCameraPicture(500)
                    R.id.itemMenuGallery -> getPresenter()?.startGalleryPicture(600)
                }
                return false
            }
        })
        popup.show()
    }

    /**
     * Checks camera, then read storage, then write storage, and requests only the first one
     * missing before returning false. For example, with camera granted and read storage denied, it
     * requests read storage and returns false. It returns true only when all three are already
     * granted.
     */
    override fun onRequestCameraPermission(requestCode: Int): Boolean {
        var cameraPermission = false
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
        } else if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
        } else if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        } else {
            cameraPermission = true
        }
        return cameraPermission
    }

    /**
     * Runs the same three checks in the same order as onRequestCameraPermission, camera included,
     * with the same return rule.
     */
    override fun onRequestGalleryPermission(requestCode: Int): Boolean {
        var galleryPermission = false
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
        } else if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
        } else if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        } else {
            galleryPermission = true
        }
        return galleryPermission
    }

    /**
     * Checks fields in a fixed order and stops at the first one that fails, marking only that
     * field. Fields after it keep whatever state they had before. If first name is set but last
     * name is empty, last name gets its error and birthday is not checked. Save is reached only
     * when all eight checks pass.
     */
    private fun validate() {
        if (candidate?.firstName.isNullOrEmpty()) {
            firstNameLayout.setError(AppError.ERROR_FIRST_NAME_EMPTY.getMessage(context))
            firstNameLayout.setValidated(false)
            firstNameLayout.setErrorEnabled(true)
        } else {
            firstNameLayout.setErrorEnabled(false)
            firstNameLayout.setValidated(true)
            if (candidate?.lastName.isNullOrEmpty()) {
                lastNameLayout.setError(AppError.ERROR_LAST_NAME_EMPTY.getMessage(context))
                lastNameLayout.setValidated(false)
                lastNameLayout.setErrorEnabled(true)
            } else {
                lastNameLayout.setErrorEnabled(false)
                lastNameLayout.setValidated(true)
                if (candidate?.birthday == null) {
                    birthdayLayout.setError(AppError.ERROR_BIRTHDAY_EMPTY.getMessage(context))
                    birthdayLayout.setValidated(false)
                    birthdayLayout.setErrorEnabled(true)
                } else {
                    birthdayLayout.setErrorEnabled(false)
                    birthdayLayout.setValidated(true)
                    // Gender has no form layout, so a missing genre is shown only by turning the
                    // title red. No error message is set.
                    if (candidate?.genre.isNullOrEmpty()) {
                        genderTitle.setTextColor(resources.getColor(R.color.error))
                    } else {
                        genderTitle.setTextColor(resources.getColor(R.color.text_color))
                        if (candidate?.nationality == null) {
                            nationalityLayout.setError(AppError.ERROR_NATIONALITY_EMPTY.getMessage(context))
                            nationalityLayout.setValidated(false)
                            nationalityLayout.setErrorEnabled(true)
                        } else {
                            nationalityLayout.setErrorEnabled(false)
                            nationalityLayout.setValidated(true)
                            // Address passes only when the Place has non-empty address text. A
                            // Place alone is not enough.
                            if (candidate?.address?.address.isNullOrEmpty()) {
                                addressLayout.setError(AppError.ERROR_ADDRESS_EMPTY.getMessage(context))
                                addressLayout.setValidated(false)
                                addressLayout.setErrorEnabled(true)
                            } else {
                                addressLayout.setErrorEnabled(false)
                                addressLayout.setValidated(true)
                                if (candidate?.email.isNullOrEmpty()) {
                                    emailLayout.setError(AppError.ERROR_EMAIL_EMPTY.getMessage(context))
                                    emailLayout.setValidated(false)
                                    emailLayout.setErrorEnabled(true)
                                } else {
                                    emailLayout.setErrorEnabled(false)
                                    emailLayout.setValidated(true)
                                    if (candidate?.phone.isNullOrEmpty()) {
                                        phoneLayout.setError(AppError.ERROR_PHONE_EMPTY.getMessage(context))
                                        phoneLayout.setValidated(false)
                                        phoneLayout.setErrorEnabled(true)
                                    } else {
                                        phoneLayout.setErrorEnabled(false)
                                        phoneLayout.setValidated(true)
                                        val presenter = getPresenter()

                                        // An empty or null _id means the candidate has never been
                                        // stored, so it is created. Otherwise it is sent through
                                        // uploadCandidate. candidate!! cannot be null here,
                                        // because a null candidate already failed the first-name
                                        // check.
                                        if (candidate?._id.isNullOrEmpty()) {
                                            presenter?.createCandidate(candidate!!)
                                        } else {
                                            presenter?.uploadCandidate(candidate!!)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * The fully qualified class name, used as the fragment-manager tag for the dialogs shown
         * here.
         */
        val TAG = CandidateDetailFragment::class.java.name

        /**
         * Creates the fragment with an empty argument bundle. The candidate reaches it later
         * through showCandidateInfo.
         */
        fun newInstance(): CandidateDetailFragment {
            val bundle = Bundle()
            val fragment = CandidateDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
