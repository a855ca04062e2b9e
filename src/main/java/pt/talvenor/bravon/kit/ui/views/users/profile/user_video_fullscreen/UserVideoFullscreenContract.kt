/*
 * Empty MVP contract for the full-screen video screen; only the base view and presenter members
 * apply.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_video_fullscreen

import pt.talvenor.bravon.kit.ui.views._basic.BasePresenter
import pt.talvenor.bravon.kit.ui.views._basic.BaseView

class UserVideoFullscreenContract {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
