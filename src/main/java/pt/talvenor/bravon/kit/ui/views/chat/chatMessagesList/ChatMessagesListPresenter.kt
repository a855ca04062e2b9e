/*
 * Drives a chat screen for one chat group with a presenter/view split. It loads pages of messages
 * over the API, sends messages through SocketService and turns socket broadcasts into view
 * updates. Pending attachments are held as three path strings, and addMessage uploads at most one
 * of them before it sends the socket message, checking image first, then video, then file. Camera,
 * gallery and file-picker intents pass through a permission check on the view, and their results
 * come back through onGetMedia. onViewInit must run before onViewDestroyed, and unsubscribe clears
 * every Rx subscription collected in one CompositeDisposable.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.io.File

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ChatMessage
import pt.talvenor.bravon.core.kit.domain.entity.FileServer
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.Video
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.chatMessage.ChatMessageManager
import pt.talvenor.bravon.core.kit.domain.manager.rating.RatingManager
import pt.talvenor.bravon.core.kit.domain.manager.trophy.TrophyManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.SocketService
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat.OnSocketChatListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat.SocketChatBroadcast
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.OnSocketChatGroupListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.SocketChatGroupBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Takes the view and the current chat group. The auth token manager is only read in init to get
 * the owner id, so it is not kept as a property. chatGroup is a var because onReceiveChatGroup
 * replaces it when an update with the same group id arrives.
 */
class ChatMessagesListPresenter(private val mView: ChatMessagesListContract.View,
                                private var chatGroup: ChatGroup,
                                mAuthTokenManager: AuthTokenManager,
                                private val chatMessageManager: ChatMessageManager,
                                private val ratingManager: RatingManager,
                                private val trophyManager: TrophyManager,
                                private val mUploadManager: UploadManager,
                                private val mSchedulerProvider: BaseSchedulerProvider)
    : ChatMessagesListContract.Presenter, OnSocketChatListener, OnSocketChatGroupListener {

    /**
     * Uri of the last media request. For the camera it is the output location chosen before
     * launch; for gallery and file picks it is the Uri returned in the result Intent.
     */
    private var mediaUri: Uri? = null
    /**
     * Receives the image path that was pending just before setOrientationPicture swaps in the path
     * from its callback.
     */
    private var oldFileURI: String? = null
    /**
     * Stays an empty string when there is no token or the token has no user.
     */
    private var ownerId = ""
    /**
     * Holds every API and text-change subscription so that unsubscribe can drop them together.
     */
    private val mSubscriptions = CompositeDisposable()
    /**
     * Created in onViewInit; touching it earlier, for example in onViewDestroyed, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSocketChatBroadcast: SocketChatBroadcast
    private lateinit var mSocketChatGroupBroadcast: SocketChatGroupBroadcast
    /**
     * Starts true, so send-button checks treat the app as online until the first
     * onConnectivityChange call.
     */
    private var isOnline = true
    /**
     * Absolute path of a pending image, where an empty string means none. videoURI and fileURI
     * follow the same rule. addMessage reads them in the order image, video, file.
     */
    private var imageURI = ""
    private var videoURI = ""
    private var fileURI = ""

    /**
     * The presenter registers itself with the view first so that the view can call back into it
     * from then on.
     */
    init {
        mView.setPresenter(this)

        // Get owner
        val token = mAuthTokenManager.getToken()
        // Falls back to an empty string when there is no token or no user on it.
        ownerId = token?.user ?: ""
    }

    override fun subscribe() {
        // Do nothing ...
    }

    override fun onViewInit() {
        // Starts the view with an empty list; messages arrive later through loadList and the
        // socket callbacks.
        mView.initList(chatGroup, ArrayList(), -1)

        when {
            // Group Type BOT
            chatGroup.type == ChatGroup.TYPE.BOT.type -> {
                mView.showSenderPhoto(UiCacheMemory.USER_ME?.image?.thumb ?: "")
            }
            else -> { // Other group types
                mView.showSenderPhoto(UiCacheMemory.USER_ME?.image?.thumb ?: "")
            }
        }

        // Register Broadcast for SocketEvent ON_RECEIVE_CHAT
        mSocketChatBroadcast = SocketChatBroadcast()
        // LocalBroadcastManager only delivers broadcasts sent through it in this process whose
        // action matches the filter.
        LocalBroadcastManager.getInstance(mView.context)
                .registerReceiver(mSocketChatBroadcast, IntentFilter("SocketChatBroadcast.BROADCAST"))
        // The presenter implements both listener interfaces, so the receivers call back into its
        // listener overrides further down.
        mSocketChatBroadcast.addOnSocketChatListener(this)

        // Register Broadcast for SocketEvent ON_RECEIVE_CHAT_GROUP
        mSocketChatGroupBroadcast = SocketChatGroupBroadcast()
        LocalBroadcastManager.getInstance(mView.context)
                .registerReceiver(mSocketChatGroupBroadcast, IntentFilter(SocketChatGroupBroadcast.BROADCAST_ACTION))
        mSocketChatGroupBroadcast.addOnSocketChatListener(this)
    }

    /**
     * Undoes onViewInit: listeners are detached and then the receivers are unregistered. Because
     * both broadcast fields are lateinit, it must only run after onViewInit.
     */
    override fun onViewDestroyed() {
        // Destroy LocalBroadcast for SocketEvent ON_RECEIVE_CHAT
        mSocketChatBroadcast.removeOnSocketChatListener(this)
        LocalBroadcastManager.getInstance(mView.context)
                .unregisterReceiver(mSocketChatBroadcast)

        // Destroy LocalBroadcast for SocketEvent ON_RECEIVE_CHAT_GROUP
        mSocketChatGroupBroadcast.removeOnSocketChatListener(this)
        LocalBroadcastManager.getInstance(mView.context)
                .unregisterReceiver(mSocketChatGroupBroadcast)
    }

    /**
     * clear disposes every held subscription but leaves the composite usable, so later loadList or
     * addMessage calls can still add to it.
     */
    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        // Stored for subscribeFormValidation and the media handlers, which combine it with pending
        // content when they enable the send button.
        this.isOnline = isOnline

        // has network availability
        if (isOnline) {
            // JOIN SERVER GROUP CHANNEL
            joinChatGroup()

            // Re-load list
            mView.initList(chatGroup, ArrayList(), -1)
        }

        // Change UI - SendButton / MessageInput
        mView.setSendButtonStatus(isOnline)
        // Offline, both sending and typing are disabled. On reconnect the room is joined again and
        // the list is reset to empty, and nothing here reloads pages; the list fills again only
        // through a later loadList call.
        mView.setMessageInputStatus(isOnline)

        // Update no content state
        mView.showNoContent(isOnline)
    }

    /**
     *
     * CURRENT OWNER ID
     *
     **/

    override fun getOwnerId(): String {
        return ownerId
    }

    /**
     *
     * ALLOW RECEIVE GROUP MESSAGE AND NOTIFICATIONS
     *
     **/

    override fun joinChatGroup() {
        // A null group id falls back to an empty string here and in leaveChatGroup.
        SocketService.joinToRoom(mView.context, chatGroup._id ?: "")
    }

    override fun leaveChatGroup() {
        SocketService.leaveFromRoom(mView.context, chatGroup._id ?: "")
    }

    /**
     *
     * CHAT GROUP FUNCTIONS
     *
     **/

    override fun getChatGroup(): ChatGroup {
        // Returns the latest group, which onReceiveChatGroup may have replaced since construction.
        return chatGroup
    }

    /**
     *
     * MESSAGE MANAGEMENT FUNCTIONS => RECEIVE / SEND
     *
     **/

    override fun subscribeFormValidation(chatMessageText: EditTextForm) {
        // Observables creation
        val messageTextSubscription =
                RxTextView.textChanges((chatMessageText as TextView))
                        .observeOn(AndroidSchedulers.mainThread())
                        .map {
                            // Turns each CharSequence emission into a String for the observer
                            // below.
                            it.toString()

                        }
        // Observables control
        val observer = object : DisposableObserver<String>() {

            // Runs on every text change. RxBinding also emits the current text on subscription, so
            // the button state is set straight away. The attachment paths are read at emission
            // time, not when the observer was created.
            override fun onNext(message: String) {
                // Send is enabled when there is text or any pending attachment, and only while
                // online. For example, empty text with a pending image while online enables it,
                // but any text with isOnline false disables it.
                mView.setSendButtonStatus((message.isNotEmpty()
                        || imageURI.isNotEmpty() || videoURI.isNotEmpty()
                        || fileURI.isNotEmpty()) && isOnline)
            }

            // Error and completion do nothing beyond ending the stream, so the button keeps its
            // last state.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        }

        // subscribe with an observer returns nothing, so the observer itself is added to
        // mSubscriptions; that is what lets unsubscribe stop the text watch.
        messageTextSubscription.subscribe(observer)
        mSubscriptions.add(observer)
    }

    /**
     * index and offset go straight to the manager together with "-date" as the ordering argument.
     * forceRefresh chooses between replacing the list and appending to it.
     */
    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        mView.setLoader(true)
        // The request is subscribed on the computation scheduler and observed on the provider's ui
        // scheduler, where every view call in the callback is made.
        mSubscriptions.add(chatMessageManager.list(chatGroup._id ?: "", index, offset, "-date")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<ChatMessage>>(object : APIResultCallback<ArrayList<ChatMessage>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<ChatMessage>, total: Int, timeServer: Long) {
                        // Branches on the server-reported total rather than on data.size. A total
                        // of 0 shows the no-content state whichever page was requested.
                        if (total > 0) {
                            // Example: forceRefresh true with 20 items and a total of 57 replaces
                            // the list with those 20 items, while false appends them; the view is
                            // passed 57 either way.
                            if (forceRefresh) mView.setList(data, total)
                            else mView.addToList(data, total)

                            // Hide paginator
                            mView.setLoader(false)

                        } else {
                            // Error => List empty or null
                            // Hide paginator
                            mView.setLoader(false)

                            // Show No content error
                            mView.showNoContent(true)
                        }
                    }

                    // A no-internet error shows the no-content state with false instead of an
                    // error message, and every other error goes to showError. The rating and
                    // trophy callbacks use the same split.
                    override fun onError(responseCode: Int, error: AppError) {
                        // Hide paginator
                        mView.setLoader(false)

                        // Show error
                        if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
                        else mView.showNoContent(false)
                    }
                })))
    }

    /**
     * Builds a Rating for the given user and posts it; on success the view is told through
     * rakingUserSuccess.
     */
    override fun rakingUser(rating: Float, review: String?, user: User) {
        // Fill rating object
        val newRating = Rating()
        newRating.owner = user
        newRating.value = rating
        // The comment is only set for a non-empty review, so null or "" leave Rating's own default
        // in place.
        if (!review.isNullOrEmpty()) newRating.comment = review

        // Do Ranking user
        mView.setLoader(true)
        // Runs on the same computation/ui scheduler pair as loadList and is held in mSubscriptions
        // so that unsubscribe can cancel it.
        mSubscriptions.add(ratingManager.create(newRating)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<Rating>(object : APIResultCallback<Rating> {
                    override fun onResponse(responseCode: Int, data: Rating, total: Int, timeServer: Long) {
                        mView.rakingUserSuccess()
                        mView.setLoader(false)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // Hide paginator
                        mView.setLoader(false)
                        // Show error
                        if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
                        else mView.showNoContent(false)
                    }
                }
                )))
    }

    /**
     * Creates a trophy for the user through the API, with a null or empty message sent as null,
     * and reports success through sendTrophySuccess.
     */
    override fun createTrophy(user: User, custom: TrophyCustom?, message: String?) {
        mView.setLoader(true)

        val trophy = Trophy()
        // Only the user's id goes on the trophy, not the User object.
        trophy.owner = user._id

        // A null custom, or a custom whose id equals the STIMULUS type value, gives a STIMULUS
        // trophy without custom detail. Any other custom gives a CUSTOM trophy that carries it.
        if (custom != null && custom._id != Trophy.TYPE.STIMULUS.type) {
            // Trophy with custom detail based ...
            trophy.type = Trophy.TYPE.CUSTOM.type
            trophy.trophyCustom = custom

        } else {
            // Trophy without custom detail based ...
            trophy.type = Trophy.TYPE.STIMULUS.type
        }

        // Set text message for trophy generic
        trophy.message = if (message.isNullOrEmpty()) null else message

        // Create trophy
        mSubscriptions.add(trophyManager.create(trophy)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<Trophy>(object : APIResultCallback<Trophy> {
                    // The loader is hidden before the view is notified, so sendTrophySuccess runs
                    // with loading already off.
                    override fun onResponse(responseCode: Int, data: Trophy, total: Int, timeServer: Long) { // Hide paginator
                        mView.setLoader(false)

                        // Trophy created -> notify parent view
                        mView.sendTrophySuccess()
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // Hide paginator
                        mView.setLoader(false)
                        // Show error
                        if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
                        else mView.showNoContent(false)
                    }
                }
                )))
    }

    /**
     * The fetched list goes to the given listener rather than to the view. On error the listener
     * is never called.
     */
    override fun getTrophyTypesList(listener: ChatMessagesListContract.OnGetTrophyTypesListListener) {
        mView.setLoader(true)
        mSubscriptions.add(trophyManager.trophyTypesList()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<TrophyCustom>>(object : APIResultCallback<ArrayList<TrophyCustom>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<TrophyCustom>, total: Int, timeServer: Long) {
                        // Hide paginator
                        mView.setLoader(false)
                        // Return api list
                        listener.onGetList(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // Show error
                        mView.setLoader(false)
                        if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
                        else mView.showNoContent(false)
                    }
                }
                )))
    }

    /**
     * Sends one message. A pending image, video or file is uploaded first, and the socket message
     * is built from the upload result; with nothing pending the text goes out at once. The input
     * is not cleared here; onReceiveChatMessage clears it when the message comes back with isSent
     * true.
     */
    override fun addMessage(message: String) {
        // Created before any upload so that the success callback fills this same instance.
        val chatMessage = ChatMessage()

        when {
            imageURI.isNotEmpty() -> {
                // Upload image ++++ && send chat message by socket
                mView.setLoader(true)
                // Image and file uploads show the loader, while the video branch below uses
                // showProgress instead.
                mSubscriptions.add(mUploadManager.uploadImage(imageURI)
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver<ImageServer>(object : APIResultCallback<ImageServer> {
                            override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                                // Fill chat message attach
                                chatMessage.type = ChatMessage.TYPE.IMAGE.type
                                chatMessage.group = chatGroup._id
                                chatMessage.text = message
                                chatMessage.image = data

                                // Send socket message attach
                                SocketService.sendMessageToGroup(mView.context, chatGroup._id
                                        ?: "", chatMessage)

                                // Clean message attach
                                imageURI = ""
                                // Clearing all three paths means the next addMessage becomes a
                                // plain text message unless a new attachment is picked.
                                videoURI = ""
                                fileURI = ""

                                // Hide paginator
                                mView.setLoader(false)
                                // A count of 0 removes the image badge from the add button.
                                mView.updateBadgeAddButton(0, ChatMessage.TYPE.IMAGE, null)
                            }

                            // The pending paths stay set on failure, so calling addMessage again
                            // retries the same upload. Unlike the list and trophy callbacks, a
                            // no-internet error also goes to showError here.
                            override fun onError(responseCode: Int, error: AppError) {
                                mView.setLoader(false)
                                // Show error
                                mView.showError(error)
                            }
                        })))
            }
            videoURI.isNotEmpty() -> {
                // Upload video ++++ && send chat message by socket
                mView.showProgress(true)
                // The video is uploaded through uploadVideoOriginal, and progress stays shown
                // until success or failure.
                mSubscriptions.add(mUploadManager.uploadVideoOriginal(videoURI)
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver<Video>(object : APIResultCallback<Video> {
                            override fun onResponse(responseCode: Int, data: Video, total: Int, timeServer: Long) {
                                // Fill chat message attach
                                chatMessage.type = ChatMessage.TYPE.VIDEO.type
                                chatMessage.group = chatGroup._id
                                chatMessage.text = message
                                chatMessage.video = data

                                // Send socket message attach
                                SocketService.sendMessageToGroup(mView.context, chatGroup._id
                                        ?: "", chatMessage)

                                // Clean message attach
                                imageURI = ""
                                videoURI = ""
                                fileURI = ""

                                // Hide progress
                                mView.showProgress(false)
                                mView.updateBadgeAddButton(0, ChatMessage.TYPE.VIDEO, null)
                            }

                            // As in the image branch, the pending paths are kept when the upload
                            // fails.
                            override fun onError(responseCode: Int, error: AppError) {
                                mView.showProgress(false)
                                // Show error
                                mView.showError(error)
                            }
                        })))
            }
            // Reached only when no image or video is pending.
            fileURI.isNotEmpty() -> {
                // Upload file ++++ && send chat message by socket
                mView.setLoader(true)
                mSubscriptions.add(mUploadManager.uploadFile(fileURI)
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver<FileServer>(object : APIResultCallback<FileServer> {
                            override fun onResponse(responseCode: Int, data: FileServer, total: Int, timeServer: Long) {
                                // Fill chat message attach
                                chatMessage.type = ChatMessage.TYPE.FILE.type
                                chatMessage.group = chatGroup._id
                                chatMessage.text = message
                                chatMessage.file = data

                                // Send socket message attach
                                SocketService.sendMessageToGroup(mView.context, chatGroup._id
                                        ?: "", chatMessage)

                                // Clean message attach
                                imageURI = ""
                                videoURI = ""
                                fileURI = ""

                                // Hide paginator
                                mView.setLoader(false)
                                mView.updateBadgeAddButton(0, ChatMessage.TYPE.FILE, null)
                            }

                            override fun onError(responseCode: Int, error: AppError) {
                                mView.setLoader(false)
                                // Show error
                                mView.showError(error)
                            }
                        })))
            }
            else -> {
                // Do text chat message => send by socket
                chatMessage.type = ChatMessage.TYPE.MESSAGE.type
                // Text messages skip the loader because nothing is uploaded; the message carries
                // only type, group and text.
                chatMessage.group = chatGroup._id
                chatMessage.text = message
                SocketService.sendMessageToGroup(mView.context, chatGroup._id ?: "", chatMessage)
            }
        }
    }

    /**
     * Every delivered message is shown and marked read through the socket, including ones this
     * user sent.
     */
    override fun onReceiveChatMessage(message: ChatMessage, isSent: Boolean) {
        // Add message received && set message status => READ
        mView.onReceiveChatMessage(message)
        SocketService.setMessageRead(mView.context, message._id ?: "")

        // Clear input when the message was sent by this user
        if (isSent) mView.clearMessageInput()
    }

    /**
     * Logs the message and passes it to the view unchanged.
     */
    override fun onVideoMessageReady(message: ChatMessage) {
        Log.e("VIDEO", "Presenter.onVideoMessageReady().message: $message")
        mView.onVideoMessageReady(message)
    }

    /**
     *
     * CAMERA & GALLERY INTENTS MANAGE
     *
     **/

    private fun startCameraPictureIntent() {
        // When no app handles ACTION_IMAGE_CAPTURE, or no output Uri can be made, nothing happens
        // and the view gets no call.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(mView.context.packageManager) != null) {
            // Create the File where the photo should go
            mediaUri = MediaHelper.getOutputMediaFileUri()
            // The Uri is kept in mediaUri because the capture branch of onGetMedia reads the photo
            // path from this field, not from the result Intent.
            if (mediaUri != null) {
                // imageURI is set from the capture output path once the camera result arrives.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
                // Gives the camera app read and write access to the output Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Request code: camera picture
                mView.startCameraPictureIntent(intent, ChatMessagesListContract.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
            }
        }
    }

    private fun startGalleryPictureIntent() {
        // ACTION_PICK on the external images collection limits the picker to images;
        // startGalleryVideoIntent does the same with the video collection.
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (pickPhoto.resolveActivity(mView.context.packageManager) != null) {
            // Request code: gallery picture
            mView.startGalleryPictureIntent(pickPhoto, ChatMessagesListContract.GALLERY_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    private fun startGalleryVideoIntent() {
        val pickVideo = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        if (pickVideo.resolveActivity(mView.context.packageManager) != null) {
            // Request code: gallery video
            mView.startGalleryVideoIntent(pickVideo, ChatMessagesListContract.GALLERY_VIDEO_ACTIVITY_REQUEST_CODE)
        }
    }

    private fun startFilePickerIntent(title: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        // The chooser shows the given title and lets the user pick among the apps that can handle
        // the intent.
        val chooser = Intent.createChooser(intent, title)

        if (chooser.resolveActivity(mView.context.packageManager) != null) {
            // Request code: file picker
            mView.startFilePickerIntent(chooser, ChatMessagesListContract.FILE_PICKER_ACTIVITY_REQUEST_CODE)
        }
    }

    /**
     * Called once the view reports that the permission was granted; it skips the check that
     * startCameraPicture performs. The three grant methods below work the same way.
     */
    override fun permissionCameraGranted() {
        startCameraPictureIntent()
    }

    override fun permissionGalleryGranted() {
        startGalleryPictureIntent()
    }

    override fun permissionGalleryVideoGranted() {
        startGalleryVideoIntent()
    }

    override fun permissionFileGranted(title: String) {
        startFilePickerIntent(title)
    }

    /**
     * When the view's permission request returns false, nothing starts here, and
     * permissionCameraGranted is the later way into the same intent. The gallery, video and file
     * starters below follow this pattern.
     */
    override fun startCameraPicture() {
        if (mView.onRequestCameraPermission()) startCameraPictureIntent()
    }

    override fun startGalleryPicture() {
        if (mView.onRequestGalleryPermission()) startGalleryPictureIntent()
    }

    override fun startGalleryVideo() {
        if (mView.onRequestGalleryVideoPermission()) startGalleryVideoIntent()
    }

    override fun startFilePicker(title: String) {
        if (mView.onRequestFilePermission()) startFilePickerIntent(title)
    }

    /**
     * Routes an activity result by request code, and an unknown code does nothing. The video and
     * file branches clear the other attachment types themselves. The image branches leave that to
     * the success callback of setOrientationPicture.
     */
    override fun onGetMedia(requestCode: Int, data: Intent?) {
        when (requestCode) {

            /**
             *
             * IMAGE
             *
             **/

            ChatMessagesListContract.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE -> try {
                // If mediaUri is null, File gets a null path and throws NullPointerException,
                // which the catch below absorbs. imageURI is set before the rotation so that the
                // callback can keep it as oldFileURI.
                val photoFile = File(mediaUri?.path)
                // Rotate image => ensure orientation
                imageURI = photoFile.absolutePath
                setOrientationPicture(photoFile.absolutePath)
            } catch (e: OutOfMemoryError) {
                // Ignored
            } catch (e: NullPointerException) {
                // Ignored: no captured picture path
            }

            ChatMessagesListContract.GALLERY_IMAGE_ACTIVITY_REQUEST_CODE -> {
                // The picked Uri replaces mediaUri, and a missing result Intent leaves it null.
                mediaUri = data?.data
                var photoFile: File? = null
                // convertMediaUriToPath is tried first. An IllegalArgumentException leaves
                // photoFile null. A NullPointerException, including the one from mediaUri!! when
                // no Uri came back, falls back to the Uri's own path, which is still null when
                // there is no Uri.
                try {
                    // Set full path extracted from uri
                    photoFile = File(MediaHelper.convertMediaUriToPath(mView.context, mediaUri!!))
                } catch (e: IllegalArgumentException) {
                    // Path could not be resolved
                } catch (e: NullPointerException) {
                    // Handle direct path
                    photoFile = mediaUri?.path?.let { File(it) }
                }
                // A null file means neither lookup produced a path, which is reported as an
                // invalid gallery app.
                if (photoFile != null) {
                    // Rotate image => ensure orientation
                    imageURI = photoFile.absolutePath
                    setOrientationPicture(photoFile.absolutePath)

                } else {
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
                }
            }

            /**
             *
             * VIDEO
             *
             **/
            ChatMessagesListContract.GALLERY_VIDEO_ACTIVITY_REQUEST_CODE -> {
                // Uses the same resolution and fallbacks as the gallery image branch.
                mediaUri = data?.data
                var videoFile: File? = null
                try {
                    // Set full path extracted from uri
                    videoFile = File(MediaHelper.convertMediaUriToPath(mView.context, mediaUri!!))

                } catch (e: IllegalArgumentException) {
                    // Path could not be resolved
                } catch (e: NullPointerException) {
                    // Handle direct path
                    videoFile = mediaUri?.path?.let { File(it) }
                }
                // There is no orientation step for video, so the path is stored and the other
                // types are cleared right here.
                if (videoFile != null) {
                    videoURI = videoFile.absolutePath
                    imageURI = ""
                    fileURI = ""

                    // Handle UI SendButton && Video Selected UI State
                    mView.setSendButtonStatus(videoURI.isNotEmpty() && isOnline)
                    // A count of 1 marks one pending video. The thumbnail is built from the
                    // content Uri, not from the resolved path.
                    mView.updateBadgeAddButton(1, ChatMessage.TYPE.VIDEO, MediaHelper.getVideoThumbnail(mView.context, mediaUri))

                } else {
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
                }
            }

            /**
             *
             * FILE
             *
             **/

            ChatMessagesListContract.FILE_PICKER_ACTIVITY_REQUEST_CODE -> {
                // File picks resolve through getFileUriPath, and this branch has no
                // IllegalArgumentException handler.
                mediaUri = data?.data

                Log.e("FILES", "mediaUri: $mediaUri")

                // Null when getFileUriPath returns null or when the fallback Uri has no path.
                var fileImage: File?
                try {
                    // Set full path extracted from uri
                    fileImage = MediaHelper.getFileUriPath(mView.context, mediaUri!!)?.let { File(it) }

                } catch (e: NullPointerException) {
                    // Handle direct path
                    Log.e("FILES", "NullPointerException.e: $e")
                    fileImage = mediaUri?.path?.let { File(it) }
                }

                Log.e("FILES", "fileImage: $fileImage")

                // An unresolved file becomes an empty fileURI, which the check below reports as a
                // warning.
                fileURI = fileImage?.absolutePath ?: ""

                // Image and video paths are cleared even when the pick failed, so a failed file
                // pick drops any attachment that was pending before.
                imageURI = ""
                videoURI = ""

                Log.e("FILES", "extension: ${fileImage?.extension}")
                Log.e("FILES", "fileURI: $fileURI")

                // Example: a resolved path gives a non-empty fileURI, so send is enabled while
                // online and a FILE badge with count 1 is shown. Otherwise only the warning
                // appears.
                if (fileURI.isNotEmpty()) {
                    // Handle UI SendButton && File Selected UI State
                    mView.setSendButtonStatus(fileURI.isNotEmpty() && isOnline)
                    mView.updateBadgeAddButton(1, ChatMessage.TYPE.FILE, null)

                } else {
                    // Invalid file
                    mView.showWarning(AppError.ERROR_INVALID_FILE)

                }
            }
        }
    }

    /**
     * Hands the path to MediaHelper.setOrientation and applies the listener result. On success the
     * returned path and bitmap become the pending image; on error only showError runs and imageURI
     * keeps its earlier value.
     */
    override fun setOrientationPicture(photoURI: String) {
        MediaHelper.setOrientation(mView.context, photoURI, object : OnGenerateBitmapListener {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                // Example: onGetMedia sets imageURI to "/x/a.jpg", and a callback with path
                // "/x/b.jpg" leaves oldFileURI as "/x/a.jpg" and imageURI as "/x/b.jpg".
                oldFileURI = imageURI
                imageURI = path
                videoURI = ""
                fileURI = ""

                // Handle UI SendButton && Image Selected UI State
                mView.setSendButtonStatus(imageURI.isNotEmpty() && isOnline)
                // The bitmap from the callback is what the badge shows.
                mView.updateBadgeAddButton(1, ChatMessage.TYPE.IMAGE, bitmap)
            }

            override fun onError(error: AppError) {
                // Show error
                mView.showError(error)
            }
        })
    }

    /**
     * Drops any pending attachment and resets the badge. The badge type is chosen before the paths
     * are cleared, because clearing first would always give FILE.
     */
    override fun resetTemporaryFiles() {
        // The badge type is IMAGE while an image is pending, VIDEO while a video is pending,
        // otherwise FILE.
        val type = if (imageURI.isNotEmpty()) ChatMessage.TYPE.IMAGE
                else if (videoURI.isNotEmpty()) ChatMessage.TYPE.VIDEO else ChatMessage.TYPE.FILE
        imageURI = ""
        videoURI = ""
        fileURI = ""

        // Handle UI SendButton && No Image selected UI State
        mView.updateBadgeAddButton(0, type, null)
    }

    /**
     *
     * SOCKET EVENTS RECEIVE HANDLERS ++++
     *
     **/

    override fun onReceiveChatGroup(chatGroup: ChatGroup) {
        // Current chat group updated
        if (this.chatGroup._id == chatGroup._id) this.chatGroup = chatGroup
    }
}
