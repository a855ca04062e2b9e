/*
 * Defines the contract for the chat group edit screen. The View shows the group, a member list,
 * the chosen picture and the save button's state, and it can launch camera or gallery intents and
 * request their permissions. The Presenter validates the form, handles picture picking,
 * orientation and upload, saves the group by name, and loads and adds members.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupEdit

import android.content.Intent
import android.graphics.Bitmap
import android.widget.SearchView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class ChatGroupEditContract {

    interface View : BaseView<Presenter> {

        fun setRefreshing(active: Boolean)

        /**
         * Lets the presenter enable or disable saving, for example from the form checks it
         * subscribes to.
         */
        fun setSaveButtonStatus(isEnabled: Boolean)

        // ************************************* DATA ************************************** //
        fun saveGroupSuccess(chatGroup: ChatGroup)

        fun showGroupInfo(chatGroup: ChatGroup)

        fun showNoContent(show: Boolean)

        // ************************************* EDIT INFO ************************************** //
        fun startCameraPictureIntent(intent: Intent, type: Int)

        fun startGalleryPictureIntent(intent: Intent, type: Int)

        /**
         * Takes a nullable path; the other overload needs both a bitmap and a non-null path.
         */
        fun updatePicture(path: String?)

        fun updatePicture(bitmap: Bitmap, path: String)

        fun onRequestCameraPermission(): Boolean

        fun onRequestGalleryPermission(): Boolean

        // ************************************* MEMBER LIST ************************************** //

        fun initMembersList(list: ArrayList<User>, total: Int)

        fun showMembersList()

        fun setMembersList(list: ArrayList<User>, total: Int)

        fun addToMembersList(list: ArrayList<User>, total: Int)

        fun onMemberAdded(user: User)
    }

    interface Presenter : BasePresenter {

        /**
         * The presenter receives the name field and the member search widget themselves, not their
         * values.
         */
        fun subscribeFormValidation(nameET: EditTextForm, searchMembersView: SearchView)

        fun startGalleryPicture()

        fun startCameraPicture()

        fun permissionCameraGranted()

        fun permissionGalleryGranted()

        /**
         * The Intent is nullable, so an implementation must handle a call with no data.
         */
        fun onGetMediaPicture(type: Int, data: Intent?)

        fun setOrientationPicture(photo: String)

        /**
         * The photo path may be null.
         */
        fun startUploadPicture(photo: String?)

        /**
         * The uploaded image may arrive as null.
         */
        fun uploadPictureFinished(imageServer: ImageServer?)

        /**
         * Only the name is passed; any picture must come from state the presenter already holds.
         */
        fun saveGroup(name: String)

        fun loadMembersList(index: Int, offset: Int, forceRefresh: Boolean)

        /**
         * On the View side, onMemberAdded takes the same User type.
         */
        fun addGroupMember(user: User)
    }
}
