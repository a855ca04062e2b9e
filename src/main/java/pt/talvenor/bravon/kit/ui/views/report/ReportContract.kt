/*
 * Defines the report screen's contract: the view shows the comment, toggles its send action and
 * reacts to a successful report, while the presenter validates the typed text and submits it.
 */
package pt.talvenor.bravon.kit.ui.views.report

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

public class ReportContract {
    interface View : BaseView<ReportContract.Presenter> {
        fun setSendButtonStatus(enabled: Boolean)
        fun initView(comment: Comment)
        fun addReportSuccess()
    }

    interface Presenter : BasePresenter {
        fun subscribeFormValidation(reportText: EditTextForm)
        fun addReport(message: String)
    }
}
