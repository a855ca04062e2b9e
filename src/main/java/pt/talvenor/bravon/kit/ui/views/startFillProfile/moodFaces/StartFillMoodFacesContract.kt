/*
 * Pairs a presenter and a view for choosing three mood pictures (unhappy, moodless and happy),
 * each from camera or gallery. The view reports menu picks, permission grants and picker results
 * to the presenter. The presenter asks the view to check permissions, launch intents and show
 * images.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile.moodFaces

import android.content.Intent
import android.graphics.Bitmap

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class StartFillMoodFacesContract {

    interface Presenter : BasePresenter {

        fun saveProfilePictures(userImage:String?)

        fun permissionCameraGranted(moodId:Int)

        fun permissionGalleryGranted(moodId:Int)

        /**
         * Gets the request code and result data of a launched picker; the fragment calls it only
         * when the result is RESULT_OK.
         */
        fun onGetMediaPicture(requestCode:Int, data: Intent?)

        fun setOrientationPicture(moodId:Int,photoURI: String)

        fun startUploadFinished(id:Int,filePath:String?)

        fun uploadFinished(id: Int)

        fun startCameraPictureUnHappy()

        fun startGalleryPictureUnHappy()

        fun startCameraPictureMoodless()

        fun startGalleryPictureMoodless()

        fun startCameraPictureHappy()

        fun startGalleryPictureHappy()


    }

    interface View: BaseView<Presenter> {

        fun startCameraPictureIntent(intent:Intent,requestCode:Int)

        fun startGalleryPictureIntent(intent:Intent,requestCode:Int)

        /**
         * The bitmap overload shows a freshly taken or picked image; the URL overload loads a
         * stored image, or shows the default face when the URL is null or empty.
         */
        fun updatePictureUnHappy(bitmap:Bitmap,path:String)

        fun updatePictureUnHappy(url:String?)

        fun updatePictureMoodless(bitmap:Bitmap,path:String)

        fun updatePictureMoodless(url:String?)

        fun updatePictureHappy(bitmap:Bitmap,path:String)

        fun updatePictureHappy(url:String?)

        fun uploadPicturesSuccess()

        /**
         * Returns true only when every needed permission is already held; otherwise it starts one
         * request and returns false.
         */
        fun onRequestGalleryPermission(moodId:Int):Boolean

        fun onRequestCameraPermission(moodId:Int):Boolean
    }
}
