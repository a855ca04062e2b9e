package pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate

import android.content.Intent
import android.graphics.Bitmap
import android.widget.SearchView

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * Pairs the view and presenter of the group creation screen. ChatGroupCreateActivity builds the
 * presenter with ChatGroupCreateFragment as the view.
 */
class ChatGroupCreateContract {

    interface View : BaseView<Presenter> {

        /**
         * Launching is left to the view, which holds the Android component. onGetMediaPicture
         * later receives a requestCode together with the returned data.
         */
        fun startGalleryPictureIntent(intent: Intent, requestCode: Int)

        fun startCameraPictureIntent(intent: Intent, requestCode: Int)

        fun onRequestGalleryPermission(): Boolean

        fun onRequestCameraPermission(): Boolean

        /**
         * Two forms of picture: a local bitmap with its file path, or only a url.
         */
        fun updatePicture(bitmap: Bitmap, path: String)

        fun updatePicture(url: String?)

        fun setSaveButtonStatus(enabled: Boolean)

        /**
         * Init the members list
         * @param members list of members
         * @param total total number of members
         */
        fun initMembersList(members: java.util.ArrayList<User>, total: Int)

        /**
         * Add more members to list of members
         * @param members list of members to add
         * @param total total number of members
         */
        fun addToMembersList(members: java.util.ArrayList<User>, total: Int)

        /**
         * Set the resource values into the member list
         */
        fun setMembersList(members: java.util.ArrayList<User>, total: Int)

        /**
         * Update the number of members
         * @param selectedMembers number of members selected
         */
        fun updateNumberOfMember(selectedMembers: Int)

        /**
         * Show the list of accounts(contacts)
         */
        fun showMembersList()

        /**
         * Invoked when the group was saved with success
         */
        fun saveGroupSuccess(group: ChatGroup)

        /**
         * Set the view refreshing
         */
        fun setRefreshing(enabled: Boolean)

        /**
         * Show the message when we don't have contacts
         * @param isOnline if it's offline, we shows the layout offline
         */
        fun showNoContent(isOnline: Boolean)

    }

    interface Presenter : BasePresenter {

        fun subscribeFormValidation(groupName: EditTextForm, searchView: SearchView)

        fun saveGroup(name: String, members: java.util.ArrayList<User>)

        fun onGetMediaPicture(requestCode: Int, data: Intent?)

        fun permissionCameraGranted()

        fun permissionGalleryGranted()

        fun startGalleryPicture()

        fun startCameraPicture()

        fun setOrientationPicture(photoURI: String)

        /**
         * The upload starts from a local file path, and uploadPictureFinished then receives an
         * ImageServer instead of a path.
         */
        fun startUploadPicture(filePath: String?)

        fun uploadPictureFinished(imageServer: ImageServer?)

        /**
         * Load more members to the list
         * @param index start index
         * @param offset number of members to load
         * @param forceRefresh whether to force the refresh
         */
        fun loadMembersList(index: Int, offset: Int, forceRefresh: Boolean)

    }

}
