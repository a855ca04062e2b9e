/*
 * Defines the two sides of the candidate detail screen: a View that shows data, dialogs and
 * picture intents, and a Presenter that holds the candidate and handles loading, picture and
 * saving requests. The View extends BaseView with this Presenter as its type, and
 * CandidateDetailActivity builds a CandidateDetailPresenter with the fragment as its view only
 * when the fragment has no presenter yet. Camera and gallery calls on both sides all carry an Int
 * request code. Many View methods take ArrayList rather than List, so any implementation must take
 * the mutable list type.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_candidate.candidate_detail

import android.content.Intent
import android.graphics.Bitmap

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CandidateDetailContract {

    interface View : BaseView<Presenter> {

        fun setCandidateImage(bitmap: Bitmap)

        fun setUserAddress(place: Place)

        // region SuccessResponse
        //----------------------
        fun saveSuccess(candidate: Candidate)

        /**
         * The flag passed here is what the presenter also exposes through isReferencedByMe, so the
         * view gets it with the candidate and need not call back.
         */
        fun showCandidateInfo(candidate: Candidate, isReferencedByMe: Boolean)

        fun showExperienceDomain(domains: ArrayList<String>)

        fun showHardSkillsDialog(hardSkills: ArrayList<HardSkills>)

        fun showLanguageDialog(languages: ArrayList<Language>)

        fun showNationalityDialog(nationalities: ArrayList<Country>)

        // region CAMERA Permission
        //-------------------------
        fun onRequestCameraPermission(requestCode: Int): Boolean

        fun onRequestGalleryPermission(requestCode: Int): Boolean

        fun startCameraPictureIntent(intent: Intent, requestCode: Int)

        fun startGalleryPictureIntent(intent: Intent, requestCode: Int)
        //-------------------------
        // endregion

        //----------------------
        // endregion
    }

    interface Presenter : BasePresenter {

        /**
         * Non-null return, so any presenter must hold a candidate before the view asks for one.
         */
        fun getCandidate(): Candidate

        fun isReferencedByMe(): Boolean

        fun getUserMe()

        fun getHardSkills()

        fun getLanguages(isNationality: Boolean)

        fun getExperienceDomains()

        fun onGetMediaPicture(requestCode: Int, data: Intent?)

        fun setOrientationPicture(index: Int, photoURI: String)

        fun startCameraPicture(requestCode: Int)

        fun startGalleryPicture(requestCode: Int)

        fun uploadCandidate(candidate: Candidate)

        fun createCandidate(candidate: Candidate)

        fun updateCandidate(candidate: Candidate)

        fun getPlace(id: String)

        // region CAMERA Permission
        //-------------------------
        fun permissionCameraGranted(requestCode: Int)

        fun permissionGalleryGranted(requestCode: Int)
        //-------------------------
        // endregion
    }
}
