/*
 * Lets the user set three mood faces (unhappy, moodless and happy), each by camera or gallery, as
 * a page inside StartFillProfileFragment. A tap on a face opens a popup menu, and the chosen item
 * becomes a presenter call. The presenter then asks this fragment to check permissions, launch
 * camera or gallery intents and show the resulting image. Permission grants come back through
 * onRequestPermissionsResult and picker results through onActivityResult, and both are passed to
 * the presenter. Save hands the parent presenter's userImage to this presenter, and upload success
 * restarts the app from its launcher activity.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile.moodFaces

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat

import pt.talvenor.bravon.kit.GlideApp
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.StartFillProfileFragment
import pt.talvenor.tools.views.CircleImageView

class StartFillMoodFacesFragment : BaseFragment<StartFillMoodFacesContract.Presenter>(),StartFillMoodFacesContract.View, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Bound in onViewCreated; reading any of the three face views before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var unhappy : CircleImageView

    lateinit var moodless : CircleImageView

    lateinit var happy : CircleImageView

    companion object {

        val TAG: String = StartFillMoodFacesFragment::class.java.name

        /**
         * Attaches an empty Bundle, so the fragment reads no arguments.
         */
        fun newInstance(): StartFillMoodFacesFragment {
            val args = Bundle()
            val fragment = StartFillMoodFacesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start_fill_mood_faces, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        unhappy = view.findViewById(R.id.unhappy)
        moodless = view.findViewById(R.id.moodless)
        happy = view.findViewById(R.id.happy)
        unhappy.setOnClickListener(this)
        moodless.setOnClickListener(this)
        happy.setOnClickListener(this)

        view.findViewById<View>(R.id.prevButton).setOnClickListener(this)
        view.findViewById<View>(R.id.saveButton).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }


    // Request codes carry the mood id on top of a 500 (gallery) or 600 (camera) base.
    override fun onRequestGalleryPermission(moodId:Int): Boolean {
        // Checks camera, then read storage, then write storage, and requests only the first one
        // missing. A full grant can therefore take up to three rounds through
        // onRequestPermissionsResult. For example, mood id 2 with the camera denied requests code
        // 502.
        var allow = false
        // activity!! throws if the fragment is detached when the presenter asks.
        val permissionCamera = ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA)
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(kotlin.arrayOf(Manifest.permission.CAMERA), moodId + 500)
        }else {
            val  permissionReadStorage= ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(kotlin.arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), moodId + 500)
            }else {
                val  permissionWriteStorage= ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(kotlin.arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), moodId + 500)
                }else {
                    allow = true
                }
            }
        }
        return allow
    }

    override fun onRequestCameraPermission(moodId:Int): Boolean {
        // Same chain as the gallery check: camera, then read storage, then write storage, requested with
        // moodId + 600 (601 for mood id 1).
        var allow = false
        val permissionCamera = ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA)
        // Read storage is checked before the branch, but its result is used only once the camera
        // is granted.
        val  permissionReadStorage= ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(kotlin.arrayOf(Manifest.permission.CAMERA), moodId+600)
        }else if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(kotlin.arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), moodId+600)
        }else {
            val  permissionWriteStorage= ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(kotlin.arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), moodId+600)
            }else {
                allow = true
            }
        }
        return allow
    }

    /**
     * A null view or an unlisted id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.unhappy -> onUnHappyClicked(v)
            R.id.moodless -> onMoodlessClicked(v)
            R.id.happy -> onHappyClicked(v)
            R.id.prevButton -> onPreviousClicked()
            R.id.saveButton -> onSaveClicked()
        }
    }

    private fun onUnHappyClicked(v: View?){

        // Each face has its own menu resource, and onMenuItemClick maps that menu's items to the
        // matching presenter call.
        val popup = PopupMenu(activity, v)
        popup.inflate(R.menu.popup_menu_camera1)
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }

    private fun onMoodlessClicked(v:View?){
        val popup = PopupMenu(activity, v)
        popup.inflate(R.menu.popup_menu_camera2)
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }

    private fun onHappyClicked(v:View?){
        val popup = PopupMenu(activity, v)
        popup.inflate(R.menu.popup_menu_camera3)
        popup.setOnMenuItemClickListener(this)
        popup.show()

    }

    private fun onPreviousClicked(){
        // The cast throws if the parent is missing or is not a StartFillProfileFragment.
        if (isAdded){
            (parentFragment as StartFillProfileFragment).onPrevPage()
        }
    }

    private fun onCloseClicked(){
        val intent: Intent? = activity?.baseContext?.packageName?.let {
            activity?.baseContext?.packageManager?.getLaunchIntentForPackage(
                it
            )
        }
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    }

    private fun onSaveClicked(){
        if (isAdded){
            // The user image comes from the parent page's presenter, not from this screen's
            // presenter.
            val presenter = (parentFragment as StartFillProfileFragment).presenter!!
            this.presenter!!.saveProfilePictures(presenter.userImage)
        }
    }

    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        // The same request code comes back in onActivityResult and is passed on to the presenter
        // unchanged.
        startActivityForResult(intent,requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent,requestCode)
    }

    override fun updatePictureUnHappy(bitmap: Bitmap, path: String) {
        unhappy.setImageBitmap(bitmap)
    }

    override fun updatePictureUnHappy(url: String?) {
        // A non-empty URL is loaded with Glide, with the default unhappy face as placeholder; a
        // null or empty URL resets the view to that default face.
        if (!url.isNullOrEmpty()) {
            val requestOption = GlideApp.with(context).load(url)
                .placeholder(R.drawable.ic_mood_unhappy)
            requestOption.into(unhappy)
        }else{
            unhappy.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_mood_unhappy,null))
        }
    }

    override fun updatePictureMoodless(bitmap: Bitmap, path: String) {
        moodless.setImageBitmap(bitmap)
    }

    override fun updatePictureMoodless(url: String?) {
        // Same rule as the unhappy face, but Glide is bound to the view itself and the moodless
        // default is used.
        if (!url.isNullOrEmpty()) {
            val requestOption = GlideApp.with(moodless).load(url)
                .placeholder(R.drawable.ic_mood_less)
            requestOption.into(moodless)
        }else{
            moodless.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_mood_less,null))
        }
    }

    override fun updatePictureHappy(bitmap: Bitmap, path: String) {
        happy.setImageBitmap(bitmap)
    }

    override fun updatePictureHappy(url: String?) {
        // Same rule as the unhappy face, but Glide is bound to the view itself and the happy
        // default is used.
        if (!url.isNullOrEmpty()) {
            val requestOption = GlideApp.with(happy).load(url)
                .placeholder(R.drawable.ic_mood_happy)
            requestOption.into(happy)
        }else{
            happy.setImageDrawable(ResourcesCompat.getDrawable(resources,R.drawable.ic_mood_happy,null))
        }
    }

    override fun uploadPicturesSuccess() {
        // Builds the app's own launch intent; intent!! throws if the fragment is detached or the
        // package has no launch activity.
        val intent: Intent? = activity?.baseContext?.packageName?.let {
            activity?.baseContext?.packageManager?.getLaunchIntentForPackage(
                it
            )
        }
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so the profile flow cannot
        // be reached with Back after upload.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Items from all three popup menus arrive here; an unknown id makes no call. Returning
        // false reports the click as not consumed.
        when (item.itemId) {

            R.id.itemMenuCamera1 -> {
                presenter!!.startCameraPictureUnHappy()
            }

            R.id.itemMenuGallery1 -> {
                presenter!!.startGalleryPictureUnHappy()
            }

            R.id.itemMenuCamera2 -> {
                presenter!!.startCameraPictureMoodless()
            }

            R.id.itemMenuGallery2 -> {
                presenter!!.startGalleryPictureMoodless()
            }

            R.id.itemMenuCamera3 -> {
                presenter!!.startCameraPictureHappy()
            }

            R.id.itemMenuGallery3 -> {
                presenter!!.startGalleryPictureHappy()
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed pickers are dropped, so the presenter sees only successful results.
        if (resultCode == RESULT_OK){
            presenter!!.onGetMediaPicture(requestCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Matches the gallery (500 + mood id) and camera (600 + mood id) ranges, and reads only
        // the first grant result. Each grant goes back to the picker that asked for it.
        when (requestCode) {
            in 500..599 -> {
                // A denial or an empty result from a cancelled dialog sends nothing, so the picker
                // does not open. For example, code 502 granted calls permissionGalleryGranted(2).
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter!!.permissionGalleryGranted(requestCode-500)
                }
            }
            in 600..699 ->{
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For example, code 601 granted calls permissionCameraGranted(1), which lets
                    // the presenter check again or open the camera.
                    presenter!!.permissionCameraGranted(requestCode-600)
                }
            }
            else -> { // Ignore all other requests.
            }
        }
    }


}
