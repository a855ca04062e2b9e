/*
 * Defines the contract between the personal-info editing presenter and its view, plus the request
 * codes for media pickers. The view handles permission requests, launching camera and picker
 * intents, and drawing progress, documents and pictures. The presenter holds the user and handles
 * uploads of pictures, videos and files along with document edits. Each medium has a
 * permission-granted call and a start call on the presenter, and a start...Intent call on the view
 * that takes an Intent and a request code. Results come back through onGetMedia, which receives
 * only that code and the data.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_personal_info

import android.content.Intent
import android.graphics.Bitmap

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.UserDocument
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserPersonalInfoContract {
    interface Presenter : BasePresenter {
        /*
         *
         *Variables
         *
         */

        fun getUserProfile(): User
        fun getFieldsGroup(): Int

        /*
         *
         *Functions
         *
         */

        fun startUploadPicture(filePath: String?, user: User)
        /**
         * The ImageServer is nullable, so an implementer must handle a finished upload that yields
         * no image.
         */
        fun uploadPictureFinished(imageServer: ImageServer?, user: User)
        /**
         * Document uploads take a non-null path and the file size, unlike startUploadPicture,
         * whose path may be null.
         */
        fun startUploadDocumentPicture(filePath: String, fileSize: Long)
        fun startUploadDocumentVideo(filePath: String, fileSize: Long)
        fun startUploadDocumentFile(filePath: String, fileSize: Long)

        fun uploadUser(user: User)
        fun updateUser(user: User)
        /**
         * Documents are updated by list position but removed by the document itself, matching
         * onDocumentUpdated and onDocumentRemoved on the view.
         */
        fun updateDocument(position: Int, document: UserDocument)
        fun removeDocument(document: UserDocument)

        fun permissionCameraGranted(isDocument: Boolean)
        fun permissionGalleryGranted(isDocument: Boolean)
        fun permissionGalleryVideoGranted(isDocument: Boolean)
        fun permissionFileGranted(title: String, isDocument: Boolean)
        fun startCameraPicture(isDocument: Boolean)
        fun startGalleryPicture(isDocument: Boolean)
        fun startGalleryVideo(isDocument: Boolean)
        fun startFilePicker(title: String, isDocument: Boolean)

        fun onGetMedia(requestCode: Int, data: Intent?)
        fun setOrientationPicture(photoURI: String)
    }

    interface View : BaseView<Presenter> {
        fun showProgress(isActive: Boolean)

        /**
         * Requesting Permissions
         */
        fun onRequestCameraPermission(isDocument: Boolean): Boolean
        /**
         * Each request takes the same isDocument flag as the presenter's permission and start
         * methods and returns a Boolean to its caller.
         */
        fun onRequestGalleryPermission(isDocument: Boolean): Boolean
        fun onRequestGalleryVideoPermission(isDocument: Boolean): Boolean
        fun onRequestFilePermission(isDocument: Boolean): Boolean

        /**
         * Starting Activities
         */
        fun startCameraPictureIntent(intent: Intent, requestCode: Int)
        fun startGalleryPictureIntent(intent: Intent, requestCode: Int)
        fun startGalleryVideoIntent(intent: Intent, requestCode: Int)
        fun startFilePickerIntent(intent: Intent, requestCode: Int)

        /**
         * Update UI
         */
        fun updateProgress(progress: Float)

        fun initDocumentsList(documents: ArrayList<UserDocument>)
        fun setDocumentsList(documents: ArrayList<UserDocument>)

        fun uploadSuccess(user: User)
        fun showUserInfo(user: User, fieldsGroup: Int)

        fun onDocumentAdded(document: UserDocument)
        fun onDocumentUpdated(position: Int, document: UserDocument)
        fun onDocumentRemoved(document: UserDocument)

        /**
         * The picture can be set from a decoded Bitmap together with its local path, or from a URL
         * string.
         */
        fun updatePicture(bitmap: Bitmap, path: String)
        fun updatePicture(url: String)

    }

    /**
     * All eight codes are distinct and come in per-medium pairs that differ only in the last
     * digit. The ACTIVITY code ends in 0 and the DOCUMENT code in 1. Since onGetMedia gets only
     * the code and the data, the code alone must identify the source.
     */
    companion object {
        const val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 5000
        const val CAPTURE_IMAGE_DOCUMENT_REQUEST_CODE = 5001
        const val GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 6000
        const val GALLERY_IMAGE_DOCUMENT_REQUEST_CODE = 6001
        const val GALLERY_VIDEO_ACTIVITY_REQUEST_CODE = 7000
        const val GALLERY_VIDEO_DOCUMENT_REQUEST_CODE = 7001
        const val FILE_PICKER_ACTIVITY_REQUEST_CODE = 8000
        const val FILE_PICKER_DOCUMENT_REQUEST_CODE = 8001
    }
}
