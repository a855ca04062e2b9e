/*
 * Declares the two sides of the media editing screen. The presenter drives View to show pictures
 * and launch camera, gallery or video intents, and the view calls Presenter with permission grants
 * and picked results. The slot indices and request codes in the companion tie each result back to
 * the picture slot it was requested for.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.edit_user_media

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class EditUserMediaContract {
    interface View : BaseView<Presenter> {
        /**
         * showItems takes one of the SHOW_* modes declared at the end of this class.
         */
        fun showUserInfo(user: User, showItems: Int)
        fun setImageAtIndex(path: String?, index: Int)
        fun startGalleryPictureIntent(intent: Intent?, requestCode: Int)
        fun startCameraPictureIntent(intent: Intent?, requestCode: Int)
        fun startCameraVideoIntent(intent: Intent?, requestCode: Int)
        fun onRequestCameraPermission(requestCode: Int): Boolean
        fun onRequestGalleryPermission(requestCode: Int): Boolean
        fun updatePictureMoodless(url: String)
        fun updatePictureHappy(url: String)
        fun updatePictureUnHappy(url: String)
        /**
         * Each picture slot can be updated either from a remote URL or from a local Bitmap paired
         * with a resize string.
         */
        fun updatePictureMoodless(originalBitmap: Bitmap, resize: String)
        fun updatePictureHappy(resizeBitmap: Bitmap, resize: String)
        fun updatePictureUnHappy(Bitmap: Bitmap, resize: String)
        fun updatePicture(url: String)
        fun updatePicture(bitmap: Bitmap, resize: String)

        /**
         * There are two success callbacks: one passes only the uploaded user, and the other also
         * carries the showItems mode.
         */
        fun uploadPicturesSuccess(user: User)
        fun uploadSuccess(user: User, showItems: Int)

    }

    interface Presenter : BasePresenter {
        /**
         * Receives the request code and returned data of a camera or gallery intent; requestCode
         * is expected to be one of the derived codes in the companion.
         */
        fun onGetMediaPicture(requestCode: Int, data: Intent?)
        fun setOrientationPicture(index: Int, photoPath: String)
        fun getThumbnailPath(context: Context, fileUri: Uri): String?
        fun startCameraPicture(requestCode: Int)
        fun startCameraVideo(requestCode: Int)
        fun startGalleryPicture(requestCode: Int)
        fun permissionCameraGranted(requestCode: Int)
        fun permissionGalleryGranted(requestCode: Int)
        fun permissionVideoGranted(requestCode: Int)
        fun uploadFinished(requestCode: Int)
        fun startUploadFinished(requestCode: Int, photoPath: String?)
        fun saveProfileMedia()
        fun updateUser(mUser: User)
        fun getUserProfile(): User?
        fun uploadUser(mUser: User)
        fun uploadUserMedia(startLoader: Boolean)
    }

    companion object {
        /**
         * Slot indices run from 0 to 9 without gaps: the profile picture, then three moods, then
         * six media slots.
         */
        val PROFILE_PICTURE = 0
        val MOOD_UNHAPPY = 1
        val MOOD_MOODLESS = 2
        val MOOD_HAPPY = 3
        val MEDIA_1 = 4
        val MEDIA_2 = 5
        val MEDIA_3 = 6
        val MEDIA_4 = 7
        val MEDIA_5 = 8
        val MEDIA_6 = 9

        /**
         * The camera and gallery bases are 1000 apart, so adding any slot index from 0 to 9 never
         * makes them overlap: camera codes run from 5000 to 5009 and gallery codes from 6000 to
         * 6009.
         */
        val CAPTURE_IMAGE_REQUEST_CODE = 5000
        val GALLERY_IMAGE_REQUEST_CODE = 6000
        /**
         * Each code is its base plus a slot index. For example, GALLERY_IMAGE_REQUEST_CODE_MEDIA_3
         * is 6000 + 6 = 6006, and subtracting the base recovers slot 6.
         */
        val CAPTURE_IMAGE_REQUEST_CODE_PROFILE = CAPTURE_IMAGE_REQUEST_CODE + PROFILE_PICTURE
        val GALLERY_IMAGE_REQUEST_CODE_PROFILE = GALLERY_IMAGE_REQUEST_CODE + PROFILE_PICTURE
        val CAPTURE_IMAGE_REQUEST_CODE_UNHAPPY = CAPTURE_IMAGE_REQUEST_CODE + MOOD_UNHAPPY
        val GALLERY_IMAGE_REQUEST_CODE_UNHAPPY = GALLERY_IMAGE_REQUEST_CODE + MOOD_UNHAPPY
        val CAPTURE_IMAGE_REQUEST_CODE_MOODLESS = CAPTURE_IMAGE_REQUEST_CODE + MOOD_MOODLESS
        val GALLERY_IMAGE_REQUEST_CODE_MOODLESS = GALLERY_IMAGE_REQUEST_CODE + MOOD_MOODLESS
        val CAPTURE_IMAGE_REQUEST_CODE_HAPPY = CAPTURE_IMAGE_REQUEST_CODE + MOOD_HAPPY
        val GALLERY_IMAGE_REQUEST_CODE_HAPPY = GALLERY_IMAGE_REQUEST_CODE + MOOD_HAPPY
        val CAPTURE_IMAGE_REQUEST_CODE_MEDIA_1 = CAPTURE_IMAGE_REQUEST_CODE + MEDIA_1
        val GALLERY_IMAGE_REQUEST_CODE_MEDIA_1 = GALLERY_IMAGE_REQUEST_CODE + MEDIA_1
        val CAPTURE_IMAGE_REQUEST_CODE_MEDIA_2 = CAPTURE_IMAGE_REQUEST_CODE + MEDIA_2
        val GALLERY_IMAGE_REQUEST_CODE_MEDIA_2 = GALLERY_IMAGE_REQUEST_CODE + MEDIA_2
        val CAPTURE_IMAGE_REQUEST_CODE_MEDIA_3 = CAPTURE_IMAGE_REQUEST_CODE + MEDIA_3
        val GALLERY_IMAGE_REQUEST_CODE_MEDIA_3 = GALLERY_IMAGE_REQUEST_CODE + MEDIA_3
        val CAPTURE_IMAGE_REQUEST_CODE_MEDIA_4 = CAPTURE_IMAGE_REQUEST_CODE + MEDIA_4
        val GALLERY_IMAGE_REQUEST_CODE_MEDIA_4 = GALLERY_IMAGE_REQUEST_CODE + MEDIA_4
        val CAPTURE_IMAGE_REQUEST_CODE_MEDIA_5 = CAPTURE_IMAGE_REQUEST_CODE + MEDIA_5
        val GALLERY_IMAGE_REQUEST_CODE_MEDIA_5 = GALLERY_IMAGE_REQUEST_CODE + MEDIA_5
        val CAPTURE_IMAGE_REQUEST_CODE_MEDIA_6 = CAPTURE_IMAGE_REQUEST_CODE + MEDIA_6
        val GALLERY_IMAGE_REQUEST_CODE_MEDIA_6 = GALLERY_IMAGE_REQUEST_CODE + MEDIA_6

        /**
         * These have the same values as the SHOW_* constants in EditUserMediaActivity, which the
         * activity passes to its presenter as showItems.
         */
        val SHOW_ALL = 0
        val SHOW_ONLY_PROFILE = 1
        val SHOW_ONLY_MOODS = 2
        val SHOW_ONLY_MEDIA = 3
        val SHOW_PROFILE_AND_MEDIA = 4
    }
}
