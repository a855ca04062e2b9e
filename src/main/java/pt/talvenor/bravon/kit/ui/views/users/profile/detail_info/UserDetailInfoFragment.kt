/*
 * Shows a user's profile as a header (photo, name, role, rating) and a column of disabled form
 * fields, plus buttons to edit your own profile or call or email another user. onCreate loads the
 * `user` field from the presenter, and onViewCreated binds every lateinit view before calling
 * super. The presenter then fills the screen through showInfo, and onClick sends taps to the edit,
 * call or mail helpers. The edit screen's result returns through onActivityResult, which stores
 * the edited user in UiCacheMemory.USER_ME and passes it to the presenter. A call that needs
 * permission finishes in onRequestPermissionsResult.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_info

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RatingBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoFragment
import pt.talvenor.tools.views.CircleImageView

class UserDetailInfoFragment : BaseFragment<UserDetailInfoContract.Presenter>(),
    UserDetailInfoContract.View,
    View.OnClickListener {

    /**
     * Container shown only when viewing someone else's profile; showInfo hides it for your own.
     */
    lateinit var userDetail: View
    lateinit var editBtn: ImageView
    lateinit var mail: ImageView
    lateinit var phoneBtn: ImageView

    lateinit var birthdayLayout: TextInputLayoutForm
    lateinit var birthday: EditTextForm

    lateinit var genderLayout: TextInputLayoutForm
    lateinit var gender: EditTextForm

    lateinit var nationalityLayout: TextInputLayoutForm
    lateinit var nationality: EditTextForm
    lateinit var nationalityImgView: CircleImageView

    lateinit var addressLayout: TextInputLayoutForm
    lateinit var address: EditTextForm

    lateinit var phoneLayout: TextInputLayoutForm
    lateinit var phone: EditTextForm

    lateinit var userDetailImage: CircleImageView
    lateinit var userDetailName: AppTextView
    lateinit var userDetailTitle: AppTextView
    lateinit var userDetailRatingNumber: AppTextView
    lateinit var userDetailRating: RatingBar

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

    lateinit var hobbiesLayout: TextInputLayoutForm
    lateinit var hobbies: EditTextForm

    /**
     * Profile loaded in onCreate; callUser, mailUser and the permission callback read their phone
     * and email from here, not from the user passed to showInfo.
     */
    var user: User? = null
    /**
     * Tags the CALL_PHONE request so onRequestPermissionsResult can tell its own result apart from
     * other requests.
     */
    private val PHONE_REQUEST_CODE = 10001

    companion object {

        val TAG: String = UserDetailInfoFragment::class.java.name
        const val USER = "UserDetailInfoFragment.USER"

        /**
         * Puts the user into the fragment's arguments as a Parcelable under the USER key.
         */
        fun newInstance(user: User): UserDetailInfoFragment {
            return UserDetailInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(USER, user)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden when the screen opens, since every field showInfo fills
        // is disabled.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // If presenter is null, user stays null, and the call and mail buttons then do nothing.
        user = presenter?.getUserProfile()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_detail_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        birthdayLayout = view.findViewById(R.id.birthdayLayout)
        birthday = view.findViewById(R.id.birthday)

        genderLayout = view.findViewById(R.id.genderLayout)
        gender = view.findViewById(R.id.gender)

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

        hobbiesLayout = view.findViewById(R.id.hobbiesLayout)
        hobbies = view.findViewById(R.id.hobbies)

        startDayLayout = view.findViewById(R.id.startDayLayout)
        startDay = view.findViewById(R.id.startDay)

        userDetailImage = view.findViewById(R.id.userDetailImage)
        userDetailName = view.findViewById(R.id.userDetailName)
        userDetailTitle = view.findViewById(R.id.userDetailTitle)
        userDetailRatingNumber = view.findViewById(R.id.userDetailRatingNumber)
        userDetailRating = view.findViewById(R.id.userDetailRating)
        nationalityImgView = view.findViewById(R.id.nationalityImgView)

        editBtn = view.findViewById(R.id.edit)
        mail = view.findViewById(R.id.mail)
        phoneBtn = view.findViewById(R.id.phoneBtn)

        userDetail = view.findViewById(R.id.userDetail)

        // This fragment is the single listener; onClick tells the three buttons apart by view id.
        editBtn.setOnClickListener(this)
        phoneBtn.setOnClickListener(this)
        mail.setOnClickListener(this)

        // All lateinit views are assigned before super runs, so any showInfo call started from the
        // base class finds them set instead of throwing UninitializedPropertyAccessException.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showInfo(user: User, isUserMe: Boolean) {
        // getString and resources throw IllegalStateException on a detached fragment, so a late
        // presenter callback is dropped here.
        if (!isAdded) return

        // Your own profile shows only the edit button; anyone else's shows the contact buttons and
        // the userDetail container.
        if (isUserMe) {
            userDetail.visibility = View.GONE
            mail.visibility = View.GONE
            phoneBtn.visibility = View.GONE
            editBtn.visibility = View.VISIBLE
        } else {
            userDetail.visibility = View.VISIBLE
            editBtn.visibility = View.GONE
            mail.visibility = View.VISIBLE
            phoneBtn.visibility = View.VISIBLE

            // A missing email or phone only dims its button; it stays clickable, and the tap does
            // nothing because mailUser and callUser check for an empty value.
            if (user.email.isNullOrEmpty()) {
                mail.alpha = 0.5f
            }

            if (user.phone.isNullOrEmpty()) {
                phoneBtn.alpha = 0.5f
            }
        }

        val aQuery = AQuery(context)
        // A null or empty thumbnail URL skips the network load and shows the placeholder drawable
        // straight away.
        if (!user.image?.thumb.isNullOrEmpty())
            aQuery.id(userDetailImage)
                .image(
                    user.image?.thumb,
                    true,
                    true,
                    0,
                    R.drawable.ic_no_user_image,
                    null,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        else userDetailImage.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_no_user_image,
                null
            )
        )
        userDetailName.text = user.username ?: ""
        // Only the two known role strings are shown, capitalised (for example "admin" becomes
        // "Admin"); a null or any other role shows the unknown_user_role text.
        userDetailTitle.text = when (user.role) {
            User.ROLE.ADMIN.role -> user.role?.capitalize()
            User.ROLE.USER.role -> user.role?.capitalize()
            else -> getString(R.string.unknown_user_role)
        }
        // A missing rating shows zero stars, and a missing total puts 0 into the rating_amount
        // string.
        userDetailRating.rating = user.rating?.value ?: 0f
        userDetailRatingNumber.text = getString(R.string.rating_amount, user.rating?.total ?: 0)

        // Each field turns off both its layout and its edit text so it reads as display only;
        // missing values show "-".
        birthdayLayout.isEnabled = false
        birthday.isEnabled = false
        birthday.setText(if (user.birthday != null) Utils.formatDate(user.birthday, "dd / MM / yyyy") else "-")
        genderLayout.isEnabled = false
        // The gender field is filled from the user's genre property.
        gender.setText(user.genre?.capitalize() ?: "-")
        gender.isEnabled = false

        if (!user.nationality?.flag?.thumb.isNullOrEmpty())
            aQuery.id(nationalityImgView)
                .image(
                    user.nationality?.flag?.thumb,
                    true,
                    true,
                    0,
                    R.drawable.ic_no_language,
                    null,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        else nationalityImgView.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_no_language,
                null
            )
        )

        nationalityLayout.isEnabled = false
        // A nationality with no native name passes null to setText, which leaves the field blank
        // rather than showing "-".
        nationality.setText(if (user.nationality != null) user.nationality?.native?.capitalize() else "-")
        nationality.isEnabled = false

        addressLayout.isEnabled = false
        address.setText(user.address?.address ?: "-")
        address.isEnabled = false

        phoneLayout.isEnabled = false
        phone.setText(user.phone ?: "-")
        phone.isEnabled = false

        companyLayout.isEnabled = false
        company.setText(user.company ?: "-")
        company.isEnabled = false

        workPlaceLayout.isEnabled = false
        workPlace.setText(user.workplace ?: "-")
        workPlace.isEnabled = false

        positionLayout.isEnabled = false
        position.setText(user.position ?: "-")
        position.isEnabled = false

        roleLayout.isEnabled = false
        // The role field shows user.title, while the header title above is built from user.role.
        role.setText(user.title ?: "-")
        role.isEnabled = false

        startDayLayout.isEnabled = false
        startDay.setText(if (user.startedWorking != null) Utils.formatDate(user.startedWorking, "dd / MM / yyyy") else "-")
        startDay.isEnabled = false

        // Joins the hobbies as a comma separated list
        var hobbies = ""
        val hobbyList: List<String> = user.hobbyList ?: arrayListOf()
        hobbyList.forEach {
            hobbies += "$it, "
        }
        // Drops the trailing ", " left by the loop: ["chess", "golf"] builds "chess, golf, " and
        // becomes "chess, golf". An empty or null list leaves "", which is shown as "-".
        if (hobbies.isNotEmpty())
            hobbies = hobbies.substring(0, hobbies.length - 2)

        // `this.` is required because the local `hobbies` string shadows the hobbies edit-text
        // property.
        this.hobbiesLayout.isEnabled = false
        this.hobbies.setText(hobbies.ifEmpty { "-" })
        this.hobbies.isEnabled = false
    }

    override fun onClick(v: View?) {
        // A null view or any other id is ignored.
        when (v?.id) {
            R.id.edit -> editUserDetailInfo()
            R.id.phoneBtn -> callUser()
            R.id.mail -> mailUser()
        }
    }

    /**
     * Opens the editor with the cached UiCacheMemory.USER_ME, not the `user` field. The edited
     * result comes back to onActivityResult under EditUserDetailInfoActivity.REQUEST_CODE.
     */
    private fun editUserDetailInfo() {
        val intent = Intent(context, EditUserDetailInfoActivity::class.java)
        intent.putExtra("EditUserDetailInfoActivity.USER", UiCacheMemory.USER_ME)
        startActivityForResult(intent, EditUserDetailInfoActivity.REQUEST_CODE)
        // The editor slides in from the bottom while the current screen fades out.
        activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
    }

    /**
     * ACTION_CALL places the call without going through the dialer, so it needs CALL_PHONE. If
     * that is not yet granted, the call is not placed here; it is made in
     * onRequestPermissionsResult once the user allows it.
     */
    private fun callUser() {
        if (!user?.phone.isNullOrEmpty()) {
            val permissionCheck: Int = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CALL_PHONE
            )
            // Built before the permission check but only sent in the granted branch.
            val callIntent = Intent(Intent.ACTION_CALL)
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPhonePermissions()
            } else {
                callIntent.data = Uri.parse("tel:" + user?.phone)
                startActivity(callIntent)
            }
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email. Nothing
     * happens when the address is null or empty.
     */
    private fun mailUser() {
        if (!user?.email.isNullOrEmpty()) {
            startActivity(
                Intent.createChooser(
                    Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts(
                            "mailto", user?.email, null
                        )
                    ),
                    "Send email."
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")

        // Only a RESULT_OK reply from the edit screen that carries the USER extra is applied; a
        // cancel or any other request leaves the cache and the presenter untouched.
        if (requestCode == EditUserDetailInfoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.extras?.let {
                if (it.containsKey(EditUserDetailInfoFragment.USER)) {
                    // The cache is updated first so the presenter receives the same object that
                    // USER_ME now holds.
                    UiCacheMemory.USER_ME = it.getParcelable(EditUserDetailInfoFragment.USER)
                    presenter?.updateUser(UiCacheMemory.USER_ME!!)
                }
            }
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the answer is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    private fun requestPhonePermissions() {
        requestPermissions(
            arrayOf(Manifest.permission.CALL_PHONE),
            PHONE_REQUEST_CODE
        )
    }

    /**
     * grantResults can be empty when the permission dialog is dismissed, so its size is checked
     * before index 0 is read. The phone is checked again because the user could have changed while
     * the dialog was open. A denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PHONE_REQUEST_CODE && !user?.phone.isNullOrEmpty()
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:" + user?.phone)
            startActivity(callIntent)
        }
    }
}
