/*
 * Shows a full-screen dialog that lists languages, with a search box that narrows the list and a
 * done button that reports the choice to a listener. Callers build it through newInstance or
 * showInstance. These store the list, the preselected language or languages and the cancel and
 * multiple-choice flags in the arguments bundle. onCreate reads them back and onViewCreated hands
 * them to a LanguageChooseListAdapter. Search text flows through an Rx chain into the adapter's
 * update, and that subscription lives in a CompositeDisposable that is cleared when the view is
 * destroyed. On done, the dialog reads the selection from the adapter rather than its own fields
 * and passes it to the listener in single or multiple form.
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
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.LanguageChooseListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.views.Injection

class DialogLanguageListFragment : androidx.fragment.app.DialogFragment(), OnListTypeAdapterListener<Language>, View.OnClickListener {

    lateinit var recyclerView: RecyclerView
    lateinit var searchLanguage: SearchView
    lateinit var languagesTitle: AppTextView

    /**
     * Callback for the done button: onLanguageSelected fires in single-choice mode and
     * onLanguagesSelected in multiple-choice mode.
     */
    interface OnDialogPopupSelectionListener {
        fun onLanguageSelected(language: Language)
        fun onLanguagesSelected(languages: ArrayList<Language>)
    }

    private lateinit var mAdapterChoose: LanguageChooseListAdapter
    private var mOnDialogPopupSelectionListener: OnDialogPopupSelectionListener? = null
    /**
     * Full list from the arguments; the search filter always works against it, so clearing the
     * query brings every entry back.
     */
    private var languageList: ArrayList<Language> = arrayListOf()
    /**
     * Languages preselected in multiple-choice mode, handed to the adapter once when the view is
     * built.
     */
    private var selectedLanguages: ArrayList<Language> = arrayListOf()
    private var selectedLanguage: Language? = null
    /**
     * Null until parseBundle reads it; newInstance always writes the key, so a dialog built there
     * has it set by the end of onCreate.
     */
    private var isMultipleChoice: Boolean? = null
    /**
     * Holds the search subscription so onDestroyView can stop it.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    companion object {
        private val SELECTED_LANGUAGES = "DialogLanguageListFragment.SELECTED_LANGUAGES"
        private val SELECTED_LANGUAGE = "DialogLanguageListFragment.SELECTED_LANGUAGE"
        private val LANGUAGE_LIST = "DialogLanguageListFragment.LANGUAGE_LIST"
        private val IS_MULTIPLE_CHOICE = "DialogLanguageListFragment.IS_MULTIPLE_CHOICE"
        private val IS_CANCELABLE = "DialogLanguageListFragment.IS_CANCELABLE"
        val TAG: String = DialogLanguageListFragment::class.java.name

        // Builds the dialog with newInstance and shows it at once under the tag "loading",
        // returning the instance so the caller can dismiss it later.
        fun showInstance(fragmentManager: FragmentManager, languageList: ArrayList<Language>, selectedLanguage: Language?, selectedLanguages: ArrayList<Language> , isCancelable: Boolean, isMultipleChoice: Boolean, listener: DialogLanguageListFragment.OnDialogPopupSelectionListener?): DialogLanguageListFragment {
            val df = DialogLanguageListFragment.newInstance(languageList, selectedLanguage, selectedLanguages, isCancelable, isMultipleChoice, listener)
            df.show(fragmentManager, "loading")
            return df
        }

        fun newInstance(languageList: ArrayList<Language>, selectedLanguage: Language?, selectedLanguages: ArrayList<Language>, isCancelable: Boolean, isMultipleChoice: Boolean, listener: DialogLanguageListFragment.OnDialogPopupSelectionListener?): DialogLanguageListFragment {
            val bundle = Bundle()
            val fragment = DialogLanguageListFragment()
            bundle.putParcelableArrayList(LANGUAGE_LIST, languageList)
            bundle.putParcelable(SELECTED_LANGUAGE, selectedLanguage)
            bundle.putParcelableArrayList(SELECTED_LANGUAGES, selectedLanguages)
            bundle.putBoolean(IS_CANCELABLE, isCancelable)
            bundle.putBoolean(IS_MULTIPLE_CHOICE, isMultipleChoice)
            // The listener lives only on this instance, not in the bundle. If the system recreates
            // the fragment, onCreate takes it back from the parent fragment.
            fragment.mOnDialogPopupSelectionListener = listener
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state, the dialog takes back the screen that shows it as listener.
        if (mOnDialogPopupSelectionListener == null) mOnDialogPopupSelectionListener = parentFragment as? OnDialogPopupSelectionListener
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)
        // Arguments are read first and saved state second, so any key present in both takes its
        // value from saved state.
        parseBundle(arguments)
        parseBundle(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_language_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps never close the dialog; the back key closes it only when isCancelable, as
        // set by parseBundle, is true.
        getDialog()?.setCanceledOnTouchOutside(false)
        getDialog()?.setCancelable(isCancelable)
        getDialog()?.window?.setBackgroundDrawableResource(R.drawable.background_dialog_alert)
        getDialog()?.window?.requestFeature(Window.FEATURE_NO_TITLE)

            languagesTitle = view.findViewById(R.id.languagesTitle)
            recyclerView = view.findViewById(R.id.reciclerView)
            searchLanguage = view.findViewById(R.id.searchLanguage)
            view.findViewById<View>(R.id.cancel).setOnClickListener(this)
            view.findViewById<View>(R.id.done).setOnClickListener(this)
            // The adapter gets the initial selection and tracks it from here on; a missing
            // multiple-choice flag counts as single choice.
            mAdapterChoose = LanguageChooseListAdapter(context, languageList, selectedLanguage, selectedLanguages, isMultipleChoice ?: false, null)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = mAdapterChoose

            subscribeFormValidation(searchLanguage)
            //add bold
            languagesTitle.setTypeface(languagesTitle.getTypeface(), Typeface.BOLD)
            languagesTitle.setText(getString(R.string.languages))

    }

    private fun parseBundle(bundle: Bundle?) {
        if (bundle == null)
            return

        if (bundle.containsKey(SELECTED_LANGUAGE)) {
            selectedLanguage =  bundle.getParcelable(SELECTED_LANGUAGE)
        }

        if (bundle.containsKey(LANGUAGE_LIST)) {
            languageList =  bundle.getParcelableArrayList(LANGUAGE_LIST)!!
        }

        if (bundle.containsKey(SELECTED_LANGUAGES)) {
            selectedLanguages =  bundle.getParcelableArrayList(SELECTED_LANGUAGES)!!
        }

        if (bundle.containsKey(IS_CANCELABLE)) {
            isCancelable =  bundle.getBoolean(IS_CANCELABLE)
        }

        if (bundle.containsKey(IS_MULTIPLE_CHOICE)) {
            isMultipleChoice =  bundle.getBoolean(IS_MULTIPLE_CHOICE)
        }

    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, once the dialog exists, and stretches its window to fill the
        // screen.
        getDialog()?.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        // clear disposes the search observer but leaves the container usable, so a recreated view
        // can subscribe again from onViewCreated.
        mSubscriptions.clear()
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cancel -> {
                if (getDialog() != null)
                    getDialog()?.dismiss()
            }

            // The dialog is dismissed first, and the listener is told about the choice afterwards.
            R.id.done -> {
                if (getDialog() != null)
                    getDialog()?.dismiss()
                if(isMultipleChoice!!){
                    mOnDialogPopupSelectionListener?.onLanguagesSelected(mAdapterChoose.multipleSelection)
                } else {
                    // Single choice also reads the adapter's selection and takes its first entry,
                    // which replaces any value set by onItemClick; with nothing selected, no
                    // callback is made.
                    selectedLanguage = mAdapterChoose.multipleSelection.firstOrNull()
                    if(selectedLanguage != null) {
                        mOnDialogPopupSelectionListener?.onLanguageSelected(selectedLanguage!!)
                    }
                }
            }
        }
    }

    override fun onScroll(view: View, position: Int) {

    }

    /**
     * Stores the tapped item, though done overwrites it from the adapter before reporting.
     */
    override fun onItemClick(view: View, position: Int, item: Language) {
        selectedLanguage = item
    }

    override fun onItemLongClick(view: View, position: Int, item: Language) {

    }

    override fun onScrollEnd(view: View, position: Int, last: Language) {

    }
    fun subscribeFormValidation(searchUsers: SearchView) {
        // skip(1) drops the query the binding emits on subscribe, so nothing is filtered before
        // the user types. debounce waits 300 ms after the last change, so typing "por" quickly
        // yields one filter pass. observeOn moves delivery to the UI scheduler, where the adapter
        // is updated.
        val stringObservable = RxSearchView.queryTextChanges(searchUsers)
                .skip(1)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(Injection.provideSchedulerProvider().ui())
                .map { it.toString() }

        val s = object : DisposableObserver<String>() {
            override fun onError(e: Throwable) {}

            // An empty query restores the full list. Otherwise it keeps entries whose name
            // contains the query, ignoring case, so "EN" keeps "English" and "French"; a language
            // with a null name is dropped.
            override fun onNext(s: String) {
                if (s.isEmpty()) {
                    mAdapterChoose?.update(languageList)
                } else {
                    val filtered = languageList.filter { t -> t.name?.contains(s, true) == true } as ArrayList<Language>
                    mAdapterChoose?.update(filtered)
                }
            }

            override fun onComplete() {}
        }

        stringObservable.subscribe(s)
        // Added to the container so onDestroyView can dispose it.
        mSubscriptions.add(s)
    }
}
