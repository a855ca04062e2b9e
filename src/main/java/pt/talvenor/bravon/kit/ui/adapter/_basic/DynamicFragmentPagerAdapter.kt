package pt.talvenor.bravon.kit.ui.adapter._basic

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class DynamicFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), DynamicFragmentPagerAdapterProtocol {

    class DynamicPager(var id: Int, var type: String)

    private var items: ArrayList<DynamicPager>

    init {
        items = getViewsTypes()
    }

    final override fun getViewsTypes(): ArrayList<DynamicPager> {
        return initViews()
    }

    fun getTypeByPosition(position: Int): String {
        if (position < items.size)
            return items[position].type
        else
            return ""
    }

    override fun getItem(position: Int): Fragment {
        return getItemByType(getTypeByPosition(position))
    }

    override fun getCount(): Int {
        return items.size
    }
}
