/*
 * Presenter for editing an existing chat group: it shows the group, searches users who can be
 * added as members, lets the user replace the picture from the camera or gallery, and saves the
 * new name and picture. Saving runs as a chain: saveGroup, then startUploadPicture when a local
 * picture is pending, then uploadPictureFinished sends the update, then getChatGroupUpdated
 * fetches the group and hands it to saveGroupSuccess. The field imageURI links the picture-picking
 * callbacks to this save chain. Every Rx request is added to one CompositeDisposable, so
 * unsubscribe drops all pending results at once.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupEdit

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.SearchView

import com.jakewharton.rxbinding2.widget.RxSearchView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.io.File
import java.util.concurrent.TimeUnit

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Registers itself with the view on construction, so the view can call back as soon as this object
 * exists.
 */
class ChatGroupEditPresenter(
        private val mView: ChatGroupEditContract.View,
        private val chatGroup: ChatGroup,
        private val chatGroupManager: ChatGroupManager,
        private val mUploadManager: UploadManager,
        private val mSchedulerProvider: BaseSchedulerProvider) : ChatGroupEditContract.Presenter {

    /**
     * Trimmed search text; a null or empty value is sent to searchNewChatGroupUsers as null.
     */
    private var lastSearchQuery: String? = null
    private val mSubscriptions = CompositeDisposable()
    /**
     * A fresh ChatGroup holding only what this screen changes: the name, and the image once
     * uploaded; it lives across saves, so an uploaded image stays set if a later update is
     * retried.
     */
    private val groupToUpdate = ChatGroup()
    /**
     * Local path of the pending new picture; empty means nothing to upload, and it is cleared once
     * an upload succeeds.
     */
    private var imageURI = ""
    private var oldFileURI: String? = null
    /**
     * Holds the camera output location passed as EXTRA_OUTPUT, or the URI returned by the gallery;
     * the camera result reads it back from here.
     */
    private var fileUri: Uri? = null
    /**
     * Starts as true; combined with a non-empty name to enable the save button.
     */
    private var isOnline = true

    init {
        mView.setPresenter(this)
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes pending requests but keeps the composite usable, so later calls can add
        // new subscriptions.
        mSubscriptions.clear()
    }

    override fun onViewInit() {
        // Starts with an empty list and total 0; loadMembersList fills it.
        mView.initMembersList(ArrayList(), 0)
        mView.showGroupInfo(chatGroup)
        // A null image or thumb counts as length 0, so the picture is only replaced when a thumb
        // exists.
        if ((chatGroup.image?.thumb?.length ?: 0) > 0) mView.updatePicture(chatGroup.image?.thumb)
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        this.isOnline = isOnline
        // This sets the button from connectivity alone; the non-empty name check comes back on the
        // next debounced text change.
        mView.setSaveButtonStatus(isOnline)
    }

    override fun subscribeFormValidation(groupName: EditTextForm, searchView: SearchView) {

        // After 300 ms without typing, save is enabled only for a non-empty name while online;
        // debounce emits off the main thread, so observeOn is needed before touching the view.
        mSubscriptions.add(
                RxTextView
                        .textChanges(groupName)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.toString() }
                        .subscribeWith(object : DisposableObserver<String>() {
                            override fun onNext(query: String) {
                                mView.setSaveButtonStatus(query.isNotEmpty() && isOnline)
                            }

                            override fun onError(e: Throwable) {}

                            override fun onComplete() {}
                        })
        )

        // skip(1) drops the current query that RxSearchView emits on subscription, so no search
        // runs until the user types; distinctUntilChanged compares untrimmed text, so "bob" then
        // "bob " still reloads.
        mSubscriptions.add(
                RxSearchView
                        .queryTextChanges(searchView)
                        .skip(1)
                        .debounce(800, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                        .distinctUntilChanged()
                        .observeOn(mSchedulerProvider.ui())
                        .map { it.toString() }
                        .subscribeWith(object : DisposableObserver<String>() {

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {}

                            override fun onNext(query: String) {
                                lastSearchQuery = query.trim()
                                // Always reloads from index 0 with a page of 30 and forceRefresh,
                                // replacing the list.
                                loadMembersList(0,30, true)
                            }
                        })
        )
    }

    /**
     * Index 0 or forceRefresh uses the refresh spinner, otherwise the paging loader, and the
     * matching indicator is turned off in both callbacks.
     */
    override fun loadMembersList(index: Int,offset: Int, forceRefresh: Boolean) {

        if (index == 0 || forceRefresh) mView.setRefreshing(true) else mView.setLoader(true)

        mSubscriptions.add(
                chatGroupManager.searchNewChatGroupUsers(chatGroup._id, if (lastSearchQuery.isNullOrEmpty()) null else lastSearchQuery, index, offset, "username" )
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver<ArrayList<User>>(object : APIResultCallback<ArrayList<User>> {
                            override fun onResponse(responseCode: Int, data: ArrayList<User>, total: Int, timeServer: Long) {

                                if (index == 0 || forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)
                                // With total > 0, only forceRefresh replaces the list, otherwise
                                // results are appended, e.g. index 30, page 30, total 45 appends
                                // the last 15; with total 0 the list is emptied and the no-content
                                // view shown.
                                if (total > 0) if (forceRefresh) mView.setMembersList(data, total) else mView.addToMembersList(data, total) else {
                                    mView.setMembersList(data, total)
                                    mView.showNoContent(true)
                                }
                            }

                            override fun onError(responseCode: Int, error: AppError) {

                                if (index == 0 || forceRefresh) mView.setRefreshing(false) else mView.setLoader(false)
                                // A missing connection hides the no-content view without an error
                                // message; any other error shows both.
                                if (error != AppError.ERROR_NO_INTERNET) {
                                    mView.showError(error)
                                    mView.showNoContent(true)
                                } else mView.showNoContent(false)
                            }
                        }))
        )
    }

    override fun permissionGalleryGranted() {

        startGalleryPictureIntent()
    }

    override fun permissionCameraGranted() {

        startCameraPictureIntent()
    }

    override fun startCameraPicture() {

        // When the view reports false, nothing starts here; permissionCameraGranted starts the
        // intent instead.
        if (mView.onRequestCameraPermission()) startCameraPictureIntent()
    }

    override fun startGalleryPicture() {

        if (mView.onRequestGalleryPermission()) startGalleryPictureIntent()
    }

    private fun startCameraPictureIntent() {

        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // When no app can handle the capture intent, the call does nothing and shows no error.
        if (takePhotoIntent.resolveActivity(mView.context.packageManager) != null) {

            fileUri = MediaHelper.getOutputMediaFileUri()

            if (fileUri != null) {


                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                mView.startCameraPictureIntent(takePhotoIntent, CAPTURE_IMAGE_REQUEST_CODE)
            }
        }
    }

    private fun startGalleryPictureIntent() {

        val galleryIntent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        if (galleryIntent.resolveActivity(mView.context.packageManager) != null) {

            mView.startGalleryPictureIntent(galleryIntent, GALLERY_IMAGE_REQUEST_CODE)
        }
    }

    override fun onGetMediaPicture(requestCode: Int, data: Intent?) {

        var file: File? = null

        when (requestCode) {

            CAPTURE_IMAGE_REQUEST_CODE -> {

                try {
                    // The raw camera path is stored first so that onGenerateBitmap treats it as
                    // the old file and deletes it once processing yields a different path; a null
                    // fileUri or out-of-memory is ignored silently.
                    imageURI = File(fileUri!!.path).absolutePath
                    setOrientationPicture(imageURI)
                } catch (e: OutOfMemoryError) {
                } catch (e: NullPointerException) {
                }

            }

            GALLERY_IMAGE_REQUEST_CODE -> {

                // If data is null, fileUri!! throws, the fallback path is also null, and the
                // invalid-gallery error is shown; an IllegalArgumentException from the conversion
                // leads to the same error.
                fileUri = data?.data

                try {

                    val selectedImagePath = MediaHelper.convertMediaUriToPath(mView.context, fileUri!!)
                    file = File(selectedImagePath)
                } catch (e: IllegalArgumentException) {
                } catch (e: NullPointerException) {
                    file = fileUri?.path?.let { File(it) }
                }

                if (file != null) {
                    // The gallery path is not written to imageURI first, so only the previously
                    // processed picture, not the gallery original, can be deleted afterwards.
                    setOrientationPicture(file.absolutePath)
                } else {
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
                }
            }
        }
    }

    override fun setOrientationPicture(photoURI: String) {

        MediaHelper.setOrientation(mView.context, photoURI, object : OnGenerateBitmapListener {

            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {

                // remove old picture in case of we take the picture right after alter one picture
                oldFileURI = imageURI
                imageURI = path
                mView.updatePicture(bitmap, path)

                // Deletes the previous file only when it differs, e.g. raw camera /a.jpg processed
                // into /b.jpg removes /a.jpg; an unchanged path is kept.
                if (!oldFileURI.isNullOrEmpty() && oldFileURI != imageURI) {
                    MediaHelper.removeFile(mView.context, oldFileURI!!)
                }
            }

            override fun onError(error: AppError) {
                mView.showError(error)
            }
        })
    }

    override fun saveGroup(name: String) {

        // An empty name stops here; otherwise the loader stays on until the chain ends in success
        // or error.
        if (name.isEmpty()) {
            mView.showError(AppError.ERROR_EMPTY_USERNAME)
            return
        }

        mView.setLoader(true)
        groupToUpdate.name = name

        when {
            // With no pending picture the update is sent with the name only.
            imageURI.isNotEmpty() -> startUploadPicture(imageURI)
            else -> uploadPictureFinished(null)
        }
    }

    override fun addGroupMember(member: User) {

        mView.setLoader(true)

        mSubscriptions.add(
                chatGroupManager.addChatGroupMember(chatGroup._id ?: "", member._id ?: "")
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver<ChatGroup>(object : APIResultCallback<ChatGroup> {

                            override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {

                                mView.setLoader(false)
                                // Only the member list is copied from the response into the shown
                                // group before it is re-rendered.
                                chatGroup.members = data.members
                                mView.showGroupInfo(chatGroup)
                                mView.onMemberAdded(member)
                            }

                            override fun onError(responseCode: Int, error: AppError) {

                                mView.setLoader(false)
                                mView.showError(error)
                            }
                        }))
        )
    }

    override fun startUploadPicture(filePath: String?) {

        // A null path returns without starting any request.
        filePath?.let {

            mSubscriptions.add(
                    mUploadManager.uploadImage(it)
                            .subscribeOn(mSchedulerProvider.computation())
                            .observeOn(mSchedulerProvider.ui())
                            .subscribeWith(DisposableAPIObserver<ImageServer>(object : APIResultCallback<ImageServer> {
                                override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {

                                    // Clearing imageURI stops a later save from uploading the same
                                    // file again; the local file is removed only after the update
                                    // request has been started.
                                    imageURI = ""
                                    uploadPictureFinished(data)
                                    MediaHelper.removeFile(mView.context, it)
                                }

                                override fun onError(responseCode: Int, error: AppError) {

                                    // imageURI is kept on failure, so the next save retries the
                                    // upload.
                                    mView.showError(error)
                                    mView.setLoader(false)
                                }
                            }))
            )
        }
    }

    override fun uploadPictureFinished(imageServer: ImageServer?) {

        imageServer?.let { groupToUpdate.image = it }

        mSubscriptions.add(
            chatGroupManager.update(chatGroup._id ?: "", groupToUpdate)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ChatGroup>(object : APIResultCallback<ChatGroup> {
                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {

                           // The loader stays on; the group is fetched again by the returned id,
                           // and that copy is what saveGroupSuccess receives.
                           getChatGroupUpdated(data._id)
                    }

                    override fun onError(responseCode: Int, error: AppError) {

                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
        )
    }

    /**
     * Final step of the save chain: turns the loader off and passes the freshly fetched group to
     * the view, or shows the error.
     */
    fun getChatGroupUpdated(id: String?) {

        mSubscriptions.add(
            chatGroupManager.get(id?:"")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ChatGroup>(object : APIResultCallback<ChatGroup> {
                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {

                        mView.setLoader(false)

                        mView.saveGroupSuccess(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {

                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
        )
    }

    companion object {

        /**
         * Tell camera and gallery results apart in onGetMediaPicture; any other request code is
         * ignored there.
         */
        private const val CAPTURE_IMAGE_REQUEST_CODE = 5000
        private const val GALLERY_IMAGE_REQUEST_CODE = 6000
    }
}
