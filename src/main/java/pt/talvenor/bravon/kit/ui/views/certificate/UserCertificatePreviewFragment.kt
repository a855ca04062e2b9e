/*
 * Shows a certificate image in a zoomable view and turns a tap on the print button into a price
 * request on the presenter. When the presenter supplies a price, the fragment opens the payment
 * checkout screen for a result. A successful result brings up a success snackbar. The presenter
 * reaches the fragment only through the contract's View methods, and the fragment calls back only
 * through getPrice.
 */
package pt.talvenor.bravon.kit.ui.views.certificate

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.jsibbold.zoomage.ZoomageView
import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.core.kit.domain.entity.InAppProduct
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.payments.PaymentCheckoutActivity

class UserCertificatePreviewFragment : BaseFragment<UserCertificatePreviewContract.Presenter>(),
        UserCertificatePreviewContract.View,
        View.OnClickListener {

    private lateinit var zoomageView: ZoomageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_user_certificate_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The field is lateinit and is assigned here, before the superclass call; showCertificate
        // reads it, and a call that comes before this assignment would throw.
        zoomageView = view.findViewById(R.id.zoomageView)
        view.findViewById<View>(R.id.printCertificateButton).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Passing true asks for checkout to open as soon as the price is known, unlike the
            // silent prefetch the presenter starts with false.
            R.id.printCertificateButton -> presenter?.getPrice(true)
        }
    }

    override fun showCertificate(url: String) {
        Glide.with(this).load(url).into(zoomageView)
    }

    override fun showPrintPopup(printPrice: InAppProduct, user: User, certificate: CourseCertificate) {
        startActivityForResult(PaymentCheckoutActivity.initIntent(context, printPrice, certificate),
                               REQUEST_PAYMENT_CHECKOUT)
        animNewPopupView()
    }

    override fun placeOrderSuccessfully() {
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.success_place_order))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled checkout, or a result for another request code, leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PAYMENT_CHECKOUT) {
            placeOrderSuccessfully()
        }
    }

    companion object {
        val TAG: String = UserCertificatePreviewFragment::class.java.name

        private const val REQUEST_PAYMENT_CHECKOUT = 5000

        fun newInstance(): UserCertificatePreviewFragment {
            val bundle = Bundle()

            val fragment = UserCertificatePreviewFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
