/*
 * Defines the contract between the add-event view and its presenter, plus shared mode and
 * request-code constants. The presenter loads games and users and pushes them to the view through
 * the init methods. Selection changes come back as label, count and send-button updates. Pictures
 * flow through a permission check, a camera or gallery intent tagged with a request code,
 * onGetMediaPicture, and then updatePicture. Upload then passes the form text through to
 * uploadPictureFinished.
 */
package pt.talvenor.bravon.kit.ui.views.wall.add_event

import android.content.Intent
import android.graphics.Bitmap
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class AddEventContract {
    companion object{
        /**
         * These mode values travel in the activity's launch intent. MOVE_EVENT_ALL is the default
         * when none is given.
         */
        const val MOVE_EVENT_ALL = 0
        const val MOVE_EVENT_GAME = 1
        const val MOVE_EVENT_WALL = 2

        /**
         * The two codes have distinct values, so onGetMediaPicture can match a result to the
         * camera launch or the gallery launch.
         */
        const val CAPTURE_IMAGE_REQUEST_CODE = 5000
        const val GALLERY_IMAGE_REQUEST_CODE = 6000

    }

    interface View : BaseView<Presenter> {

        fun initGameList(gameList: ArrayList<Game>, selectedGame: Game?)
        fun initUserList(selectedUserList: ArrayList<User>)

        fun changeSelectedGame(gameName: String, sendToAll: Boolean)
        fun changeSelectedUsersNumber(numUser: Int, sendToAll: Boolean)
        fun setSendButtonStatus(status: Boolean)

        fun addEventSuccess()

        fun onRequestCameraPermission() : Boolean
        fun onRequestGalleryPermission() : Boolean
        fun startCameraPictureIntent(cameraIntent : Intent, requestCode : Int)
        fun startGalleryPictureIntent(cameraIntent : Intent, requestCode : Int)
        fun updatePicture(bitmap: Bitmap, picturePath : String)
        /**
         * One overload shows a locally obtained bitmap together with its path. The other shows a
         * picture given by URL.
         */
        fun updatePicture(url : String)

    }

    interface Presenter : BasePresenter {

        fun loadGameList()
        fun loadUserList()

        fun setSelectedGame(selectedGame: Game?)
        fun setSelectedUsers(selectedUserList: ArrayList<User>)

        fun addEvent(titleText: String, messageText: String, linkText: String)

        fun subscribeFormValidation(titleEditText: EditTextForm, messageEditText: EditTextForm)

        fun permissionGalleryGranted()
        fun permissionCameraGranted()
        fun startGalleryPicture()
        fun startCameraPicture()

        fun onGetMediaPicture(requestCode : Int, data : Intent?)
        fun setOrientationPicture(photoURI: String)
        /**
         * photoURI may be null. The title, message and link are carried through unchanged to
         * uploadPictureFinished, whose imageServer is also nullable.
         */
        fun startUploadPicture(photoURI : String?, titleText: String, messageText: String, linkText: String)

        fun uploadPictureFinished(imageServer: ImageServer?, titleText: String, messageText: String, linkText: String)
    }

}
