/*
 * Supplies the two pages of a pager for filling in a profile at start: a profile picture page and
 * a mood faces page. getItem builds each fragment. instantiateItem runs for new and restored
 * fragments alike, and gives any page that lacks a presenter a new one built from the shared user
 * and from Injection providers. The page constants in the companion object tie getItem,
 * instantiateItem and getCount together, so all three must change together.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.moodFaces.StartFillMoodFacesContract
import pt.talvenor.bravon.kit.ui.views.startFillProfile.moodFaces.StartFillMoodFacesFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.moodFaces.StartFillMoodFacesPresenter
import pt.talvenor.bravon.kit.ui.views.startFillProfile.profilePicture.StartFillProfilePictureContract
import pt.talvenor.bravon.kit.ui.views.startFillProfile.profilePicture.StartFillProfilePictureFragment
import pt.talvenor.bravon.kit.ui.views.startFillProfile.profilePicture.StartFillProfilePicturePresenter

class StartFillProfilePageAdapter(private val context: Context?, fm: FragmentManager, private val user: User) :
  FragmentPagerAdapter(fm) {

    companion object {
        val PAGE_PROFILE_PICTURE = 0
        val PAGE_MOOD_FACES = 1
    }

    override fun getCount(): Int {
        // Must equal the number of page constants, because the pager asks only for positions below
        // this count and so never reaches getItem's fallback branch while it stays 2.
        return 2
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        // A fragment from getItem, or one the FragmentManager restored (which skips getItem), gets
        // its presenter here; the presenter is not stored, and a kept fragment keeps its own.
        if (item is BaseFragment<*> && item.presenter == null) {
            // Both the position and the fragment's type must match, so a fragment of another type
            // at either position is returned without a presenter.
            if (position == PAGE_PROFILE_PICTURE && item is StartFillProfilePictureContract.View) {
                StartFillProfilePicturePresenter(item, Injection.provideSchedulerProvider(), user)
            } else if (position == PAGE_MOOD_FACES && item is StartFillMoodFacesContract.View) {
                // The mood faces page also needs user and upload managers built from context,
                // which may be null here and is passed on as it is.
                StartFillMoodFacesPresenter(item
                        , Injection.provideUserManager(context)
                        , Injection.provideUploadManager(context)
                        , Injection.provideSchedulerProvider()
                        , user)
            }
        }
        return item
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            PAGE_PROFILE_PICTURE -> StartFillProfilePictureFragment.newInstance()
            PAGE_MOOD_FACES -> StartFillMoodFacesFragment.newInstance()
            else -> Fragment()
        }
    }

}
