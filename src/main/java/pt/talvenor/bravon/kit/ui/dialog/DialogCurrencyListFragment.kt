/*
 * A full-screen dialog that lists currencies, narrows the list by the typed currency name, and
 * passes the chosen one to a listener when Done is pressed. The list, the preselected currency and
 * the cancelable flag travel in the arguments bundle that newInstance builds, and onCreate reads
 * them back. onViewCreated builds the adapter from that state and wires up the search box, whose
 * debounced queries replace the adapter's contents on the UI scheduler. The search subscription
 * lives in mSubscriptions and is cleared in onDestroyView.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SearchView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxSearchView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.CurrencyListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.views.Injection

class DialogCurrencyListFragment : DialogFragment(), OnListTypeAdapterListener<CurrencyInfo>, View.OnClickListener {

    /**
     * Full, unfiltered list. Each search filters this list, not what the adapter currently shows,
     * so an empty query brings every entry back.
     */
    private var currencyList: ArrayList<CurrencyInfo> = arrayListOf()
    /**
     * Handed to the adapter as the first selection, then overwritten by onItemClick and by Done.
     */
    private var selectedCurrency: CurrencyInfo? = null
    /**
     * Not kept in the bundle, so it does not survive recreation unless onCreate finds it on the
     * parent fragment.
     */
    private var mOnDialogCurrencySelectionListener: OnDialogCurrencySelectionListener? = null
    private lateinit var mAdapter: CurrencyListAdapter

    private val mSubscriptions = CompositeDisposable()

    private fun setOnDialogPopupSelectionListener(item: OnDialogCurrencySelectionListener?) {
        mOnDialogCurrencySelectionListener = item
    }

    lateinit var listView: RecyclerView
    lateinit var title: TextView
    lateinit var searchCurrency: SearchView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnDialogCurrencySelectionListener == null) mOnDialogCurrencySelectionListener = parentFragment as? OnDialogCurrencySelectionListener
        // Arguments are read first and the saved state second, so any key found in the saved state
        // wins.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_curreny_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.setCanceledOnTouchOutside(false)
        // isCancelable here is the value parseBundle read from IS_CANCELABLE. Touches outside the
        // dialog never dismiss it, whatever that value is.
        dialog?.setCancelable(isCancelable)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        title = view.findViewById(R.id.currencyTitle)
        listView = view.findViewById(R.id.reciclerView)
        searchCurrency = view.findViewById(R.id.searchCurrency)

        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.done).setOnClickListener(this)

        // The adapter gets the same ArrayList instance as currencyList, with selectedCurrency as
        // its starting selection.
        mAdapter = CurrencyListAdapter(context, currencyList, selectedCurrency, null)

        val manager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(listView.context, manager.orientation)
        // The !! throws if the divider drawable cannot be loaded.
        val dividerHorizontalDrawable = ResourcesCompat.getDrawable(resources, R.drawable.spr_horizontal_grey, null)!!
        dividerItemDecoration.setDrawable(dividerHorizontalDrawable)

        listView.layoutManager = manager
        listView.adapter = mAdapter
        listView.addItemDecoration(dividerItemDecoration)

        // Must run after mAdapter is assigned, because onNext calls mAdapter.update.
        subscribeFormValidation(searchCurrency)

        title.setTypeface(title.typeface, Typeface.BOLD)
        title.text = getString(R.string.default_currency)

    }

    /**
     * Each field changes only when its key is present. newInstance always writes
     * SELECTED_CURRENCY, so a null preselection still sets the key and selectedCurrency becomes
     * null.
     */
    private fun parseBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        if (savedInstanceState.containsKey(SELECTED_CURRENCY)) {
            selectedCurrency = savedInstanceState.getParcelable(SELECTED_CURRENCY)
        }
        if (savedInstanceState.containsKey(CURRENCY_LIST)) {
            // If the key maps to null, the !! throws.
            currencyList = savedInstanceState.getParcelableArrayList(CURRENCY_LIST)!!
        }
        if (savedInstanceState.containsKey(IS_CANCELABLE)) {
            isCancelable = savedInstanceState.getBoolean(IS_CANCELABLE)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        // Sets the dialog window to fill the screen each time the fragment starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onClick(v: View?) {
        val current = v?.id
        // Cancel dismisses without calling the listener and leaves selectedCurrency as it was.
        if (current != null && current == R.id.cancel) {
            dialog?.dismiss()
        } else if (current != null && current == R.id.done) {
            dialog?.dismiss()
            // This selection replaces whatever onItemClick stored; an empty selection leaves it
            // null.
            selectedCurrency = mAdapter.getMultipleSelection().firstOrNull()
            // newInstance sets this listener, or onCreate takes it back from the parent fragment;
            // without either the call is skipped.
            if (selectedCurrency != null) mOnDialogCurrencySelectionListener?.onCurrencySelected(selectedCurrency!!)
        }
    }

    override fun onDestroyView() {
        mSubscriptions.clear()
        super.onDestroyView()
    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onScrollEnd(view: View, position: Int, last: CurrencyInfo) {}

    override fun onItemClick(view: View, position: Int, item: CurrencyInfo) {
        selectedCurrency = item
    }


    override fun onItemLongClick(view: View, position: Int, item: CurrencyInfo) {}

    /**
     * skip(1) drops the current query that queryTextChanges emits on subscribe. debounce emits
     * only after 300 ms with no typing, so typing "e", "eu", "eur" quickly yields just "eur".
     * debounce runs on RxJava's computation scheduler, so observeOn brings results back to the UI
     * thread before the adapter is touched.
     */
    fun subscribeFormValidation(searchUsers: SearchView) {
        val queryChangeObservable: Observable<String> = RxSearchView
                .queryTextChanges(searchUsers)
                .skip(1)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(Injection.provideSchedulerProvider().ui())
                .map { it.toString() }


        val observer = object : DisposableObserver<String>() {
            override fun onComplete() {}

            override fun onError(e: Throwable) {}

            override fun onNext(t: String) {
                if (t.isEmpty()) {
                    mAdapter.update(this@DialogCurrencyListFragment.currencyList)
                } else {
                    val filteredCurrencyList = ArrayList<CurrencyInfo>()
                    // Matching is a case-insensitive substring test on the currency name that
                    // Utils returns for each code. A null code is looked up as "".
                    this@DialogCurrencyListFragment.currencyList.filterTo(filteredCurrencyList) {
                        Utils.getCurrencyNameByCode((it.code
                                ?: "")).contains(t, true)
                    }
                    mAdapter.update(filteredCurrencyList)
                }
            }
        }
        queryChangeObservable.subscribe(observer)
        // The observer is added so that onDestroyView's clear disposes it. clear, unlike dispose,
        // leaves the composite usable if the view is created again.
        mSubscriptions.add(observer)
    }

    interface OnDialogCurrencySelectionListener {
        fun onCurrencySelected(currency: CurrencyInfo)
    }


    companion object {
        val TAG: String = DialogCurrencyListFragment::class.java.name
        private const val SELECTED_CURRENCY = "DialogCurrencyListFragment.SELECTED_CURRENCY"
        private const val CURRENCY_LIST = "DialogCurrencyListFragment.CURRENCY_LIST"
        private const val IS_CANCELABLE = "DialogCurrencyListFragment.IS_CANCELABLE"

        /**
         * Only the list, the preselection and the flag go into the arguments bundle. The listener
         * is set straight on the instance, before the arguments are attached.
         */
        fun newInstance(
                currencyList: ArrayList<CurrencyInfo>,
                selectedCurrency: CurrencyInfo?,
                isCancelable: Boolean,
                listener: OnDialogCurrencySelectionListener?): DialogCurrencyListFragment {

            val args = Bundle()
            args.putParcelableArrayList(CURRENCY_LIST, currencyList)
            args.putParcelable(SELECTED_CURRENCY, selectedCurrency)
            args.putBoolean(IS_CANCELABLE, isCancelable)

            val fragment = DialogCurrencyListFragment()
            fragment.setOnDialogPopupSelectionListener(listener)
            fragment.arguments = args

            return fragment
        }

        fun showInstance(
                fragmentManager: FragmentManager,
                currencyList: ArrayList<CurrencyInfo>,
                selectedCurrency: CurrencyInfo?,
                isCancelable: Boolean,
                listener: OnDialogCurrencySelectionListener?
        ): DialogCurrencyListFragment {

            val fragment = newInstance(currencyList, selectedCurrency, isCancelable, listener)
            // Commits the show transaction under the tag "loading" and returns the fragment right
            // away, before the dialog appears.
            fragment.show(fragmentManager, "loading")
            return fragment
        }
    }

}
