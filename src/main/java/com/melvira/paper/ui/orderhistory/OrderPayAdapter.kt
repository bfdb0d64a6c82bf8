/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, and takes the page
 * count from the list size.
 */
package com.melvira.paper.ui.orderhistory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class OrderPayAdapter(
    var list: List<Fragment>,
    fm: FragmentManager
) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

}
