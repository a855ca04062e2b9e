/*
 * Drives a screen for creating a chat group. It enables saving from the typed name and
 * connectivity, searches users page by page as the search text changes, and takes a group picture
 * from the camera or gallery. Saving runs as a chain: saveGroup checks the input and fills
 * groupToUpdate, an upload runs if a local picture exists, then the group is created and fetched
 * again before the view is told it succeeded. Every Rx subscription goes into mSubscriptions, so
 * unsubscribe stops searches, uploads and creation alike, and imageURI is the picture state shared
 * by picking, rotation and upload.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate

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
 * Gets all data through ChatGroupManager and UploadManager, and moves their results to the UI
 * thread through the scheduler provider.
 */
class ChatGroupCreatePresenter internal constructor(private val mView : ChatGroupCreateContract.View, private val chatGroupManager : ChatGroupManager, private val mUploadManager: UploadManager,
                                                    private val mSchedulerProvider : BaseSchedulerProvider) : ChatGroupCreateContract.Presenter
{
    /** ATTRIBUTES **/
    //region

    private val mSubscriptions = CompositeDisposable()

    // Body of the create request, filled step by step while saving and kept across attempts, so a
    // second save reuses the name, members and image set earlier.
    private val groupToUpdate = ChatGroup.CreateBody(null, null, null)

    // Trimmed search text; null or empty means the user search runs without a filter.
    private var lastSearchQuery : String? = null

    // Absolute path of the local picture being shown, or empty when there is none, which makes
    // saveGroup skip the upload.
    private var imageURI = ""
    // Path that imageURI held before the latest picture, kept so the file it replaced can be
    // deleted.
    private var oldFileURI : String? = null
    // Set before the camera starts and read back in onGetMediaPicture, so it must outlive the
    // launched activity.
    private  var fileUri : Uri? = null

    // Stays true until the first onConnectivityChange call.
    private var isOnline = true

    //endregion

    /** Inheritance **/
    //region

    init
    {
        // Registers with the view at construction, before any lifecycle call arrives.
        mView.setPresenter(this)
    }

    //endregion

    /** LIFECYCLE **/
    //region

    override fun onViewInit()
    {
        // Starts with zero members and an empty list until a search fills it.
        mView.updateNumberOfMember(0)
        mView.initMembersList(ArrayList(), 0)
    }

    override fun subscribe()
    {
        //Nothing to do
    }

    override fun unsubscribe()
    {
        // clear disposes the current work but leaves the CompositeDisposable usable, so later
        // requests can still be added.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean)
    {
        this.isOnline = isOnline

        // Only connectivity is checked here, so a save with an empty name can still reach
        // saveGroup, which rejects it.
        mView.setSaveButtonStatus(isOnline)
    }

    // Typed text is debounced by 300 ms, so typing "ab" quickly gives a single "ab" event, and
    // save turns on only if that text is non-empty while online.
    override fun subscribeFormValidation(groupName: EditTextForm, searchView: SearchView)
    {
        // Group name
        val textChanges = RxTextView.textChanges(groupName)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {

                it.toString()
            }

        val disposable = object : DisposableObserver<String>()
        {
            override fun onNext(t: String)
            {
                mView.setSaveButtonStatus(t.isNotEmpty() && this@ChatGroupCreatePresenter.isOnline)
            }

            override fun onComplete()
            {
                //Nothing to do
            }

            override fun onError(e: Throwable)
            {
                //Nothing to do
            }
        }
        textChanges.subscribe(disposable)
        this.mSubscriptions.add(disposable)

        // skip(1) drops the value RxSearchView sends at subscribe time, so no search runs before
        // the user types. After an 800 ms pause, distinctUntilChanged stops the same text from
        // reloading twice in a row.
        mSubscriptions.add(RxSearchView.queryTextChanges(searchView)
            .skip(1)
            .debounce(800, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(this.mSchedulerProvider.ui())
            .map { it.toString() }
            .subscribeWith(object : DisposableObserver<String>()
            {
                override fun onNext(query: String)
                {
                    // Trimmed after the distinct check, so "bob" followed by "bob " still triggers
                    // a second reload with the same query.
                    lastSearchQuery = query.trim()

                    // Each new query reloads from the first page with a size of 30, replacing the
                    // list.
                    loadMembersList(0, 30, true)
                }

                override fun onError(e: Throwable)
                {
                    //Nothing to do
                }

                override fun onComplete()
                {
                    //Nothing to do
                }
            }))
    }

    //endregion

    /** REQUEST **/
    //region

    override fun loadMembersList(index: Int, offset: Int, forceRefresh: Boolean)
    {
        // The first page or a forced load shows the refresh indicator, and later pages show the
        // bottom loader; the callbacks test the same condition to hide the matching one.
        if (index==0 || forceRefresh)
            mView.setRefreshing(true)
        else
            mView.setLoader(true)

        // Blank text becomes null, so the manager gets no query instead of an empty one.
        val query : String? = if (this.lastSearchQuery.isNullOrEmpty()) null else this.lastSearchQuery

        mSubscriptions.add(this.chatGroupManager.searchNewChatGroupUsers(null, query, index, offset, "username")
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<User>>
            {
                override fun onResponse(responseCode: Int, data: ArrayList<User>, total: Int, timeServer: Long)
                {
                    if (index==0 || forceRefresh)
                        mView.setRefreshing(false)
                    else
                        mView.setLoader(false)

                    // With results, a forced load replaces the list and any other load appends a
                    // page; for example loadMembersList(30, 30, false) adds to what is shown.
                    if (total > 0)
                    {
                        if (forceRefresh)
                            mView.setMembersList(data, total)
                        else
                            mView.addToMembersList(data, total)
                    }
                    else
                    {
                        // A total of 0 still replaces the list, clearing old rows, and shows the
                        // empty state.
                        mView.setMembersList(data, total)
                        mView.showNoContent(true)
                    }
                }

                override fun onError(responseCode: Int, error: AppError)
                {
                    if (index==0 || forceRefresh)
                        mView.setRefreshing(false)
                    else
                        mView.setLoader(false)

                    // A missing connection hides the empty state without an error message; any
                    // other error shows both.
                    if (error != AppError.ERROR_NO_INTERNET)
                    {
                        mView.showError(error)
                        mView.showNoContent(true)
                    }
                    else
                    {
                        mView.showNoContent(false)
                    }
                }
            })))
    }

    //endregion

    /** OTHERS **/
    //region

    override fun permissionGalleryGranted()
    {
        this.startGalleryPictureIntent()
    }

    override fun permissionCameraGranted()
    {
        this.startCameraPictureIntent()
    }

    override fun startCameraPicture()
    {
        // Starts only if the view reports the permission granted; otherwise the view is expected
        // to call permissionCameraGranted once it is.
        if (mView.onRequestCameraPermission())
            this.startCameraPictureIntent()
    }

    override fun startGalleryPicture()
    {
        if (mView.onRequestGalleryPermission())
        {
            this.startGalleryPictureIntent()
        }
    }

    private fun startCameraPictureIntent()
    {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Does nothing when no installed app can handle image capture.
        if (intent.resolveActivity(mView.context.packageManager) != null)
        {
            fileUri = MediaHelper.getOutputMediaFileUri()

            // If no output file URI can be made, the camera is not launched.
            if (fileUri != null)
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.fileUri)
                mView.startCameraPictureIntent(intent, CAPTURE_IMAGE_REQUEST_CODE)
            }
        }
    }

    private fun startGalleryPictureIntent()
    {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        if (intent.resolveActivity(mView.context.packageManager) != null)
        {
            mView.startGalleryPictureIntent(intent, GALLERY_IMAGE_REQUEST_CODE)
        }
    }

    override fun onGetMediaPicture(requestCode: Int, data: Intent?)
    {
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE)
        {
            try
            {
                // The camera writes to the stored fileUri, so its path is the picture; a null
                // fileUri throws here and is caught below, as is running out of memory, leaving
                // the picture unchanged.
                this.imageURI = File(this.fileUri?.path!!).absolutePath

                setOrientationPicture(this@ChatGroupCreatePresenter.imageURI)
            }
            catch (e: OutOfMemoryError)
            {
                //Nothing to do
            }
            catch (ne: NullPointerException)
            {
                //Nothing to do
            }
        }
        else if (requestCode == GALLERY_IMAGE_REQUEST_CODE)
        {
            // The gallery returns the chosen content URI in the result intent.
            this.fileUri = data?.data

            var file: File? = null

            try
            {
                // Resolves the content URI to a file path; a NullPointerException falls back to
                // the URI's own path, and an IllegalArgumentException leaves file null.
                val filePath = MediaHelper.convertMediaUriToPath(this.mView.context, this.fileUri!!)
                file = File(filePath)
            }
            catch (e: IllegalArgumentException)
            {
                //Nothing to do
            }
            catch (e: NullPointerException)
            {
                file = this.fileUri?.path?.let { File(it) }
            }

            if (file != null)
            {
                setOrientationPicture(file.absolutePath)
            }
            else
            {
                // Reached when neither resolution produced a file.
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }
        }
    }

    // MediaHelper returns a corrected bitmap and path; on success imageURI moves to that path and
    // the previous file is deleted if it differs. For example, going from "/a.jpg" to "/b.jpg"
    // removes "/a.jpg", while the same path is kept.
    override fun setOrientationPicture(photoURI : String)
    {
        MediaHelper.setOrientation(this.mView.context, photoURI, object : OnGenerateBitmapListener
        {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String)
            {
                oldFileURI = imageURI

                imageURI = path

                mView.updatePicture(bitmap, path)

                if (!oldFileURI.isNullOrEmpty())
                {
                    if (oldFileURI != imageURI)
                    {
                        MediaHelper.removeFile(mView.context, oldFileURI)
                    }
                }
            }

            override fun onError(error: AppError)
            {
                mView.showError(error)
            }
        })
    }

    //endregion

    /** SERVER **/
    //region

    override fun saveGroup(name : String, members: ArrayList<User>)
    {
        // Checks run in order, so an empty name is reported even when members are also missing.
        if (name.isEmpty())
        {
            mView.showError(AppError.ERROR_EMPTY_USERNAME)
        }
        else if (members.size <=1)
        {
            mView.showError(AppError.ERROR_CHAT_GROUP_MEMBERS_MISSING)
        }
        else
        {
            mView.setLoader(true)

            this.groupToUpdate.name = name
            // A user with a null _id is sent as an empty string, so the member count is kept.
            this.groupToUpdate.users = members.map { it._id ?: "" }

            // A local picture must be uploaded first so its server image goes into the body;
            // without one the group is created at once.
            if (imageURI.isNotEmpty())
            {
                startUploadPicture(imageURI)
            }
            else
            {
                uploadPictureFinished(null)
            }
        }
    }

    override fun startUploadPicture(filePath: String?)
    {
        if (filePath != null)
        {
            mSubscriptions.add(this.mUploadManager.uploadImage(filePath)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer>
            {
                override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long)
                {
                    uploadPictureFinished(data)

                    // The local file is deleted only after a successful upload, and imageURI is
                    // cleared so a retry after a failed create reuses the uploaded image. On
                    // failure it stays, and imageURI still points to it for another save.
                    MediaHelper.removeFile(mView.context, filePath)
                    imageURI = ""
                }

                override fun onError(responseCode: Int, error: AppError)
                {
                    // On failure the loader is hidden and imageURI is left as it is, so the next
                    // save uploads the same file again.
                    mView.showError(error)
                    mView.setLoader(false)
                }
            })))
        }
    }

    override fun uploadPictureFinished(imageServer: ImageServer?)
    {
        // A null argument leaves any image already in groupToUpdate, so only a new upload replaces
        // it.
        if (imageServer != null)
            this.groupToUpdate.image = imageServer

        mSubscriptions.add(this.chatGroupManager.create(groupToUpdate)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup>
            {
                override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long)
                {
                    // The loader stays on after creation until the group has been fetched again by
                    // its id.
                    getChatGroupUpdated(data._id)
                }

                override fun onError(responseCode: Int, error: AppError)
                {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            })))
    }

    fun getChatGroupUpdated(id: String?)
    {
        // A null id is sent as an empty string.
        mSubscriptions.add(this.chatGroupManager.get(id ?: "")
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup>
            {
                override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long)
                {
                    mView.setLoader(false)
                    mView.saveGroupSuccess(data)
                }

                override fun onError(responseCode: Int, error: AppError)
                {
                    mView.setLoader(false)
                    mView.showError(error)
                }
            })))
    }

    //endregion

    /** STATIC **/
    //region

    companion object
    {
        // These codes tell camera results from gallery results in onGetMediaPicture, and any other
        // code is ignored there.
        private const val CAPTURE_IMAGE_REQUEST_CODE = 5000
        private const val GALLERY_IMAGE_REQUEST_CODE = 6000
    }

    //endregion
}
