/*
 * Edits a user's profile picture, three mood pictures, up to five gallery images and a video, then
 * saves them to the server. Camera and gallery results come back through onGetMediaPicture, which
 * turns the request code into an index. setOrientationPicture then keeps each processed local path
 * as pending state (userImage, userMood, or a thumb in user.images) and deletes the pending file
 * it replaces. Saving is a fixed chain: saveProfileMedia uploads the profile and mood pictures in
 * parallel and counts them, and uploadFinished waits for the last one. uploadUserMedia then
 * uploads gallery images one at a time, uploads the video, and finally uploadUser sends the whole
 * user through userManager. Every request is held in mSubscriptions, so unsubscribe cancels
 * whatever part of the chain is still running.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.IOException

import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserMood
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Listens to user actions from the UI fragment, retrieves the data and updates the UI as required.
 */

class EditUserMediaPresenter(

    private val mView: EditUserMediaContract.View,
    private var user: User,
    private var showItems: Int,
    private val userManager: UserManager,
    private val uploadManager: UploadManager,
    schedulerProvider: BaseSchedulerProvider

) : EditUserMediaContract.Presenter {

    /**
     * Guava's checkNotNull returns the argument unchanged, or throws NullPointerException with
     * this message.
     */
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * Holds every upload and update request so that unsubscribe can dispose the requests still in
     * flight.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * The camera output location, or the Uri returned by the gallery; a camera result is read from
     * here rather than from the result Intent, so it must survive until onGetMediaPicture runs.
     */
    private var fileUri: Uri? = null
    /**
     * Projection used by getThumbnailPath to read the thumbnail file path.
     */
    var thumbColumns = arrayOf(MediaStore.Video.Thumbnails.DATA)
    /**
     * Projection used by getFileId to read the media row id.
     */
    var mediaColumns = arrayOf(MediaStore.Video.Media._ID)

    /**
     * Path of the most recently taken or picked picture, as passed into setOrientationPicture.
     */
    private var imageURI:String = ""
    /**
     * Local path of a new profile picture waiting for upload; empty means there is nothing to
     * upload, and a successful upload resets it to empty.
     */
    private var userImage:String = ""
    /**
     * The previous pending profile path, kept only long enough to delete its file once a newer one
     * replaces it.
     */
    private var oldFileURI: String? = null

    /**
     * Count of profile and mood uploads that have succeeded during the current saveProfileMedia
     * run.
     */
    private var process:Int = 0
    /**
     * Number of profile and mood uploads started by saveProfileMedia; uploadFinished compares
     * process against it, so it must be final before the first response is handled.
     */
    private var totalProcess:Int = 0

    /**
     * Local paths of mood pictures waiting for upload, one per mood; an upload sets its slot back
     * to null.
     */
    private val userMood: UserMood = UserMood()
    /**
     * Server URLs of uploaded mood pictures; uploadFinished fills the slots that were not uploaded
     * and then assigns this object to user.mood.
     */
    private val userMoodToUpdate: UserMood = UserMood()
    /**
     * Previous pending mood paths per slot, used only to delete the file a new picture replaces.
     */
    private val userMoodOldFile: UserMood = UserMood()

    /**
     * Position in user.images of the next gallery image to check; saveProfileMedia resets it to 0
     * and each processed image advances it.
     */
    var userImageSaveIndex:Int = 0


    /**
     * Initialization of the view.
     */
    init {
        // Registers this presenter with the view as soon as it is constructed.
        this.mView.setPresenter(this)
    }

    /**
     * Load data when starting.
     */
    override fun onViewInit() {

        mView.showUserInfo(user, showItems)

        // Each remote picture is shown only when its URL is non-null and non-empty; `== true`
        // treats a null chain as false.
        if(user.image?.url?.isNotEmpty() == true) {
            mView.updatePicture(user.image?.url!!)
        }
        if(user.mood?.unhappy?.isNotEmpty() == true) {
            mView.updatePictureUnHappy(user.mood?.unhappy!!)
        }
        if(user.mood?.moodless?.isNotEmpty() == true) {
            mView.updatePictureMoodless(user.mood?.moodless!!)
        }
        if(user.mood?.happy?.isNotEmpty() == true) {
            mView.updatePictureHappy(user.mood?.happy!!)
        }
    }

    /**
     * Subscribe.
     */
    override fun subscribe() {

    }

    /**
     * Unsubscribe.
     */
    override fun unsubscribe() {
        // clear() disposes the pending requests but leaves the container usable, so a later save
        // can still add new requests.
        mSubscriptions.clear()
    }


    /**
     * Connectivity change.
     *
     * @param isOnline status if internet is on or off
     */
    override fun onConnectivityChange(isOnline: Boolean) {

    }




    // *************************
    // -- Images Methods --
    // *************************
    /**
     * Start Camera App Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun startCameraPicture(requestCode: Int) {

        // The intent starts at once only when the view reports the permission; otherwise
        // permissionCameraGranted starts it later with the same request code.
        if(mView.onRequestCameraPermission(requestCode)) {
            startCameraPictureIntent(requestCode)
        }
    }

    /**
     * Start Gallery App Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun startGalleryPicture(requestCode: Int) {

        if(mView.onRequestGalleryPermission(requestCode)) {
            startGalleryPictureIntent(requestCode)
        }
    }


    /**
     * Start Camera App Video.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun startCameraVideo(requestCode: Int) {
        // Video capture checks the camera permission, but when that permission is granted the flow
        // resumes through permissionVideoGranted.
        if(mView.onRequestCameraPermission(requestCode)) {
            startCameraVideoIntent(requestCode)
        }
    }

    /**
     * Get Permission for Camera Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun permissionCameraGranted(requestCode: Int) {
        startCameraPictureIntent(requestCode)
    }

    /**
     * Get Permission for Gallery Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun permissionGalleryGranted(requestCode: Int) {
        startGalleryPictureIntent(requestCode)
    }

    /**
     * Get Permission for Camera Video.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun permissionVideoGranted(requestCode: Int) {
        startCameraVideoIntent(requestCode)
    }

    /**
     * Start the Intent Camera to Take Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    private fun startCameraPictureIntent(requestCode:Int) {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // A null result means no installed app handles image capture, and nothing happens.
        if (intent.resolveActivity(mView.getContext().packageManager) != null) {

            // The photo is written to this Uri through EXTRA_OUTPUT, so if no Uri can be produced
            // the camera is not launched at all.
            fileUri = MediaHelper.getOutputMediaFileUri()

            if(fileUri != null) {

                imageURI = fileUri!!.path!!
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

                mView.startCameraPictureIntent(intent, requestCode)
            }
        }
    }

    /**
     * Start the Intent Gallery to get a Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    private fun startGalleryPictureIntent(requestCode:Int) {

        // ACTION_PICK on the external images collection; the chosen content Uri comes back in the
        // result Intent's data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        if (intent.resolveActivity(mView.getContext().packageManager) != null) {
            mView.startGalleryPictureIntent(intent, requestCode)
        }
    }

    /**
     * Start the Intent Camera to Take Video.
     *
     * @param requestCode request code to set the code of the action
     */
    private fun startCameraVideoIntent(requestCode:Int) {

        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        if (takeVideoIntent.resolveActivity(mView.getContext().packageManager) != null) {

            // The video output Uri is kept in fileUri, just as a picture's is.
            fileUri = MediaHelper.getOutputVideoFileUri()

            val file = File(fileUri?.path)
            // Under MediaStore, a quality of 1 asks for high quality and the duration limit is in
            // seconds, so recordings stop at 10 seconds.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
            // The output is given as a file Uri.
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            takeVideoIntent.putExtra("uri", file.path)

            mView.startCameraVideoIntent(takeVideoIntent, requestCode)
        }
    }

    /**
     * ImagesService applied by Camera App Picture or accepted from Gallery Picture.
     *
     * @param requestCode request code to set the code of the action
     */
    override fun onGetMediaPicture(requestCode:Int, data: Intent?) {

        // Camera codes run from the profile code through MEDIA_5; subtracting
        // CAPTURE_IMAGE_REQUEST_CODE maps them to index constants, so a code k above that base
        // becomes index k.
        if ((requestCode >= EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_PROFILE) && (requestCode <= EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE_MEDIA_5)) {

            // A null fileUri or path throws NullPointerException at the !!, and this catch drops
            // the result without changing any picture.
            try {

                val index = requestCode - EditUserMediaContract.CAPTURE_IMAGE_REQUEST_CODE
                imageURI = File(fileUri!!.path!!).absolutePath
                setOrientationPicture(index, imageURI)

            } catch (e: OutOfMemoryError) {

            } catch (e: NullPointerException) {

            }

        } else if((requestCode >= EditUserMediaContract.GALLERY_IMAGE_REQUEST_CODE_PROFILE) && (requestCode <= EditUserMediaContract.GALLERY_IMAGE_REQUEST_CODE_MEDIA_5)) {

            // Gallery codes are mapped to indices in the same way, using
            // GALLERY_IMAGE_REQUEST_CODE as the base.
            val index = requestCode - EditUserMediaContract.GALLERY_IMAGE_REQUEST_CODE
            fileUri = data?.data
            var file: File? = null
            try {
                // First tries to turn the content Uri into a filesystem path; if that throws
                // IllegalArgumentException, file stays null and the error branch below runs.
                file = File(MediaHelper.convertMediaUriToPath(mView.getContext(), fileUri!!))
            } catch (e: IllegalArgumentException) {

            } catch (e: NullPointerException) {
                // A NullPointerException, from a missing data Uri or a null converted path, falls
                // back to the Uri's own path when there is one.
                file = fileUri?.path?.let { File(it) }
            }

            if(file != null) {
                imageURI = file.absolutePath
                setOrientationPicture(index, imageURI)
            } else {
                // Reached when no file path could be found by either route.
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }
        }
    }

    /**
     * Set Orientation of the new Picture to resize or compress.
     *
     * @param index value of the request index or code to do different things in different pictures
     * @param photoURI uri from the picture
     */
    override fun setOrientationPicture(index:Int, photoURI: String) {

        // MEDIA_6 is skipped entirely; every other index goes through MediaHelper.setOrientation,
        // which hands a bitmap and a path to the listener below.
        if(index != EditUserMediaContract.MEDIA_6) {

            // Set the orientation for a normal picture
            MediaHelper.setOrientation(mView.getContext(), photoURI, object : OnGenerateBitmapListener {

                @Throws(IOException::class)
                override fun onGenerateBitmap(bitmap: Bitmap, path: String) {

                    if (index == EditUserMediaContract.PROFILE_PICTURE) {

                        // The new path replaces the pending one, and the old file is deleted
                        // unless it is the same path; only pending local files are removed, never
                        // the remote user.image.
                        oldFileURI = userImage
                        userImage = path

                        mView.updatePicture(bitmap, path)

                        if ((!oldFileURI.isNullOrEmpty()) && (oldFileURI != userImage)) {
                            MediaHelper.removeFile(mView.getContext(), oldFileURI)
                        }

                    } else if (index == EditUserMediaContract.MOOD_UNHAPPY) {

                        // Each mood slot follows the same replace-then-delete pattern as the
                        // profile picture, with userMoodOldFile holding the previous path.
                        userMoodOldFile.unhappy = userMood.unhappy
                        userMood.unhappy = path

                        mView.updatePictureUnHappy(bitmap, path)

                        if ((!userMoodOldFile.unhappy.isNullOrEmpty()) && (userMoodOldFile.unhappy != userMood.unhappy)) {
                            MediaHelper.removeFile(mView.getContext(), userMoodOldFile.unhappy)
                        }

                    } else if (index == EditUserMediaContract.MOOD_MOODLESS) {

                        userMoodOldFile.moodless = userMood.moodless
                        userMood.moodless = path

                        mView.updatePictureMoodless(bitmap, path)

                        if ((!userMoodOldFile.moodless.isNullOrEmpty()) && (userMoodOldFile.moodless != userMood.moodless)) {
                            MediaHelper.removeFile(mView.getContext(), userMoodOldFile.moodless)
                        }

                    } else if (index == EditUserMediaContract.MOOD_HAPPY) {

                        userMoodOldFile.happy = userMood.happy
                        userMood.happy = path

                        mView.updatePictureHappy(bitmap, path)

                        if ((!userMoodOldFile.happy.isNullOrEmpty()) && (userMoodOldFile.happy != userMood.happy)) {
                            MediaHelper.removeFile(mView.getContext(), userMoodOldFile.happy)
                        }

                    } else if ((index >= EditUserMediaContract.MEDIA_1) && (index <= EditUserMediaContract.MEDIA_5)) {

                        // Maps MEDIA_1 to MEDIA_5 onto list positions 0 to 4; for example, MEDIA_3
                        // gives position 2.
                        val indexMedia = index - EditUserMediaContract.MEDIA_1

                        // When the slot exists, its old thumb file is removed and the thumb is
                        // pointed at the new local path; uploadUserMedia later uploads it because
                        // the file exists.
                        if ((user.images?.size ?: 0) > indexMedia) {

                            if(!user.images?.get(indexMedia)?.thumb.isNullOrEmpty()) {
                                MediaHelper.removeFile(mView.getContext(), user.images?.get(indexMedia)?.thumb)
                            }

                            user.images?.get(indexMedia)?.thumb = path
                            mView.setImageAtIndex(path, indexMedia)

                        } else {
                            // With no slot at that position, a new ImageServer is appended, so it
                            // takes the position equal to the list's current size.
                            val imageServer = ImageServer()
                            imageServer.thumb = path
                            user.images?.add(imageServer)
                            mView.setImageAtIndex(path, indexMedia)
                        }
                    }
                }

                // A failure while processing is only reported; the pending state stays as it was.
                override fun onError(error: AppError) {
                    mView.showError(error)
                }
            })
        }
    }





    // *************************
    // -- Video Methods --
    // *************************
    /**
     * Get thumbnail path from a video path.
     *
     * @param context application context
     * @param fileUri uri from the place where the video is saved
     */
    override fun getThumbnailPath(context: Context, fileUri: Uri): String? {

        // Looks up the video's row id; getFileId returns 0 if the Uri gives no row, and the
        // thumbnail query then matches VIDEO_ID = 0.
        val id = this.getFileId(context, fileUri)
        val kindMini = MediaStore.Video.Thumbnails.MINI_KIND
        var thumbPath : String? = null
        // MediaStore's getThumbnail creates the MINI_KIND thumbnail if it is missing; the returned
        // bitmap is ignored because only the stored file path is wanted.
        MediaStore.Video.Thumbnails.getThumbnail(context.contentResolver, id, kindMini, null)
        // Reads the thumbnail's DATA path for this video id and returns null when no row matches;
        // the finally block closes the cursor on every path.
        val thumbCursor = context.contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id, null, null)
        try {
            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                thumbPath = thumbCursor.getString(  thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
            }
            return thumbPath
        } finally {
            if (thumbCursor != null) {
                thumbCursor.close()
            }
        }
    }

    /**
     * Get file ID.
     *
     * @param fileUri uri from the place where the video is saved
     */
    private fun getFileId(context: Context, fileUri: Uri): Long {
        // Stays 0 when the query returns no cursor or an empty one.
        var fileId: Long = 0

        val imagesCursor = context.contentResolver.query(fileUri, mediaColumns, null, null, null)
        if (imagesCursor != null) {
            try {
                if (imagesCursor.moveToFirst()) {
                    // The id is read as an Int and widened to Long, so ids beyond the Int range
                    // would not come back intact.
                    fileId = imagesCursor.getInt(imagesCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)).toLong()
                }
            } finally {
                imagesCursor.close()
            }
        }

        return fileId
    }






    // *************************
    // -- User Profile Methods --
    // *************************
    override fun getUserProfile(): User? {
        // Returns the live user object, which the upload callbacks change in place.
        return user
    }

    override fun updateUser(user: User) {
        // Replaces the edited user and redraws the view with the same showItems setting.
        this.user = user
        mView.showUserInfo(user, showItems)
    }

    /**
     * Save the profile media you choose.
     */
    override fun saveProfileMedia() {

        mView.setLoader(true)
        // Resets the counters so that each save starts a fresh round of counting and walks the
        // gallery images from position 0.
        process = 0
        totalProcess = 0
        userImageSaveIndex = 0

        // Each pending profile or mood path starts its own upload. For example, pending profile
        // and happy pictures give totalProcess 2, and the second response reaches uploadFinished
        // with process 2.
        if (!userImage.isEmpty()) {

            startUploadFinished(EditUserMediaContract.PROFILE_PICTURE, userImage)
            totalProcess++
        }

        if(userMood.unhappy?.isNotEmpty() == true) {
            startUploadFinished(EditUserMediaContract.MOOD_UNHAPPY, userMood.unhappy)
            totalProcess++
        }
        if(userMood.moodless?.isNotEmpty() == true) {
            startUploadFinished(EditUserMediaContract.MOOD_MOODLESS, userMood.moodless)
            totalProcess++
        }
        if(userMood.happy?.isNotEmpty() == true) {
            startUploadFinished(EditUserMediaContract.MOOD_HAPPY, userMood.happy)
            totalProcess++
        }

        // With no profile or mood picture pending, the chain goes straight to the gallery images.
        if(totalProcess == 0) {
            uploadUserMedia(false)
        }
    }

    /**
     * Uploading the picture/images selected.
     *
     * @param id upload id to check witch file was uploaded
     * @param filePath media path to upload
     */
    override fun startUploadFinished(id:Int, filePath: String?) {

        // A null path starts nothing; the callers only pass non-empty paths.
        if (filePath != null) {

            mSubscriptions.add(uploadManager.uploadImage(filePath)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {

                    override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {

                        // Check the id to set the media to the specific media object
                        if (id == EditUserMediaContract.PROFILE_PICTURE) {
                            // The profile result is stored on user at once, while mood results are
                            // collected in userMoodToUpdate until every upload has finished.
                            user.image = data
                            userImage = ""
                        } else if (id == EditUserMediaContract.MOOD_UNHAPPY) {
                            userMoodToUpdate.unhappy = data.url
                            userMood.unhappy = null
                        } else if (id == EditUserMediaContract.MOOD_MOODLESS) {
                            userMoodToUpdate.moodless = data.url
                            userMood.moodless = null
                        } else if (id == EditUserMediaContract.MOOD_HAPPY) {
                            userMoodToUpdate.happy = data.url
                            userMood.happy = null
                        }

                        // The counter advances before the local file is deleted; deletion happens
                        // only after a successful upload.
                        uploadFinished(id)

                        MediaHelper.removeFile(mView.getContext(), filePath)
                    }

                    // On failure process never reaches totalProcess, so the gallery, video and
                    // user updates do not run for this save.
                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
            )
        }
    }

    /**
     * Media file upload finished.
     *
     * @param id upload id to check witch file was uploaded
     */
    override fun uploadFinished(id: Int) {

        // Check if all media files were uploaded
        process++
        if (process == totalProcess) {

            // Check witch objects are null to set them again
            if(userMoodToUpdate.unhappy == null) {
                // Moods that were not uploaded in this save keep the user's current URLs. For
                // example, if only happy was uploaded, unhappy and moodless are copied from
                // user.mood before the object is replaced.
                if(user.mood?.unhappy != null) {
                    userMoodToUpdate.unhappy = user.mood?.unhappy
                }
            }
            if(userMoodToUpdate.moodless == null) {
                if(user.mood?.moodless != null) {
                    userMoodToUpdate.moodless = user.mood?.moodless
                }
            }
            if(userMoodToUpdate.happy == null) {
                if(user.mood?.happy != null) {
                    userMoodToUpdate.happy = user.mood?.happy
                }
            }
            // The same userMoodToUpdate instance is assigned each time, so user.mood and this
            // field refer to one object.
            user.mood = userMoodToUpdate

            uploadUserMedia(false)
        }
    }




    // *************************
    // -- User Methods --
    // *************************
    override fun uploadUser(user:User) {

        // Replaces the stored user before sending it, so the request carries every media result
        // gathered so far.
        this.user = user
        mView.setLoader(true)

        mSubscriptions.add(userManager.userMeUpdate(this.user)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {

                override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {

                    mView.setLoader(false)
                    // On success the view receives the server's copy of the user twice, through
                    // both of these callbacks.
                    mView.uploadSuccess(data, showItems)
                    mView.uploadPicturesSuccess(data)
                }

                override fun onError(responseCode: Int, error: AppError) {

                    mView.setLoader(false)
                    mView.showError(error)
                }

            }))
        )
    }

    /**
     * Uploading the image/pictures selected.
     */
    override fun uploadUserMedia(startLoader:Boolean) {

        // Only an outside call turns the loader on; the recursive steps pass false because the
        // loader is already showing.
        if(startLoader) {
            mView.setLoader(true)
        }

        // Walks user.images one position at a time. A thumb that is null, or that is not an
        // existing local file (such as a server URL), is skipped; for [remote, local, remote],
        // position 0 is skipped, 1 is uploaded, and 2 is skipped.
        if ((user.images?.size ?: 0) > userImageSaveIndex) {

            val url: String = if (user.images?.get(userImageSaveIndex) != null && user.images!![userImageSaveIndex]!!.thumb != null)
                user.images!![userImageSaveIndex]!!.thumb!!
            else
                ""

            val file = File(url)
            if (!file.exists()) {
                userImageSaveIndex++
                uploadUserMedia(false)
                return
            }

            // Only one image upload runs at a time; its response advances the index and calls back
            // into this method.
            val imagePath = user.images!![userImageSaveIndex]!!.thumb!!
            uploadUserImage(imagePath)

        } else {

            // After the images, the video is uploaded only when its URL names an existing local
            // file.
            if (user.video?.url != null) {

                val videoPath = user.video?.url!!
                val file = File(videoPath)

                if (file.exists()) {

                    mSubscriptions.add(uploadManager.uploadVideo(videoPath)
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Video> {

                            override fun onResponse(responseCode: Int, data: Video, total: Int, timeServer: Long) {

                                // Storing the server's Video and recursing brings the flow back
                                // here, and it moves on to the update only if the new URL is not
                                // an existing local file.
                                user.video = data
                                uploadUserMedia(false)
                            }

                            override fun onError(responseCode: Int, error: AppError) {

                                mView.setLoader(false)
                                mView.showError(error)
                            }

                        }))
                    )
                } else {
                    // The user is redrawn and then sent to the server.
                    updateUser(user)
                    uploadUser(user)
                }

            } else {
                // With no video URL, the user update is sent directly.
                uploadUser(user)
            }
        }
    }

    private fun uploadUserImage(imagePath: String) {

        mSubscriptions.add(uploadManager.uploadImage(imagePath)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {

                override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {

                    // The slot is replaced with the server's ImageServer before the index
                    // advances. On error the index stays put, so a later uploadUserMedia call
                    // resumes at that image, while saveProfileMedia starts again from 0.
                    user.images!![userImageSaveIndex] = data
                    userImageSaveIndex++
                    uploadUserMedia(false)

                    // The local file is deleted only after the next step of the chain has been
                    // started.
                    MediaHelper.removeFile(mView.getContext(), imagePath)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            }))
        )
    }


}
