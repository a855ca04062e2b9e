/*
 * Shows the current user's poster page from the portal in a WebView and lets the user order a
 * print of it. onViewCreated wires the progress bar, a client that blocks navigation and an HTTP
 * error handler. It then loads the page with the presenter's token as a bearer header. The print
 * button asks the presenter for the price, and the presenter calls showPrintPopup, which opens
 * checkout. A successful checkout result comes back through onActivityResult and shows a
 * confirmation snackbar.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.poster

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.BravonKit
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.inAppPurchase.InAppPurchaseService
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutActivity

/**
 * A simple [Fragment] subclass.
 * Use the [UserProfilePosterFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class UserProfilePosterFragment: BaseFragment<UserProfilePosterContract.Presenter>(), UserProfilePosterContract.View {

    private var mInAppPurchaseService: InAppPurchaseService? = null

    /**
     * These views are bound in onViewCreated, and because they are lateinit, reading any of them
     * before then throws.
     */
    lateinit var webViewPoster: WebView
    lateinit var progressLoading: ProgressBar
    lateinit var webViewLayout: View
    lateinit var noContent: View
    lateinit var noInternetConnection: AppTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_poster, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        webViewPoster = view.findViewById(R.id.webViewPoster)
        progressLoading = view.findViewById(R.id.progressLoading)
        webViewLayout = view.findViewById(R.id.webViewLayout)
        noContent = view.findViewById(R.id.noContent)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        // The URL is built once and captured by the WebViewClient below, so the navigation check
        // compares against exactly this string.
        val link = BravonKit.getPortalUrl() + "/user/poster/me"

        // WebChromeClient reports progress from 0 to 100, so a max of 100 lets each value be
        // copied straight into the bar.
        progressLoading.max = 100
        progressLoading.progress = 0
        progressLoading.visibility = View.VISIBLE

        webViewPoster.settings.javaScriptEnabled = true
        webViewPoster.settings.pluginState = WebSettings.PluginState.ON
        webViewPoster.settings.builtInZoomControls = true
        webViewPoster.settings.useWideViewPort = true
        webViewPoster.settings.loadWithOverviewMode = true


        // This passes showPopup true, so an uncached price is fetched with a loader and checkout
        // opens once the price is known.
        view.findViewById<View>(R.id.printPoster).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter?.getPrice(true)
            }
        })

        webViewPoster.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                Log.e("FILES", "newProgress: " + newProgress)
                progressLoading.progress = newProgress
                // The bar is hidden here at 100 and also in onPageFinished, whichever runs first.
                if (newProgress == 100) {
                    progressLoading.visibility = View.GONE
                }
            }
        }

        webViewPoster.webViewClient = object : WebViewClient() {
            // Only the poster page itself may be loaded; every other navigation is swallowed
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The match is case-sensitive, and a null url never matches. Because true is
                // returned in both cases, even the poster link is cancelled and then reloaded by
                // hand.
                if (url.equals(link, false) && view != null) {
                    view.loadUrl(link)
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressLoading.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                Log.e("POSTER", "onReceivedError() " + error)
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {

                // This callback fires for failing subresources as well as the page; only a main-frame
                // failure replaces the whole page with the no-content view.
                val statusCode = errorResponse?.statusCode
                Log.e("POSTER", "onReceivedHttpError() " + statusCode)

                // Passing true hides the no-internet text, since an HTTP error means the server
                // did answer. For example, a main-frame 404 shows the plain no-content view, while
                // a failing image request goes to super.
                if (request?.isForMainFrame == true && (statusCode == null || statusCode != 200)) {
                    showNoContent(true)
                } else {
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }
        }

        // All handlers are installed above before this load starts, so progress and errors from
        // the first request reach them.
        val mapHeaders = HashMap<String, String>()
        mapHeaders["Authorization"] = "Bearer " + presenter?.getUserToken()
        webViewPoster.loadUrl(link, mapHeaders)



        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Swaps the web layout for the empty state. isOnline false also shows the no-internet text.
     */
    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        webViewLayout.visibility = View.GONE
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE

    }

    /**
     * Undoes showNoContent but leaves the visibility of the no-internet text as it was.
     */
    override fun showWebPage() {
        noContent.visibility = View.GONE
        webViewLayout.visibility = View.VISIBLE
    }

    override fun showPrintPopup(printPrice: InAppProduct, user: User) {
        // Waits for the checkout result under REQUEST_CODE, which onActivityResult checks to
        // recognise this flow.
        startActivityForResult(PaymentCheckoutActivity.initIntent(context, printPrice, null), PaymentCheckoutActivity.REQUEST_CODE)

        animNewPopupView()
    }

    override fun placeOrderSuccessfully() {

        PopupSnackBar.snackBarSuccessful(view, getString(R.string.success_place_order))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both conditions must hold, so a cancelled checkout leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PaymentCheckoutActivity.REQUEST_CODE) {
            placeOrderSuccessfully()
        }
    }

    companion object {
        val TAG: String = UserProfilePosterFragment::class.java.name

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment.
         */
        fun newInstance(): UserProfilePosterFragment {
            val args = Bundle()
            val fragment = UserProfilePosterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
