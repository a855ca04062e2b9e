/*
 * Edits the user's profile picture, three mood faces, five media pictures and one video. showItems
 * chooses which of the three sections are visible. A tap on an image slot stores its index in
 * menuIndex and opens a camera/gallery menu. The chosen action goes to the presenter with a
 * request code built from that index. The same code comes back through the permission and activity
 * results, which send it on to the presenter. The video slot skips the menu and always records
 * with the camera. The save menu item starts the upload, and uploadSuccess passes the updated user
 * to EditUserMediaActivity.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media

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

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.views.CircleImageView

/**
 * Edits the user's profile picture, mood faces and media (five pictures and a video), showing the
 * parts that showItems asks for. A picture slot offers camera or gallery; the video slot records
 * with the camera. Save uploads everything and hands the updated user back to the caller.
 */
class EditUserMediaFragment : BaseFragment<EditUserMediaContract.Presenter>(), EditUserMediaContract.View,
    View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    lateinit var profileLayout: View
    lateinit var moodsLayout: View
    lateinit var mediaLayout: View
    lateinit var profileImage: CircleImageView
    lateinit var unhappy: CircleImageView
    lateinit var moodless: CircleImageView
    lateinit var happy: CircleImageView
    lateinit var video: ImageView
    /**
     * Ordered media1 to media5, so that position i matches user.images[i] and the index given to
     * setImageAtIndex.
     */
    private lateinit var mediaImages: List<ImageView>

    /**
     * The slot index (EditUserMediaContract.PROFILE_PICTURE to MEDIA_5) whose camera/gallery menu
     * is open.
     */
    private var menuIndex: Int = EditUserMediaContract.PROFILE_PICTURE

    companion object {
        val TAG: String = EditUserMediaFragment::class.java.name
        private const val USER = "EditUserMediaFragment.USER"

        fun newInstance(user: User): EditUserMediaFragment {
            val args = Bundle()
            // The user is stored as a Parcelable under USER in the fragment arguments.
            args.putParcelable(USER, user)
            val fragment = EditUserMediaFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called and the save item to appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_user_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        profileLayout = view.findViewById(R.id.profileLayout)
        moodsLayout = view.findViewById(R.id.moodsLayout)
        mediaLayout = view.findViewById(R.id.mediaLayout)
        profileImage = view.findViewById(R.id.profileImage)
        unhappy = view.findViewById(R.id.unhappy)
        moodless = view.findViewById(R.id.moodless)
        happy = view.findViewById(R.id.happy)
        video = view.findViewById(R.id.video)
        mediaImages = listOf<ImageView>(view.findViewById(R.id.media1), view.findViewById(R.id.media2),
                view.findViewById(R.id.media3), view.findViewById(R.id.media4), view.findViewById(R.id.media5))

        (listOf(profileImage, unhappy, moodless, happy, video) + mediaImages).forEach { it.setOnClickListener(this) }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save does not consume the event; the superclass result is returned.
        if (item.itemId == R.id.actionSave) getPresenter()?.saveProfileMedia()
        return super.onOptionsItemSelected(item)
    }

    // << VIEW >>

    override fun showUserInfo(user: User, showItems: Int) {
        // Example: SHOW_PROFILE_AND_MEDIA shows the profile and media sections and hides the moods
        // section.
        val showProfile = showItems == EditUserMediaContract.SHOW_ALL || showItems == EditUserMediaContract.SHOW_ONLY_PROFILE ||
                showItems == EditUserMediaContract.SHOW_PROFILE_AND_MEDIA
        val showMoods = showItems == EditUserMediaContract.SHOW_ALL || showItems == EditUserMediaContract.SHOW_ONLY_MOODS
        val showMedia = showItems == EditUserMediaContract.SHOW_ALL || showItems == EditUserMediaContract.SHOW_ONLY_MEDIA ||
                showItems == EditUserMediaContract.SHOW_PROFILE_AND_MEDIA
        profileLayout.visibility = if (showProfile) View.VISIBLE else View.GONE
        moodsLayout.visibility = if (showMoods) View.VISIBLE else View.GONE
        mediaLayout.visibility = if (showMedia) View.VISIBLE else View.GONE

        for (i in mediaImages.indices) {
            // getOrNull lets a user with fewer than five images, or none, leave the remaining
            // slots on the add-button placeholder.
            val image = user.images?.getOrNull(i)
            // A thumbnail is preferred, and the full URL is used when there is none.
            setImageAtIndex(image?.thumb ?: image?.url, i)
        }
        // A local video shows its first frame; an uploaded one its thumbnail.
        load(user.video?.thumb ?: user.video?.url, video, android.R.drawable.ic_media_play)
    }

    override fun setImageAtIndex(path: String?, index: Int) {
        // An index outside the five media slots is ignored.
        mediaImages.getOrNull(index)?.let { load(path, it, R.drawable.ic_rounded_add_button) }
    }

    override fun updatePicture(url: String) = load(url, profileImage, R.drawable.ic_no_user_image)

    override fun updatePicture(bitmap: Bitmap, resize: String) = profileImage.setImageBitmap(bitmap)

    override fun updatePictureUnHappy(url: String) = load(url, unhappy, R.drawable.ic_no_user_image)

    override fun updatePictureUnHappy(Bitmap: Bitmap, resize: String) = unhappy.setImageBitmap(Bitmap)

    override fun updatePictureMoodless(url: String) = load(url, moodless, R.drawable.ic_no_user_image)

    override fun updatePictureMoodless(originalBitmap: Bitmap, resize: String) = moodless.setImageBitmap(originalBitmap)

    override fun updatePictureHappy(url: String) = load(url, happy, R.drawable.ic_no_user_image)

    override fun updatePictureHappy(resizeBitmap: Bitmap, resize: String) = happy.setImageBitmap(resizeBitmap)

    private fun load(path: String?, view: ImageView, placeholder: Int) {
        if (path.isNullOrEmpty()) {
            // Clearing first stops an earlier request for this view from replacing the placeholder
            // when it finishes.
            Glide.with(this).clear(view)
            view.setImageResource(placeholder)
        } else {
            Glide.with(this).load(path).placeholder(placeholder).error(placeholder).into(view)
        }
    }

    override fun startGalleryPictureIntent(intent: Intent?, requestCode: Int) {
        // A null intent from the presenter starts nothing.
        if (intent != null) startActivityForResult(intent, requestCode)
    }

    override fun startCameraPictureIntent(intent: Intent?, requestCode: Int) {
        if (intent != null) startActivityForResult(intent, requestCode)
    }

    override fun startCameraVideoIntent(intent: Intent?, requestCode: Int) {
        if (intent != null) startActivityForResult(intent, requestCode)
    }

    /**
     * The permissions still missing are asked for under the action's own request code, so
     * onRequestPermissionsResult can start that action once they are granted.
     */
    override fun onRequestCameraPermission(requestCode: Int): Boolean =
        hasPermissions(requestCode, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onRequestGalleryPermission(requestCode: Int): Boolean =
        hasPermissions(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun hasPermissions(requestCode: Int, vararg permissions: String): Boolean {
        // Only permissions not yet granted are requested. For example, with CAMERA granted and
        // WRITE_EXTERNAL_STORAGE not, only the latter is asked for.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return true
        // Returns false while the request is open. The caller must wait for
        // onRequestPermissionsResult, which starts the action under the same request code.
        requestPermissions(missing.toTypedArray(), requestCode)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the dialog is dismissed, or any denied permission, starts
        // nothing.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (requestCode) {
            // The video code is checked first, because when takes the first matching branch. The
            // range branches need each family's codes to run in order, from PROFILE up to MEDIA_5
            // for the camera and up to MEDIA_6 for the gallery.
            EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_MEDIA_6 -> getPresenter()?.permissionVideoGranted(requestCode)
            in EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_PROFILE..EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_MEDIA_5 ->
                getPresenter()?.permissionCameraGranted(requestCode)
            in EditUserMediaContract.GALLERY_IMAGE_REQUEST_CODE_PROFILE..EditUserMediaContract.GALLERY_IMAGE_REQUEST_CODE_MEDIA_6 ->
                getPresenter()?.permissionGalleryGranted(requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // The video result is handled here. Every other code goes to the presenter, which works
        // out the slot from the code.
        if (requestCode == EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_MEDIA_6) {
            onVideoRecorded(data)
        } else {
            getPresenter()?.onGetMediaPicture(requestCode, data)
        }
    }

    /**
     * The recorded video becomes the user's video; save uploads it.
     */
    private fun onVideoRecorded(data: Intent?) {
        val uri = data?.data
        val user = getPresenter()?.getUserProfile()
        // A missing URI or user shows ERROR_INVALID_FILE and leaves the user as it was.
        if (uri == null || user == null) {
            showError(AppError.ERROR_INVALID_FILE)
            return
        }
        user.video = Video().apply {
            // A file path from MediaHelper is preferred, and the URI's own path is used when it
            // gives none.
            url = MediaHelper.getFileUriPath(context, uri) ?: uri.path
            thumb = getPresenter()?.getThumbnailPath(requireContext(), uri)
        }
        // Only the presenter's user changes here. Nothing is uploaded until save.
        getPresenter()?.updateUser(user)
    }

    override fun uploadSuccess(user: User, showItems: Int) {
        (activity as? EditUserMediaActivity)?.setResultBack(user)
    }

    override fun uploadPicturesSuccess(user: User) {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.successfully_updated))
    }

    // << LISTENERS >>

    override fun onClick(v: View?) {
        val index = when (v?.id) {
            R.id.profileImage -> EditUserMediaContract.PROFILE_PICTURE
            R.id.unhappy -> EditUserMediaContract.MOOD_UNHAPPY
            R.id.moodless -> EditUserMediaContract.MOOD_MOODLESS
            R.id.happy -> EditUserMediaContract.MOOD_HAPPY
            R.id.media1 -> EditUserMediaContract.MEDIA_1
            R.id.media2 -> EditUserMediaContract.MEDIA_2
            R.id.media3 -> EditUserMediaContract.MEDIA_3
            R.id.media4 -> EditUserMediaContract.MEDIA_4
            R.id.media5 -> EditUserMediaContract.MEDIA_5
            R.id.video -> {
                getPresenter()?.startCameraVideo(EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_MEDIA_6)
                return
            }
            else -> return
        }
        // Must be set before the menu opens, since onMenuItemClick reads it to build the request
        // code.
        menuIndex = index
        val menu = PopupMenu(activity, v)
        menu.inflate(R.menu.popup_menu_camera)
        menu.setOnMenuItemClickListener(this)
        menu.show()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemMenuCamera -> getPresenter()?.startCameraPicture(EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE + menuIndex)
            R.id.itemMenuGallery -> getPresenter()?.startGalleryPicture(EditUserMediaContract.GALLERY_IMAGE_REQUEST_CODE + menuIndex)
        }
        // Returns true for every item, marking the click as handled.
        return true
    }
}
