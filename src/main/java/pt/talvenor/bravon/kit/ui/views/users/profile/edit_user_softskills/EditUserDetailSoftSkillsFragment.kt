/*
 * Lets a user edit one group of soft-skill fields of their profile at a time: languages,
 * experience, skills, or career preferences. The View contract method showUserInfo receives a User
 * and a group number. It fills every field, builds the four list adapters and shows only the
 * sections of that group. List values, work time and transport are changed through dialogs. Their
 * callbacks write straight into the held user's softSkills and refresh the matching adapter or
 * text box. The free-text fields and the switch are copied into the presenter's profile only when
 * the save menu item is pressed, and after uploadUser succeeds, uploadSuccess hands the updated
 * user back as the host activity's result and finishes it.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_softskills

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.Switch

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.RemovalLanguageAdapter
import pt.talvenor.bravon.kit.ui.adapter.SimpleRemovalAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogAddInputTextFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogGenericSoftskillsFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogLanguageListFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.tools.views.CircleImageView

/**
 * Implements the View contract and is itself the listener for both removal adapters, both
 * selection dialogs and every click, so all callbacks land in this one object and work on the same
 * user field.
 */
class EditUserDetailSoftSkillsFragment : BaseFragment<EditUserDetailSoftSkillsContract.Presenter>(), EditUserDetailSoftSkillsContract.View,
        SimpleRemovalAdapter.OnRemoveListItemListener, RemovalLanguageAdapter.OnRemoveListItemListener,
        DialogGenericSoftskillsFragment.OnDialogPopupSelectionListener, DialogLanguageListFragment.OnDialogPopupSelectionListener, View.OnClickListener {

    /**
     * Views bound in onViewCreated; reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var negativeSoftSkillsLayout: View
    lateinit var languagesList: RecyclerView
    lateinit var langLayout: View
    lateinit var userDetailImage: CircleImageView
    lateinit var userDetailName: AppTextView
    lateinit var userDetailTitle: AppTextView
    lateinit var userDetailRatingNumber: AppTextView
    lateinit var userDetailRating: RatingBar
    lateinit var positiveSoftSkillsList: RecyclerView
    lateinit var positiveSoftSkillsLayout: View
    /**
     * The four adapters are created in showUserInfo, not in onViewCreated, so the add, remove and
     * select callbacks that call update on them rely on showUserInfo having run first.
     */
    lateinit var positiveSkillsListAdapter: SimpleRemovalAdapter
    lateinit var languageListAdapter: RemovalLanguageAdapter
    lateinit var domainLayout: View
    lateinit var experienceDomainList: RecyclerView
    lateinit var experienceDomainListAdapter: SimpleRemovalAdapter
    lateinit var experience: EditTextForm
    lateinit var mobileAbroadLayout: View
    lateinit var switchMobile: Switch
    lateinit var preferredWorkTimeLayout: TextInputLayoutForm
    lateinit var preferredWorkTime: EditTextForm
    lateinit var transportLayout: TextInputLayoutForm
    lateinit var transport: EditTextForm
    lateinit var qualitiesLayout: TextInputLayoutForm
    lateinit var qualities: EditTextForm
    lateinit var backwardsLayout: TextInputLayoutForm
    lateinit var backwards: EditTextForm
    lateinit var careerWishesLayout: TextInputLayoutForm
    lateinit var careerWishes: EditTextForm
    lateinit var othersLayout: TextInputLayoutForm
    lateinit var others: EditTextForm
    lateinit var experienceLayout: TextInputLayoutForm
    lateinit var editWorkTime: Button
    lateinit var editTransport: Button
    lateinit var negativeSkillsListAdapter: SimpleRemovalAdapter
    lateinit var negativeSoftSkillsList: RecyclerView

    /**
     * The profile being edited: set by showUserInfo and uploadSuccess and replaced from the
     * presenter on save, while dialog and removal callbacks change its softSkills lists and values
     * in place; every access uses safe calls, so with a null user or null softSkills those edits
     * are skipped.
     */
    var user: User? = null

    companion object {
        /**
         * Used as the fragment tag for every dialog this screen shows on childFragmentManager.
         */
        val TAG: String = EditUserDetailSoftSkillsFragment::class.java.name
        private const val USER = "EditUserDetailSoftSkillsFragment.USER"
        /**
         * Stores the user as a Parcelable under the USER key in the arguments bundle; the fragment
         * has to be created this way for the argument to be present.
         */
        fun newInstance(user: User): EditUserDetailSoftSkillsFragment{
            val args: Bundle = Bundle()
            val fragment = EditUserDetailSoftSkillsFragment()
            args.putParcelable(USER, user)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the platform never calls onCreateOptionsMenu for this fragment, and the
        // save item would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_softskills, container, false)
    }

    /**
     * Binds every lateinit view by id, then registers this fragment as click listener;
     * showUserInfo touches nearly all of these views, so it can only run after this method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        langLayout = view.findViewById(R.id.langLayout)
        languagesList = view.findViewById(R.id.languagesList)
        domainLayout = view.findViewById(R.id.domainLayout)
        experienceDomainList = view.findViewById(R.id.experienceDomainList)
        experienceLayout  =view.findViewById(R.id.experienceLayout)
        experience = view.findViewById(R.id.experience)
        mobileAbroadLayout = view.findViewById(R.id.mobileAbroadLayout)
        switchMobile = view.findViewById(R.id.switchMobile)
        preferredWorkTimeLayout = view.findViewById(R.id.preferredWorkTimeLayout)
        preferredWorkTime = view.findViewById(R.id.preferredWorkTime)
        transportLayout = view.findViewById(R.id.transportLayout)
        transport = view.findViewById(R.id.transport)
        qualitiesLayout = view.findViewById(R.id.qualitiesLayout)
        qualities = view.findViewById(R.id.qualities)
        backwardsLayout = view.findViewById(R.id.backwardsLayout)
        backwards = view.findViewById(R.id.backwards)
        careerWishesLayout = view.findViewById(R.id.careerWishesLayout)
        careerWishes = view.findViewById(R.id.careerWishes)
        othersLayout = view.findViewById(R.id.othersLayout)
        others = view.findViewById(R.id.others)
        editWorkTime = view.findViewById(R.id.editWorktime)
        editTransport = view.findViewById(R.id.editTransport)
        userDetailImage = view.findViewById(R.id.userDetailImage)
        userDetailName = view.findViewById(R.id.userDetailName)
        userDetailTitle = view.findViewById(R.id.userDetailTitle)
        userDetailRatingNumber = view.findViewById(R.id.userDetailRatingNumber)
        userDetailRating = view.findViewById(R.id.userDetailRating)
        positiveSoftSkillsLayout = view.findViewById(R.id.positiveSoftSkillsLayout)
        positiveSoftSkillsList =  view.findViewById(R.id.positiveSoftSkillsList)
        negativeSoftSkillsLayout = view.findViewById(R.id.negativeSoftSkillsLayout)
        negativeSoftSkillsList =  view.findViewById(R.id.negativeSoftSkillsList)

        // The four add buttons have no fields and are looked up only here; all seven clicks are
        // routed through onClick by view id.
        view.findViewById<View>(R.id.userDetailImage).setOnClickListener(this)
        view.findViewById<View>(R.id.editWorktime).setOnClickListener(this)
        view.findViewById<View>(R.id.editTransport).setOnClickListener(this)
        view.findViewById<View>(R.id.addDomain).setOnClickListener(this)
        view.findViewById<View>(R.id.addLanguage).setOnClickListener(this)
        view.findViewById<View>(R.id.addPositiveSoftSkillsButton).setOnClickListener(this)
        view.findViewById<View>(R.id.addNegativeSoftSkillsButton).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Adds menu_save; its actionSave item is the only one onOptionsItemSelected acts on.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // Every text field is written back, including those of hidden groups, since
            // showUserInfo filled them all; unchanged hidden fields therefore round-trip their
            // loaded values, such as experienceTime 5 shown as "5" and parsed back to 5.
            R.id.actionSave -> {
                user = presenter?.getUserProfile()
                // Blank text clears the value to null. Text that does not parse as an Int also
                // gives null.
                user?.softSkills?.experienceTime = if(experience.text.toString() != "") experience.text.toString().toIntOrNull() else null
                // Always writes a Boolean, so a profile loaded with mobileAbroad null is saved as
                // false unless the switch was turned on.
                user?.softSkills?.mobileAbroad = switchMobile.isChecked
                // Only the exact empty string maps to null; whitespace such as "  " is saved
                // unchanged. The same rule applies to backwards, careerWishes and others.
                user?.softSkills?.qualities = if(qualities.text.toString() != "") qualities.text.toString() else null
                user?.softSkills?.backwards = if(backwards.text.toString() != "") backwards.text.toString() else null
                user?.softSkills?.careerWishes = if(careerWishes.text.toString() != "") careerWishes.text.toString() else null
                user?.softSkills?.others = if(others.text.toString() != "") others.text.toString() else null
                presenter?.uploadUser(user!!)
            }
        }
        // Every item, including save, still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Casts the host to BasicActivity, so the fragment must live inside one; each call rebuilds
     * all adapters from the given user, replacing earlier ones.
     */
    override fun showUserInfo(user: User, fieldsGroup: Int) {
        (activity as BasicActivity).hideKeyboard()
        this.user = user
        val aq = AQuery(context)
        // Only a non-empty thumb goes to AQuery for loading; a null or empty thumb shows
        // ic_no_user_image directly.
        if (!user.image?.thumb.isNullOrEmpty()){
            aq.id(userDetailImage).image(user.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, -2)
        }else{
            userDetailImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }
        userDetailName.text = user.username ?: ""
        // The ADMIN and USER roles are shown with the first letter upper-cased; any other role,
        // null included, leaves the title blank.
        userDetailTitle.text = if(user.role == User.ROLE.ADMIN.role){
            user.role?.capitalize()
        } else if(user.role == User.ROLE.USER.role){
            user.role?.capitalize()
        } else{
            ""
        }
        // A missing rating shows zero stars, and a missing total is formatted into rating_amount
        // as 0.
        userDetailRating.rating =  user.rating?.value ?: 0F
        userDetailRatingNumber.text = getString(R.string.rating_amount, user.rating?.total ?: 0)

        // When a list is null the adapter gets a fresh empty list that is not stored on the user,
        // so the user's list stays null until a callback assigns one.
        languageListAdapter = RemovalLanguageAdapter(context, this.user?.softSkills?.languages ?: arrayListOf(), this)
        languagesList.setHasFixedSize(true)
        languagesList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        languagesList.adapter = languageListAdapter

        positiveSkillsListAdapter = SimpleRemovalAdapter(context, 3, user.softSkills?.positiveSkills ?: arrayListOf(), this)
        positiveSoftSkillsList.setHasFixedSize(true)
        positiveSoftSkillsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        positiveSoftSkillsList.adapter = positiveSkillsListAdapter
        // Tags 3 and 4 are the values onRemoveItem switches on to pick the positive or negative
        // skills list.
        positiveSoftSkillsList.tag = 3

        negativeSkillsListAdapter = SimpleRemovalAdapter(context, 4, user.softSkills?.negativeSkills ?: arrayListOf(), this)
        negativeSoftSkillsList.setHasFixedSize(true)
        negativeSoftSkillsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        negativeSoftSkillsList.adapter = negativeSkillsListAdapter
        negativeSoftSkillsList.tag = 4

        experienceDomainListAdapter = SimpleRemovalAdapter(context, 1, user.softSkills?.experienceDomain ?: arrayListOf(), this)
        experienceDomainList.setHasFixedSize(true)
        experienceDomainList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        experienceDomainList.adapter = experienceDomainListAdapter
        experienceDomainList.tag = 0

        languagesList.tag = 1
        this.experience.setText(user.softSkills?.experienceTime?.toString() ?: "")

        // The work time and transport boxes are disabled and show the localized label of the
        // stored tag; they change only through the dialogs behind editWorkTime and editTransport,
        // and an unknown tag shows blank.
        preferredWorkTimeLayout.isEnabled = false
        preferredWorkTime.setText(getWorkTime(this.user?.softSkills?.workTime) ?: "")
        transportLayout.isEnabled = false
        transport.setText(getVehicle(this.user?.softSkills?.vehicle) ?: "")

        this.qualities.setText(user.softSkills?.qualities ?: "")
        this.backwards.setText(user.softSkills?.backwards ?: "")
        this.careerWishes.setText(user.softSkills?.careerWishes ?: "")
        this.others.setText(user.softSkills?.others ?: "")

        this.switchMobile.isChecked = user.softSkills?.mobileAbroad ?: false

        view?.invalidate()

        // Each branch sets all fourteen section views, so switching groups leaves none from the
        // previous group showing; a fieldsGroup matching none of the four constants leaves
        // visibility as the layout set it.
        when {
            // Career group: mobility switch, work time, transport, career wishes and others, plus
            // the two edit buttons.
            fieldsGroup == EditUserDetailSoftSkillsContract.GROUP_CARRER -> {
                langLayout.visibility = View.GONE
                experienceLayout.visibility = View.GONE
                domainLayout.visibility = View.GONE
                mobileAbroadLayout.visibility = View.VISIBLE
                preferredWorkTimeLayout.visibility = View.VISIBLE
                transportLayout.visibility = View.VISIBLE
                qualitiesLayout.visibility = View.GONE
                backwardsLayout.visibility = View.GONE
                careerWishesLayout.visibility = View.VISIBLE
                othersLayout.visibility = View.VISIBLE
                editWorkTime.visibility = View.VISIBLE
                editTransport.visibility = View.VISIBLE
                positiveSoftSkillsLayout.visibility = View.GONE
                negativeSoftSkillsLayout.visibility = View.GONE
            }
            // Experience group: experience time and experience domains only.
            fieldsGroup == EditUserDetailSoftSkillsContract.GROUP_EXPERIENCE -> {
                langLayout.visibility = View.GONE
                experienceLayout.visibility = View.VISIBLE
                domainLayout.visibility = View.VISIBLE
                mobileAbroadLayout.visibility = View.GONE
                preferredWorkTimeLayout.visibility = View.GONE
                transportLayout.visibility = View.GONE
                qualitiesLayout.visibility = View.GONE
                backwardsLayout.visibility = View.GONE
                careerWishesLayout.visibility = View.GONE
                othersLayout.visibility = View.GONE
                editWorkTime.visibility = View.GONE
                editTransport.visibility = View.GONE
                positiveSoftSkillsLayout.visibility = View.GONE
                negativeSoftSkillsLayout.visibility = View.GONE
            }
            // Skills group: qualities, backwards and the positive and negative skill lists.
            fieldsGroup == EditUserDetailSoftSkillsContract.GROUP_SKILLS -> {
                langLayout.visibility = View.GONE
                experienceLayout.visibility = View.GONE
                domainLayout.visibility = View.GONE
                mobileAbroadLayout.visibility = View.GONE
                preferredWorkTimeLayout.visibility = View.GONE
                transportLayout.visibility = View.GONE
                qualitiesLayout.visibility = View.VISIBLE
                backwardsLayout.visibility = View.VISIBLE
                careerWishesLayout.visibility = View.GONE
                othersLayout.visibility = View.GONE
                editWorkTime.visibility = View.GONE
                editTransport.visibility = View.GONE
                positiveSoftSkillsLayout.visibility = View.VISIBLE
                negativeSoftSkillsLayout.visibility = View.VISIBLE
            }
            // Languages group: only the language list.
            fieldsGroup == EditUserDetailSoftSkillsContract.GROUP_LANGUAGES -> {
                langLayout.visibility = View.VISIBLE
                experienceLayout.visibility = View.GONE
                domainLayout.visibility = View.GONE
                mobileAbroadLayout.visibility = View.GONE
                preferredWorkTimeLayout.visibility = View.GONE
                transportLayout.visibility = View.GONE
                qualitiesLayout.visibility = View.GONE
                backwardsLayout.visibility = View.GONE
                careerWishesLayout.visibility = View.GONE
                othersLayout.visibility = View.GONE
                editWorkTime.visibility = View.GONE
                editTransport.visibility = View.GONE
                positiveSoftSkillsLayout.visibility = View.GONE
                negativeSoftSkillsLayout.visibility = View.GONE
            }
        }
    }

    /**
     * The returned user is put in the result under the literal key
     * "EditUserDetailSoftSkillsActivity.USER", which the receiving side has to read with that same
     * string, then the host activity is finished with RESULT_OK.
     */
    override fun uploadSuccess(user: User) {
        this.user = user
        val data = Intent()
        data.putExtra("EditUserDetailSoftSkillsActivity.USER", this.user)
        activity?.setResult(Activity.RESULT_OK, data)
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        activity?.finish()
    }

    /**
     * Opens the language picker from a list supplied through the contract, preselecting the
     * languages of the presenter's profile; onLanguageClick opens the same picker from
     * UiCacheMemory with the fragment's user instead.
     */
    override fun showLanguageDialog(languages: ArrayList<Language>) {
        val selectedLanguage = presenter?.getUserProfile()?.softSkills?.languages ?: arrayListOf()
        val language = DialogLanguageListFragment.newInstance(languages, null, selectedLanguage,
                false, true, this@EditUserDetailSoftSkillsFragment)
        language.show(childFragmentManager, EditUserDetailSoftSkillsFragment.TAG)
    }

    /**
     * Type 0 routes the result to onSelected's domain branch, which replaces the whole
     * experienceDomain list.
     */
    override fun showExperienceDomain(domains: ArrayList<String>) {
        val selectedDomains = presenter?.getUserProfile()?.softSkills?.experienceDomain ?: arrayListOf()
        val domainDialog = DialogGenericSoftskillsFragment.newInstance(domains, selectedDomains, 0, false, this@EditUserDetailSoftSkillsFragment)
        domainDialog.show(childFragmentManager, EditUserDetailSoftSkillsFragment.TAG)
    }

    /**
     * A null view or an unlisted id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.userDetailImage -> {
                onUserImageClicked()
            }
            R.id.editWorktime ->{
                onWorkTimeClicked()
            }
            R.id.editTransport -> {
                onTransportClicked()
            }
            R.id.addDomain -> {
                onAddDomainClicked()
            }
            R.id.addLanguage -> {
                onLanguageClick()
            }
            R.id.addPositiveSoftSkillsButton -> {
                onAddPositiveSkillClicked()
            }
            R.id.addNegativeSoftSkillsButton -> {
                onAddNegativeSkillClicked()
            }
        }
    }

    /**
     * Needs a non-null presenter; the media editor is started for result with
     * REQUEST_EDIT_PROFILE, then the host's popup animation runs.
     */
    private fun onUserImageClicked() {
        startActivityForResult(EditUserMediaActivity.startIntent(context, presenter!!.getUserProfile(), EditUserMediaActivity.SHOW_ALL), EditUserMediaActivity.REQUEST_EDIT_PROFILE)
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * A stored tag that getWorkTime does not know yields null, and let skips it, so the dialog
     * opens with nothing selected; a stored "8h-17h" preselects the t8h_17h label.
     */
    private fun onWorkTimeClicked() {
        val selectedOnData = arrayListOf<String>()
        if(user?.softSkills?.workTime != null){
            getWorkTime(user?.softSkills?.workTime)?.let { selectedOnData.add(it) }
        }
        // Type 1 marks this as the work time dialog. onSelected and onClear use the same number.
        // Only the label of the current tag is passed as the selection.
        val workTime = DialogGenericSoftskillsFragment.newInstance(arrayListOf(), selectedOnData, 1, false, this@EditUserDetailSoftSkillsFragment)
        workTime.show(childFragmentManager, EditUserDetailSoftSkillsFragment.TAG)
    }

    /**
     * Type 2 reaches onSelected's else branch and onClear's second branch.
     */
    private fun onTransportClicked() {
        val selectedOnData = arrayListOf<String>()
        if(user?.softSkills?.vehicle != null){
            selectedOnData.add(getVehicle(user?.softSkills?.vehicle!!)!!)
        }
        val transport = DialogGenericSoftskillsFragment.newInstance(arrayListOf(), selectedOnData, 2, false, this@EditUserDetailSoftSkillsFragment)
        transport.show(childFragmentManager, EditUserDetailSoftSkillsFragment.TAG)
    }

    /**
     * Uses cached domains when any exist; with an empty cache this click opens nothing and only
     * asks the presenter to fetch them, and showExperienceDomain opens the same dialog from a
     * supplied list.
     */
    private fun onAddDomainClicked() {
        if(UiCacheMemory.EXPERIENCE_DOMAINS.size > 0) {
            val selectedDomains = user?.softSkills?.experienceDomain ?: arrayListOf()
            val domainDialog = DialogGenericSoftskillsFragment.newInstance(UiCacheMemory.EXPERIENCE_DOMAINS, selectedDomains, 0, false, this@EditUserDetailSoftSkillsFragment)
            domainDialog.show(childFragmentManager, EditUserDetailSoftSkillsFragment.TAG)
        }else{
            presenter?.getExperienceDomains()
        }
    }

    /**
     * Same cache-or-fetch rule as domains, using UiCacheMemory.LANGUAGES and the presenter's
     * getLanguageList.
     */
    private fun onLanguageClick() {
        if(UiCacheMemory.LANGUAGES.size > 0){
            val selectedLanguage = user?.softSkills?.languages ?: arrayListOf()
            val language = DialogLanguageListFragment.newInstance(UiCacheMemory.LANGUAGES, null, selectedLanguage,
                    false, true, this@EditUserDetailSoftSkillsFragment)
            language.show(childFragmentManager, EditUserDetailSoftSkillsFragment.TAG)
        }else{
            presenter?.getLanguageList()
        }
    }

    /**
     * Each confirmed text is appended, duplicates included: adding "calm" twice leaves two
     * entries; with softSkills null nothing is stored and the list is refreshed as empty. Cancel
     * does nothing.
     */
    private fun onAddPositiveSkillClicked() {
        DialogAddInputTextFragment.showInstance(childFragmentManager, getString(R.string.add_positive_skills), getString(R.string.add_positive_skills_description),
                null, null, object: DialogAddInputTextFragment.OnAddInputTextListener{
            override fun onAddText(text: String) {
                if(user?.softSkills?.positiveSkills == null){
                    user?.softSkills?.positiveSkills = arrayListOf()
                }
                user?.softSkills?.positiveSkills?.add(text)
                positiveSkillsListAdapter.update(user?.softSkills?.positiveSkills ?: arrayListOf())
            }
            override fun onCancel() {
            }
        }, getString(R.string.positive_skill))
    }

    /**
     * Same append rule as positive skills, applied to negativeSkills and its adapter.
     */
    private fun onAddNegativeSkillClicked() {
        DialogAddInputTextFragment.showInstance(childFragmentManager, getString(R.string.add_negative_skills), getString(R.string.add_negative_skills_description),
                null, null, object: DialogAddInputTextFragment.OnAddInputTextListener{
            override fun onAddText(text: String) {
                if(user?.softSkills?.negativeSkills == null){
                    user?.softSkills?.negativeSkills = arrayListOf()
                }
                user?.softSkills?.negativeSkills?.add(text)
                negativeSkillsListAdapter.update(user?.softSkills?.negativeSkills ?: arrayListOf())
            }
            override fun onCancel() {
            }
        }, getString(R.string.negative_skill))
    }

    /**
     * The list is chosen by the tag of the view the adapter passes in; position indexes the user's
     * list, and the adapter is refreshed from that list afterwards. A tag matching no branch
     * removes nothing.
     */
    override fun onRemoveItem(view: View, position: Int, item: String) {
        when(view.tag){
            1 -> {
                user?.softSkills?.experienceDomain?.removeAt(position)
                experienceDomainListAdapter.update(user?.softSkills?.experienceDomain ?: arrayListOf())
            }

            3 -> {
                user?.softSkills?.positiveSkills?.removeAt(position)
                positiveSkillsListAdapter.update(user?.softSkills?.positiveSkills ?: arrayListOf())
            }

            4 -> {
                user?.softSkills?.negativeSkills?.removeAt(position)
                negativeSkillsListAdapter.update(user?.softSkills?.negativeSkills ?: arrayListOf())
            }
        }
    }

    /**
     * There is only one language list, so no tag check is needed; the entry at position is removed
     * and the adapter is refreshed.
     */
    override fun onRemoveItem(view: View, position: Int, item: Language) {
        user?.softSkills?.languages?.removeAt(position)
        languageListAdapter.update(user?.softSkills?.languages ?: arrayListOf())
    }

    override fun onLanguageSelected(language: Language) {

    }

    /**
     * Type 1 clears work time and type 2 clears transport, both on the user and in the text box;
     * any other type, 0 included, is ignored.
     */
    override fun onClear(type: Int) {
        if(type == 1){
            user?.softSkills?.workTime = null
            preferredWorkTime.setText("")
        }else if(type == 2){
            user?.softSkills?.vehicle = null
            transport.setText("")
        }
    }

    // 0: experience domains, 1: work time, any other type: transport
    override fun onSelected(type: Int, selectedStrings: ArrayList<String>) {
        // Branch 0 replaces experienceDomain with the dialog's list rather than merging. Branches
        // 1 and else use only selectedStrings[0], so the list must hold at least one entry.
        when (type) {
            0 -> {
                user?.softSkills?.experienceDomain = selectedStrings
                experienceDomainListAdapter.update(user?.softSkills?.experienceDomain ?: arrayListOf())
            }
            1 -> {
                // The label is turned back into its stored tag and then shown again from that tag;
                // a label that maps to no tag stores null and blanks the box.
                user?.softSkills?.workTime = getWorkTimeTag(selectedStrings[0])
                preferredWorkTime.setText(getWorkTime(user?.softSkills?.workTime) ?: "")
            }
            else -> {
                // Choosing the car label stores "car", and getVehicle then shows the same label.
                user?.softSkills?.vehicle = getVehicleTag(selectedStrings[0])
                transport.setText(getVehicle(user?.softSkills?.vehicle) ?: "")
            }
        }
    }

    override fun onLanguagesSelected(languages: ArrayList<Language>) {
        // Replaces the whole language list with the dialog's selection rather than appending to
        // it.
        user?.softSkills?.languages = languages
        languageListAdapter.update(user?.softSkills?.languages ?: arrayListOf())
    }

    /**
     * Maps a stored vehicle tag to its localized label; null or an unlisted tag gives null, which
     * callers turn into "".
     */
    private fun getVehicle(type: String?): String? {
        return when(type){
            "on_foot" -> getString(R.string.on_foot)
            "bicycle" -> getString(R.string.bicycle)
            "motorcycle" -> getString(R.string.motorcycle)
            "car" -> getString(R.string.car)
            "truck" -> getString(R.string.truck)
            "bus" -> getString(R.string.bus)
            "taxi" -> getString(R.string.taxi)
            "subway" -> getString(R.string.subway)
            "train" -> getString(R.string.train)
            "ship" -> getString(R.string.ship)
            "plane" -> getString(R.string.plane)
            else -> null
        }
    }

    /**
     * Maps a stored work time tag to its label: "9h-18h" gives the t9h_18h string, while null or
     * any other text gives null.
     */
    private fun getWorkTime(type: String?): String? {
        return when(type){
            "7h-16h" -> getString(R.string.t7h_16h)
            "8h-17h" -> getString(R.string.t8h_17h)
            "9h-18h" -> getString(R.string.t9h_18h)
            "10-19h" -> getString(R.string.t10h_19h)
            "Other" -> getString(R.string.other)
            else -> null
        }
    }

    /**
     * Inverse of getVehicle, compared against the strings of the current locale, so only labels
     * produced by this same app locale map back to a tag.
     */
    private fun getVehicleTag(vehicle: String?): String? {
        return when(vehicle){
            getString(R.string.on_foot) -> "on_foot"
            getString(R.string.bicycle) -> "bicycle"
            getString(R.string.motorcycle) -> "motorcycle"
            getString(R.string.car) -> "car"
            getString(R.string.truck) -> "truck"
            getString(R.string.bus) -> "bus"
            getString(R.string.taxi) -> "taxi"
            getString(R.string.subway) -> "subway"
            getString(R.string.train) -> "train"
            getString(R.string.ship) -> "ship"
            getString(R.string.plane) -> "plane"
            else -> null
        }
    }

    /**
     * Inverse of getWorkTime: the t10h_19h label maps to "10-19h", and getWorkTime maps that tag
     * back to the same label, so a selection round-trips; anything unmatched gives null.
     */
    private fun getWorkTimeTag(time: String?): String? {
        return when(time){
            getString(R.string.t7h_16h) -> "7h-16h"
            getString(R.string.t8h_17h) -> "8h-17h"
            getString(R.string.t9h_18h) -> "9h-18h"
            getString(R.string.t10h_19h) -> "10-19h"
            getString(R.string.other) -> "Other"
            else -> null
        }
    }
}
