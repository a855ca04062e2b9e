/*
 * Runs the add-lead screen's requests behind AddLeadContract.View. saveLead sends a lead without
 * an _id to leadManager.create, stamped with the constructor's game, and sends one with an _id to
 * leadManager.update; getNationalityList fetches countries from languageManager. Each request
 * subscribes on the computation scheduler, delivers on the UI scheduler and is held in one
 * CompositeDisposable that unsubscribe clears. The view's loader is switched on before each
 * request and off in both result callbacks.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.add_lead

import android.net.Uri

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Lead
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.language.LanguageManager
import pt.talvenor.bravon.core.kit.domain.manager.lead.LeadManager
import pt.talvenor.bravon.core.kit.domain.manager.upload.UploadManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class AddLeadPresenter(
    mView: AddLeadContract.View,
    private val lead: Lead?,
    private val game: String,
    private val leadManager: LeadManager,
    private val languageManager: LanguageManager,
    private val uploadManager: UploadManager,
    private val authTokenManager: AuthTokenManager,
    private val userManager: UserManager,
    schedulerProvider: BaseSchedulerProvider
) :
    AddLeadContract.Presenter {

  /**
   * checkNotNull throws during construction if the view is null, so every later mView call can
   * rely on it.
   */
  private val mView: AddLeadContract.View = Preconditions.checkNotNull(mView)

  override fun onViewInit() {
    // Only an existing lead is pushed to the view; when the lead is null, nothing is shown here.
    if (this.lead != null) mView.showLeadInfo(lead)
  }

  override fun onConnectivityChange(isOnline: Boolean) {}

  override fun subscribe() {}

  private val mSchedulerProvider: BaseSchedulerProvider =
      Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
  /**
   * Holds each request's disposable so that unsubscribe can cancel all pending callbacks at once;
   * clear, unlike dispose, leaves the container usable for requests made afterwards.
   */
  private val mSubscriptions: CompositeDisposable = CompositeDisposable()

  override fun unsubscribe() {
    mSubscriptions.clear()
  }

  private var imageURI: String = ""
  private var fileUri: Uri? = null
  private var oldFileURI: String? = null

  override fun saveLead(lead: Lead) {
    mView.setLoader(true)
    // A null _id selects creation, and any non-null _id selects an update of that id.
    if (lead._id == null) {
      createLead(lead)
    } else {
      updateLead(lead)
    }
  }

  private fun createLead(lead: Lead) {
    // Only new leads get the game set here; updateLead sends the lead with whatever game it
    // already carries.
    lead.game = game
    mSubscriptions.add(
        leadManager.create(lead)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(
                DisposableAPIObserver(
                    object : APIResultCallback<Lead> {
                      // Both outcomes hide the loader before reporting, so the loader is turned
                      // off whether the request succeeds or fails.
                      override fun onError(
                          responseCode: Int,
                          error: AppError
                      ) {
                        mView.setLoader(false)
                        mView.showError(error)
                      }

                      override fun onResponse(
                          responseCode: Int,
                          data: Lead,
                          total: Int,
                          timeServer: Long
                      ) {
                        mView.setLoader(false)
                        mView.onSaveSuccess()
                      }

                    }
                )
            )
    )
  }

  private fun updateLead(lead: Lead) {
    mSubscriptions.add(
        leadManager.update(lead._id, lead)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(
                DisposableAPIObserver(
                    object : APIResultCallback<Lead> {
                      override fun onResponse(
                          responseCode: Int,
                          data: Lead,
                          total: Int,
                          timeServer: Long
                      ) {
                        mView.setLoader(false)
                        mView.onSaveSuccess()

                      }

                      override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                      }
                    }
                )
            )
    )
  }

  override fun getNationalityList() {
    mView.setLoader(true)
    mSubscriptions.add(
        languageManager.countryList()
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<Country>> {
              override fun onError(responseCode: Int, error: AppError) {
                mView.setLoader(false)
                // A missing connection is dropped silently: the loader is still hidden, but only
                // other errors reach showError.
                if (error != AppError.ERROR_NO_INTERNET) mView.showError(error)
              }

              override fun onResponse(
                  responseCode: Int,
                  data: ArrayList<Country>,
                  total: Int,
                  timeServer: Long
              ) {
                mView.setLoader(false)
                // The check uses the reported total, not data.size. A total of 0 hides the loader,
                // shows no dialog and leaves the cached countries unchanged.
                if (total > 0) {
                  // Replaces any earlier list in UiCacheMemory.COUNTRIES before the dialog is
                  // shown.
                  UiCacheMemory.COUNTRIES = data
                  mView.showNationalityDialog(data)
                }
              }
            }))
    )
  }

  private var userList: ArrayList<User> = ArrayList()

  override fun loadUserList() {
    // No request is made; the view is only told to show its user dialog.
    mView.showUserListDialog()
  }

  // Registered last, once every field above has been initialized
  init {
    this.mView.setPresenter(this)
  }
}
