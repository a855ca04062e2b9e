/*
 * Fragment that shows a multi-select list of countries and a "my leads" check box. It asks the
 * presenter for the first page when the list is empty and for further pages when scrolling reaches
 * the end, until the loaded count reaches the total. The save menu action returns the chosen
 * country codes and the flag to the activity as RESULT_OK. initList must run before any method
 * that uses the adapter.
 */
package pt.talvenor.bravon.kit.ui.views.games.game_crosselling.crosselling_detail.lead_list.lead_filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.NationalityChooseListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment

class LeadFiltersFragment : BaseFragment<LeadFiltersContract.Presenter>(),
    LeadFiltersContract.View,
    OnListTypeAdapterListener<Country>,
    View.OnClickListener {
    /**
     * Created in initList. showList, onScrollEnd, addToList, setList and save use it without
     * checking, and setData checks isInitialized first.
     */
    private lateinit var mAdapterChoose: NationalityChooseListAdapter

    lateinit var filterListLeads: RecyclerView
    lateinit var selectedImage: ImageView

    /**
     * Handed to the adapter when it is created, and replaced by setData.
     */
    var selectedNationalities: ArrayList<Country> = ArrayList()
    var isMyLeads: Boolean = false
    /**
     * The last total the list methods received, compared with the loaded count to decide whether
     * to page.
     */
    var totalCountries: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        val view = inflater.inflate(R.layout.fragment_lead_filters, container, false)
        // Without this, onCreateOptionsMenu is never called and the save action does not appear.
        setHasOptionsMenu(true)
        return view
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        // Views are bound here because setData and initList use selectedImage and filterListLeads.
        filterListLeads = view.findViewById(R.id.filterListLeads)
        selectedImage = view.findViewById(R.id.selectedImage)
        view.findViewById<android.view.View>(R.id.myLeadLayout).setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setData(countries: ArrayList<Country>, isMyLeads: Boolean) {
        this.selectedNationalities = countries
        // Before the adapter exists, initList picks up the selection from selectedNationalities
        // instead.
        if (::mAdapterChoose.isInitialized) mAdapterChoose.selectedList = countries
        this.isMyLeads = isMyLeads
        selectedImage.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if (isMyLeads) R.drawable.ic_check_box_selected
                else R.drawable.ic_check_box_unselected
            )
        )
    }

    override fun initList(countryList: ArrayList<Country>, total: Int) {
        mAdapterChoose = NationalityChooseListAdapter(
            context, countryList, null,
            selectedNationalities, true, null
        )
        filterListLeads.setHasFixedSize(true)
        filterListLeads.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        filterListLeads.adapter = mAdapterChoose
        totalCountries = total

        // An empty starting list triggers the first request: index 0, 30 items.
        if (countryList.size == 0) {
            presenter?.loadCountries(0, 30, false)
        }
    }

    override fun showList() {
        // Loads the first page only if nothing is loaded yet, for example after coming back
        // online.
        if (mAdapterChoose.getItemCount() == 0) {
            presenter?.loadCountries(0, 30, false)
        }
    }

    override fun onItemClick(view: android.view.View, position: Int, item: Country) {}

    override fun onItemLongClick(view: android.view.View, position: Int, item: Country) {}

    override fun onScroll(view: android.view.View, position: Int) {}

    override fun onScrollEnd(view: android.view.View, position: Int, last: Country) {
        // A total of -1 means the server did not report how many countries exist
        if (mAdapterChoose.getItemCount() < totalCountries || totalCountries == -1) {
            presenter?.loadCountries(
                mAdapterChoose.getItemCount(),
                21,
                false
            )
        }
    }

    /**
     * Appends the page. setList below replaces the contents instead.
     */
    override fun addToList(countryList: ArrayList<Country>, total: Int) {
        totalCountries = total
        mAdapterChoose.addItems(countryList)
    }

    override fun setList(countryList: ArrayList<Country>, total: Int) {
        totalCountries = total
        mAdapterChoose.update(countryList)
    }

    override fun getTotal(): Int {
        return totalCountries
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_ok, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Still returns the superclass result after saving.
        if (item.itemId == R.id.actionSave) {
            save()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.myLeadLayout -> {
                // Picks the icon for the toggled value before flipping the flag: false shows the
                // selected box, then becomes true.
                selectedImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        if (isMyLeads.not()) R.drawable.ic_check_box_selected
                        else R.drawable.ic_check_box_unselected
                    )
                )
                isMyLeads = isMyLeads.not()
            }
        }
    }

    private fun save() {
        val list: ArrayList<String> = ArrayList()
        // A selected country with a null code contributes "".
        for (item in mAdapterChoose.getMultipleSelection()) {
            list.add(item.code ?: "")
        }
        val intent = Intent()
        // The result extras use this fragment's key constants, which are different strings from
        // LeadFiltersActivity's.
        intent.putExtra(SELECTED_COUNTRIES, list)
        intent.putExtra(IS_MY_LEADS, isMyLeads)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    companion object {
        val TAG: String = LeadFiltersFragment::class.java.name
        val SELECTED_COUNTRIES: String = "LeadFiltersFragment.SELECTED_COUNTRIES"
        val IS_MY_LEADS: String = "LeadFiltersFragment.IS_MY_LEADS"
        /**
         * Takes no arguments, so the returned bundle is empty.
         */
        fun newInstance(): LeadFiltersFragment {
            val bundle = Bundle()
            val fragment = LeadFiltersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
