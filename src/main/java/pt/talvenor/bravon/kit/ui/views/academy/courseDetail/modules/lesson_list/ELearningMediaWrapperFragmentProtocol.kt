package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list

/**
 * Callbacks for reporting the end of playback and for switching between fullscreen and portrait.
 */
interface ELearningMediaWrapperFragmentProtocol {
    /**
     * It defines what happens when the media finished.
     *
     * @param index    Index of the current position
     */
    fun mediaDidEnd(index: Int)

    fun goToFullscreen()

    fun setPortrait()
}
