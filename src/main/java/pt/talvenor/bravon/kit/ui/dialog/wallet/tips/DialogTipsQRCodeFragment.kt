/*
 * Shows a dialog with a user's full name and a QR code image of a link, and reports a "copy link"
 * tap to a listener. Callers go through newInstance or showInstance, which put the user and link
 * into the fragment arguments and attach the listener. onCreate reads them back through
 * parseBundle into the user and link fields. onViewCreated then draws the name and the code.
 * onClick turns the copy button into a listener call and the close button into a dismiss.
 */
package pt.talvenor.bravon.kit.ui.dialog.wallet.tips

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidmads.library.qrgenearator.QRGEncoder
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.zxing.WriterException
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R

class DialogTipsQRCodeFragment : DialogFragment(), View.OnClickListener {

    /**
     * Both fields are filled only by parseBundle and may stay null, in which case the name view
     * gets null and the encoder is given a null link.
     */
    var user: User? = null
    var link: String? = null
    /**
     * Set only by newInstance, never read from a bundle, so a fragment created any other way has
     * no listener and the copy button does nothing.
     */
    private var mOnDialogTipCodeListener: OnDialogTipCodeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are parsed first and saved state second, so a key present in both ends up with
        // the saved value.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_dialog_tips_code,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back key still cancels the dialog, but a touch outside it does not.
        this.dialog?.setCanceledOnTouchOutside(false)
        this.dialog?.setCancelable(true)
        dialog?.window!!.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)


        val userNameTips = view.findViewById<TextView>(R.id.userNameTips)
        val QRCodeImage = view.findViewById<ImageView>(R.id.QRCodeImage)

        userNameTips.text = user?.fullName

        // encoder that renders the link as a text QR code of the configured size
        val qrgEncoder =
            QRGEncoder(link, null, "TEXT_TYPE", resources.getDimension(R.dimen.size_qr_code).toInt())
        // On a WriterException the error is only logged and the image view keeps whatever its
        // layout gives it; the dialog still shows with the name.
        try {
            // getting our qrcode in the form of bitmap.
            val bitmap = qrgEncoder.encodeAsBitmap()
            // the bitmap is set inside our image view using .setimagebitmap method.
            QRCodeImage.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            // this method is called for exception handling.
            Log.v(TAG, e.toString())
        }

        // Both buttons share this fragment as click listener, and onClick tells them apart by view
        // id.
        view.findViewById<View>(R.id.closePopup).setOnClickListener(this)
        view.findViewById<View>(R.id.copyAddressButton).setOnClickListener(this)
    }

    /**
     * A key missing from the bundle leaves its field untouched, so a partial bundle overrides only
     * what it carries; a null bundle changes nothing.
     */
    fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return

        if (bundle.containsKey(USER)) this.user =
            bundle.getParcelable(USER)

        if (bundle.containsKey(LINK)) this.link =
            bundle.getString(LINK)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.copyAddressButton -> {
                // The user id falls back to "" when the user or its _id is null, and the link is
                // passed on even if null; the copying itself is left to the listener.
                mOnDialogTipCodeListener?.onCopyLinkAddress(user?._id ?: "", link)
            }
            R.id.closePopup -> {
                if (dialog != null) {
                    dialog?.dismiss()
                }
            }
            else -> {
            }
        }
    }


    companion object {
        val TAG = DialogTipsQRCodeFragment::class.java.name
        /**
         * These keys are shared by newInstance and parseBundle, so renaming one without the other
         * silently drops that value.
         */
        private const val USER = "DialogTipsQRCodeFragment.USER"
        private const val LINK = "DialogTipsQRCodeFragment.LINK"

        fun newInstance(user: User?, link: String?, listener: OnDialogTipCodeListener): DialogTipsQRCodeFragment {
            val args = Bundle()
            args.putParcelable(USER, user)
            args.putString(LINK, link)
            val fragment = DialogTipsQRCodeFragment()
            fragment.mOnDialogTipCodeListener = listener
            fragment.arguments = args
            return fragment
        }

        /**
         * Shows the new fragment under TAG and returns it so the caller can keep a reference.
         */
        fun showInstance(fragmentManager: FragmentManager, user: User?, link: String?, listener: OnDialogTipCodeListener) =
            newInstance(user, link, listener).also { it.show(fragmentManager, TAG) }

    }

    interface OnDialogTipCodeListener {
        fun onCopyLinkAddress(userId: String, link: String?)
    }


}
