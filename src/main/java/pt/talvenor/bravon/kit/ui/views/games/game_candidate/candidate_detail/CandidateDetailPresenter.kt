/*
 * Drives the candidate create/edit screen: it holds the candidate being edited, calls the managers
 * through RxJava chains that run on the computation scheduler and report on the ui scheduler, and
 * pushes results to the view. Every request is added to mSubscriptions, so unsubscribe cancels
 * whatever is still pending. The constructor registers with the view, works out whether the user
 * may edit (isReferencedByMe) and loads the current user from UiCacheMemory or the network. Saving
 * goes through createCandidate or uploadCandidate; when the image thumb is a local path,
 * uploadCandidateImage uploads it first and then calls back into those methods. Pictures come from
 * the camera or gallery, are reoriented by MediaHelper, and their path becomes the candidate's
 * thumb.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.candidate.CandidateManager
import pt.talvenor.bravon.core.kit.domain.manager.hardskills.HardSkillsManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.place.PlaceManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Listens to user actions from the candidate detail UI, retrieves the data and updates the UI as required.
 */
class CandidateDetailPresenter(mView: CandidateDetailContract.View, candidate: Candidate,
                               authTokenManager: AuthTokenManager, candidateManager: CandidateManager,
                               userManager: UserManager, hardSkillsManager: HardSkillsManager,
                               languageManager: LanguageManager, uploadManager: UploadManager,
                               placeManager: PlaceManager, schedulerProvider: BaseSchedulerProvider
) : CandidateDetailContract.Presenter {
    /**
     * The candidate being edited; updateCandidate, create/update and their server responses
     * replace it, and setOrientationPicture writes the picked picture path into its image thumb.
     */
    private var candidate: Candidate
    private val authTokenManager: AuthTokenManager
    private val candidateManager: CandidateManager
    private val userManager: UserManager
    private val hardSkillsManager: HardSkillsManager
    private val languageManager: LanguageManager
    private val uploadManager: UploadManager
    private val placeManager: PlaceManager

    private val mView: CandidateDetailContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    /**
     * Current user, taken from the cache or from getUserMe; while it is still null, getHardSkills
     * and getExperienceDomains send an empty organization.
     */
    private var user: User? = null

    /**
     * Local path of the latest picture: starts empty, is set to the camera output path before the
     * camera starts, and is replaced by the reoriented copy's path.
     */
    private var imageURI: String
    /**
     * For the camera, the output Uri created before launch and read back in onGetMediaPicture; for
     * the gallery, the Uri returned in the result intent.
     */
    private var fileUri: Uri? = null
    /**
     * Path held just before the reoriented copy replaces imageURI, so that file can be deleted
     * once it is no longer the current picture.
     */
    private var oldFileURI: String? = null

    /**
     * True when the candidate is new (empty _id) or the token's user matches referencedBy; readers
     * treat null as false.
     */
    var isReferencedByMe: Boolean? = null


    init {
        this.candidate = candidate

        this.authTokenManager = authTokenManager
        this.candidateManager = candidateManager
        this.userManager = userManager
        this.hardSkillsManager = hardSkillsManager
        this.languageManager = languageManager
        this.uploadManager = uploadManager
        this.placeManager = placeManager

        // checkNotNull throws NullPointerException straight away if no view is given, instead of
        // failing later on the first view call.
        this.mView = Preconditions.checkNotNull(mView)
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        mSubscriptions = CompositeDisposable()
        imageURI = ""

        mView.setPresenter(this)

        //IF IS NEW OR THE REFERENCED BY IS ME
        isReferencedByMe = this.candidate._id.isNullOrEmpty() ||
                this.authTokenManager.getToken()?.user == this.candidate.referencedBy ?: false

        if (UiCacheMemory.USER_ME != null) {
            user = UiCacheMemory.USER_ME
            // With a cached user, referencedBy is set only for new candidates, as in the network
            // path in getUserMe.
            if (this.candidate._id.isNullOrEmpty()) {
                this.candidate.referencedBy = user?._id
            }
        } else {
            // Without a cached user a request runs now; until it answers, user stays null and
            // referencedBy is not yet set for a new candidate.
            getUserMe()
        }

    }

    override fun subscribe() {

    }

    override fun onViewInit() {
        // Shows the candidate with the edit flag; isReferencedByMe is already set here because the
        // constructor computes it.
        mView.showCandidateInfo(candidate, isReferencedByMe ?: false)
    }


    override fun unsubscribe() {
        // CompositeDisposable.clear disposes every pending request but leaves the container
        // usable, so later calls can still add new subscriptions.
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    /**
     * Loads the signed-in user with the loader shown; on success it stores the user, marks a new
     * candidate as referenced by that user, and caches the user in UiCacheMemory.USER_ME so later
     * presenters skip this request.
     */
    override fun getUserMe() {
        mView.setLoader(true)
        mSubscriptions.add(userManager.userMe()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        user = data

                        if (candidate._id.isNullOrEmpty()) {
                            candidate.referencedBy = user?._id
                        }

                        UiCacheMemory.USER_ME = data
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
        )
    }


    override fun getCandidate(): Candidate {
        return candidate
    }

    /**
     * Replaces the local candidate and redraws it without any network call.
     */
    override fun updateCandidate(candidate: Candidate) {
        this.candidate = candidate
        mView.showCandidateInfo(candidate, isReferencedByMe ?: false)
    }


    /**
     * A thumb that is set and has no "http" is a local file path, e.g. "/storage/.../IMG_1.jpg",
     * so the image is uploaded first and uploadCandidateImage calls back here with the server
     * image; any other image goes straight to the update request. The loader stays on across both
     * steps.
     */
    override fun uploadCandidate(candidate: Candidate) {
        mView.setLoader(true)

        this.candidate = candidate

        //UPLOAD NEW IMAGE
        if (candidate.image != null && !candidate.image?.thumb.isNullOrEmpty() &&
                candidate.image?.thumb?.contains("http") == false) {

            uploadCandidateImage()

        } else {

            mSubscriptions.add(candidateManager.update(candidate)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Candidate> {
                        // The server's copy replaces the local candidate before the view is told
                        // the save succeeded.
                        override fun onResponse(responseCode: Int, data: Candidate, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            this@CandidateDetailPresenter.candidate = data
                            mView.saveSuccess(this@CandidateDetailPresenter.candidate)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    }))
            )

        }
    }

    /**
     * Fetches a place by id and hands it to the view as the user's address; failures are shown as
     * errors.
     */
    override fun getPlace(id: String) {
        mView.setLoader(true)
        mSubscriptions.add(placeManager.getPlace(id)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Place> {
                    override fun onResponse(responseCode: Int, data: Place, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        mView.setUserAddress(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
        )
    }


    /**
     * Same two-step flow as uploadCandidate, but it ends in a create request; a local thumb is
     * uploaded first and uploadCandidateImage then calls create again.
     */
    override fun createCandidate(candidate: Candidate) {
        mView.setLoader(true)

        this.candidate = candidate

        //UPLOAD NEW IMAGE
        if (candidate.image != null && !candidate.image?.thumb.isNullOrEmpty() && candidate.image?.thumb?.contains("http") == false) {

            uploadCandidateImage()

        } else {

            mSubscriptions.add(candidateManager.create(candidate)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Candidate> {
                        override fun onResponse(responseCode: Int, data: Candidate, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            this@CandidateDetailPresenter.candidate = data
                            mView.saveSuccess(data)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    }))
            )

        }
    }


    /**
     * Loads the hard skills for the user's organization; a no-internet error is not shown. The
     * dialog opens and the cache is refreshed only when total > 0, so an empty result just hides
     * the loader.
     */
    override fun getHardSkills() {
        mView.setLoader(true)
        mSubscriptions.add(hardSkillsManager.getHardSkills(user?.organization ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<HardSkills>> {
                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        }
                    }

                    override fun onResponse(responseCode: Int, data: ArrayList<HardSkills>, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        if (total > 0) {
                            UiCacheMemory.HARDSKILLS = data
                            mView.showHardSkillsDialog(UiCacheMemory.HARDSKILLS)
                        }
                    }
                })))
    }

    /**
     * isNationality selects the country list for the nationality dialog, otherwise the language
     * list; both branches cache the result and hide no-internet errors in the same way.
     */
    override fun getLanguages(isNationality: Boolean) {
        mView.setLoader(true)
        if (isNationality) {
            mSubscriptions.add(languageManager.countryList()
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Country>> {
                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                                mView.showError(error)
                            }
                        }

                        override fun onResponse(responseCode: Int, data: ArrayList<Country>, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            if (total > 0) {
                                UiCacheMemory.COUNTRIES = data
                                mView.showNationalityDialog(data)
                            }
                        }
                    })))

        } else {
            mSubscriptions.add(languageManager.languageList()
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Language>> {
                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                                mView.showError(error)
                            }
                        }

                        override fun onResponse(responseCode: Int, data: ArrayList<Language>, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            if (total > 0) {
                                UiCacheMemory.LANGUAGES = data
                                mView.showLanguageDialog(data)
                            }
                        }
                    })))
        }
    }


    /**
     * Loads the experience domains for the user's organization and shows them only when total > 0,
     * caching them in UiCacheMemory.EXPERIENCE_DOMAINS.
     */
    override fun getExperienceDomains() {
        mView.setLoader(true)
        mSubscriptions.add(userManager.getExperienceDomain(user?.organization ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<String>> {
                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        if (!error.equals(AppError.ERROR_NO_INTERNET)) {
                            mView.showError(error)
                        }
                    }

                    override fun onResponse(responseCode: Int, data: ArrayList<String>, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        if (total > 0) {
                            UiCacheMemory.EXPERIENCE_DOMAINS = data
                            mView.showExperienceDomain(data)
                        }
                    }
                })))

    }


    /**
     * Returns false while the flag is still null.
     */
    override fun isReferencedByMe(): Boolean {
        return isReferencedByMe ?: false
    }




    /** CAMERA/GALLERY **/
    override fun startCameraPicture(requestCode: Int) {
        if (mView.onRequestCameraPermission(requestCode)) {
            startCameraPictureIntent(requestCode)
        }
    }

    override fun startGalleryPicture(requestCode: Int) {
        if (mView.onRequestGalleryPermission(requestCode)) {
            startGalleryPictureIntent(requestCode)
        }
    }

    override fun permissionGalleryGranted(requestCode: Int) {
        startGalleryPictureIntent(requestCode)
    }

    override fun permissionCameraGranted(requestCode: Int) {
        startCameraPictureIntent(requestCode)
    }

    /**
     * The request code encodes the source and an image slot: 503 is camera slot 3 and 612 is
     * gallery slot 12. Codes outside both ranges are ignored.
     */
    override fun onGetMediaPicture(requestCode: Int, data: Intent?) {
        when (requestCode) {
            in 500..599 -> {//CAMERA PHOTO

                val index = requestCode - 500

                try {
                    // The camera wrote to fileUri, which was prepared before launch; an
                    // OutOfMemoryError or NullPointerException thrown here is caught, and the
                    // picture is dropped with nothing shown to the user.
                    imageURI = File(fileUri!!.path).absolutePath
                    setOrientationPicture(index, imageURI)
                } catch (e: OutOfMemoryError) {
                } catch (e: NullPointerException) {
                }

            }

            in 600..699 -> {//GALLERY
                //Index - when multiple images allowed
                val index = requestCode - 600

                // For the gallery, the picked image's Uri arrives in the result intent and may be
                // null.
                fileUri = data?.data

                var mediaFile: File? = null
                try {
                    // Turns the content Uri into a file path. A NullPointerException, including
                    // one from a null fileUri, falls back to the Uri's own path; an
                    // IllegalArgumentException leaves mediaFile null, so the invalid-gallery error
                    // is shown.
                    mediaFile = File(MediaHelper.convertMediaUriToPath(mView.context, fileUri!!))
                } catch (e: IllegalArgumentException) {
                } catch (e: NullPointerException) {
                    mediaFile = fileUri?.path?.let { File(it) }
                }

                if (mediaFile != null) {
                    imageURI = mediaFile.absolutePath
                    setOrientationPicture(index, imageURI)
                } else {
                    //ERROR
                    mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
                }
            }
        }
    }

    /**
     * MediaHelper writes a correctly rotated copy and returns its bitmap and path. The callback
     * makes that path the current imageURI and the candidate's thumb, shows the bitmap, and
     * deletes the previous file when the path changed, e.g. the raw camera file once its rotated
     * copy exists. If the image exists but its thumb is null, a fresh ImageServer replaces the
     * whole image.
     */
    override fun setOrientationPicture(index: Int, photoURI: String) {

        //FIX - FIXING THE PICTURE ORIENTATION
        MediaHelper.setOrientation(mView.context, photoURI, object : OnGenerateBitmapListener {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                oldFileURI = imageURI //keep the old uri for removing instance file if is camera

                imageURI = path

                if (candidate.image?.thumb != null) {
                    candidate.image?.thumb = imageURI
                } else {
                    candidate.image = ImageServer()
                    candidate.image?.thumb = imageURI
                }
                mView.setCandidateImage(bitmap)


                //REMOVING OLD INSTANCE FILE
                if (!oldFileURI.isNullOrEmpty() && oldFileURI != imageURI) {
                    MediaHelper.removeFile(mView.getContext(), oldFileURI)
                }

            }

            override fun onError(error: AppError) {
                mView.showError(error)
            }
        })
    }

    /**
     * Starts the camera, saving the photo to a new media file
     */
    private fun startCameraPictureIntent(requestCode: Int) {
        // If no app can handle ACTION_IMAGE_CAPTURE, or no output Uri can be created, nothing
        // starts and no error is shown.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(mView.context.packageManager) != null) {
            // Create the File where the photo should go
            fileUri = MediaHelper.getOutputMediaFileUri()

            if (fileUri != null) {
                // The output path is recorded before launch so onGetMediaPicture can find the
                // photo after the camera returns.
                imageURI = fileUri!!.path!!

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

                mView.startCameraPictureIntent(cameraIntent, requestCode)
            }
        }
    }

    /**
     * Opens a picker over external image storage; if no app can handle it, nothing happens.
     */
    private fun startGalleryPictureIntent(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (intent.resolveActivity(mView.context.packageManager) != null) {
            mView.startGalleryPictureIntent(intent, requestCode)
        }
    }

    /**
     * UPLOAD IMAGE
     */
    private fun uploadCandidateImage() {
        // The thumb holds the local file path at this point; an empty string is sent if it is
        // null.
        val filePath = candidate.image?.thumb ?: ""

        mSubscriptions.add(uploadManager.uploadImage(filePath)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {
                    override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                        // The uploaded server image replaces the local one. An _id of null leads
                        // to create, any other value leads to update, and that call sees the new
                        // thumb when choosing whether to upload again.
                        candidate.image = data

                        //UPLOAD CANDIDATE
                        if (candidate._id == null) {
                            createCandidate(candidate)
                        } else {
                            uploadCandidate(candidate)
                        }

                        //REMOVING FILE MEDIA
                        MediaHelper.removeFile(mView.context, filePath)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // On failure the save is never started, so the loader is hidden here and
                        // the candidate keeps its local thumb.
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                }))
        )
    }


}
