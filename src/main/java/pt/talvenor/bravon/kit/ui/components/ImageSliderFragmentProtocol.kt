/*
 * Callbacks a host receives from the image slider: clicks, page changes and end.
 */
package pt.talvenor.bravon.kit.ui.components

interface ImageSliderFragmentProtocol {

    fun onClick()

    fun sliderReachEnd()

    fun setPage(page: Int)

}
