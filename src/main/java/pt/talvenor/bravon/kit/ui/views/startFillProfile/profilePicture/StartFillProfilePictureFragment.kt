/*
 * Hosts the profile picture step as a child screen. Tapping the picture opens a camera or gallery
 * popup, and the chosen item goes to the presenter. The presenter then calls back here to check
 * permissions, launch intents and show the result. Activity and permission results are forwarded
 * to the presenter. A processed picture's path is handed to the parent StartFillProfileFragment's
 * presenter, and the next button also delegates paging to that parent, so this fragment must be a
 * child of StartFillProfileFragment.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile.profilePicture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import com.androidquery.AQuery
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileContract
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileFragment
import pt.talvenor.tools.views.CircleImageView

class StartFillProfilePictureFragment: BaseFragment<StartFillProfilePictureContract.Presenter>(), StartFillProfilePictureContract.View, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Assigned in onViewCreated; reading either field before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileImage: CircleImageView
    lateinit var description: AppTextView

    // << FRAGMENT LIFECYCLE >>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_start_fill_profile_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        profileImage = view.findViewById(R.id.profileImage)
        description = view.findViewById(R.id.description)

        // The picture and the next button share onClick, which branches on the view id.
        view.findViewById<View>(R.id.profileImage).setOnClickListener(this)
        view.findViewById<View>(R.id.nextButton).setOnClickListener(this)

        description.text = getString(R.string.profile_image_description)

        super.onViewCreated(view, savedInstanceState)
    }

    // << VIEW >>

    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun onRequestCameraPermission(): Boolean {
        // Camera permission is checked first. If it is missing, only CAMERA is requested, with
        // code 100, and storage is not checked yet. Once camera is held, storage read and write
        // are also required and are requested under the same code 100.
        return if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
            false
        } else {
            if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED)
                true
            else {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                false
            }
        }
    }

    override fun onRequestGalleryPermission(): Boolean {
        // The gallery needs both storage permissions. If either is missing, both are requested
        // with code 200.
        return if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED)
            true
        else {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 200)
            false
        }
    }

    override fun updatePicture(bitmap: Bitmap, path: String) {

        profileImage.setImageBitmap(bitmap)

        // The parent presenter keeps the path. The cast throws ClassCastException under any other
        // parent, and the !! throws if the parent's presenter is null.
        val parentPresenter: StartFillProfileContract.Presenter = (parentFragment as StartFillProfileFragment).presenter!!
        parentPresenter.holdUserImage(path)
    }

    override fun updatePicture(url: String) {
        val aQuery = AQuery(context)

        // An empty URL shows the placeholder directly. Otherwise AQuery loads the URL with memory
        // and file caching, target width 0, the same placeholder as fallback, and a fade-in.
        if (url.isEmpty()) {
            profileImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        } else {
            aQuery
                    .id(profileImage)
                    .image(url, true, true, 0, R.drawable.ic_no_user_image, null, com.androidquery.util.Constants.FADE_IN)
        }
    }

    override fun onClick(view: View?) {
        when  (view?.id) {

            R.id.profileImage -> {
                val menu = PopupMenu(activity, view)
                menu.inflate(R.menu.popup_menu_camera)
                menu.setOnMenuItemClickListener(this)
                menu.show()
            }
            R.id.nextButton -> {
                // The paging call is skipped when the fragment is not attached to its host.
                if (isAdded) (parentFragment as StartFillProfileFragment).onNextPage()
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemMenuCamera -> presenter!!.startCameraPicture()
            R.id.itemMenuGallery -> presenter!!.startGalleryPicture()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK are dropped. The request code is passed on unchanged, and
        // the presenter tells camera from gallery by it.
        if (resultCode == Activity.RESULT_OK && presenter != null)
            presenter!!.onGetMediaPicture(requestCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only the first grant result is checked. For the code 100 storage request, granting
            // READ_EXTERNAL_STORAGE alone is enough to start the camera intent.
            100 -> if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) presenter?.permissionCameraGranted()
            200 -> if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) presenter?.permissionGalleryGranted()
        }
    }

    companion object {

        val TAG: String = StartFillProfilePictureFragment::class.java.name

        fun newInstance(): StartFillProfilePictureFragment {

            val args = Bundle()

            val fragment = StartFillProfilePictureFragment()
            // Arguments are set to an empty Bundle.
            fragment.arguments = args

            return fragment
        }
    }
}
