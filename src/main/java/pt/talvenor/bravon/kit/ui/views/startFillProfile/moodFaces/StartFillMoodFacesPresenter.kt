/*
 * Runs the screen where the user sets an unhappy, a moodless and a happy picture from the camera
 * or the gallery, then uploads them with an optional profile picture. Each start method asks the
 * view for a permission and launches an intent whose request code is a base plus the mood id.
 * onGetMediaPicture decodes that code back to a mood and resolves a file. setOrientationPicture
 * passes the file through MediaHelper and stores the resulting local path in userMood.
 * saveProfilePictures uploads every pending path, and each success is counted by uploadFinished;
 * when the count is complete, one userMeUpdate call sends the collected server results.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile.moodFaces

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserMood
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * user is the current profile; its mood values are only read, to show the existing pictures and to
 * fill in moods that were not uploaded again.
 */
class StartFillMoodFacesPresenter(private val mView: StartFillMoodFacesContract.View
                                  , private val userManager: UserManager
                                  , private val mUploadManager: UploadManager
                                  , private val mSchedulerProvider: BaseSchedulerProvider
                                  , private val user: User):
        StartFillMoodFacesContract.Presenter{

    /**
     * Upload id for the profile picture. It is kept apart from the mood ids 0 to 2 so that
     * startUploadFinished and uploadFinished can share one path and still tell it apart.
     */
    private val PROFILE_PICTURE = 3
    /**
     * Request codes are a base plus the mood id, e.g. the camera for MOOD_HAPPY gives 5000 + 2 =
     * 5002, and onGetMediaPicture subtracts 5000 to get 2 back; the bases are 1000 apart, so
     * camera and gallery codes cannot collide.
     */
    private val CAPTURE_IMAGE_REQUEST_CODE = 5000
    private val GALLERY_IMAGE_REQUEST_CODE = 6000

    /**
     * These six codes are only compared against in onGetMediaPicture; the launch methods build the
     * same values as base + moodId.
     */
    private val CAPTURE_IMAGE_REQUEST_CODE_UNHAPPY: Int = CAPTURE_IMAGE_REQUEST_CODE + MOOD_UNHAPPY
    private val GALLERY_IMAGE_REQUEST_CODE_UNHAPPY: Int = GALLERY_IMAGE_REQUEST_CODE + MOOD_UNHAPPY

    private val CAPTURE_IMAGE_REQUEST_CODE_MOODLESS: Int = CAPTURE_IMAGE_REQUEST_CODE + MOOD_MOODLESS
    private val GALLERY_IMAGE_REQUEST_CODE_MOODLESS: Int =  GALLERY_IMAGE_REQUEST_CODE + MOOD_MOODLESS

    private val CAPTURE_IMAGE_REQUEST_CODE_HAPPY: Int = CAPTURE_IMAGE_REQUEST_CODE + MOOD_HAPPY
    private val GALLERY_IMAGE_REQUEST_CODE_HAPPY: Int = GALLERY_IMAGE_REQUEST_CODE + MOOD_HAPPY

    /**
     * The camera writes to this uri and onGetMediaPicture later reads its path, so it must keep
     * its value between the launch and the result; gallery results overwrite it with the returned
     * data uri.
     */
    private var fileUri: Uri? = null

    /**
     * process counts the uploads that succeeded in the current save, and totalProcess counts those
     * started; saveProfilePictures resets both to 0.
     */
    private var process = 0
    private var totalProcess = 0
    // The profile picture already uploaded (and deleted) by an earlier save, so it is not sent again.
    private var uploadedUserImage: String? = null

    /**
     * Path of the latest picture; onGetMediaPicture passes it on to setOrientationPicture, and the
     * processed path then replaces it.
     */
    private var imageURI = ""

    private var mSubscriptions: CompositeDisposable = CompositeDisposable()

    init {
        mView.setPresenter(this)
    }

    /**
     * userMood holds local paths chosen on this screen and not yet uploaded, and a successful
     * upload sets its slot back to null. userToUpdate and userMoodToUpdate collect server results
     * across saves and are what userMeUpdate sends. userMoodOldFile keeps a slot's previous local
     * path just long enough to delete that file.
     */
    private val userMood = UserMood()
    private val userToUpdate = User()
    private val userMoodToUpdate = UserMood()
    private val userMoodOldFile = UserMood()

    override fun subscribe() {

    }

    /**
     * Shows only those existing mood pictures that are non-null and non-empty; a user with no mood
     * leaves all three views untouched.
     */
    override fun onViewInit() {
        if(user.mood != null){
            if(user.mood?.unhappy != null &&  (user.mood?.unhappy?.length ?: 0) > 0){
                mView.updatePictureUnHappy(user.mood?.unhappy)
            }
            if(user.mood?.moodless != null &&  (user.mood?.moodless?.length ?: 0) > 0){
                mView.updatePictureMoodless(user.mood?.moodless)
            }
            if(user.mood?.happy != null &&  (user.mood?.happy?.length ?: 0) > 0){
                mView.updatePictureHappy(user.mood?.happy)
            }
        }
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    /**
     * The view calls this and permissionCameraGranted after a permission is granted, so the intent
     * is launched without asking again.
     */
    override fun permissionGalleryGranted(moodId: Int){
        startGalleryPictureIntent(moodId)
    }

    override fun permissionCameraGranted(moodId: Int){
        startCameraPictureIntent(moodId)
    }

    /**
     * When the view returns false, nothing is launched here, and permissionCameraGranted is what
     * starts the camera later. The five methods below follow the same pattern.
     */
    override fun startCameraPictureUnHappy() {
        if(mView.onRequestCameraPermission(MOOD_UNHAPPY)){
            startCameraPictureIntent(MOOD_UNHAPPY)
        }
    }

    override fun startGalleryPictureUnHappy() {
        if(mView.onRequestGalleryPermission(MOOD_UNHAPPY)){
            startGalleryPictureIntent(MOOD_UNHAPPY)
        }
    }

    override fun startCameraPictureMoodless() {
        if(mView.onRequestCameraPermission(MOOD_MOODLESS)){
            startCameraPictureIntent(MOOD_MOODLESS)
        }
    }

    override fun startGalleryPictureMoodless() {
        if(mView.onRequestGalleryPermission(MOOD_MOODLESS)){
            startGalleryPictureIntent(MOOD_MOODLESS)
        }
    }

    override fun startCameraPictureHappy() {
        if(mView.onRequestCameraPermission(MOOD_HAPPY)){
            startCameraPictureIntent(MOOD_HAPPY)
        }
    }

    override fun startGalleryPictureHappy() {
        if(mView.onRequestGalleryPermission(MOOD_HAPPY)){
            startGalleryPictureIntent(MOOD_HAPPY)
        }
    }

    /**
     * If no camera app resolves or MediaHelper returns no uri, nothing is launched and fileUri
     * keeps its previous value.
     */
    private fun startCameraPictureIntent(moodId: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(mView.getContext().packageManager) != null) {
            fileUri = MediaHelper.outputMediaFileUri
            if (fileUri != null) {
                imageURI = fileUri!!.path!!
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                mView.startCameraPictureIntent(intent, CAPTURE_IMAGE_REQUEST_CODE + moodId)
            }
        }
    }

    private fun startGalleryPictureIntent(moodId: Int) {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        if (intent.resolveActivity(mView.getContext().packageManager) != null) {
            mView.startGalleryPictureIntent(intent, GALLERY_IMAGE_REQUEST_CODE + moodId)
        }
    }

    /**
     * Any request code other than the six mood codes is ignored. For camera codes the picture is
     * the file behind fileUri; if fileUri or its path is null, the exception is caught and nothing
     * is set.
     */
    override fun onGetMediaPicture(requestCode: Int, data: Intent?) {
        var file:File? = null
        var moodId: Int = 0
        if ((requestCode == CAPTURE_IMAGE_REQUEST_CODE_UNHAPPY || requestCode == CAPTURE_IMAGE_REQUEST_CODE_MOODLESS || requestCode == CAPTURE_IMAGE_REQUEST_CODE_HAPPY)) {
            try {
                moodId = requestCode - CAPTURE_IMAGE_REQUEST_CODE
                file = File(fileUri!!.path!!)
                imageURI = file.absolutePath
                setOrientationPicture(moodId ,imageURI)
            }
            catch (e: OutOfMemoryError){
            }
            catch (e: NullPointerException){
            }
        }else if (requestCode == GALLERY_IMAGE_REQUEST_CODE_UNHAPPY|| requestCode == GALLERY_IMAGE_REQUEST_CODE_MOODLESS|| requestCode == GALLERY_IMAGE_REQUEST_CODE_HAPPY) {
            // For gallery codes MediaHelper turns the content uri into a path. A
            // NullPointerException falls back to the uri's own path. An IllegalArgumentException,
            // or a fallback with no path, leaves file null, and ERROR_INVALID_GALLERY_APP is
            // shown.
            moodId = requestCode - GALLERY_IMAGE_REQUEST_CODE
            fileUri = data?.data
            try {
                file = File(MediaHelper.convertMediaUriToPath(mView.getContext(), fileUri!!))
            }
            catch (e: IllegalArgumentException){
            }
            catch (e: NullPointerException){
                file = fileUri?.path?.let { File(it) }
            }
            if(file != null){
                imageURI = file.absolutePath
                setOrientationPicture(moodId ,imageURI)
            }else{
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }
        }
    }

    /**
     * The result arrives through the listener. On success the new path replaces the mood's slot,
     * and the old local file is deleted only when it is non-empty and differs from the new one,
     * e.g. old /a.jpg with new /b.jpg deletes /a.jpg, while picking /b.jpg again deletes nothing.
     */
    override fun setOrientationPicture(moodId: Int, photoURI: String) {
        MediaHelper.setOrientation(mView.getContext(), photoURI, object : OnGenerateBitmapListener {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                imageURI = path
                if(moodId == MOOD_UNHAPPY){
                    userMoodOldFile.unhappy = userMood.unhappy
                    userMood.unhappy = path
                    mView.updatePictureUnHappy(bitmap, path)
                    if(!userMoodOldFile.unhappy.isNullOrEmpty() && (userMoodOldFile.unhappy != userMood.unhappy)){
                        MediaHelper.removeFile(mView.getContext(), userMoodOldFile.unhappy)
                    }
                }else if(moodId == MOOD_MOODLESS){
                    userMoodOldFile.moodless = userMood.moodless
                    userMood.moodless = path
                    mView.updatePictureMoodless(bitmap, path)
                    if(!userMoodOldFile.moodless.isNullOrEmpty() && (userMoodOldFile.moodless != userMood.moodless)){
                        MediaHelper.removeFile(mView.getContext(), userMoodOldFile.moodless)
                    }
                }else if(moodId == MOOD_HAPPY){
                    userMoodOldFile.happy = userMood.happy
                    userMood.happy = path
                    mView.updatePictureHappy(bitmap, path)
                    if(!userMoodOldFile.happy.isNullOrEmpty() && (userMoodOldFile.happy != userMood.happy)){
                        MediaHelper.removeFile(mView.getContext(), userMoodOldFile.happy)
                    }
                }
            }

            override fun onError(error: AppError) {
                mView.showError(error)
            }
        })
    }

    /**
     * The profile picture is uploaded only when it is non-empty and differs from the path of an
     * earlier successful upload. Each mood slot that still holds a local path is uploaded, and
     * each started upload raises totalProcess by one.
     */
    override fun saveProfilePictures(userImage: String?) {
        mView.setLoader(true)
        process = 0
        totalProcess = 0
        if(userImage != null && userImage.length > 0 && userImage != uploadedUserImage){
            startUploadFinished(PROFILE_PICTURE, userImage)
            totalProcess++
        }
        if(userMood.unhappy != null &&  (userMood.unhappy?.length ?: 0) > 0){
            startUploadFinished(MOOD_UNHAPPY, userMood.unhappy)
            totalProcess++
        }
        if(userMood.moodless != null &&  (userMood.moodless?.length ?: 0) > 0){
            startUploadFinished(MOOD_MOODLESS, userMood.moodless)
            totalProcess++
        }
        if(userMood.happy != null &&  (userMood.happy?.length ?: 0) > 0){
            startUploadFinished(MOOD_HAPPY, userMood.happy)
            totalProcess++
        }
        // Nothing to upload: success is reported without calling userMeUpdate, unless an earlier
        // save uploaded pictures and its update failed; then the update is sent now.
        if(totalProcess == 0 && (userToUpdate.image != null || userMoodToUpdate.unhappy != null || userMoodToUpdate.moodless != null || userMoodToUpdate.happy != null)){
            // Setting the total to 1 lets this single uploadFinished call reach process ==
            // totalProcess and send the update directly.
            totalProcess = 1
            uploadFinished(PROFILE_PICTURE)
        }else if(totalProcess == 0){
            mView.setLoader(false)
            mView.uploadPicturesSuccess()
        }
    }

    /**
     * A null path starts nothing. On success the server value is stored, the local slot is
     * cleared, the upload is counted, and the local file is deleted. On error, uploadFinished is
     * not called, so process stays below totalProcess and no update is sent for this save; a later
     * save retries only the slots still holding paths.
     */
    override fun startUploadFinished(id: Int, filePath: String?) {
        if(filePath != null){
            mSubscriptions.add(
                mUploadManager.uploadImage(filePath)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object: APIResultCallback<ImageServer> {
                        override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                            if(id == MOOD_UNHAPPY){
                                userMoodToUpdate.unhappy = data.url
                                userMood.unhappy = null
                            }else if(id == MOOD_MOODLESS){
                                userMoodToUpdate.moodless = data.url
                                userMood.moodless = null
                            }else if(id == MOOD_HAPPY){
                                userMoodToUpdate.happy = data.url
                                userMood.happy = null
                            }else if(id == PROFILE_PICTURE){
                                // The profile keeps the whole ImageServer, while the moods keep
                                // only its url.
                                userToUpdate.image = data
                                uploadedUserImage = filePath
                            }
                            uploadFinished(id)
                            MediaHelper.removeFile(mView.getContext(), filePath)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }

                    }))
            )
        }
    }

    /**
     * The update fires only on the last expected success, e.g. a profile picture and two moods
     * give totalProcess 3, and the third success sends it. userToUpdate.mood is the same object as
     * userMoodToUpdate, so the fills below also write into userMoodToUpdate and remain there after
     * the call.
     */
    override fun uploadFinished(id: Int) {
        process++
        if(process == totalProcess) {
            userToUpdate.mood = userMoodToUpdate

            // Keep the existing pictures for moods that were not uploaded again
            if(userMoodToUpdate.unhappy == null && user.mood?.unhappy != null){
                userToUpdate.mood?.unhappy = user.mood?.unhappy
            }
            if(userMoodToUpdate.moodless == null && user.mood?.moodless != null){
                userToUpdate.mood?.moodless = user.mood?.moodless
            }
            if(userMoodToUpdate.happy == null && user.mood?.happy != null){
                userToUpdate.mood?.happy = user.mood?.happy
            }
            mSubscriptions.add(
                userManager.userMeUpdate(userToUpdate, false)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object: APIResultCallback<User> {
                        override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            mView.uploadPicturesSuccess()
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    }))
            )
        }
    }

    /**
     * These mood ids are added to the request code bases, and they also serve as upload ids
     * alongside PROFILE_PICTURE.
     */
    companion object{
        private const val MOOD_UNHAPPY = 0
        private const val MOOD_MOODLESS = 1
        private const val MOOD_HAPPY = 2
    }
}
