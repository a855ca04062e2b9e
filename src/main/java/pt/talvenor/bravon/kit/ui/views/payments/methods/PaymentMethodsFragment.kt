/*
 * Shows the user's saved credit cards in a swipe-to-refresh list and leaves all loading to the
 * presenter it gets from BaseFragment. initList builds the adapter; the presenter's onViewInit
 * calls it with an empty list. addToList, setList and showList all rely on that adapter existing,
 * while showNoContent checks for it first. A pull gesture or a successful return from the add-card
 * screen reloads with forceRefresh true, which replaces the cards; an initial load appends them
 * instead. Tapping a card passes it to the hosting PaymentMethodsActivity as its result.
 */
package pt.talvenor.bravon.kit.ui.views.payments.methods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.payments.CreditCardListAdapter
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.payments.methods.card.PaymentAddCardActivity

class PaymentMethodsFragment : BaseFragment<PaymentMethodsContract.Presenter>(), PaymentMethodsContract.View, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnListTypeAdapterListener<CreditCard> {

    private lateinit var mAdapter: CreditCardListAdapter

    private lateinit var creditCardListRefresh: SwipeRefreshLayout
    private lateinit var creditCardList: RecyclerView

    /**
     * Total count reported with the most recent addToList or setList call.
     */
    private var totalShopItems: Int = 0
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Declares that this fragment contributes items to the options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payments_methods_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        creditCardListRefresh = view.findViewById(R.id.creditCardListRefresh)
        creditCardList = view.findViewById(R.id.creditCardList)

        creditCardListRefresh.setOnRefreshListener(this)
        creditCardListRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        view.findViewById<View>(R.id.addCreditCardButton).setOnClickListener(this)

        // Called last, so the lateinit view fields are already assigned if the base class triggers
        // a callback such as initList.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // REQUEST_CODE lets onActivityResult recognise the return from this screen.
            R.id.addCreditCardButton     -> { startActivityForResult(PaymentAddCardActivity.initIntent(context), PaymentAddCardActivity.REQUEST_CODE) }
        }
    }


    override fun showNoContent(isOnline: Boolean) {
        // The guard avoids reading the lateinit mAdapter before initList has created it; emptying
        // it drops any cards shown earlier.
        if (::mAdapter.isInitialized) mAdapter.update(ArrayList())
        creditCardList.visibility = View.GONE
    }

    override fun initList(list: ArrayList<CreditCard>) {
        creditCardList.visibility = View.VISIBLE

        mAdapter = CreditCardListAdapter(context, list, this)
        val mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val itemDecoration = DividerItemDecoration(creditCardList.context, mLayoutManager.orientation)
        // The !! throws if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(ResourcesCompat.getDrawable(resources, R.drawable.spr_horizontal_grey, null)!!)

        creditCardList.layoutManager = mLayoutManager
        creditCardList.adapter = mAdapter

        creditCardList.addItemDecoration(itemDecoration)

        // With the empty list passed by onViewInit, itemCount is 0, so the first load runs without
        // forceRefresh and its results arrive through addToList.
        if(mAdapter.itemCount == 0)
            presenter?.loadList(false)
    }
    override fun showList() { creditCardList.visibility = View.VISIBLE; if(mAdapter.itemCount == 0) presenter?.loadList(false) }
    /**
     * Appends the cards to those already shown, whereas setList below replaces them.
     */
    override fun addToList(list: ArrayList<CreditCard>, total: Int) { creditCardList.visibility = View.VISIBLE; this.totalShopItems = total; mAdapter.addItems(list); }
    override fun setList(list: ArrayList<CreditCard>, total: Int) { creditCardList.visibility = View.VISIBLE; this.totalShopItems = total; mAdapter.update(list); }

    override fun setRefreshing(enabled: Boolean) { creditCardListRefresh.isRefreshing = enabled }

    /** SwipeRefreshLayout.OnRefreshListener **/
    override fun onRefresh() { presenter?.loadList(true) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both codes must match, so cancelling the add-card screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PaymentAddCardActivity.REQUEST_CODE) {
            creditCardListRefresh.isRefreshing = true
            presenter?.loadList(true)
        }
    }

    /**
     * Requires the host to be PaymentMethodsActivity; under any other host the cast throws.
     */
    override fun onItemClick(view: View, position: Int, item: CreditCard) { (activity as PaymentMethodsActivity).setResultSuccess(item) }
    override fun onItemLongClick(view: View, position: Int, item: CreditCard) { }


    override fun onScroll(view: View, position: Int) { }
    override fun onScrollEnd(view: View, position: Int, last: CreditCard) { }

    companion object {

        val TAG: String = PaymentMethodsFragment::class.java.name

        /**
         * Arguments are an empty Bundle; the fragment reads no arguments.
         */
        fun newInstance(): PaymentMethodsFragment {

            val args = Bundle()

            val fragment = PaymentMethodsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
