/*
 * Declares the two-way contract between the chat message list screen and its presenter, plus
 * request codes for the media pickers. The View methods fill and page the list, report upload
 * progress, show the attachment badge and enable or disable input. The Presenter methods receive
 * user actions, permission grants and picker results. Each attachment kind (gallery picture,
 * camera picture, gallery video, file) uses the same pattern: a permission check on the view, a
 * grant callback on the presenter, and a start*Intent call that carries a request code. onGetMedia
 * later receives that code and the result intent.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList

import android.content.Intent
import android.graphics.Bitmap

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ChatMessagesListContract {
    companion object {

        // Request codes
        const val GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 8000
        /**
         * All four codes are different, so the requestCode passed back to onGetMedia identifies
         * exactly one picker.
         */
        const val GALLERY_VIDEO_ACTIVITY_REQUEST_CODE = 8800
        const val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 7000
        const val FILE_PICKER_ACTIVITY_REQUEST_CODE = 9000
    }

    interface View : BaseView<Presenter> {

        fun initList(chatGroup: ChatGroup, list: ArrayList<ChatMessage>, total: Int)

        fun setList(list: ArrayList<ChatMessage>, total: Int)

        fun addToList(list: ArrayList<ChatMessage>, total: Int)

        fun showList()

        fun showNoContent(isOnline: Boolean)

        fun onReceiveChatMessage(message: ChatMessage)

        fun updateProgress(progress: Float)

        fun updateBadgeAddButton(num: Int, type: ChatMessage.TYPE, thumbnail: Bitmap?)

        fun showProgress(isActive: Boolean)

        fun sendTrophySuccess()

        fun rakingUserSuccess()

        fun clearMessageInput()

        fun setMessageInputStatus(isEnabled: Boolean)

        fun setSendButtonStatus(isEnabled: Boolean)

        fun showSenderPhoto(photoUrl: String)

        // Start picture list

        fun onRequestGalleryPermission(): Boolean

        /**
         * The request code given here is the one onGetMedia later uses to tell which picker
         * returned.
         */
        fun startGalleryPictureIntent(intent: Intent, requestCode: Int)

        fun onRequestCameraPermission(): Boolean

        fun startCameraPictureIntent(intent: Intent, requestCode: Int)

        // End picture list

        // Start video list

        fun onRequestGalleryVideoPermission(): Boolean

        fun startGalleryVideoIntent(intent: Intent, requestCode: Int)

        fun onVideoMessageReady(message: ChatMessage)

        // End video list

        // Start file list

        fun onRequestFilePermission(): Boolean

        fun startFilePickerIntent(intent: Intent, requestCode: Int)

        // End file list
    }

    interface Presenter : BasePresenter {

        /**
         * The return type is nullable, so callers must handle a presenter that has no group.
         */
        fun getChatGroup(): ChatGroup?

        fun getOwnerId(): String

        fun loadList(index: Int, offset: Int, error: Boolean)

        fun subscribeFormValidation(chatMessageText: EditTextForm)

        fun addMessage(messageText: String)

        fun onViewDestroyed()

        fun joinChatGroup()

        fun leaveChatGroup()

        // Start picture list

        fun startGalleryPicture()

        fun setOrientationPicture(photoURI: String)

        fun startCameraPicture()

        fun permissionGalleryGranted()

        fun permissionCameraGranted()

        // End picture list

        // Start video list

        fun startGalleryVideo()

        fun permissionGalleryVideoGranted()

        // End video list

        // Start file list

        fun startFilePicker(fileType: String)

        /**
         * fileType passes from startFilePicker to this grant callback, so the picker can be opened
         * for the same type once permission is granted.
         */
        fun permissionFileGranted(fileType: String)

        // End file list

        fun onGetMedia(requestCode: Int, data: Intent?)

        fun resetTemporaryFiles()

        /**
         * The list comes back through the listener instead of a return value, so it may arrive
         * after this call has returned.
         */
        fun getTrophyTypesList(listener: OnGetTrophyTypesListListener)

        /**
         * The trophy and the text are optional, while the receiving user is required.
         */
        fun createTrophy(user: User, trophy: TrophyCustom?, text: String?)

        /**
         * stars is a Float, so ratings need not be whole numbers.
         */
        fun rakingUser(stars: Float, text: String?, user: User)
    }

    /**
     * Single-method callback through which getTrophyTypesList delivers its list.
     */
    interface OnGetTrophyTypesListListener {
        fun onGetList(list: ArrayList<TrophyCustom>)
    }
}
