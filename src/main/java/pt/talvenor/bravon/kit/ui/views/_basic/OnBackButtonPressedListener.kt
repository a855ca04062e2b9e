/*
 * Separates hardware back-button presses from the toolbar's back action.
 */
package pt.talvenor.bravon.kit.ui.views._basic

interface OnBackButtonPressedListener{
    fun buttonBack()
    fun toolBarBack()
}
