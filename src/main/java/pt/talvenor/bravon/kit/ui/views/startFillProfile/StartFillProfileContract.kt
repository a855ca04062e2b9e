/*
 * Pairs a paging view that can move to a next or previous page with a presenter that keeps one
 * optional image path.
 */
package pt.talvenor.bravon.kit.ui.views.startFillProfile

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class StartFillProfileContract {

    interface View : BaseView<Presenter> {
        fun onNextPage()

        fun onPrevPage()
    }

    interface Presenter : BasePresenter {

        val userImage: String?

        fun holdUserImage(path: String?)
    }
}
