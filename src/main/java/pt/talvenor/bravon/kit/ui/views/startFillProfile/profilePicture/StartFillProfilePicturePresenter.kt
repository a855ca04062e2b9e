/*
 * Runs the profile picture step. After permission checks through the view, it launches either a
 * camera capture into a file URI it creates or a gallery pick, then turns the result into a local
 * file path. That path goes through MediaHelper.setOrientation, whose callback passes a bitmap and
 * a new path to the view and deletes the previous picture file. fileUri and imageURI carry state
 * from the intent launch to its result, so onGetMediaPicture relies on the matching start call
 * having run first.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile.profilePicture

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class StartFillProfilePicturePresenter(

        private val mView: StartFillProfilePictureContract.View,
        private val mSchedulerProvider: BaseSchedulerProvider,
        private val user: User) : StartFillProfilePictureContract.Presenter {

    /**
     * For the camera, this is the output URI created before launch; for the gallery, it is the URI
     * returned in the result.
     */
    private var fileUri: Uri? = null

    private var oldFileURI: String? = null

    /**
     * Path of the latest picture file, which onGenerateBitmap compares with each new path to
     * decide what to delete. It stays empty until a picture is handled.
     */
    private var imageURI: String = ""

    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    private val userImage: ImageServer

    //             << CONSTRUCTOR >>

    /**
     * Constructor Method
     */
    init {

        // The presenter registers itself on the view as soon as it is constructed.
        mView.setPresenter(this)

        userImage = ImageServer()
    }

    //            << BASE PRESENTER >>

    /**
     * onViewInit
     * Called to show the current user image, if there is one
     */
    override fun onViewInit() {

        // Set Current User Image
        if (user.image != null && user.image?.url!!.isNotEmpty()) {
            // Reached only for a non-null image with a non-empty URL; otherwise the view keeps
            // what it already shows.
            mView.updatePicture(user.image?.url!!)
        }
    }

    /**
     * onConnectivityChange
     * Called on connectivity changes
     *
     * @param isOnline boolean that flags if is online
     */
    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * subscribe
     * Nothing to subscribe here
     */
    override fun subscribe() {

    }

    /**
     * unsubscribe
     * Called to clear all the subscriptions
     */
    override fun unsubscribe() {
        // clear disposes every held subscription but leaves the container usable for later
        // subscriptions, unlike dispose.
        mSubscriptions.clear()
    }

    //             << PRESENTER >>

    override fun permissionCameraGranted() {
        startCameraPictureIntent()
    }

    override fun permissionGalleryGranted() {
        startGalleryPictureIntent()
    }

    override fun startCameraPicture() {
        // A false answer means the view has asked for permission. The intent then starts from
        // permissionCameraGranted instead.
        if (mView.onRequestCameraPermission()) {
            startCameraPictureIntent()
        }
    }

    override fun startGalleryPicture() {
        if (mView.onRequestGalleryPermission()) {
            startGalleryPictureIntent()
        }
    }

    //                << PRIVATE >>

    /**
     * startCameraPictureIntent
     * check if there is app to capture pictures from camera
     */
    private fun startCameraPictureIntent() {

        val callCameraIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Check if there is app to capture pictures
        if (callCameraIntent.resolveActivity(mView.getContext().packageManager) != null) {

            // The capture app writes the photo to this URI, so the URI is kept for
            // onGetMediaPicture. When no app resolves the intent, or the URI is null, nothing is
            // launched.
            fileUri = MediaHelper.getOutputMediaFileUri()

            if (fileUri != null) {

                imageURI = fileUri?.path!!

                callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // Lets the camera app read and write the URI it was given.
                callCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                mView.startCameraPictureIntent(callCameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
            }
        }
    }

    /**
     * startGalleryPictureIntent
     * check if there is app to get pictures from gallery
     */
    private fun startGalleryPictureIntent() {

        val callGalleryIntent: Intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        // Check if there is app to get pictures gallery
        if (callGalleryIntent.resolveActivity(mView.getContext().packageManager) != null) {
            mView.startGalleryPictureIntent(callGalleryIntent, GALLERY_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    override fun onGetMediaPicture(requestCode: Int, data: Intent?) {

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

            try{

                // The photo's location comes from the stored fileUri, not from data. A null
                // fileUri throws NullPointerException, which is caught, as is OutOfMemoryError,
                // and the picture stays unchanged.
                imageURI = File(fileUri?.path!!).absolutePath

                setOrientationPicture(imageURI)

            } catch (error: OutOfMemoryError) {

            } catch (error: NullPointerException) {

            }

        } else if (requestCode == GALLERY_IMAGE_ACTIVITY_REQUEST_CODE) {

            // Handling of Gallery
            var file: File? = null

            fileUri = data?.data

            try{

                // If the conversion succeeds, its path is used. An IllegalArgumentException leaves
                // file null and shows ERROR_INVALID_GALLERY_APP. A NullPointerException, as when
                // data has no URI, falls back to the URI's own path, and a null there ends in the
                // same error.
                file = File(MediaHelper.convertMediaUriToPath(mView.getContext(), fileUri!!))

            } catch (error: IllegalArgumentException) {

            } catch (error: NullPointerException) {

                file = fileUri?.path?.let { File(it) }
            }

            if (file != null) {

                setOrientationPicture(file.absolutePath)

            } else {

                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }
        }
    }

    override fun setOrientationPicture(photoURI: String) {

        MediaHelper.setOrientation(mView.getContext(), photoURI,
                object : OnGenerateBitmapListener {
                    @Throws(IOException::class)
                    override fun onGenerateBitmap(bitmap: Bitmap, path: String) {

                        // Example: after a camera shot, imageURI is the captured file, say /a.jpg.
                        // If setOrientation yields /b.jpg, /a.jpg is removed and /b.jpg becomes
                        // current. When both paths are equal, nothing is removed.
                        oldFileURI = imageURI

                        imageURI = path

                        mView.updatePicture(bitmap, path)

                        if (!oldFileURI.isNullOrEmpty() && oldFileURI != imageURI) {
                            MediaHelper.removeFile(mView.getContext(), oldFileURI)
                        }
                    }

                    override fun onError(error: AppError) {
                        // MediaHelper errors reach the view unchanged, and imageURI keeps its
                        // previous value.
                        mView.showError(error)
                    }
                })
    }

    // << CONSTANTS >>

    companion object {

        // Picture Constants
        private const val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1000
        /**
         * Request codes passed to startActivityForResult; onGetMediaPicture ignores any other
         * code.
         */
        private const val GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 2000
    }
}
