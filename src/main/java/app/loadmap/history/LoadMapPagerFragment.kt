/*
 * Shows two pages under a tab strip: page 0 is SweepHistoryFragment with the saved-map title and
 * page 1 is HistoryMapFragment with the map-history title. onCreateView inflates the layout,
 * installs the inner adapter and then attaches TabLayoutMediator, which names each tab through the
 * position switch, so the adapter's page count and the titled positions must stay in step.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.LoadMapBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Fragment for loading maps
 * This fragment contains 2 tabs
 * - Saved Map Tab (TabPagerAdapter.createFragment)
 * - History Map Tab
 */
class LoadMapPagerFragment : Fragment() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = LoadMapBinding.inflate(inflater, container, false)
        tabLayout = binding.tabLayout
        viewPager = binding.viewPager
        // With swiping turned off, pages change only when a tab is tapped.
        viewPager.isUserInputEnabled = false
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The adapter must be set before attach below, which reads its item count to build the
        // tabs.
        viewPager.adapter = TabPagerAdapter()
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            when (position) {
                0 -> tab.text = resources.getString(R.string.fragment_load_map_text_saved_map)
                1 -> tab.text = resources.getString(R.string.fragment_load_map_text_map_history)
            }
        }.attach()
        return binding.root
    }

    inner class TabPagerAdapter : FragmentStateAdapter(this) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> SweepHistoryFragment()
                1 -> HistoryMapFragment()
                else -> SweepHistoryFragment()
            }
        }
    }
}
