/*
 * Shows a full-screen dialog where the user types an address, looks up matching places once the
 * typing settles, and reports either the picked place or a request to clear to a listener.
 * onCreate reads the cancelable flag and gets the scheduler provider and place manager.
 * onViewCreated binds the views and subscribes to the search bar's text. Each settled query of at
 * least two characters goes to searchAddress, which disposes the previous request before starting
 * a new one, so results from an older query are not delivered to the adapter. onDestroyView
 * disposes both the text subscription and the pending request.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.SearchView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxSearchView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.manager.place.PlaceManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.AddressAutocompleteAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views.Injection

class DialogAddressAutocompleteFragment : DialogFragment(), OnListTypeAdapterListener<Place>,
    View.OnClickListener {
    // Autocomplete:
    lateinit var addressList: RecyclerView
    lateinit var searchBar: SearchView
    lateinit var address: AppTextView
    /**
     * A Long, compared with the query length.
     */
    private val MIN_LENGTH_SEARCH = 2L
    /**
     * Holds the current place request. It is replaced on every search, disposed before the next
     * one starts, and disposed again in onDestroyView.
     */
    private var lastRequestSearchObserver: DisposableAPIObserver<ArrayList<Place>>? = null
    /**
     * Created in onViewCreated; searchAddress writes results into it, so searches only run after
     * the view exists.
     */
    private lateinit var mAdapter: AddressAutocompleteAdapter
    private var list: ArrayList<Place> = arrayListOf()
    /**
     * Holds the search-bar subscription. onDestroyView calls clear rather than dispose, so the
     * container can still take a new subscription if the view is created again.
     */
    private val mSubscriptions = CompositeDisposable()

    private lateinit var mSchedulerProvider: BaseSchedulerProvider
    private lateinit var mPlaceManager: PlaceManager
    /**
     * May stay null. Every call on it is a safe call, so with no listener a selection or a clear
     * only dismisses the dialog.
     */
    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null

    private fun setOnDialogPopupSelectionListener(onDialogPopupSelectionListener: OnDialogPopupSelectionListener?) {
        this.mOnDialogPopupSelectionListener = onDialogPopupSelectionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnDialogPopupSelectionListener == null) mOnDialogPopupSelectionListener = parentFragment as? OnDialogPopupSelectionListener
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        // Arguments are read first and saved state second, so a flag restored from saved state
        // overrides the one given to newInstance.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
        // Both are obtained here, before onViewCreated subscribes to the search bar and can call
        // searchAddress.
        mSchedulerProvider = Injection.provideSchedulerProvider()
        mPlaceManager = Injection.providePlaceManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_address_autocomplete, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            // Outside touches never cancel the dialog, while the back button follows the
            // isCancelable flag parsed in onCreate.
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(isCancelable)
            it.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        addressList = view.findViewById(R.id.addressList)
        searchBar = view.findViewById(R.id.search)

        address = view.findViewById(R.id.address)

        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.clear).setOnClickListener(this)

        // The adapter starts empty and is filled only by successful search responses.
        mAdapter = AddressAutocompleteAdapter(context, ArrayList(), this)

        addressList.setHasFixedSize(true)
        addressList.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        addressList.adapter = mAdapter
        address.setTypeface(address.typeface, Typeface.BOLD)

        // Subscribing here ties the text stream to the view's lifetime, because onDestroyView
        // clears it.
        subscribeFormValidation(searchBar)
    }


    override fun onStart() {
        super.onStart()
        dialog?.let {
            // The layout is set in onStart because the dialog window is shown by then, so the size
            // applies to the visible dialog.
            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        // Both disposals run before super.onDestroyView, so no callback reaches the adapter or
        // views after they are torn down.
        mSubscriptions.clear()
        lastRequestSearchObserver?.dispose()
        super.onDestroyView()
    }

    private fun parseBundle(bundle: Bundle?) {
        // A null bundle, or one without the key, leaves isCancelable unchanged.
        if (bundle == null) return
        if (bundle.containsKey(IS_CANCELABLE_KEY)) {
            isCancelable = bundle.getBoolean(IS_CANCELABLE_KEY)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id;
        when (id) {
            R.id.cancel -> {
                dialog?.dismiss()
            }
            R.id.clear -> {
                // Clear dismisses the dialog first and then calls onClear. Cancel only dismisses
                // and notifies nobody.
                dialog?.dismiss()
                mOnDialogPopupSelectionListener?.onClear()
            }
        }
    }

    fun subscribeFormValidation(searchView: SearchView) {
        // Skip drops only the initial value that queryTextChanges emits on subscribe. Debounce then passes
        // text only after 800 ms without a change, and a value equal to the previous one is not
        // searched again.
        val observable = RxSearchView.queryTextChanges(searchView)
                .skip(1)
                .debounce(800, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()

        // Because observeOn comes before map, onNext runs on the UI thread. onError is empty, so
        // an error still ends this subscription, and after that typing starts no more searches.
        mSubscriptions.add(observable.observeOn(mSchedulerProvider.ui())
                .map({ it.toString() })
                .subscribeWith(object : DisposableObserver<String>() {

                    override fun onNext(v: String) {
                        // Length is checked before trimming. For example, "a " has length 2, so it
                        // passes and is searched as "a".
                        if (v.length >= MIN_LENGTH_SEARCH) {
                            searchAddress(v.trim())
                        }
                    }

                    override fun onComplete() {

                    }

                    override fun onError(error: Throwable) {}
                }))
    }

    private fun searchAddress(query: String) {
        // Disposing the earlier observer drops its callbacks, so a slow response to an older query
        // cannot overwrite newer results.
        if (lastRequestSearchObserver != null && !lastRequestSearchObserver!!.isDisposed) {
            lastRequestSearchObserver!!.dispose()
        }
        val observable = mPlaceManager.getAddressForAutocomplete(query)
        // The request is subscribed on the computation scheduler and observed on the UI scheduler,
        // so updateList runs on the main thread.
        lastRequestSearchObserver = observable
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<Place>>(object : APIResultCallback<ArrayList<Place>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<Place>, total: Int, timeServer: Long) {
                        // When total is 0 the adapter is not updated. A query with no matches
                        // therefore keeps the previous suggestions on screen.
                        if (total > 0) {
                            mAdapter.updateList(data)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        // Errors are only logged; the list keeps what it showed before.
                        Log.e("TEST", "subscribeSearchObserver.onNext.error($responseCode): $error")
                    }
                })
                )
    }

    /**
     * The place is passed on before dismiss, so the listener receives it while the fragment is
     * still attached.
     */
    override fun onItemClick(view: View, position: Int, item: Place) {
        mOnDialogPopupSelectionListener?.onAddressSelected(item)
        dismiss()
    }

    /**
     * This and the two scroll callbacks are required by OnListTypeAdapterListener and do nothing
     * here.
     */
    override fun onItemLongClick(view: View, position: Int, item: Place) {

    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onScrollEnd(view: View, position: Int, last: Place) {

    }

    /*
     * Receives the address picked from the list, or the request to clear it.
     */
    interface OnDialogPopupSelectionListener {
        fun onAddressSelected(place: Place)
        fun onClear()
    }

    companion object {
        val TAG = DialogAddressAutocompleteFragment::class.java.name
        private val IS_CANCELABLE_KEY = "DialogAddressAutocompleteFragment.IS_CANCELABLE"

        /**
         * The listener goes into a field, not the arguments; a fragment recreated by the system
         * takes it back from its parent fragment in onCreate.
         */
        fun newInstance(isCancelable: Boolean, listener: OnDialogPopupSelectionListener?): DialogAddressAutocompleteFragment {
            // The cancelable flag goes into the arguments, so it survives when the system
            // recreates the fragment.
            val args = Bundle()
            args.putBoolean(IS_CANCELABLE_KEY, isCancelable)
            val dialog = DialogAddressAutocompleteFragment()
            dialog.setOnDialogPopupSelectionListener(listener)
            dialog.arguments = args
            return dialog
        }

        fun showInstance(fragmentManager: FragmentManager, isCancelable: Boolean,
                         listener: OnDialogPopupSelectionListener?): DialogAddressAutocompleteFragment {
            val dialog = newInstance(isCancelable, listener)
            // The dialog is added under the tag "loading", not under TAG, and the same instance is
            // returned to the caller.
            dialog.show(fragmentManager, "loading")
            return dialog
        }
    }
}
