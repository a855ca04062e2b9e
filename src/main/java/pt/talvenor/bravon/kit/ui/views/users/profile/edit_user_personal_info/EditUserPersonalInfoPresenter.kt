/*
 * Presenter for editing a user's personal info, document list and profile picture. It holds the
 * edited User and field group, and picks media through camera, gallery and file-picker intents
 * once the view reports permission. onGetMedia turns each intent result into a local path. Profile
 * results are only remembered in imageURI, videoURI and fileURI, while document results are
 * uploaded at once and handed to the view as UserDocument objects. uploadUser first uploads any
 * pending picture, writes its url into the user, and only then calls submitUser. Every network
 * call is added to mSubscriptions so unsubscribe can cancel what is still running.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.net.URL

import org.apache.commons.io.FilenameUtils

import pt.talvenor.bravon.core.kit.domain.entity.FileServer
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserDocument
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.domain.entity.DocumentTypes
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * The view is passed in, checked and kept, and the init block registers this presenter with it. So
 * the view can call back as soon as the constructor returns.
 */
class EditUserPersonalInfoPresenter(mView: EditUserPersonalInfoContract.View,
                                    private var user: User,
                                    private var fieldsGroup: Int,
                                    private val userManager: UserManager,
                                    private val mUploadManager: UploadManager,
                                    schedulerProvider: BaseSchedulerProvider) : EditUserPersonalInfoContract.Presenter {

    /**
     * Guava's checkNotNull returns the same reference it checks, so the field holds the argument
     * itself.
     */
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    private val mView: EditUserPersonalInfoContract.View = Preconditions.checkNotNull(mView)
    /**
     * Holds every upload and user-update subscription. clear() in unsubscribe disposes the running
     * ones, but unlike dispose() it leaves the container usable, so later uploads can still be
     * added.
     */
    val mSubscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Set to the camera output target before the capture intent is launched, because the camera
     * result brings no Uri of its own. Gallery and file-picker results overwrite it with the
     * picked Uri.
     */
    private var mediaUri: Uri? = null
    /**
     * Local path of the pending profile picture. An empty value means none is pending, so
     * uploadUser skips the image upload.
     */
    private var imageURI: String = ""
    /**
     * Receives the previous imageURI whenever the orientation callback replaces it with a new
     * path.
     */
    private var oldFileURI: String? = null
    /**
     * Picking a video clears imageURI and fileURI, and picking a file clears imageURI and
     * videoURI. A successful orientation callback clears videoURI and fileURI. So after any of
     * these, at most one of the three stays non-empty.
     */
    private var videoURI: String = ""
    private var fileURI: String = ""

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun onViewInit() {
        // Draws the user given to the constructor. No server call is made here.
        mView.showUserInfo(user, fieldsGroup)
    }

    override fun unsubscribe() {
        // Cancels pending uploads and user updates. Their callbacks then never run, so the loader
        // shown for them is not switched off by this presenter.
        mSubscriptions.clear()
    }

    override fun getFieldsGroup(): Int {
        return fieldsGroup
    }

    override fun getUserProfile(): User {
        return user
    }

    override fun updateUser(user: User) {
        // Only replaces the local copy and redraws it. Nothing is sent until uploadUser.
        this.user = user
        mView.showUserInfo(this.user, fieldsGroup)
    }

    /**
     * Turns the loader on for the whole chain. With a pending picture, the chain is: upload image,
     * then uploadPictureFinished, then submitUser. Without one, uploadPictureFinished(null) goes
     * straight to submitUser and leaves the card front as it was. The loader is switched off only
     * in submitUser's callbacks or on an image upload error.
     */
    override fun uploadUser(user: User) {
        this.user = user
        mView.setLoader(true)

        if (imageURI.isNotEmpty()) {
            startUploadPicture(imageURI, this.user)
        } else {
            uploadPictureFinished(null, this.user)
        }
    }

    /**
     * The presenter keeps no document list. Document changes are only forwarded to the view, which
     * owns that list.
     */
    override fun updateDocument(position: Int, document: UserDocument) {
        mView.onDocumentUpdated(position, document)
    }

    override fun removeDocument(document: UserDocument) {
        mView.onDocumentRemoved(document)
    }

    override fun onConnectivityChange(isOnline: Boolean) {}

    /**
     * Sends the user through userManager.userMeUpdate, with work on the computation scheduler and
     * callbacks on the UI thread. On success the view gets the User returned by the server, not
     * the one that was sent.
     */
    private fun submitUser(user: User) {
        this.user = user

        mSubscriptions.add(userManager.userMeUpdate(this.user)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                    mView.setLoader(false)
                    mView.uploadSuccess(data)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            }))
        )
    }

    /*
    |--------------------------------------------------------------------------
    | Media section
    |--------------------------------------------------------------------------
    */
    private fun startCameraPictureIntent(isDocument: Boolean) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // resolveActivity returns null when no app can handle the intent. In that case nothing is
        // launched and no error is shown.
        if (intent.resolveActivity(mView.getContext().packageManager) != null) {

            // The target Uri must be stored before launching, because onGetMedia reads the
            // captured file back from mediaUri. If MediaHelper returns null, the capture is
            // silently not started.
            mediaUri = MediaHelper.getOutputMediaFileUri()

            if (mediaUri != null) {
                // The camera writes to EXTRA_OUTPUT and returns no data Uri, so the camera
                // results read the target from mediaUri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
                // Grants the camera app read and write access to the output Uri so it can write
                // the picture there.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The request code carries the isDocument choice, and onGetMedia branches on it.
                // Document codes upload at once, while profile codes only store the path.
                mView.startCameraPictureIntent(intent, if (isDocument) EditUserPersonalInfoContract.CAPTURE_IMAGE_DOCUMENT_REQUEST_CODE else EditUserPersonalInfoContract.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
            }
        }
    }

    private fun startGalleryPictureIntent(isDocument: Boolean) {
        // ACTION_PICK on the external images collection lets the user choose an existing picture.
        // The Uri arrives later in the result's data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        if (intent.resolveActivity(mView.getContext().packageManager) != null) {
            mView.startGalleryPictureIntent(intent, if (isDocument) EditUserPersonalInfoContract.GALLERY_IMAGE_DOCUMENT_REQUEST_CODE else EditUserPersonalInfoContract.GALLERY_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    private fun startGalleryVideoIntent(isDocument: Boolean) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

        if (intent.resolveActivity(mView.getContext().packageManager) != null) {
            mView.startGalleryVideoIntent(intent, if (isDocument) EditUserPersonalInfoContract.GALLERY_VIDEO_DOCUMENT_REQUEST_CODE else EditUserPersonalInfoContract.GALLERY_VIDEO_ACTIVITY_REQUEST_CODE)
        }
    }

    private fun startFilePickerIntent(title: String, isDocument: Boolean) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        // Wrapping the intent in a chooser shows the given title and lets the user pick among the
        // matching apps.
        val chooserIntent = Intent.createChooser(intent, title)

        if (chooserIntent.resolveActivity(mView.getContext().packageManager) != null) {
            mView.startFilePickerIntent(chooserIntent, if (isDocument) EditUserPersonalInfoContract.FILE_PICKER_DOCUMENT_REQUEST_CODE else EditUserPersonalInfoContract.FILE_PICKER_ACTIVITY_REQUEST_CODE)
        }
    }

    /*
    |--------------------------------------------------------------------------
    | Permissions
    |--------------------------------------------------------------------------
    */
    override fun permissionCameraGranted(isDocument: Boolean) {
        // The permission callbacks launch the intent directly, so they are meant to be called only
        // after the view has obtained the permission.
        startCameraPictureIntent(isDocument)
    }

    override fun permissionGalleryGranted(isDocument: Boolean) {
        startGalleryPictureIntent(isDocument)
    }

    override fun permissionGalleryVideoGranted(isDocument: Boolean) {
        startGalleryVideoIntent(isDocument)
    }

    override fun permissionFileGranted(title: String, isDocument: Boolean) {
        startFilePickerIntent(title, isDocument)
    }


    /*
   |--------------------------------------------------------------------------
   | Media intent requests
   |--------------------------------------------------------------------------
   */
    override fun startCameraPicture(isDocument: Boolean) {
        // The view returns true when the permission is already held, and the intent starts now. On
        // false nothing starts here, and a later permissionCameraGranted call launches it. The
        // three methods below follow the same pattern.
        if (mView.onRequestCameraPermission(isDocument))
            startCameraPictureIntent(isDocument)
    }

    override fun startGalleryPicture(isDocument: Boolean) {
        if (mView.onRequestGalleryPermission(isDocument))
            startGalleryPictureIntent(isDocument)
    }

    override fun startGalleryVideo(isDocument: Boolean) {
        if (mView.onRequestGalleryVideoPermission(isDocument))
            startGalleryVideoIntent(isDocument)
    }

    override fun startFilePicker(title: String, isDocument: Boolean) {
        if (mView.onRequestFilePermission(isDocument))
            startFilePickerIntent(title, isDocument)
    }


    /*
   |--------------------------------------------------------------------------
   | Media intent results
   |--------------------------------------------------------------------------
   */
    override fun onGetMedia(requestCode: Int, data: Intent?) {
        // Dispatches on the request code. A code not listed here, or an Intent without data in the
        // gallery and file branches, never starts an upload.
        var picturePath: String

        if (requestCode == EditUserPersonalInfoContract.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                // The !! turns a missing mediaUri (for example, a camera result without a prepared
                // Uri) into a NullPointerException. The catch ignores it, and an unreadable
                // capture is ignored the same way.
                picturePath = File(mediaUri?.path!!).absolutePath
                imageURI = picturePath

                // imageURI is set before orientation. If setOrientation fails, the unrotated path
                // stays pending for uploadUser.
                setOrientationPicture(picturePath)

            } catch (e: OutOfMemoryError) {
                // the captured picture can't be read; ignored
            } catch (e: NullPointerException) {
            }

        } else if (requestCode == EditUserPersonalInfoContract.CAPTURE_IMAGE_DOCUMENT_REQUEST_CODE) {
            try {
                val documentFile = File(mediaUri?.path!!)
                picturePath = documentFile.absolutePath

                // A document capture is uploaded immediately. The file length is measured locally
                // and later stored as the document size.
                startUploadDocumentPicture(picturePath, documentFile.length())

            } catch (e: OutOfMemoryError) {
                // the captured picture can't be read; ignored
            } catch (e: NullPointerException) {
            }

        } else if (requestCode == EditUserPersonalInfoContract.GALLERY_IMAGE_ACTIVITY_REQUEST_CODE) {
            // mediaUri is reused to hold the gallery Uri. This overwrites any earlier camera
            // target.
            mediaUri = data?.data

            var file: File? = null

            try {
                // The path is first resolved through MediaHelper. A null Uri or a null path raises
                // NullPointerException, and the catch then falls back to the Uri's raw path.
                picturePath = MediaHelper.convertMediaUriToPath(mView.getContext(), mediaUri!!)!!
                file = File(picturePath)

            } catch (e: IllegalArgumentException) {
            } catch (e: NullPointerException) {
                // If mediaUri itself is null, the fallback also yields null, so file stays null
                // and the view shows ERROR_INVALID_GALLERY_APP. An IllegalArgumentException leaves
                // file null with the same outcome.
                file = mediaUri?.path?.let { File(it) }
            }

            file?.let {
                picturePath = it.absolutePath
                imageURI = picturePath

                setOrientationPicture(picturePath)

            } ?: run {
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }

        } else if (requestCode == EditUserPersonalInfoContract.GALLERY_IMAGE_DOCUMENT_REQUEST_CODE) {
            val documentUri = data?.data

            var file: File? = null

            try {
                picturePath = MediaHelper.convertMediaUriToPath(mView.getContext(), documentUri!!)!!
                file = File(picturePath)

            } catch (e: IllegalArgumentException) {
            } catch (e: NullPointerException) {
                file = File(documentUri?.path!!)
            }

            file?.let {
                picturePath = it.absolutePath

                // An empty absolute path is treated as an invalid gallery result rather than an
                // upload.
                if (picturePath.isNotEmpty())
                    startUploadDocumentPicture(picturePath, it.length())
                else
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)

            } ?: run {
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }

        } else if (requestCode == EditUserPersonalInfoContract.GALLERY_VIDEO_ACTIVITY_REQUEST_CODE) {
            mediaUri = data?.data

            var file: File? = null

            try {
                val path = MediaHelper.convertMediaUriToPath(mView.getContext(), mediaUri!!)
                file = File(path!!)

            } catch (e: IllegalArgumentException) {
            } catch (e: NullPointerException) {
                file = mediaUri?.path?.let { File(it) }
            }

            // The picked video is only remembered. It is not uploaded by this branch or by
            // uploadUser, and the other two pending values are cleared.
            if (file != null) {
                videoURI = file.absolutePath

                imageURI = ""
                fileURI = ""

            } else {
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }

        } else if (requestCode == EditUserPersonalInfoContract.GALLERY_VIDEO_DOCUMENT_REQUEST_CODE) {
            val documentUri = data?.data

            var file: File? = null

            try {
                picturePath = MediaHelper.convertMediaUriToPath(mView.getContext(), documentUri!!)!!
                file = File(picturePath)

            } catch (e: IllegalArgumentException) {
            } catch (e: NullPointerException) {
                file = File(documentUri?.path!!)
            }

            file?.let {
                val videoPath = it.absolutePath

                if (videoPath.isNotEmpty())
                    startUploadDocumentVideo(videoPath, it.length())
                else
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)

            } ?: run {
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }

        } else if (requestCode == EditUserPersonalInfoContract.FILE_PICKER_ACTIVITY_REQUEST_CODE) {
            mediaUri = data?.data

            var file: File? = null

            try {
                // Files use getFileUriPath instead of convertMediaUriToPath. A null result gives a
                // null file, an empty fileURI and a warning rather than an error.
                val path = MediaHelper.getFileUriPath(mView.getContext(), mediaUri!!)

                file = if (path != null) File(path) else null

            } catch (e: NullPointerException) {
                file = mediaUri?.path?.let { File(it) }
            }

            // An empty string marks "no file", matching the empty-means-none rule used for
            // imageURI.
            fileURI = file?.absolutePath ?: ""

            imageURI = ""
            videoURI = ""

            if (fileURI.isEmpty())
                mView.showWarning(AppError.ERROR_INVALID_FILE)

        } else if (requestCode == EditUserPersonalInfoContract.FILE_PICKER_DOCUMENT_REQUEST_CODE) {
            val documentUri = data?.data

            var file: File? = null

            try {
                val path = MediaHelper.getFileUriPath(mView.getContext(), documentUri!!)

                file = if (path != null) File(path) else null

            } catch (e: NullPointerException) {
                file = File(documentUri?.path!!)
            }

            file?.let {
                val documentPath = it.absolutePath

                // File documents go straight to upload, with no orientation step, since they need
                // not be images.
                if (documentPath.isNotEmpty())
                    startUploadDocumentFile(documentPath, it.length())
                else
                    mView.showError(AppError.ERROR_INVALID_FILE)

            } ?: run {
                mView.showError(AppError.ERROR_INVALID_FILE)
            }
        }
    }

    override fun setOrientationPicture(photoURI: String) {
        // setOrientation reports a bitmap and a path that may differ from photoURI. That reported
        // path becomes imageURI and is what uploadUser will later upload.
        MediaHelper.setOrientation(mView.getContext(), photoURI, object : OnGenerateBitmapListener {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                // Keeps the value that imageURI held before this callback, which is the unrotated
                // path set by onGetMedia.
                oldFileURI = imageURI
                imageURI = path
                videoURI = ""
                fileURI = ""

                mView.updatePicture(bitmap, path)
            }

            override fun onError(error: AppError) {
                // The error is only shown. imageURI keeps the unrotated path from onGetMedia.
                mView.showError(error)
            }
        })
    }


    /*
    |--------------------------------------------------------------------------
    | PHOTO UPLOADS
    |--------------------------------------------------------------------------
    */
    override fun startUploadPicture(filePath: String?, user: User) {
        // A null filePath does nothing, so no callback runs.
        filePath?.let {
            mSubscriptions.add(mUploadManager.uploadImage(it)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {
                    override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                        // Continues the uploadUser chain with the server image, using the user
                        // passed in rather than the field.
                        uploadPictureFinished(data, user)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // On failure the chain stops. The user is not submitted, and the loader
                        // started by uploadUser is switched off.
                        mView.showError(error)
                        mView.setLoader(false)
                    }
                }))
            )
        }
    }

    override fun uploadPictureFinished(imageServer: ImageServer?, user: User) {

        imageServer?.let {
            // Writes the uploaded url into card.front. When personalInfo or card is null the
            // assignment is skipped and the user is submitted unchanged.
            user.personalInfo?.card?.front = it.url
        }

        submitUser(user)
    }


    /*
     |--------------------------------------------------------------------------
     | DOCUMENTS PHOTO UPLOADS
     |--------------------------------------------------------------------------
     */
    override fun startUploadDocumentPicture(filePath: String, fileSize: Long) {

        // The loader covers both the orientation step and the upload. Each failure path switches
        // it off.
        mView.setLoader(true)

        MediaHelper.setOrientation(mView.getContext(), filePath, object : OnGenerateBitmapListener {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                // Uploads the path returned by setOrientation, not the original filePath.
                mSubscriptions.add(mUploadManager.uploadImage(path)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {
                        override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                            mView.setLoader(false)

                            // The document is built from the server url. For a url whose path is
                            // /media/abc123.jpg, name becomes abc123.jpg and ext becomes jpg.
                            // originalName comes from the local filePath, for example IMG_1.jpg
                            // for /storage/DCIM/IMG_1.jpg.
                            val url = URL(data.url)
                            val document = UserDocument()

                            document.type = DocumentTypes.NONE.type
                            document.file = FileServer()
                            document.file?.url = data.url
                            document.file?.name = FilenameUtils.getName(url.path)
                            document.file?.originalName = FilenameUtils.getName(filePath)
                            document.file?.ext = FilenameUtils.getExtension(url.path)
                            // Size is the local length measured in onGetMedia before orientation,
                            // not a value reported by the server.
                            document.file?.size = fileSize

                            mView.onDocumentAdded(document)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.showError(error)
                            mView.setLoader(false)
                        }
                    }))
                )
            }

            override fun onError(error: AppError) {
                mView.showError(error)
                mView.setLoader(false)
            }
        })
    }


    /*
     |--------------------------------------------------------------------------
     | DOCUMENTS VIDEO UPLOADS
     |--------------------------------------------------------------------------
     */
    override fun startUploadDocumentVideo(filePath: String, fileSize: Long) {

        // Video uploads drive showProgress instead of setLoader. Both of its callbacks turn it
        // off.
        mView.showProgress(true)

        // uploadVideoOriginal receives the picked path unchanged. Its result is turned into a
        // document the same way as the picture result, with the same name and extension rules.
        mSubscriptions.add(mUploadManager.uploadVideoOriginal(filePath)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Video> {
                override fun onResponse(responseCode: Int, data: Video, total: Int, timeServer: Long) {
                    mView.showProgress(false)

                    val url = URL(data.url)
                    val document = UserDocument()

                    document.type = DocumentTypes.NONE.type
                    document.file = FileServer()
                    document.file?.url = data.url
                    document.file?.name = FilenameUtils.getName(url.path)
                    document.file?.originalName = FilenameUtils.getName(filePath)
                    document.file?.ext = FilenameUtils.getExtension(url.path)
                    document.file?.size = fileSize

                    mView.onDocumentAdded(document)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.showProgress(false)
                    mView.showError(error)
                }
            }))
        )
    }


    /*
     |--------------------------------------------------------------------------
     | DOCUMENTS FILE UPLOADS
     |--------------------------------------------------------------------------
     */
    override fun startUploadDocumentFile(filePath: String, fileSize: Long) {

        mView.setLoader(true)

        mSubscriptions.add(mUploadManager.uploadFile(filePath)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<FileServer> {
                override fun onResponse(responseCode: Int, data: FileServer, total: Int, timeServer: Long) {
                    mView.setLoader(false)

                    val document = UserDocument()

                    document.type = DocumentTypes.NONE.type
                    // The server's FileServer is used as-is, so name, extension and size come from
                    // the server response instead of being derived locally.
                    document.file = data

                    mView.onDocumentAdded(document)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            }))
        )
    }
}
