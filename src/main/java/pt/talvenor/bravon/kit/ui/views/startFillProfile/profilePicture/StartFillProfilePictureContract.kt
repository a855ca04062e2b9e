/*
 * Defines how the profile picture view and presenter talk to each other. The view launches
 * intents, asks for permissions and shows pictures. The presenter drives the camera or gallery
 * pick and processes the picked image.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile.profilePicture

import android.content.Intent
import android.graphics.Bitmap
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class StartFillProfilePictureContract {

    interface View: BaseView<Presenter> {

        fun startCameraPictureIntent(intent: Intent, requestCode: Int)

        fun startGalleryPictureIntent(intent: Intent, requestCode: Int)

        /**
         * Returns true when the permissions are already held. False means a request was started,
         * and the answer arrives later through the presenter's granted callbacks.
         */
        fun onRequestCameraPermission(): Boolean

        fun onRequestGalleryPermission(): Boolean

        fun updatePicture(bitmap: Bitmap, path: String)

        fun updatePicture(url: String)
    }

    interface Presenter: BasePresenter {

        fun permissionCameraGranted()

        fun permissionGalleryGranted()

        fun startCameraPicture()

        fun startGalleryPicture()

        fun onGetMediaPicture(requestCode: Int, data: Intent?)

        fun setOrientationPicture(photoURI: String)
    }
}
