/*
 * A dialog fragment that lists a user's organizations and reports the one the user picks.
 * newInstance packs the email, password and list into the arguments and stores the listener
 * directly on the instance. onCreate restores those values, and onViewCreated binds the list to an
 * OrganizationsListAdapter with this fragment as its item listener. A row tap or the cancel button
 * dismisses the dialog first and then calls the OnOrganizationSelectorListener, passing the stored
 * email and password along with the chosen item.
 */
package pt.talvenor.bravon.kit.ui.dialog.organizations

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationIdentifier
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.organizations.OrganizationsListAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class OrganizationsListSelectorFragment : DialogFragment(),
                                          OnListTypeAdapterListener<OrganizationIdentifier>,
                                          View.OnClickListener {

    companion object {

        fun showInstance(fragmentManager      : FragmentManager,
                         email                : String,
                         password             : String,
                         organizations        : ArrayList<OrganizationIdentifier>,
                         listener             : OnOrganizationSelectorListener?) : OrganizationsListSelectorFragment {
            return newInstance(email, password, organizations, listener).apply {
                // This uses a literal tag rather than TAG, so lookups by TAG will not find a
                // dialog shown this way.
                show(fragmentManager, "OrganizationsListSelectorFragment")
            }
        }

        fun newInstance(email                 : String,
                        password              : String,
                        organizations         : ArrayList<OrganizationIdentifier>,
                        listener              : OnOrganizationSelectorListener?): OrganizationsListSelectorFragment {
            val args = Bundle().apply {
                putString(USER_EMAIL, email)
                putString(USER_PASSWORD, password)
                putParcelableArrayList(ORGANIZATIONS, organizations)
            }
            return OrganizationsListSelectorFragment().apply {
                // The listener is kept only in a field and is never written to the bundle. An
                // instance rebuilt from its arguments alone has a null listener, and the ?. calls
                // below then skip every callback.
                setOnOrganizationSelectorListener(listener)
                arguments = args
            }
        }

        val TAG: String = OrganizationsListSelectorFragment::class.java.name

        private val USER_EMAIL     = "OrganizationsListSelectorFragment.USER_EMAIL"
        private val USER_PASSWORD  = "OrganizationsListSelectorFragment.USER_PASSWORD"
        private val ORGANIZATIONS  = "OrganizationsListSelectorFragment.ORGANIZATIONS"

    }

    private var email: String? = null
    private var password: String? = null
    private var organizations: ArrayList<OrganizationIdentifier> = arrayListOf()

    private var mOnOrganizationSelectorListener: OnOrganizationSelectorListener? = null

    private lateinit var mAdapter: OrganizationsListAdapter

    lateinit var userEmail        : AppTextView
    lateinit var organizationsList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        // Saved state is parsed after the arguments, so on recreation the saved values replace the
        // argument values for any key present in both.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_organization_list_selector, container, false)
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.setCanceledOnTouchOutside(false)
        // isCancelable here is DialogFragment's own flag, which this class never sets, so
        // back-press behaviour follows its default. Only touch-outside cancelling is forced off.
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        userEmail = view.findViewById(R.id.userEmail)
        organizationsList = view.findViewById(R.id.organizationsList)

        view.findViewById<View>(R.id.cancel).setOnClickListener(this)

        // A null email is shown as "(null)" because String.format renders null that way.
        userEmail.text = String.format("(%s)", email)

        Log.e("ORG", "OrganizationsList: $organizations")

        // The adapter gets the same list reference that parseBundle produced, and this fragment
        // receives its row clicks through onItemClick.
        mAdapter = OrganizationsListAdapter(context, organizations, this)
        organizationsList.apply {
            layoutManager = LinearLayoutManager(this@OrganizationsListSelectorFragment.context, RecyclerView.VERTICAL, false)
            setHasFixedSize(false)
            isNestedScrollingEnabled = false
            adapter = mAdapter
        }

    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null) return
        if (bundle.containsKey(USER_EMAIL)) email = bundle.getString(USER_EMAIL)
        if (bundle.containsKey(USER_PASSWORD)) password = bundle.getString(USER_PASSWORD)
        if (bundle.containsKey(ORGANIZATIONS)) {
            // A missing or null list falls back to an empty list, so the adapter is never given
            // null.
            organizations = bundle.getParcelableArrayList(ORGANIZATIONS) ?: arrayListOf()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cancel -> {
                // The dialog is dismissed before the callback, so a listener that opens another
                // screen does so with this dialog already closing.
                dialog?.dismiss()
                mOnOrganizationSelectorListener?.onCancel()
            }
        }
    }

    override fun onItemClick(view      : View,
                             position  : Int,
                             item      : OrganizationIdentifier) {
        dialog?.dismiss()
        // The email and password are whatever parseBundle last read and may be null if the bundle
        // lacked them. The item is the tapped row's OrganizationIdentifier.
        mOnOrganizationSelectorListener?.onOrganizationSelected(email, password, item)
    }

    override fun onItemLongClick(view      : View,
                                 position  : Int,
                                 item      : OrganizationIdentifier) {
        /* empty */
    }

    override fun onScroll(  view     : View,
                            position : Int) {
        /* empty */
    }

    override fun onScrollEnd( view     : View,
                              position : Int,
                              last     : OrganizationIdentifier) {
    }

    private fun setOnOrganizationSelectorListener(onOrganizationSelectorListener: OnOrganizationSelectorListener?) {
        mOnOrganizationSelectorListener = onOrganizationSelectorListener
    }

    /**
     * Implemented by the caller to receive the outcome. Only one of these methods is called per
     * user action: onCancel from the cancel button, onOrganizationSelected from a row tap.
     */
    interface OnOrganizationSelectorListener {
        fun onCancel()
        fun onOrganizationSelected(email        : String?,
                                   password     : String?,
                                   organization : OrganizationIdentifier)
    }

}
