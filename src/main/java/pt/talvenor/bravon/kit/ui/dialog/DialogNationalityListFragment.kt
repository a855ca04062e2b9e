/*
 * Shows a full-screen dialog listing countries so the user can pick one or several nationalities,
 * then reports the choice to a listener. The list, the preselected entries, the cancelable flag
 * and the choice mode travel in the fragment arguments written by newInstance. onCreate reads them
 * back through parseBundle, and onViewCreated then builds the adapter from them. A debounced
 * search box filters the full list into the adapter, and Done reads the adapter's selection and
 * passes it to onNationalitySelected or onNationalitiesSelected.
 */
package pt.talvenor.bravon.kit.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxSearchView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.NationalityChooseListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views.Injection

/**
 * Acts as its own click listener for the Cancel and Done buttons; of the adapter listener
 * callbacks, only onItemClick does anything.
 */
class DialogNationalityListFragment : DialogFragment(), OnListTypeAdapterListener<Country>, View.OnClickListener {

    /**
     * Full country list from the arguments; every search filters this list, so clearing the query
     * brings back every entry.
     */
    private var nationalityList = ArrayList<Country>()
    /**
     * Entries given to the adapter as its starting selection, read from the SELECTED_NATIONALITIES
     * key.
     */
    private var selectedNationalities = ArrayList<Country>()
    private var selectedNationality: Country? = null
    /**
     * Stays null until parseBundle finds IS_MULTIPLE_CHOICE; when building the adapter, null
     * counts as false.
     */
    private var isMultipleChoice: Boolean? = null
    private lateinit var mAdapterChoose: NationalityChooseListAdapter
    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null
    /**
     * Holds the search observer; clear rather than dispose is used in onDestroyView, so the
     * container still accepts the observer added when a new view is created.
     */
    private val mSubscriptions = CompositeDisposable()

    lateinit var yourNationality: AppTextView
    lateinit var recyclerView: RecyclerView
    lateinit var searchCountry: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnDialogPopupSelectionListener == null) mOnDialogPopupSelectionListener = parentFragment as? OnDialogPopupSelectionListener
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        // Arguments are read first and saved state second, so a key found in both ends up with the
        // saved value.
        parseBundle(arguments)
        parseBundle(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_dialog_nationality_list, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping outside never closes the dialog, while the back key follows the isCancelable
        // value that parseBundle copied from the bundle.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(isCancelable)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        yourNationality = view.findViewById(R.id.yourNationality)
        recyclerView = view.findViewById(R.id.reciclerView)
        searchCountry = view.findViewById(R.id.searchCountry)

        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.done).setOnClickListener(this)

        // Built only after parseBundle has run in onCreate, so the adapter receives the parsed
        // list, selections and mode.
        mAdapterChoose = NationalityChooseListAdapter(context, nationalityList, selectedNationality, selectedNationalities, isMultipleChoice ?: false, null)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapterChoose

        // Called on every view creation; the previous observer was already removed by
        // onDestroyView.
        subscribeFormValidation(searchCountry)
        yourNationality.setTypeface(yourNationality.typeface, Typeface.BOLD)
        yourNationality.text = getString(R.string.your_nationality)
    }

    /**
     * Copies each key only when it is present, so a missing key leaves the field as it was, and a
     * null bundle changes nothing.
     */
    private fun parseBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }

        if (savedInstanceState.containsKey(DialogNationalityListFragment.SELECTED_NATIONALITY)) {
            selectedNationality = savedInstanceState.getParcelable(DialogNationalityListFragment.SELECTED_NATIONALITY)
        }

        if (savedInstanceState.containsKey(DialogNationalityListFragment.NATIONALITY_LIST)) {
            nationalityList = savedInstanceState.getParcelableArrayList(DialogNationalityListFragment.NATIONALITY_LIST)!!
        }

        if (savedInstanceState.containsKey(DialogNationalityListFragment.SELECTED_NATIONALITIES)) {
            selectedNationalities = savedInstanceState.getParcelableArrayList(DialogNationalityListFragment.SELECTED_NATIONALITIES)!!
        }

        if (savedInstanceState.containsKey(DialogNationalityListFragment.IS_CANCELABLE)) {
            // Sets the DialogFragment's own cancelable property, which onViewCreated then applies
            // to the dialog.
            isCancelable = savedInstanceState.getBoolean(DialogNationalityListFragment.IS_CANCELABLE)
        }

        if (savedInstanceState.containsKey(DialogNationalityListFragment.IS_MULTIPLE_CHOICE)) {
            isMultipleChoice = savedInstanceState.getBoolean(DialogNationalityListFragment.IS_MULTIPLE_CHOICE)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and stretches the window to the full screen width and height, so the
        // list gets all the room.
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        // Disposes the search observer before the views it updates go away; the next onViewCreated
        // subscribes a fresh one.
        mSubscriptions.clear()
        super.onDestroyView()
    }

    /**
     * Cancel closes the dialog without calling the listener; Done closes it first and then reports
     * the selection.
     */
    override fun onClick(v: View?) {
        val i = v?.id
        if (i == R.id.cancel) {
            if (dialog != null) {
                dialog?.dismiss()
            }
        } else if (i == R.id.done) {
            dialog?.dismiss()

            // Multiple-choice mode hands the listener the adapter's whole selection, even when it
            // is empty.
            if (isMultipleChoice!!) {
                val nationalities = mAdapterChoose.getMultipleSelection()
                if (mOnDialogPopupSelectionListener != null) {
                    mOnDialogPopupSelectionListener!!.onNationalitiesSelected(nationalities)
                }

            } else {
                // Single-choice mode takes the adapter's first selected entry, replacing any value
                // set by onItemClick; with nothing selected no listener is called.
                selectedNationality = mAdapterChoose.getMultipleSelection().firstOrNull()

                if (selectedNationality != null && mOnDialogPopupSelectionListener != null) {
                    mOnDialogPopupSelectionListener!!.onNationalitySelected(selectedNationality!!)
                }
            }
        }
    }

    override fun onItemClick(view: View, position: Int, item: Country) {
        selectedNationality = item
    }

    /**
     * Long clicks and scroll events are accepted but ignored.
     */
    override fun onItemLongClick(view: View, position: Int, item: Country) {}

    override fun onScroll(view: View, position: Int) {}

    override fun onScrollEnd(view: View, position: Int, last: Country) {}

    /**
     * Private, so the listener can be set only through newInstance.
     */
    private fun setOnDialogPopupSelectionListener(onDialogPopupSelectionListener: OnDialogPopupSelectionListener?) {
        mOnDialogPopupSelectionListener = onDialogPopupSelectionListener
    }

    /**
     * skip(1) drops the query that RxSearchView emits at subscription, so opening the view does
     * not refilter. debounce waits for a 300 ms pause, so typing "port" quickly gives one filter
     * pass, not four. Results arrive on the UI scheduler because onNext updates the adapter.
     */
    fun subscribeFormValidation(searchUsers: SearchView) {
        val searchQueryObservable = RxSearchView.queryTextChanges(searchUsers)
                .skip(1)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(Injection.provideSchedulerProvider().ui())
                .map { inputName -> inputName.toString() }

        val searchObserver = object : DisposableObserver<String>() {
            override fun onNext(searchedText: String) {

                // An empty query hands back the full list rather than filtering against an empty
                // string.
                if (searchedText.isEmpty()) {
                    mAdapterChoose.update(nationalityList)
                } else {
                    // Case-insensitive substring match on the name: "gal" keeps Portugal and
                    // Senegal, and a country with a null name never matches.
                    val filteredModelList = nationalityList.filter {
                        it.name?.contains(searchedText, ignoreCase = true) == true
                    } as ArrayList<Country>
                    mAdapterChoose.update(filteredModelList)
                }
            }

            // Errors and completion are ignored; after an error the stream ends and the list keeps
            // its last filter.
            override fun onError(error: Throwable) {
            }

            override fun onComplete() {
            }
        }
        searchQueryObservable.subscribe(searchObserver)
        mSubscriptions.add(searchObserver)
    }


    /**
     * Done calls onNationalitiesSelected in multiple-choice mode and onNationalitySelected in
     * single-choice mode, the latter only when something is selected.
     */
    interface OnDialogPopupSelectionListener {

        fun onNationalitySelected(nationality: Country)

        fun onNationalitiesSelected(nationalities: ArrayList<Country>)
    }

    companion object {

        val TAG: String = DialogNationalityListFragment::class.java.name

        /**
         * Bundle keys shared by newInstance and parseBundle, each prefixed with the class name.
         */
        private val NATIONALITY_LIST = "DialogNationalityListFragment.NATIONALITY_LIST"
        private val SELECTED_NATIONALITY = "DialogNationalityListFragment.SELECTED_NATIONALITY"
        private val SELECTED_NATIONALITIES = "DialogNationalityListFragment.SELECTED_NATIONALITIES"
        private val IS_CANCELABLE = "DialogNationalityListFragment.IS_CANCELABLE"
        private val IS_MULTIPLE_CHOICE = "DialogNationalityListFragment.IS_MULTIPLE_CHOICE"

        /**
         * Creates the fragment through newInstance and shows it under the fixed tag "loading",
         * returning it so the caller can hold on to it.
         */
        fun showInstance(fragmentManager: FragmentManager, nationalityList: ArrayList<Country>, selectedNationality: Country?, selectedLanguages: ArrayList<Country>, isCancelable: Boolean, isMultipleChoice: Boolean, onDialogPopupListener: OnDialogPopupSelectionListener?): DialogNationalityListFragment {
            val fragment = newInstance(nationalityList, selectedNationality, selectedLanguages, isCancelable, isMultipleChoice, onDialogPopupListener)
            fragment.show(fragmentManager, "loading")
            return fragment
        }

        /**
         * Every value goes into the arguments bundle; selectedLanguages is stored under
         * SELECTED_NATIONALITIES and becomes the adapter's preselected list.
         */
        fun newInstance(nationalityList: ArrayList<Country>, selectedNationality: Country?, selectedLanguages: ArrayList<Country>, isCancelable: Boolean, isMultipleChoice: Boolean, onDialogPopupListener: OnDialogPopupSelectionListener?): DialogNationalityListFragment {

            val arguments = Bundle()
            arguments.putParcelableArrayList(NATIONALITY_LIST, nationalityList)
            arguments.putParcelable(SELECTED_NATIONALITY, selectedNationality)
            arguments.putParcelableArrayList(SELECTED_NATIONALITIES, selectedLanguages)
            arguments.putBoolean(IS_CANCELABLE, isCancelable)
            arguments.putBoolean(IS_MULTIPLE_CHOICE, isMultipleChoice)
            val fragment = DialogNationalityListFragment()
            // The listener lives in a field, not in the arguments; a fragment recreated from saved
            // state takes it back from its parent fragment in onCreate.
            fragment.setOnDialogPopupSelectionListener(onDialogPopupListener)
            fragment.arguments = arguments
            return fragment
        }
    }
}
