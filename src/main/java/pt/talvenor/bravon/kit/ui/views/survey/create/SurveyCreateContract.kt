/*
 * Declares the two sides of the survey and event creation screen. The view handles the save button
 * state, camera and gallery intents, permission prompts, the picture preview and a success signal.
 * The presenter validates the form, builds a survey or an event with up to five answers, and
 * handles picture capture and upload. Both upload methods carry the survey, its context, the
 * question and the link, so these values travel alongside the picture upload.
 */
package pt.talvenor.bravon.kit.ui.views.survey.create

import android.content.Intent
import android.graphics.Bitmap

import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.SurveyContext
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class SurveyCreateContract {

    interface View : BaseView<Presenter> {

        /**
         * The enabled state is driven by the form validation that subscribeFormValidation sets up.
         */
        fun setSaveButtonStatus(enabled: Boolean)

        fun startCameraPictureIntent(intent: Intent, requestCode: Int)

        fun onRequestCameraPermission(): Boolean

        fun onRequestGalleryPermission(): Boolean

        fun startGalleryPictureIntent(intent: Intent, requestCode: Int)

        /**
         * This overload takes a picture already held as a URL. The overload below takes a local
         * bitmap together with its file path.
         */
        fun updatePicture(url: String)

        fun updatePicture(bitmap: Bitmap, path: String)

        fun addSurveySuccess()
    }

    interface Presenter : BasePresenter {

        /**
         * Any number of form fields can be passed, and they are validated together.
         */
        fun subscribeFormValidation(vararg inputs: EditTextForm)

        /**
         * There are always exactly five answer strings; endDate may be null.
         */
        fun addSurvey(
            title: String,
            question: String,
            answer1: String,
            answer2: String,
            answer3: String,
            answer4: String,
            answer5: String,
            endDate: Long?
        )

        /**
         * An event adds a nullable start date and an optional link to the survey fields.
         */
        fun addEvent(
            title: String,
            question: String,
            answer1: String,
            answer2: String,
            answer3: String,
            answer4: String,
            answer5: String,
            startDate: Long?,
            endDate: Long?,
            link: String?
        )

        /**
         * imageServer is nullable, so this method also receives the case where no picture was
         * uploaded.
         */
        fun uploadPictureFinished(
            imageServer: ImageServer?,
            survey: Survey,
            surveyContext: SurveyContext,
            question: String,
            link: String?
        )

        /**
         * filePath is nullable.
         */
        fun startUploadPicture(
            filePath: String?,
            survey: Survey,
            surveyContext: SurveyContext,
            question: String,
            link: String?
        )

        /**
         * This is a read-only property exposed by the presenter.
         */
        val viewType: String

        fun startCameraPicture()

        fun permissionCameraGranted()

        fun startGalleryPicture()

        fun permissionGalleryGranted()

        /**
         * requestCode tells camera results from gallery results, and data may be null.
         */
        fun onGetMediaPicture(requestCode: Int, data: Intent?)

        /**
         * photoURI is passed as a String, not as a Uri.
         */
        fun setOrientationPicture(photoURI: String)
    }
}
