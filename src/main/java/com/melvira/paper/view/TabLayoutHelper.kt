package com.melvira.paper.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * With auto adjust on, the tabs (set up from viewPager by the caller) are fixed when they all fit
 * the width of the TabLayout and scrollable otherwise.
 */
class TabLayoutHelper(private val tabLayout: TabLayout, private val viewPager: ViewPager) {

    fun setAutoAdjustTabModeEnabled(enabled: Boolean) {
        if (enabled) {
            tabLayout.post { adjustTabMode() }
        }
    }

    private fun adjustTabMode() {
        val strip = tabLayout.getChildAt(0) as? ViewGroup ?: return
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var tabsWidth = 0
        for (i in 0 until strip.childCount) {
            val tab = strip.getChildAt(i)
            tab.measure(unspecified, unspecified)
            tabsWidth += tab.measuredWidth
        }
        val width = tabLayout.width - tabLayout.paddingLeft - tabLayout.paddingRight
        tabLayout.tabMode = if (tabsWidth <= width) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
    }
}
