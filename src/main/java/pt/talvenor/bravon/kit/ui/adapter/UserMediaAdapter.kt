/*
 * Feeds a fragment pager with a user's media: one image page per entry in user.images, then a
 * video page when user.video is set. With neither images nor video, it shows a single page for
 * user.image. getItem and getCount share this layout, and video clicks from the video fragment
 * reach the listener through onClicked.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserMediaImageFragment
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserMediaVideoFragment

class UserMediaAdapter(private val context: Context?, fm: FragmentManager, var user: User
                       , private val isOwner: Boolean, private val listener: UserMediaAdapterProtocol)
    : FragmentStatePagerAdapter(fm), UserMediaVideoFragment.UserMediaVideoFragmentProtocol {

    var fragmentVideo: UserMediaVideoFragment? = null

    /**
     * Example: three images plus a video give four pages, with positions 0–2 as images and 3 as
     * the video. A video with no images gives one page, the video at position 0.
     */
    override fun getItem(position: Int): Fragment {
        //User Media Image
        if (user.video == null && user.images?.size ?: 0 == 0) return UserMediaImageFragment.newInstance(user.image?.url ?: "")

        //User Media Video
        if (user.video != null && position == (user.images?.size ?: 0)) {
            // Creates the video fragment once, reuses it on later calls and registers this adapter
            // as its click listener.
            if (fragmentVideo == null) {
                fragmentVideo = UserMediaVideoFragment.newInstance(user.video?.url ?: "")
                fragmentVideo?.listener = this
            }
            return fragmentVideo!!
        }

        return UserMediaImageFragment.newInstance(user.images?.get(position)?.url ?:"")
    }

    override fun getCount(): Int {
        Log.e("COUNT", "" + ((if (user.video != null) user.images?.size?.plus(1) else user.images?.size) ?: 1))
        return if ((if (user.video != null) (user.images?.size ?: 0) + 1 else user.images?.size) ?: 0 > 0)
            (if (user.video != null) (user.images?.size ?: 0) + 1 else user.images?.size) ?: 0 else 1
    }

    interface UserMediaAdapterProtocol{
        fun onVideoClicked()
    }

    override fun onClicked() {
        listener.onVideoClicked()
    }
}
