/*
 * Drives a screen that builds a survey or an event from a title, a question, up to five answers,
 * dates and an optional link, with an optional picture, and then posts it. A picture comes from a
 * camera or gallery intent: onGetMediaPicture records its path in imageURI, and
 * setOrientationPicture may swap it for a reoriented file. On save, addSurvey or addEvent build
 * the entities and either upload the picture first or go straight to uploadPictureFinished, which
 * calls submitSurvey. submitSurvey creates the survey and, on success, a wall event that points at
 * it. Network work is subscribed on the computation scheduler, observed on the ui scheduler and
 * kept in mSubscriptions, which unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.survey.create

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.google.common.base.Preconditions
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function5
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import java.io.File
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestion
import pt.talvenor.bravon.core.kit.domain.entity.SurveyQuestionOption
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.manager.survey.SurveyManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.wallEvent.WallEventManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.helpers.media.MediaHelper
import pt.talvenor.bravon.kit.helpers.media.OnGenerateBitmapListener
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Presenter for the survey and event creation screen.
 */
class SurveyCreatePresenter(
        mView: SurveyCreateContract.View,
        wallEventType: String,
        surveyManager: SurveyManager,
        wallEventManager: WallEventManager,
        mUploadManager: UploadManager,
        schedulerProvider: BaseSchedulerProvider) : SurveyCreateContract.Presenter {
    /**
     * Holds the form validation subscriber and every upload, survey and wall event call; clear()
     * disposes them but leaves the container open, so later adds still work after unsubscribe.
     */
    val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * checkNotNull throws at construction if the scheduler provider is null, so a missing
     * dependency shows up at creation rather than at the first network call.
     */
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")!!
    private val mView: SurveyCreateContract.View = Preconditions.checkNotNull(mView)!!
    private val surveyManager = surveyManager
    private val wallEventManager = wallEventManager
    private val mUploadManager: UploadManager = mUploadManager

    /**
     * Returned as viewType, and compared in submitSurvey: the SURVEY key gives a SURVEY wall
     * event, and any other value gives EVENT.
     */
    private val wallEventType = wallEventType

    /**
     * For the camera, this is the output target set before the intent starts and read back in
     * onGetMediaPicture; for the gallery, it is overwritten with the picked URI.
     */
    private var fileUri: Uri? = null
    /**
     * These request codes are how onGetMediaPicture tells the two results apart, so the view must
     * pass back the code it was given.
     */
    private val CAPTURE_IMAGE_REQUEST_CODE = 5000
    private val GALLERY_IMAGE_REQUEST_CODE = 6000
    /**
     * Path of the picture currently chosen; while it is empty, addSurvey and addEvent skip the
     * upload step.
     */
    private var imageURI = ""


    init {
        // Registers with the view during construction, so the view has its presenter before any of
        // its callbacks can fire.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
    }

    /**
     * Nothing is set up here; subscriptions are added on demand by form validation and by the
     * submit calls.
     */
    override fun subscribe() {
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override val viewType: String
        get() = wallEventType

    /**
     * Callers must pass at least five inputs, because the combiner reads indexes 0 to 4; inputs
     * past the fifth get observables that are never subscribed.
     */
    override fun subscribeFormValidation(vararg inputs: EditTextForm) {

        val observables = ArrayList<Flowable<CharSequence>>()

        for (editText in inputs) {
            // RxTextView.textChanges emits the current text when subscribed, so combineLatest
            // produces an initial state once all five have emitted; LATEST keeps only the newest
            // text if downstream lags.
            observables.add(RxTextView.textChanges(editText).toFlowable(BackpressureStrategy.LATEST))
        }

        val subscriber = object : DisposableSubscriber<Boolean>() {
            override fun onNext(isValid: Boolean?) {
                // The combiner always returns a non-null Boolean, so the !! cannot fail here.
                mView.setSaveButtonStatus(isValid!!)
            }

            // Errors are ignored, and the save button keeps whatever state it last had.
            override fun onError(t: Throwable) {}

            override fun onComplete() {
            }
        }

        // Added before subscribing, so unsubscribe also stops the text watchers.
        mSubscriptions.add(subscriber)

        // The save button is enabled only while all five inputs are non-empty
        Flowable.combineLatest<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, Boolean>(
                observables[0], observables[1], observables[2], observables[3],
                observables[4],
                Function5({ source1, source2, source3, source4, source5 ->
                    source1.length > 0
                            && source2.length > 0
                            && source3.length > 0
                            && source4.length > 0
                            && source5.length > 0
                }))
                .subscribe(subscriber)
    }


    private fun startCameraPictureIntent() {
        val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app handles the intent; in that case, and when
        // MediaHelper gives no output URI, nothing starts and the user gets no message.
        if (i.resolveActivity(mView.context.packageManager) != null) {
            fileUri = MediaHelper.outputMediaFileUri
            if (fileUri != null) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                mView.startCameraPictureIntent(i, CAPTURE_IMAGE_REQUEST_CODE)
            }
        }
    }

    private fun startGalleryPictureIntent() {
        // Picks from the external images content URI, and the result comes back as a content URI
        // in data.
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (i.resolveActivity(mView.context.packageManager) != null) {
            mView.startGalleryPictureIntent(i, GALLERY_IMAGE_REQUEST_CODE)
        }
    }

    /**
     * Called by the view once a permission request it made asynchronously has been granted.
     */
    override fun permissionCameraGranted() {
        this.startCameraPictureIntent()
    }

    override fun permissionGalleryGranted() {
        this.startGalleryPictureIntent()
    }

    override fun startCameraPicture() {
        // A true result means the permission is already held, so the intent starts now; otherwise
        // it starts only through permissionCameraGranted.
        if (mView.onRequestCameraPermission()) {
            this.startCameraPictureIntent()
        }
    }

    override fun startGalleryPicture() {
        if (mView.onRequestGalleryPermission()) {
            this.startGalleryPictureIntent()
        }
    }

    /**
     * Results with any other request code are ignored. For the camera, a null fileUri makes the !!
     * throw, and that NullPointerException is swallowed along with OutOfMemoryError, leaving
     * imageURI unchanged.
     */
    override fun onGetMediaPicture(requestCode: Int, data: Intent?) {
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
             try {
                 val capturedImage = File(fileUri!!.path).absolutePath
                 // imageURI is set before reorientation so the callback sees this path as the old
                 // picture; if the callback reports a different path, the file at this path is
                 // passed to removeFile.
                 imageURI = capturedImage

                 this.setOrientationPicture(capturedImage)

             } catch (e: OutOfMemoryError) {
             } catch (e: NullPointerException) {
             }

        } else if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {
            var capturedImage: File? = null

            // A null intent or a null data URI leaves fileUri null, so the !! below throws into
            // the NullPointerException branch.
            fileUri = data?.data

            try {
                capturedImage = File(MediaHelper.convertMediaUriToPath(mView.context, fileUri!!))
            } catch (e: IllegalArgumentException) {
            } catch (e: NullPointerException) {
                // Falls back to the URI's own path; if the URI was null this stays null, and the
                // error below is shown. An IllegalArgumentException also leaves it null.
                capturedImage = fileUri?.path?.let { File(it) }
            }

            if (capturedImage != null) {
                val capturedImageThumb = capturedImage.absolutePath
                // As in the camera branch, this path becomes the old picture for the orientation
                // callback.
                imageURI = capturedImageThumb

                this.setOrientationPicture(capturedImageThumb)
            } else {
                mView.showError(AppError.ERROR_INVALID_GALLERY_APP)
            }

        }
    }

    /**
     * Example: imageURI is /a.jpg and the callback reports /b.jpg, so imageURI becomes /b.jpg, the
     * view shows the bitmap, and /a.jpg is removed. If the same path comes back, or the old path
     * was empty, nothing is removed.
     */
    override fun setOrientationPicture(photoURI: String) {
        MediaHelper.setOrientation(mView.context, photoURI, object : OnGenerateBitmapListener {
            override fun onGenerateBitmap(bitmap: Bitmap, path: String) {
                val oldPicture = imageURI
                imageURI = path

                mView.updatePicture(bitmap, path)

                // Drop the previous picture file once a different one replaces it
                if (oldPicture.length != 0 && oldPicture != imageURI) {
                    MediaHelper.removeFile(mView.context, oldPicture)
                }
            }

            // On failure imageURI keeps its value from before the call, so a later save uploads
            // that file.
            override fun onError(error: AppError) {
                mView.showError(error)
            }
        })
    }

    /**
     * Answers 1 and 2 are always added, even when empty; answers 3 to 5 are added in order only
     * when non-empty. Example: A, B, "", D, "" gives options A, B, D. The start date is now, and
     * the description copies the title.
     */
    override fun addSurvey(
            title: String,
            question: String,
            answer1: String,
            answer2: String,
            answer3: String,
            answer4: String,
            answer5: String,
            endDate: Long?) {
        val surveyQuestion = SurveyQuestion()

        surveyQuestion.type = SurveyQuestion.TYPE.MULTIPLE_ANSWERS.key
        surveyQuestion.question = question
        surveyQuestion.options =  arrayListOf(SurveyQuestionOption(answer1), SurveyQuestionOption(answer2))
        if (answer3.isNotEmpty()) {
            surveyQuestion.options?.add(SurveyQuestionOption(answer3))
        }
        if (answer4.isNotEmpty()) {
            surveyQuestion.options?.add(SurveyQuestionOption(answer4))
        }
        if (answer5.isNotEmpty()) {
            surveyQuestion.options?.add(SurveyQuestionOption(answer5))
        }

        val survey = Survey()
        survey.type = pt.talvenor.bravon.core.kit.domain.entity.Survey.TYPE.SURVEY.key
        survey.title = title
        survey.questions = arrayListOf(surveyQuestion)

        val surveyContext = SurveyContext()
        surveyContext.description = title
        surveyContext.startDate = Utils.getDateNow()
        surveyContext.endDate = endDate

        // The loader is turned on before the branch; each failure callback and the final wall
        // event success turn it off.
        mView.setLoader(true)

        if (imageURI.isNotEmpty()) {
            this.startUploadPicture(imageURI, survey, surveyContext, question, null)
        } else {
            this.uploadPictureFinished(null, survey, surveyContext, question, null)
        }
    }

    /**
     * Differs from addSurvey in the OPTIONS question type, the EVENT survey type and a start date
     * given by the caller; the link goes through to the wall event url.
     */
    override fun addEvent(title: String, question: String, answer1: String, answer2: String, answer3: String, answer4: String, answer5: String, startDate: Long?, endDate: Long?, link: String?) {
        val surveyQuestion = SurveyQuestion()

        surveyQuestion.type = SurveyQuestion.TYPE.OPTIONS.key
        surveyQuestion.question = question
        surveyQuestion.options =  arrayListOf(SurveyQuestionOption(answer1), SurveyQuestionOption(answer2))
        if (answer3.isNotEmpty()) {
            surveyQuestion.options?.add(SurveyQuestionOption(answer3))
        }
        if (answer4.isNotEmpty()) {
            surveyQuestion.options?.add(SurveyQuestionOption(answer4))
        }
        if (answer5.isNotEmpty()) {
            surveyQuestion.options?.add(SurveyQuestionOption(answer5))
        }

        val survey = Survey()
        survey.type = pt.talvenor.bravon.core.kit.domain.entity.Survey.TYPE.EVENT.key
        survey.title = title
        survey.questions = arrayListOf(surveyQuestion)

        val surveyContext = SurveyContext()
        surveyContext.description = title
        surveyContext.startDate = startDate
        surveyContext.endDate = endDate

        mView.setLoader(true)

        if (imageURI.isNotEmpty()) {
            this.startUploadPicture(imageURI, survey, surveyContext, question, link)
        } else {
            this.uploadPictureFinished(null, survey, surveyContext, question, link)
        }
    }

    override fun startUploadPicture(
            filePath: String?,
            survey: pt.talvenor.bravon.core.kit.domain.entity.Survey,
            surveyContext: SurveyContext,
            question: String,
            link: String?) {

        // A null path starts no upload, so no callback follows; addSurvey and addEvent only reach
        // this point with a non-empty path.
        if (filePath != null) {
            mSubscriptions.add(
                    mUploadManager.uploadImage(filePath)
                            .subscribeOn(mSchedulerProvider.computation())
                            .observeOn(mSchedulerProvider.ui())
                            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ImageServer> {
                                override fun onResponse(responseCode: Int, data: ImageServer, total: Int, timeServer: Long) {
                                    uploadPictureFinished(data, survey, surveyContext, question, link)

                                    // The local picture file is removed after the server image has
                                    // been passed on for submission.
                                    MediaHelper.removeFile(mView.context, filePath)
                                }

                                override fun onError(responseCode: Int, error: AppError) {
                                    mView.showError(error)

                                    mView.setLoader(false)
                                }
                            })))
        }
    }

    override fun uploadPictureFinished(
            imageServer: ImageServer?,
            survey: pt.talvenor.bravon.core.kit.domain.entity.Survey,
            surveyContext: SurveyContext,
            question: String,
            link: String?) {

        // With no server image, survey.image keeps whatever it had, which is unset for surveys
        // built here.
        if (imageServer != null) {
            survey.image = imageServer
        }

        this.submitSurvey(survey, surveyContext, question, link)
    }

    /**
     * Creates the survey, then the wall event, in sequence. If the wall event fails, the survey
     * already exists on the server and only an error is shown.
     */
    private fun submitSurvey(
            survey: pt.talvenor.bravon.core.kit.domain.entity.Survey,
            surveyContext: SurveyContext,
            question: String,
            link: String?) {
        mSubscriptions.add(surveyManager.create(survey)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<pt.talvenor.bravon.core.kit.domain.entity.Survey> {
                    override fun onResponse(responseCode: Int, data: pt.talvenor.bravon.core.kit.domain.entity.Survey, total: Int, timeServer: Long) {
                        val wallEvent = WallEvent()
                        // Example: with wallEventType equal to the SURVEY key the type is SURVEY;
                        // with any other value, such as an event key, it is EVENT.
                        wallEvent.type = (if (wallEventType == WallEvent.TYPE.SURVEY.key) WallEvent.TYPE.SURVEY else WallEvent.TYPE.EVENT).key
                        wallEvent.title = survey.title
                        wallEvent.info = question
                        // The wall event links to the survey returned by the server, while its
                        // title and image come from the local survey.
                        wallEvent.survey = data
                        wallEvent.url = link
                        if (survey.image != null) {
                            wallEvent.image = survey.image
                        }
                        wallEvent.surveyContext = surveyContext

                        mSubscriptions.add(wallEventManager.create(wallEvent)
                                .subscribeOn(mSchedulerProvider.computation())
                                .observeOn(mSchedulerProvider.ui())
                                .subscribeWith(object : DisposableCompletableObserver() {
                                    override fun onComplete() {
                                        mView.setLoader(false)
                                        mView.addSurveySuccess()
                                    }

                                    override fun onError(e: Throwable) {
                                        mView.setLoader(false)
                                        // The Throwable from the Completable is converted to an
                                        // AppError so the view shows errors the same way for both
                                        // steps.
                                        mView.showError(AppError.CREATOR.fromThrowable(e))
                                    }
                                }))
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    /**
     * Connectivity changes are accepted but have no effect on this screen.
     */
    override fun onConnectivityChange(isOnline: Boolean) {

    }

}
