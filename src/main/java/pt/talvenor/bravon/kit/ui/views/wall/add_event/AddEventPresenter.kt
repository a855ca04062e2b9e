/*
 * Drives a screen that composes a post and sends it either as an event of one chosen game or as a
 * wall event, optionally with a picture. A picture path comes from the camera or gallery through
 * onGetMediaPicture, then setOrientationPicture replaces it with the processed file. When addEvent
 * is called, a stored path is first uploaded through UploadManager, and the returned ImageServer
 * is passed to submitEvent. submitEvent then picks GameEventManager when a game is selected and
 * WallEventManager otherwise. Every Rx request is kept in mSubscriptions so unsubscribe can drop
 * them all, and choosing a game or users passes false to the view for the other picker.
 */
package pt.talvenor.bravon.kit.ui.views.wall.add_event

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import com.google.common.base.Preconditions
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableObserver

import java.io.File
import java.io.IOException

import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.gameEvent.GameEventManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.manager.wallEvent.WallEventManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * In onViewInit, modeView picks which pickers are reset: 0 resets both, 1 only the game, 2 only
 * the users, and any other value neither.
 */
class AddEventPresenter(mView: AddEventContract.View,
                        private val modeView: Int = 0,
                        private val gameEventManager: GameEventManager,
                        private val wallEventManager: WallEventManager,
                        private val gameManager: GameManager,
                        private val userManager: UserManager,
                        private val authTokenManager: AuthTokenManager,
                        private val mUploadManager: UploadManager,
                        schedulerProvider: BaseSchedulerProvider) : AddEventContract.Presenter {

    private val mView: AddEventContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    /**
     * Holds the form watcher and every request; clear() in unsubscribe disposes them so no
     * callback reaches the view afterwards, yet the container stays usable for later adds.
     */
    private val mSubscriptions = CompositeDisposable()
    private var selectedGame: Game? = null
    /**
     * Acts as a cache: once it holds games, loadGameList reuses it, but an empty server result
     * leaves it empty, so the next call fetches again.
     */
    private var gameList: ArrayList<Game> = ArrayList<Game>()
    private var userList: ArrayList<User> = ArrayList<User>()
    /**
     * setSelectedUsers stores the caller's list itself; submitEvent reads it only when no game is
     * selected.
     */
    private var selectedUsers: ArrayList<User> = ArrayList<User>()
    /**
     * Absolute path of the local picture to send; an empty string means no picture, which addEvent
     * checks by length.
     */
    private var imageURI: String = ""
    /**
     * For the camera it is set before launch and read back on the result; for the gallery it is
     * overwritten with the Intent's data.
     */
    private var fileUri: Uri? = null

    init {
        // Guava's checkNotNull throws NullPointerException on null and returns the value
        // otherwise.
        this.mView = Preconditions.checkNotNull(mView)
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        //
        // This specifies that the current presenter is the presenter for the view
        //
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        if (modeView == 0 || modeView == 1)
            mView.changeSelectedGame("", true)

        if (modeView == 0 || modeView == 2)
            mView.changeSelectedUsersNumber(0, true)
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear() rather than dispose() means the presenter can subscribe again after the view
        // returns.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    override fun subscribeFormValidation(eventTitleText: EditTextForm, eventText: EditTextForm) {
        // Only the message field is watched, so the title never affects the send button; RxBinding
        // emits the current text at once, so the button state is set on subscription.
        val formSignatureObservable = RxTextView.textChanges(eventText)
            .observeOn(AndroidSchedulers.mainThread())
            .map { text -> text.toString() }
            .subscribeWith(object : DisposableObserver<String>() {
                override fun onNext(value: String) {
                    // For example, an empty message gives length 0 and disables sending; one
                    // character enables it.
                    mView.setSendButtonStatus(value.length > 0)
                }
                override fun onComplete() {}
                override fun onError(e: Throwable) {}
            })

        mSubscriptions.add(formSignatureObservable)
    }

    override fun addEvent(title: String, message: String, link: String) {
        // Path set: upload first, and the event is created from the upload callback; no path: the
        // event is created at once with no image.
        if (imageURI.length > 0)
            startUploadPicture(imageURI, title, message, link)
        else
            uploadPictureFinished(null, title, message, link)
    }

    override fun loadGameList() {
        // Returning early skips the loader and network call and hands the view the stored
        // selection.
        if (gameList.isNotEmpty()) {
            mView.initGameList(gameList, selectedGame)
            return
        }

        mView.setLoader(true)
        mSubscriptions.add(gameManager
            .list(Game.Status.UNSTARTED.status, Game.Status.ON_GOING.status, null, null, null, "endDate")
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Game>> {
                override fun onResponse(responseCode: Int, data: ArrayList<Game>, total: Int, timeServer: Long) {
                    mView.setLoader(false)
                    // Keeping the data is what lets the next loadGameList skip the request.
                    gameList = data
                    mView.initGameList(data, selectedGame)
                }

                override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            })))
    }

    override fun loadUserList() {
        mView.initUserList(selectedUsers)
    }

    override fun setSelectedGame(game: Game?) {
        selectedGame = game
        if (selectedGame != null) {
            // A selected game shows its name (or "" when it has none) and passes false for the
            // user picker.
            mView.changeSelectedGame(if (selectedGame?.name != null) selectedGame?.name!! else "", true)
            mView.changeSelectedUsersNumber(0, false)
        }
        else {
            // selectedGame is null here, so the name shown is always "" and the user picker is
            // passed true.
            mView.changeSelectedGame(if (selectedGame?.name != null) selectedGame?.name!! else "", true)
            mView.changeSelectedUsersNumber(0, true)
        }
    }

    override fun setSelectedUsers(userList: ArrayList<User>) {
        selectedUsers = userList
        // Any chosen user shows the count and passes false for the game picker; an empty list
        // passes true to both.
        if (selectedUsers.size > 0) {
            mView.changeSelectedUsersNumber(selectedUsers.size, true)
            mView.changeSelectedGame("", false)
        }
        else {
            mView.changeSelectedGame("", true)
            mView.changeSelectedUsersNumber(0, true)
        }
    }


    //----------------------------------------------------------------------------------------------
    //
    // picture handling
    //
    //----------------------------------------------------------------------------------------------

    private fun startCameraPictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app handles the capture action; then nothing is
        // launched and no error is shown.
        if (takePictureIntent.resolveActivity(mView.getContext().packageManager) != null) {
            // If the helper yields no URI, the let block is skipped and the camera is not started.
            fileUri = MediaHelper.getOutputMediaFileUri()
            fileUri?.let {
                // The camera branch of onGetMediaPicture reads the path back from fileUri rather
                // than from the result Intent. The camera writes to the EXTRA_OUTPUT location.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, it)
                mView.startCameraPictureIntent(takePictureIntent, AddEventContract.CAPTURE_IMAGE_REQUEST_CODE)
            }
        }
    }

    private fun startGalleryPictureIntent() {
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (intent.resolveActivity(mView.getContext().packageManager) != null)
            // Like the camera path, no gallery app means silently nothing.
            mView.startGalleryPictureIntent(intent, AddEventContract.GALLERY_IMAGE_REQUEST_CODE)
    }

    override fun permissionCameraGranted() {
        startCameraPictureIntent()
    }

    override fun permissionGalleryGranted() {
        startGalleryPictureIntent()
    }

    override fun startCameraPicture() {
        // A false answer launches nothing here; permissionCameraGranted starts the same intent
        // when it is called.
        if (mView.onRequestCameraPermission())
            startCameraPictureIntent()
    }

    override fun startGalleryPicture() {
        if (mView.onRequestGalleryPermission())
            startGalleryPictureIntent()
    }

    override fun onGetMediaPicture(requestCode: Int, data: Intent?) {
        when (requestCode) {
            AddEventContract.GALLERY_IMAGE_REQUEST_CODE -> {
                // A cancelled or empty result leaves fileUri null, so the !! below throws
                // NullPointerException.
                fileUri = data?.data
                var file: File? = null

                try {
                    // If the resolved path is unusable and File throws NullPointerException, the
                    // fallback uses the URI's raw path; IllegalArgumentException leaves file null,
                    // which shows the gallery error.
                    file = File(MediaHelper.convertMediaUriToPath(mView.getContext(), fileUri!!))
                } catch (ex: IllegalArgumentException) {
                } catch (ex: NullPointerException) {
                    file = fileUri?.path?.let { File(it) }
                }

                if (file != null) {
                    imageURI = file.absolutePath
                    setOrientationPicture(imageURI)
                }
                else
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }
            AddEventContract.CAPTURE_IMAGE_REQUEST_CODE -> {
                try {
                    // fileUri is the EXTRA_OUTPUT target set in startCameraPictureIntent; if it is
                    // null the NullPointerException is swallowed and imageURI keeps its previous
                    // value.
                    val file = File(fileUri!!.path)
                    imageURI = file.absolutePath
                    setOrientationPicture(imageURI)
                } catch (ex: OutOfMemoryError) {
                } catch (ex: NullPointerException) {
                }
            }
        }
    }

    override fun setOrientationPicture(photoURI: String) {
        MediaHelper.setOrientation(mView.getContext(), photoURI, object : OnGenerateBitmapListener {
            @Throws(IOException::class)
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                // oldPath is whatever onGetMediaPicture or an earlier picture stored; when the
                // helper returns a different path, that older file is removed so imageURI always
                // names the file now shown.
                val oldPath = imageURI
                imageURI = path
                mView.updatePicture(bitmap, path)
                if (oldPath.isNotEmpty() && oldPath != imageURI)
                    MediaHelper.removeFile(mView.getContext(), oldPath)
            }

            override fun onError(error: AppError) {
                mView.showError(error)
            }
        })
    }

    override fun startUploadPicture(filePath: String?, title: String, message: String, link: String) {
        // A null path does nothing at all, so neither submitEvent nor any view callback runs.
        if (filePath != null)
            mSubscriptions.add(mUploadManager.uploadImage(filePath)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {
                    override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                        // The event is created first, then the local file is removed; removal
                        // happens even if submitEvent's own request later fails.
                        uploadPictureFinished(data, title, message, link)
                        MediaHelper.removeFile(mView.getContext(), filePath)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.showError(error)
                        // Upload failure stops here: submitEvent is never reached and imageURI
                        // still holds the path for another try.
                        mView.setLoader(false)
                    }
                })))
    }

    override fun uploadPictureFinished(imageServer: ImageServer?, title: String, message: String, link: String) {
        submitEvent(imageServer, title, message, link)
    }

    private fun submitEvent(imageServer: ImageServer?, title: String, message: String, link: String) {
        // A selected game takes precedence over selected users; this branch sends only the message
        // as info, leaving title, link and uploaded image unused.
        if (selectedGame != null) {
            var gameEvent = GameEvent()
            gameEvent.type = GameEvent.TYPE.INFO.key
            gameEvent.info = message
            mView.setLoader(true)
            // The game id is passed with a safe call, so it is null if the game has no id.
            mSubscriptions.add(gameEventManager.create(selectedGame?._id, gameEvent)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(object : DisposableCompletableObserver() {
                    // Both branches end identically: hide the loader, then report success to the
                    // view.
                    override fun onComplete() {
                        mView.setLoader(false)
                        mView.addEventSuccess()
                    }

                    override fun onError(e: Throwable) {
                        mView.setLoader(false)
                        mView.showError(AppError.fromThrowable(e))
                    }
                }))
        }
        else {
            var wallEvent = WallEvent()
            wallEvent.type = WallEvent.TYPE.INFO.key
            wallEvent.title = title
            wallEvent.info = message

            // An empty link leaves url unset rather than sending an empty string.
            if (link.isNotEmpty())
                wallEvent.url = link

            if (imageServer != null)
                wallEvent.image = imageServer

            if (selectedUsers.isNotEmpty()) {
                // owners is created only when absent, so any list WallEvent starts with is
                // extended, not replaced.
                if (wallEvent.owners == null)
                    wallEvent.owners = ArrayList<String>()

                // map is used only for its side effect; a user without an id adds an empty string
                // as owner, so the owner count always equals the number of selected users.
                selectedUsers.map { wallEvent.owners?.add(it._id?:"") }
            }

            // Logs the whole event, including owner ids, at error level under the WALL tag.
            Log.e("WALL", "wallEventManager.create: " + wallEvent)
            mView.setLoader(true)
            mSubscriptions.add(wallEventManager.create(wallEvent)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        mView.setLoader(false)
                        mView.addEventSuccess()
                    }

                    // Any failure is turned into an AppError via fromThrowable before being shown.
                    override fun onError(e: Throwable) {
                        mView.setLoader(false)
                        mView.showError(AppError.fromThrowable(e))
                    }
                }))
        }
    }
}
