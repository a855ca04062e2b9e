/*
 * Screen for editing a user's tax number, identity card number and picture, IBAN and SWIFT, plus a
 * list of attached documents, acting as the View for a presenter that loads, handles media and
 * uploads. The presenter pushes data in through showUserInfo and the document callbacks, while
 * taps and menu choices call back into presenter methods. Media capture follows a fixed path: an
 * onRequest...Permission check either returns true or asks the system, the grant returns through
 * onRequestPermissionsResult, and the picked media returns through onActivityResult to
 * presenter.onGetMedia. The isDocument flag is false for the identity card picture and true for
 * the documents list. Saving copies the form and the adapter's list into the held user, then calls
 * presenter.uploadUser.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info

import android.Manifest
import android.app.Activity.RESULT_OK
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
import android.widget.RatingBar

import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import java.util.Locale

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserDocument
import pt.talvenor.bravon.core.kit.domain.entity.UserIBAN
import pt.talvenor.bravon.core.kit.domain.entity.UserIdentityCard
import pt.talvenor.bravon.core.kit.domain.entity.UserPersonalInfo
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.DocumentTypes
import pt.talvenor.bravon.kit.ui.adapter.documents.UserDocumentsListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.dialog.DialogDocumentTypesListSelectionFragment
import pt.talvenor.bravon.kit.ui.dialog.ProgressDialogLoadingFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.FilesPreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.ImagePreviewActivity
import pt.talvenor.bravon.kit.ui.views.mediaPreview.VideoPreviewActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_info.EditUserDetailInfoFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media.EditUserMediaActivity
import pt.talvenor.tools.views.CircleImageView

/**
 * One instance serves as the View, the click listener for the three tap targets, and both the item
 * listener and the options listener of the documents adapter, so every user event on this screen
 * arrives here.
 */
class EditUserPersonalInfoFragment : BaseFragment<EditUserPersonalInfoContract.Presenter>(), EditUserPersonalInfoContract.View,
    View.OnClickListener,
    OnListTypeAdapterListener<UserDocument>,
    UserDocumentsListAdapter.OnClickOptionsListener {

    companion object {
        val TAG = EditUserPersonalInfoFragment::class.java.name

        /**
         * Argument key that newInstance uses for the user Parcelable.
         */
        const val USER = "EditUserPersonalInfoFragment.USER"

        /**
         * Packs the given user into the arguments under USER; the user edited on screen is taken
         * in onCreate from presenter.getUserProfile().
         */
        fun newInstance(user: User) =
            EditUserPersonalInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(USER, user)

                }
            }
    }

    /**
     * Working copy of the profile: set in onCreate, mutated in place by validate before upload,
     * and replaced by uploadSuccess; stays null if the presenter is null in onCreate.
     */
    var user: User? = null
    /**
     * These views are lateinit and only usable after onViewCreated binds them; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userDetailImage: CircleImageView
    lateinit var userDetailName: AppTextView
    lateinit var userDetailTitle: AppTextView
    lateinit var userDetailRatingNumber: AppTextView
    lateinit var userDetailRating: RatingBar

    lateinit var nifLayout: TextInputLayoutForm
    lateinit var nif: EditTextForm
    lateinit var cardIdLayout: TextInputLayoutForm
    lateinit var cardId: EditTextForm
    lateinit var ibanLayout: TextInputLayoutForm
    lateinit var iban: EditTextForm
    lateinit var swiftLayout: TextInputLayoutForm
    lateinit var swift: EditTextForm

    lateinit var cardIdImage: ImageView
    lateinit var userDocumentsRecyclerView: RecyclerView
    /**
     * Created by initDocumentsList, not by onViewCreated, so validate and the document callbacks
     * throw UninitializedPropertyAccessException if they run before any list was built.
     */
    lateinit var mAdapter: UserDocumentsListAdapter
    /**
     * The loading dialog currently shown, or null when none is; showProgress uses it to avoid
     * opening a second dialog and updateProgress to forward progress.
     */
    private var mProgressDialog: ProgressDialogLoadingFragment? = null

    /**
     * Create fragment
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true)
        // The profile comes from the presenter rather than from the USER argument; a null
        // presenter leaves user null, which later makes validate throw.
        user = presenter?.getUserProfile()
    }

    /**
     * Create view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_personal_info, container, false)
    }

    /**
     * on View was Created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // assign to class values
        userDetailImage = view.findViewById(R.id.userDetailImage)
        userDetailName = view.findViewById(R.id.userDetailName)
        userDetailTitle = view.findViewById(R.id.userDetailTitle)
        userDetailRatingNumber = view.findViewById(R.id.userDetailRatingNumber)
        userDetailRating = view.findViewById(R.id.userDetailRating)

        nifLayout = view.findViewById(R.id.nifLayout)
        nif = view.findViewById(R.id.nif)
        cardIdLayout = view.findViewById(R.id.cardIdLayout)
        cardId = view.findViewById(R.id.cardId)
        ibanLayout = view.findViewById(R.id.ibanLayout)
        iban = view.findViewById(R.id.iban)
        swiftLayout = view.findViewById(R.id.swiftLayout)
        swift = view.findViewById(R.id.swift)
        cardIdImage = view.findViewById(R.id.cardIdImage)
        userDocumentsRecyclerView = view.findViewById(R.id.userDocumentsRecyclerView)

        // listeners
        userDetailImage.setOnClickListener(this)
        // addCardIdImage and addDocument are looked up only to attach listeners, so no field keeps
        // them; onClick tells all three targets apart by view id.
        view.findViewById<View>(R.id.addCardIdImage)
            .setOnClickListener(this)
        view.findViewById<View>(R.id.addDocument)
            .setOnClickListener(this)

        // super.onViewCreated runs only after every lateinit view above is bound.
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * On Create Menu Options
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    /**
     * On Click Menu Options
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the save action triggers validate; the item is still passed to super and its result
        // returned.
        if (item.itemId == R.id.actionSave) {
            validate()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On Resume
     */
    override fun onResume() {
        // Casting the host to BasicActivity means the fragment must live in one; any other host
        // throws ClassCastException here, in showUserInfo and in onUserImageClicked.
        super.onResume()
        (activity as BasicActivity).hideKeyboard()
    }

    /**
     * View methods
     */

    override fun showProgress(isActive: Boolean) {
        // Does nothing when the fragment is not attached, since getString and childFragmentManager
        // need an attached fragment.
        if (isAdded) {
            if (isActive) {
                // A repeated showProgress(true) while a dialog exists is ignored, so at most one
                // dialog from here is open.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialogLoadingFragment.showInstance(
                        childFragmentManager,
                        getString(R.string.upload_video_wait),
                        false
                    )
                }
            } else {
                mProgressDialog?.dismiss()
                // Clearing the field lets the next showProgress(true) create a new dialog.
                mProgressDialog = null
            }
        }
    }

    override fun updateProgress(progress: Float) {
        // Progress arriving while no dialog is open is dropped.
        when(mProgressDialog != null) {
            true -> mProgressDialog!!.updateProgress(progress)
            false -> {}
        }

    }

    override fun showUserInfo(user: User, fieldsGroup: Int) {
        (activity as BasicActivity).hideKeyboard()

        // get user info header
        val aq = AQuery(context)
        // With a thumbnail URL, AQuery loads it with ic_no_user_image as the fallback; with a null
        // or empty thumb the placeholder drawable is set directly.
        when (user.image?.thumb.isNullOrEmpty()) {
            false -> aq.id(userDetailImage)
                .image(
                    user.image?.thumb, true, true, 0,
                    R.drawable.ic_no_user_image,
                    null,
                    -2
                )
            true -> userDetailImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }
        userDetailName.text = user.username ?: ""
        // Only roles equal to the ADMIN or USER role strings are shown, capitalized; any other
        // role leaves the title blank.
        val role = when {
            user.role == User.ROLE.ADMIN.role -> user.role?.capitalize()
            user.role == User.ROLE.USER.role -> user.role?.capitalize()
            else -> ""
        }
        userDetailTitle.text = role
        // A missing rating shows zero stars and a total of 0.
        userDetailRating.rating = user.rating?.value ?: 0F
        userDetailRatingNumber.text = getString(R.string.rating_amount,
            user.rating?.total ?: 0)

        // Null values become empty text, the reverse of validate, which turns empty text back into
        // null.
        nif.setText(user.personalInfo?.NIF ?: "")
        cardId.setText(user.personalInfo?.card?.id ?: "")
        iban.setText(user.personalInfo?.IBAN?.IBAN ?: "")
        swift.setText(user.personalInfo?.IBAN?.SWIFT ?: "")

        // The card front loads only when present; otherwise cardIdImage keeps whatever it showed
        // before, such as a picture set by updatePicture.
        when (user.personalInfo?.card?.front.isNullOrEmpty()) {
            false -> aq.id(cardIdImage)
                .image(
                    user.personalInfo?.card?.front,
                    true,
                    true,
                    0,
                    0,
                    null,
                    -2
                )
            true -> {
            }
        }

        // Builds a new adapter on every call, so a second showUserInfo replaces documents added on
        // screen with the user's list; null documents become an empty list.
        this.initDocumentsList(user.documents ?: ArrayList())
    }



    /**
     * Keeps the returned user, hands it back to the calling activity under
     * EditUserDetailInfoFragment.USER with RESULT_OK, shows a success snackbar and finishes the
     * activity right after.
     */
    override fun uploadSuccess(user: User) {
        this.user = user
        val intent = Intent()
        intent.putExtra(EditUserDetailInfoFragment.USER, this.user)
        activity?.setResult(RESULT_OK, intent)
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
        activity?.finish()
    }



    override fun onClick(v: View?) {
        // Dispatch is by view id; a null view or any other id does nothing.
        when (v?.id) {
            R.id.userDetailImage -> {
                onUserImageClicked()
            }
            R.id.addCardIdImage -> {
                showPopupCamera(v)
            }
            R.id.addDocument -> {
                showPopupAddDocument(v)
            }
        }
    }

    /**
     * Identity card picker: camera and gallery are started with isDocument = false, which selects
     * the request codes ending in 0.
     */
    private fun showPopupCamera(view: View?) {
        val menu = PopupMenu(activity, view)
        menu.inflate(R.menu.popup_menu_camera)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.itemMenuCamera -> {
                    presenter?.startCameraPicture(false)
                }
                R.id.itemMenuGallery -> {
                    presenter?.startGalleryPicture(false)
                }
            }
            // Returning false marks the click as not consumed by this listener.
            false
        }
        menu.show()
    }

    /**
     * Document picker: camera, gallery, file and video are all started with isDocument = true,
     * which selects the request codes ending in 1.
     */
    private fun showPopupAddDocument(view: View?) {
        val menu = PopupMenu(activity, view)
        menu.inflate(R.menu.popup_menu_camera_and_file)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.itemMenuCamera -> {
                    presenter?.startCameraPicture(true)
                }
                R.id.itemMenuGallery -> {
                    presenter?.startGalleryPicture(true)
                }
                R.id.itemMenuFile -> {
                    presenter?.startFilePicker(getString(R.string.document_picker_title), true)
                }
                R.id.itemMenuGalleryVideo -> {
                    presenter?.startGalleryVideo(true)
                }
            }
            false
        }
        menu.show()
    }

    /**
     * Creates personalInfo, card and IBAN when missing so the safe-call assignments below are not
     * silently skipped, copies each form field into the user, and sends the whole user to the
     * presenter.
     */
    private fun validate() {

        if (user?.personalInfo == null) {
            user?.personalInfo = UserPersonalInfo()
        }
        if (user?.personalInfo?.card == null) {
            user?.personalInfo?.card = UserIdentityCard()
        }
        if (user?.personalInfo?.IBAN == null) {
            user?.personalInfo?.IBAN = UserIBAN()
        }

        // Empty fields are stored as null, not as empty strings; text made only of spaces is kept
        // as entered.
        user?.personalInfo?.NIF = if (nif.text.toString() == "") null else nif.text.toString()
        user?.personalInfo?.card?.id = if (cardId.text.toString() == "") null else cardId.text.toString()
        user?.personalInfo?.IBAN?.IBAN = if (iban.text.toString() == "") null else iban.text.toString()
        user?.personalInfo?.IBAN?.SWIFT = if (swift.text.toString() == "") null else swift.text.toString()
        // The adapter's current list becomes the user's documents, so additions, removals and type
        // changes made on screen are saved with the form.
        user?.documents = mAdapter.getList()
        // Throws NullPointerException when user is null, for instance when the presenter gave none
        // in onCreate.
        presenter?.uploadUser(user!!)
    }

    private fun onUserImageClicked() {
        // Opens the media editor for the presenter's current profile with SHOW_ALL; its RESULT_OK
        // comes back through onActivityResult with REQUEST_EDIT_PROFILE and goes to
        // presenter.onGetMedia like any other result.
        startActivityForResult(
            EditUserMediaActivity.startIntent(
                context, presenter!!.getUserProfile(), EditUserMediaActivity.SHOW_ALL),
                EditUserMediaActivity.REQUEST_EDIT_PROFILE
        )
        (activity as BasicActivity).animNewPopupView()
    }

    /**
     * Returns true only when CAMERA and both storage permissions are held. Camera is asked for
     * first; once it is granted, storage is asked for under the same code, so both rounds come
     * back through permissionCameraGranted. Example: document capture with camera granted but
     * storage missing requests both storage permissions under 101 and returns false.
     */
    override fun onRequestCameraPermission(isDocument: Boolean): Boolean {
        return if (
            ActivityCompat.checkSelfPermission(activity!!.applicationContext, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code is the base 100 plus 1 for documents: 100 for the card picture, 101 for
            // documents.
            requestPermissions(
                arrayOf(android.Manifest.permission.CAMERA), 100 + if (isDocument) 1 else 0)
            false
        } else {
            if (ActivityCompat.checkSelfPermission(
                    activity!!.applicationContext,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    activity!!.applicationContext,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                requestPermissions(
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    100 + if (isDocument) 1 else 0
                )
                false
            }
        }
    }

    /**
     * Gallery needs both storage permissions; if either is missing both are requested under 200
     * (card) or 201 (document) and false is returned, so the caller must wait for
     * onRequestPermissionsResult.
     */
    override fun onRequestGalleryPermission(isDocument: Boolean): Boolean {
        return if (
            ActivityCompat.checkSelfPermission(
                activity!!.applicationContext,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                activity!!.applicationContext,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                200 + if (isDocument) 1 else 0)
            false
        }
    }

    /**
     * Same storage check as the gallery one, but codes 300 and 301 route the grant to
     * permissionGalleryVideoGranted.
     */
    override fun onRequestGalleryVideoPermission(isDocument: Boolean): Boolean {
        return if (
            ActivityCompat.checkSelfPermission(
                activity!!.applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                activity!!.applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                300 + if (isDocument) 1 else 0)
            false
        }
    }

    /**
     * Same storage check under codes 400 and 401; on grant the handler passes the picker title
     * again to permissionFileGranted.
     */
    override fun onRequestFilePermission(isDocument: Boolean): Boolean {
        return if (
            ActivityCompat.checkSelfPermission(activity!!.applicationContext,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                400 + if (isDocument) 1 else 0)
            false
        }
    }

    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        // Started from the fragment, so the result comes to this fragment's onActivityResult with
        // the same requestCode.
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryVideoIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startFilePickerIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    /**
     * Shows a captured or picked bitmap in the card picture view.
     */
    override fun updatePicture(bitmap: Bitmap, path: String) {
        cardIdImage.setImageBitmap(bitmap)
    }

    override fun updatePicture(url: String) {
        // Loads the image at url into the card picture with a cross-fade; context!! throws if the
        // fragment is detached.
        val requestManager = Glide.with(context!!)
            .load(url)
            .transition(DrawableTransitionOptions.withCrossFade())
        requestManager.into(cardIdImage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled pickers are ignored; every RESULT_OK, whatever the request code, goes to the
        // presenter, which decides what the media is for.
        if (resultCode == RESULT_OK) {
            presenter?.onGetMedia(requestCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first grant result decides; for the two-permission storage requests that is
        // READ_EXTERNAL_STORAGE. An empty array counts as denied.
        val result = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        // Decodes the codes built in the onRequest...Permission methods: the hundreds pick the
        // action and the last digit is the isDocument flag. Example: 201 calls
        // permissionGalleryGranted(true). Denials and unknown codes do nothing.
        when (requestCode) {
            100 -> {
                if (result) {
                    presenter?.permissionCameraGranted(false)
                }
            }
            101 -> {
                if (result) {
                    presenter?.permissionCameraGranted(true)
                }
            }
            200 -> {
                if (result) {
                    presenter?.permissionGalleryGranted(false)
                }
            }
            201 -> {
                if (result) {
                    presenter?.permissionGalleryGranted(true)
                }
            }
            300 -> {
                if (result) {
                    presenter?.permissionGalleryVideoGranted(false)
                }
            }
            301 -> {
                if (result) {
                    presenter?.permissionGalleryVideoGranted(true)
                }
            }
            400 -> {
                if (result) {
                    presenter?.permissionFileGranted(getString(R.string.document_picker_title), false)
                }
            }
            401 -> {
                if (result) {
                    presenter?.permissionFileGranted(getString(R.string.document_picker_title), true)
                }
            }
        }
    }

    /**
     * DOCUMENTS LIST
     */

    override fun initDocumentsList(documents: ArrayList<UserDocument>) {
        // set adapter
        mAdapter = UserDocumentsListAdapter(
            context,
            documents,
            this,
            this
        )
        // set list
        userDocumentsRecyclerView.setHasFixedSize(true)
        // Vertical list, not reversed, with the fragment passed to the adapter above as both
        // item-click and options listener.
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        userDocumentsRecyclerView.layoutManager = layoutManager
        // Attaching the new adapter drops the previous one and its items, so later add, update and
        // remove calls act on this list.
        userDocumentsRecyclerView.adapter = mAdapter
    }

    override fun setDocumentsList(documents: ArrayList<UserDocument>) {
        // Hands the whole list to the existing adapter; initDocumentsList must have run first.
        mAdapter.update(documents)
    }

    override fun onDocumentAdded(document: UserDocument) {
        // This and the next two callbacks apply presenter results to the adapter, whose list
        // validate later saves with the user.
        mAdapter.addItem(document)
    }

    override fun onDocumentUpdated(position: Int, document: UserDocument) {
        // position must be the adapter index that was passed to presenter.updateDocument.
        mAdapter.setItem(position, document)
    }

    override fun onDocumentRemoved(document: UserDocument) {
        mAdapter.removeItem(document)
    }

    override fun onItemClick(view: View, position: Int, item: UserDocument) {
        // Tapping a row opens a preview chosen from the file extension.
        previewFile(item)
    }

    override fun onClickRemoveDocument(
        document: UserDocument,
        position: Int,
        view: View?
    ) {
        // This handler does not touch the adapter; the row is taken out only when
        // onDocumentRemoved is called.
        presenter?.removeDocument(document)
    }

    override fun onClickMoreOptions(
        document: UserDocument,
        position: Int,
        view: View?
    ) {
        // Per-row popup anchored on the tapped view, offering a type change or removal.
        val menu = PopupMenu(context, view)
        menu.inflate(R.menu.popup_menu_user_documents)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.actionDocumentType -> {
                    onClickChangeDocumentType(document, position)
                }
                R.id.actionDocumentRemove -> {
                    presenter?.removeDocument(document)
                }
            }
            false
        }
        menu.show()
    }

    /**
     * on Click Document Type from Menu popup
     */
    private fun onClickChangeDocumentType(
        document: UserDocument,
        position: Int
    ) {
        // The picker is filled from DocumentTypes.LIST; the chosen type is written into the
        // document object in place and then the document and its position go to
        // presenter.updateDocument.
        DialogDocumentTypesListSelectionFragment.showInstance(
            childFragmentManager,
            DocumentTypes.LIST,
            ArrayList(),
            true,
            object : DialogDocumentTypesListSelectionFragment.OnDialogPopupSelectionListener {
                override fun onChoseDocumentType(documentType: DocumentTypes) {
                    document.type = documentType.type
                    presenter?.updateDocument(position, document)
                }

                override fun onChooseDocumentTypeList(documentTypes: ArrayList<DocumentTypes>) {

                }
            },
            false)
    }

    /**
     * Preview File
     */
    private fun previewFile(document: UserDocument) {
        // Normalises the extension into a type: every dot is removed and the text lowercased, so
        // ".JPG" becomes "jpg"; a null or empty ext becomes "FILE", then "file", which falls to
        // the generic viewer.
        val ext = document.file?.ext
        var type = if (ext.isNullOrEmpty()) {
            "FILE"
        } else {
            ext.replace(".", "")
        }
        type = type.toLowerCase(Locale.getDefault())

        // An extension with several dots loses all of them, so ".tar.gz" becomes "targz" and also
        // goes to the generic viewer.
        when (type) {
            "jpg", "png", "gif", "bmp", "jpeg", "svg" -> {
                // The file URL is passed for both URL arguments; a null URL becomes an empty
                // string.
                val intent = ImagePreviewActivity.create(
                    context,
                    getString(R.string.gallery),
                    document.file?.url ?: "",
                    document.file?.url ?: ""
                )
                startActivity(intent)
                animNewPopupView()
            }

            "avi", "mpg", "mpeg", "mov", "mp4" -> {
                // Video preview receives the URL twice with an empty string between; a null URL
                // again becomes an empty string.
                val intent = VideoPreviewActivity.create(
                    context,
                    getString(R.string.gallery_video),
                    document.file?.url ?: "",
                    "",
                    document.file?.url ?: ""
                )
                startActivity(intent)
                animNewPopupView()
            }

            else -> {
                // The generic viewer gets the raw ext, dot and case kept, not the normalised type.
                val intent = FilesPreviewActivity.create(
                    context,
                    document.file?.originalName ?: "",
                    document.file?.url ?: "",
                    document.file?.ext ?: ""
                )
                startActivity(intent)
                animNewPopupView()
            }
        }
    }

    /**
     * Not implemented methods
     */
    override fun onItemLongClick(view: View, position: Int, item: UserDocument) {}
    /**
     * Long presses and scroll events from the adapter have no effect on this screen.
     */
    override fun onScroll(view: View, position: Int) {}
    override fun onScrollEnd(view: View, position: Int, last: UserDocument) {}
}
