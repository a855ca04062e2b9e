package pt.talvenor.bravon.kit.ui.adapter._basic

import androidx.fragment.app.Fragment

interface DynamicFragmentPagerAdapterProtocol {
    fun initViews(): ArrayList<DynamicFragmentPagerAdapter.DynamicPager>
    fun getItemByType(type: String): Fragment
    fun getViewsTypes(): ArrayList<DynamicFragmentPagerAdapter.DynamicPager>
}
