/*
 * Edits a user's profile in one of several field groups that the presenter picks, working on one
 * shared `user` object that every handler changes in place. The presenter supplies that object in
 * onCreate, and showUserInfo fills all the fields before showing only the chosen group's layouts.
 * Pickers, dialogs and gender taps write straight into `user`, while the text fields are copied
 * into it only when the save menu item is tapped. Save then runs validate, which hands `user` to
 * presenter.uploadUser. uploadSuccess puts the returned user into the activity result and finishes
 * the activity; image edits go through EditUserMediaActivity and come back via onActivityResult.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import com.androidquery.AQuery

import java.util.Calendar

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogAddressAutocompleteFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogNationalityListFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.tools.pickers.DateTimePickerDialog
import pt.talvenor.tools.views.CircleImageView

class EditUserDetailInfoFragment : BaseFragment<EditUserDetailInfoContract.Presenter>(),
    EditUserDetailInfoContract.View,
    DateTimePickerDialog.OnDateTimeSetListener,
    DialogNationalityListFragment.OnDialogPopupSelectionListener,
    DialogAddressAutocompleteFragment.OnDialogPopupSelectionListener,
    View.OnClickListener {

    companion object {
        /**
         * Fully qualified class name, usable as a fragment or log tag.
         */
        val TAG: String = EditUserDetailInfoFragment::class.java.name
        /**
         * Bundle key for the user, used both for the fragment argument in newInstance and for the
         * result extra set in uploadSuccess.
         */
        val USER: String = "EditUserDetailInfoFragment.USER"

        /**
         * Wraps the user as a Parcelable argument under USER; onCreate fills `user` from the
         * presenter, not from this argument.
         */
        fun newInstance(user: User): EditUserDetailInfoFragment {
            val bundle = Bundle()
            val fragment = EditUserDetailInfoFragment()
            bundle.putParcelable(USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var userNameLayout: TextInputLayoutForm
    lateinit var userName: EditTextForm
    lateinit var firstNameLayout: TextInputLayoutForm
    lateinit var firstName: EditTextForm
    lateinit var lastNameLayout: TextInputLayoutForm
    lateinit var lastName: EditTextForm
    lateinit var birthdayLayout: TextInputLayoutForm
    lateinit var birthday: EditTextForm
    lateinit var editBirthday: Button
    lateinit var genderLayout: View
    lateinit var genderTitle: AppTextView
    lateinit var checkBoxMale: AppCompatImageView
    lateinit var checkBoxFemale: AppCompatImageView
    lateinit var nationalityLayout: TextInputLayoutForm
    lateinit var nationality: EditTextForm
    lateinit var addressLayout: TextInputLayoutForm
    lateinit var address: EditTextForm
    lateinit var phoneLayout: TextInputLayoutForm
    lateinit var phone: EditTextForm
    lateinit var companyLayout: TextInputLayoutForm
    lateinit var company: EditTextForm
    lateinit var workPlaceLayout: TextInputLayoutForm
    lateinit var workPlace: EditTextForm
    lateinit var positionLayout: TextInputLayoutForm
    lateinit var position: EditTextForm
    lateinit var roleLayout: TextInputLayoutForm
    lateinit var role: EditTextForm
    lateinit var startDayLayout: TextInputLayoutForm
    lateinit var startDay: EditTextForm
    lateinit var editProfilePictureButton: ImageView
    lateinit var userDetailImage: CircleImageView
    lateinit var userDetailName: AppTextView
    lateinit var userDetailTitle: AppTextView
    lateinit var userDetailRatingNumber: AppTextView
    lateinit var userDetailRating: RatingBar
    lateinit var nationalityImgView: CircleImageView
    /**
     * Working profile that every handler mutates. If the presenter had no profile at onCreate, it
     * stays null, and every `user?.` assignment below is then skipped without any error.
     */
    var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the host never calls onCreateOptionsMenu, so the save action would not
        // appear.
        setHasOptionsMenu(true)
        // Reads the presenter's profile once, so the presenter must already be attached when
        // onCreate runs.
        user = presenter?.userProfile
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_detail_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binds every lateinit view; touching any of these fields before this point throws
        // UninitializedPropertyAccessException.
        userNameLayout = view.findViewById(R.id.userNameLayout)
        userName = view.findViewById(R.id.userName)
        firstNameLayout = view.findViewById(R.id.firstNameLayout)
        firstName = view.findViewById(R.id.firstName)
        lastNameLayout = view.findViewById(R.id.lastNameLayout)
        lastName = view.findViewById(R.id.lastName)
        birthdayLayout = view.findViewById(R.id.birthdayLayout)
        birthday = view.findViewById(R.id.birthday)
        editBirthday = view.findViewById(R.id.editBirthday)
        genderLayout = view.findViewById(R.id.genderLayout)
        genderTitle = view.findViewById(R.id.genderTitle)
        checkBoxMale = view.findViewById(R.id.checkBoxMale)
        checkBoxFemale = view.findViewById(R.id.checkBoxFemale)
        nationalityLayout = view.findViewById(R.id.nationalityLayout)
        nationality = view.findViewById(R.id.nationality)
        addressLayout = view.findViewById(R.id.addressLayout)
        address = view.findViewById(R.id.address)
        phoneLayout = view.findViewById(R.id.phoneLayout)
        phone = view.findViewById(R.id.phone)
        companyLayout = view.findViewById(R.id.companyLayout)
        company = view.findViewById(R.id.company)
        workPlaceLayout = view.findViewById(R.id.workPlaceLayout)
        workPlace = view.findViewById(R.id.workPlace)
        positionLayout = view.findViewById(R.id.positionLayout)
        position = view.findViewById(R.id.position)
        roleLayout = view.findViewById(R.id.roleLayout)
        role = view.findViewById(R.id.role)
        startDayLayout = view.findViewById(R.id.startDayLayout)
        startDay = view.findViewById(R.id.startDay)
        editProfilePictureButton = view.findViewById(R.id.editProfilePictureButton)
        userDetailImage = view.findViewById(R.id.userDetailImage)
        userDetailName = view.findViewById(R.id.userDetailName)
        userDetailTitle = view.findViewById(R.id.userDetailTitle)
        userDetailRatingNumber = view.findViewById(R.id.userDetailRatingNumber)
        userDetailRating = view.findViewById(R.id.userDetailRating)
        nationalityImgView = view.findViewById(R.id.nationalityImgView)
        // Both listeners route to onClick, which dispatches on the view id.
        userDetailImage.setOnClickListener(this)
        editBirthday.setOnClickListener(this)

        // These views are not kept as fields; only their clicks matter, and each id has a branch
        // in onClick.
        view.findViewById<View>(R.id.editStartAtCompany).setOnClickListener(this)
        view.findViewById<View>(R.id.editNationality).setOnClickListener(this)
        view.findViewById<View>(R.id.maleLayout).setOnClickListener(this)
        view.findViewById<View>(R.id.femaleLayout).setOnClickListener(this)
        view.findViewById<View>(R.id.editAddress).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // menu_save supplies the actionSave item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            // Each blank field is stored as null, so validate's isNullOrEmpty checks treat a
            // cleared field as missing. Only an exactly empty string maps to null: "" becomes
            // null, but " " is kept as " ".
            user?.username = if (userName.getText().toString() == "") null else userName.getText().toString()
            user?.firstName = if (firstName.getText().toString() == "") null else firstName.getText().toString()
            user?.lastName = if (lastName.getText().toString() == "") null else lastName.getText().toString()
            user?.phone = if (phone.getText().toString() == "") null else phone.getText().toString()
            user?.company = if (company.getText().toString() == "") null else company.getText().toString()
            user?.workplace = if (workPlace.getText().toString() == "") null else workPlace.getText().toString()
            user?.position = if (position.getText().toString() == "") null else position.getText().toString()
            // The role text field writes user.title; user.role is only read, for the header title
            // in showUserInfo.
            user?.title = if (role.getText().toString() == "") null else role.getText().toString()
            // validate may stop at the first invalid field without uploading, leaving the copied
            // values in `user` for the next save.
            validate()
        }
        // The base result is returned for every item, including actionSave.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        (activity as BasicActivity).hideKeyboard()
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch, so nothing happens.
        when (v?.id) {
            R.id.userDetailImage -> onUserImageClicked()
            R.id.editBirthday -> onBirthdayClick()
            R.id.editStartAtCompany -> onStartAtCompany()
            R.id.editNationality -> onNationalityClick()
            R.id.maleLayout -> onMaleLayoutClick()
            R.id.femaleLayout -> onFemaleLayoutClick()
            R.id.editAddress -> onAddressClick()
        }
    }

    /**
     * Request code REQUEST_EDIT_PROFILE is the one matched in onActivityResult.
     */
    private fun onUserImageClicked() {
        // Starts the media editor with the presenter's profile; its result comes back in
        // onActivityResult.
        startActivityForResult(
            EditUserMediaActivity.startIntent(
                context,
                presenter!!.userProfile,
                EditUserMediaActivity.SHOW_ALL
            ), EditUserMediaActivity.REQUEST_EDIT_PROFILE
        )
        (activity as BasicActivity).animNewPopupView()
    }

    private fun onBirthdayClick() {
        // `now` is the picker's initial selection and `dataInicial` its lower bound.
        val now = Calendar.getInstance()
        val dataInicial = Calendar.getInstance()
        // With no birthday the picker opens at epoch millis 0, which is 1 January 1970 UTC.
        now.timeInMillis = user?.birthday ?: 0L
        // Calendar months start at 0, so this sets the earliest selectable date to 1 January 1900.
        dataInicial.set(1900, 0, 1)
        // Picker id 0 tells onDateTimeSet to write the birthday.
        DateTimePickerDialog.newInstanceDate(0, now, dataInicial, activity?.fragmentManager, ResourcesCompat.getColor(getResources(), R.color.colorAccent, null), this)
    }

    private fun onStartAtCompany() {
        val now = Calendar.getInstance()
        val dataInicial = Calendar.getInstance()
        // The start date cannot be set earlier than the birthday. With no birthday the lower bound
        // falls back to epoch 0.
        dataInicial.timeInMillis = user?.birthday ?: 0L
        now.timeInMillis = user?.startedWorking ?: 0L
        // Picker id 1 tells onDateTimeSet to write startedWorking.
        DateTimePickerDialog.newInstanceDate(1, now, dataInicial, activity?.fragmentManager, ResourcesCompat.getColor(getResources(), R.color.colorAccent, null), this)
    }

    private fun onNationalityClick() {
        // A non-empty cached country list opens the dialog at once. Otherwise the only action is
        // the presenter request, and no dialog opens in this branch.
        if (UiCacheMemory.COUNTRIES.size > 0) {
            showNationalityDialog(UiCacheMemory.COUNTRIES)
        } else {
            if (presenter != null) {
                presenter!!.getLanguageList()
            }
        }
    }

    private fun onMaleLayoutClick() {
        // The image's enabled flag is the checked state, and male and female are kept mutually
        // exclusive. Tapping the checked option clears genre and unchecks its image.
        if (checkBoxMale.isEnabled()) {
            user?.genre = null
            checkBoxMale.isEnabled = false
        } else {
            user?.genre = "male"
            checkBoxMale.isEnabled = true
            checkBoxFemale.isEnabled = false
        }
    }

    /**
     * Mirrors onMaleLayoutClick. For example, with male checked, a tap here sets genre to "female"
     * and unchecks male; a second tap sets genre to null and leaves both unchecked.
     */
    private fun onFemaleLayoutClick() {
        if (checkBoxFemale.isEnabled()) {
            user?.genre = null
            checkBoxFemale.isEnabled = false
        } else {
            user?.genre = "female"
            checkBoxMale.isEnabled = false
            checkBoxFemale.isEnabled = true
        }
    }

    private fun onAddressClick() {
        // A selection arrives in onAddressSelected and a cleared field arrives in onClear.
        DialogAddressAutocompleteFragment.newInstance(false, this).show(childFragmentManager, "")
    }

    /**
     * Fills every field from the given user whatever the group, then sets visibility per group. It
     * reads only the parameter and does not assign this.user.
     */
    override fun showUserInfo(user: User, fieldsGroup: Int) {
        (activity as BasicActivity).hideKeyboard()
        val aq = AQuery(context)
        val image = user.image
        val thumb = if (image == null) null else image.thumb
        // A null or empty thumbnail URL shows the bundled no-user drawable instead of loading.
        if (!TextUtils.isEmpty(thumb)) {
            aq.id(userDetailImage).image(user.image?.thumb, true, true, 0, R.drawable.ic_no_user_image, null, -2)
        } else {
            userDetailImage.setImageDrawable(ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.ic_no_user_image,
                null
            ))
        }

        userDetailName.text = if (user.username != null) user.username else ""
        val userRole = user.role
        // Only the ADMIN and USER role strings are shown, with the first character upper-cased;
        // any other role, including null, gives an empty header title.
        val roleTitle = if (userRole == User.ROLE.ADMIN.role || userRole == User.ROLE.USER.role)
            userRole?.capitalize()
        else
            ""
        userDetailTitle.text = roleTitle
        // A missing rating shows zero stars and a count of 0.
        userDetailRating.rating = if (user.rating == null) 0.toFloat() else user.rating!!.value
        userDetailRatingNumber.text = getString(R.string.rating_amount, if (user.rating == null) 0 else user.rating!!.total)

        userName.setText(if (user.username != null) user.username else "")
        firstName.setText(if (user.firstName != null) user.firstName else "")
        lastName.setText(if (user.lastName != null) user.lastName else "")
        // The birthday field is disabled, so the date can change only through the editBirthday
        // picker.
        birthdayLayout.isEnabled = false
        birthday.setText(if (user.birthday != null) Utils.formatDate(user.birthday, "dd / MM / yyyy") else "")
        // The enabled flag doubles as the checked state. A genre other than "male" or "female", or
        // null, leaves both unchecked.
        checkBoxMale.isEnabled = user.genre == "male"
        checkBoxFemale.isEnabled = user.genre == "female"

        // Shows the country's native name with its first character upper-cased.
        nationality.setText(if (user.nationality != null)
            user.nationality?.native?.capitalize()
        else
            "")
        address.setText(if (user.address?.address != null)
            user.address?.address
        else
            "")
        phone.setText(if (user.phone != null) user.phone else "")
        company.setText(if (user.company != null) user.company else "")
        workPlace.setText(if (user.workplace != null) user.workplace else "")
        position.setText(if (user.position != null) user.position else "")
        role.setText(if (user.title != null) user.title else "")
        startDay.setText(if (user.startedWorking != null) Utils.formatDate(user.startedWorking, "dd / MM / yyyy") else "")

        // Each group shows its own subset of layouts. GROUP_HOBBIES hides all of them, and any
        // other value leaves visibility as it was.
        if (fieldsGroup == EditUserDetailInfoContract.GROUP_INFO) {
            userNameLayout.visibility = View.VISIBLE
            firstNameLayout.visibility = View.VISIBLE
            lastNameLayout.visibility = View.VISIBLE
            birthdayLayout.visibility = View.VISIBLE
            editBirthday.visibility = View.VISIBLE
            genderLayout.visibility = View.VISIBLE
            nationalityLayout.visibility = View.VISIBLE
            nationalityImgView.visibility = View.VISIBLE
            addressLayout.visibility = View.GONE
            phoneLayout.visibility = View.GONE
            companyLayout.visibility = View.GONE
            workPlaceLayout.visibility = View.GONE
            positionLayout.visibility = View.GONE
            roleLayout.visibility = View.GONE
            startDayLayout.visibility = View.GONE
            // The flag is loaded only in this group, the only one where nationalityImgView is
            // visible; a missing URL falls back to the no-language drawable.
            val nationalityUrl = user.nationality?.flag?.thumb
            if (!TextUtils.isEmpty(nationalityUrl)) {
                aq.id(nationalityImgView).image(user.nationality?.flag?.thumb, true, true, 0, R.drawable.ic_no_language, null, -2)
            } else {
                nationalityImgView.setImageDrawable(ResourcesCompat.getDrawable(
                    getResources(),
                    R.drawable.ic_no_language,
                    null
                ))
            }
        } else if (fieldsGroup == EditUserDetailInfoContract.GROUP_CONTACTS) {
            // The contacts group shows only address and phone.
            userNameLayout.visibility = View.GONE
            firstNameLayout.visibility = View.GONE
            lastNameLayout.visibility = View.GONE
            birthdayLayout.visibility = View.GONE
            editBirthday.visibility = View.GONE
            genderLayout.visibility = View.GONE
            nationalityLayout.visibility = View.GONE
            nationalityImgView.visibility = View.GONE
            addressLayout.visibility = View.VISIBLE
            phoneLayout.visibility = View.VISIBLE
            companyLayout.visibility = View.GONE
            workPlaceLayout.visibility = View.GONE
            positionLayout.visibility = View.GONE
            roleLayout.visibility = View.GONE
            startDayLayout.visibility = View.GONE
        } else if (fieldsGroup == EditUserDetailInfoContract.GROUP_COMPANY) {
            // The company group shows company, workplace, position, role and start day.
            userNameLayout.visibility = View.GONE
            firstNameLayout.visibility = View.GONE
            lastNameLayout.visibility = View.GONE
            birthdayLayout.visibility = View.GONE
            editBirthday.visibility = View.GONE
            genderLayout.visibility = View.GONE
            nationalityLayout.visibility = View.GONE
            nationalityImgView.visibility = View.GONE
            addressLayout.visibility = View.GONE
            phoneLayout.visibility = View.GONE
            companyLayout.visibility = View.VISIBLE
            workPlaceLayout.visibility = View.VISIBLE
            positionLayout.visibility = View.VISIBLE
            roleLayout.visibility = View.VISIBLE
            startDayLayout.visibility = View.VISIBLE
        } else if (fieldsGroup == EditUserDetailInfoContract.GROUP_HOBBIES) {
            // Hides every layout this fragment manages.
            userNameLayout.visibility = View.GONE
            firstNameLayout.visibility = View.GONE
            lastNameLayout.visibility = View.GONE
            birthdayLayout.visibility = View.GONE
            editBirthday.visibility = View.GONE
            genderLayout.visibility = View.GONE
            nationalityLayout.visibility = View.GONE
            nationalityImgView.visibility = View.GONE
            addressLayout.visibility = View.GONE
            phoneLayout.visibility = View.GONE
            companyLayout.visibility = View.GONE
            workPlaceLayout.visibility = View.GONE
            positionLayout.visibility = View.GONE
            roleLayout.visibility = View.GONE
            startDayLayout.visibility = View.GONE
        }
    }

    override fun showNationalityDialog(nationalities: ArrayList<Country>) {
        // Passes the current nationality, so it can be shown as the existing choice; a pick
        // returns through onNationalitySelected.
        DialogNationalityListFragment.newInstance(nationalities, user?.nationality, ArrayList(), false, false, this).show(childFragmentManager, "")
    }

    /**
     * Replaces the working user with the one the presenter returns, so the result carries the
     * saved state.
     */
    override fun uploadSuccess(user: User) {
        this.user = user
        val returnIntent = Intent()
        returnIntent.putExtra(USER, this.user)
        // The caller receives RESULT_OK with the user under the USER key, then the activity
        // finishes.
        activity?.setResult(Activity.RESULT_OK, returnIntent)
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        activity?.finish()
    }

    /**
     * The picker id chosen in onBirthdayClick or onStartAtCompany selects which field to write;
     * other ids are ignored.
     */
    override fun onDateTimeSet(picker: Int, year: Int, monthOfYear: Int, dayOfMonth: Int, hourOfDay: Int, minute: Int, second: Int) {
        val selectedDate = Calendar.getInstance()
        // Only the date fields are set, so the current time of day carries over. Picking 3 May
        // 1990 at 14:22 stores the millis for 3 May 1990 14:22 local time.
        selectedDate.set(year, monthOfYear, dayOfMonth)
        if (picker == 0) {
            user?.birthday = selectedDate.timeInMillis
            // When user is null the assignment is skipped, and the field shows "" even though a
            // date was picked.
            birthday.setText(if (user?.birthday != null)
                Utils.formatDate(user?.birthday, "dd / MM / yyyy")
            else
                "")
        } else if (picker == 1) {
            user?.startedWorking = selectedDate.timeInMillis
            startDay.setText(if (user?.startedWorking != null)
                Utils.formatDate(user?.startedWorking, "dd / MM / yyyy")
            else
                "")
        }
    }

    /**
     * Cancelling leaves both dates unchanged.
     */
    override fun onCancelTimeSet(picker: Int) {

    }

    /**
     * A cleared address is stored as an empty Place rather than null.
     */
    override fun onClear() {
        user?.address = Place()
        address.setText("")
    }

    /**
     * The autocomplete result is only a reference; the presenter resolves it by id, and the full
     * place comes back through setUserAddress. The place must carry an id, or the `!!` throws.
     */
    override fun onAddressSelected(place: Place) {
        if (presenter != null) {
            presenter!!.getPlace(place.id!!)
        }
    }

    /**
     * The text field is updated even when user is null; only the model assignment is skipped.
     */
    override fun setUserAddress(place: Place) {
        address.setText(place.address)
        if (user != null) {
            user?.address = place
        }
    }

    /**
     * Stores the picked country and refreshes the flag with the same fallback as showUserInfo.
     */
    override fun onNationalitySelected(nationality: Country) {
        val aq = AQuery(context)
        user?.nationality = nationality
        val nationalityUrl = user?.nationality?.flag?.thumb
        if (!TextUtils.isEmpty(nationalityUrl)) {
            aq.id(nationalityImgView).image(user?.nationality?.flag?.thumb, true, true, 0, R.drawable.ic_no_language, null, -2)
        } else {
            nationalityImgView.setImageDrawable(ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.ic_no_language,
                null
            ))
        }
        // Unlike showUserInfo, the native name is shown here without upper-casing.
        this.nationality.setText(nationality.native)
    }

    /**
     * Multi-selection results are ignored; this fragment only uses single selection.
     */
    override fun onNationalitiesSelected(nationalities: ArrayList<Country>) {

    }

    /**
     * Acts only on a successful return from the media editor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EditUserMediaActivity.REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            val extras = if (data != null) data.extras else null
            // The user comes back under its own key and replaces the working user before being
            // passed to presenter.updateUser.
            if (extras != null && extras.containsKey("EditUserMediaActivity.USER")) {
                this.user = extras.getParcelable("EditUserMediaActivity.USER")
                if (presenter != null) {
                    presenter!!.updateUser(extras.getParcelable<User>("EditUserMediaActivity.USER")!!)
                }
            }
        }
    }

    /**
     * Checks fields only when the presenter's group is GROUP_INFO; other groups upload with no
     * checks. Fields are checked in order and the first failure returns early, so only one error
     * shows per save. For example, with both username and first name empty, only the username
     * layout is flagged.
     */
    private fun validate() {
        if (presenter != null && presenter!!.getFieldsGroup() == EditUserDetailInfoContract.GROUP_INFO) {
            if (user?.username.isNullOrEmpty()) {
                userNameLayout.error = AppError.ERROR_USERNAME_EMPTY.getMessage(context)
                userNameLayout.isValidated = false
                userNameLayout.isErrorEnabled = true
                return
            }
            // A field that passes has its error cleared, so an error from a previous save
            // disappears once it is fixed.
            userNameLayout.isErrorEnabled = false
            userNameLayout.isValidated = true

            if (user?.firstName.isNullOrEmpty()) {
                firstNameLayout.error = AppError.ERROR_FIRST_NAME_EMPTY.getMessage(context)
                firstNameLayout.isValidated = false
                firstNameLayout.isErrorEnabled = true
                return
            }
            firstNameLayout.isErrorEnabled = false
            firstNameLayout.isValidated = true

            if (user?.lastName.isNullOrEmpty()) {
                lastNameLayout.error = AppError.ERROR_LAST_NAME_EMPTY.getMessage(context)
                lastNameLayout.isValidated = false
                lastNameLayout.isErrorEnabled = true
                return
            }
            lastNameLayout.isErrorEnabled = false
            lastNameLayout.isValidated = true

            // A missing gender colours the gender title with the error colour and stops before
            // upload.
            if (user?.genre.isNullOrEmpty()) {
                genderTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.error, null))
                return
            }
            genderTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.error, null))
        }
        // Uploads the working user; on success the presenter is expected to call back through
        // uploadSuccess.
        if (presenter != null) {
            presenter!!.uploadUser(user!!)
        }
    }

}
