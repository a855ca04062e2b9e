/*
 * Immutable holder pairing a fragment with a tag and a title. The extension properties at the
 * bottom give Kotlin callers property syntax over the getters.
 */
package pt.talvenor.bravon.kit.ui.views._basic

import androidx.fragment.app.Fragment

class FragmentMenuTab(
    private val fragment: Fragment,
    private val tag: String,
    private val title: String) {

    fun getFragment(): Fragment {
        return fragment
    }

    fun getTag(): String {
        return tag
    }

    fun getTitle(): String {
        return title
    }
}

val FragmentMenuTab.fragment: Fragment get() = getFragment()
val FragmentMenuTab.tag: String get() = getTag()
val FragmentMenuTab.title: String get() = getTitle()
