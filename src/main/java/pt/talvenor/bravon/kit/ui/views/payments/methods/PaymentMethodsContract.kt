package pt.talvenor.bravon.kit.ui.views.payments.methods

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CreditCard
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

/**
 * Interface between the UI contained in [PaymentMethodsFragment] and the business logic
 * implemented in the respective [PaymentMethodsPresenter].
 */
class PaymentMethodsContract {

    interface View : BaseView<Presenter> {

        /**
         * initList, setList and addToList differ in intent. setList replaces the shown cards,
         * addToList appends them, and total carries the overall count.
         */
        fun initList(list: ArrayList<CreditCard>)
        fun showList()
        fun addToList(list: ArrayList<CreditCard>, total: Int)
        fun setList(list: ArrayList<CreditCard>, total: Int)
        /**
         * isOnline lets the view tell an offline empty state apart from having no cards.
         */
        fun showNoContent(isOnline: Boolean)
        fun setRefreshing(enabled: Boolean)
    }

    interface Presenter : BasePresenter {

        /**
         * forceRefresh asks for a fresh load rather than reusing what is already loaded.
         */
        fun loadList(forceRefresh: Boolean)
    }
}
