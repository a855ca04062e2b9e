/*
 * Declares the contract between the comments list screen and its presenter. The view shows and
 * pages a game event's comments and reflects added or removed comments, refresh state and whether
 * the send button is enabled. The presenter loads pages, adds and deletes comments, validates
 * input and checks ownership.
 */
package pt.talvenor.bravon.kit.ui.views.comments

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Comment
import pt.talvenor.bravon.core.kit.domain.entity.GameEvent
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class CommentsListContract {
    interface View : BaseView<Presenter> {

        fun initList(gameEvent: GameEvent)

        fun setList(list: ArrayList<Comment>, total: Int)

        fun addToList(list: ArrayList<Comment>, total: Int)

        fun showList()

        fun showNoContent(isOnline: Boolean)

        fun addCommentSuccess(item: Comment)

        fun removeCommentSuccess(item: Comment)

        fun setRefreshing(isActive: Boolean)

        fun setSendButtonStatus(isEnabled: Boolean)
    }

    interface Presenter : BasePresenter {

        fun loadList(index: Int, offset: Int, error: Boolean)

        fun addComment(commentText: String)

        /**
         * The id is nullable, so implementations must handle a comment that has no id.
         */
        fun deleteComment(commentId: String?)

        fun subscribeFormValidation(commentText: EditTextForm)

        fun isCommentOwner(comment: Comment): Boolean
    }
}
