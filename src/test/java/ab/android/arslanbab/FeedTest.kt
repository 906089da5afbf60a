/*
 * Drives the main feed end to end against the local API server: the first page and categories,
 * paging by scrolling, search, price sort, pull-to-refresh and the push-registration switch. Each
 * test starts from startApp, so the first page is already shown. It then waits on the adapter's
 * counts, which the tests' data fixes at 10 per page and 11 in all.
 */
package ab.android.arslanbab

import ab.android.arslanbab.utils.PreferencesManager
import ab.android.arslanbab.view.MainActivity
import android.view.View
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedTest : AppTest() {
    /**
     * Scrolls to the content's full height, the position the tests use to make the feed ask for
     * its next page.
     */
    private fun scrollToBottom(activity: MainActivity) {
        val scroll = activity.view<NestedScrollView>(R.id.main_nestedscroll)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
    }

    @Test
    fun feedShowsCategoriesAndPagesToTheEnd() {
        val activity = startApp()
        waitUntil { activity.view<RecyclerView>(R.id.main_categories_recyclerview).adapter?.itemCount == 2 }
        assertEquals("Ad 11 house", texts(activity).first())
        scrollToBottom(activity)
        waitUntil { ads(activity) == 11 }
        assertEquals(View.GONE, activity.view<ProgressBar>(R.id.page_progress).visibility)
        assertEquals(View.GONE, activity.view<ProgressBar>(R.id.ads_progress).visibility)
    }

    @Test
    fun searchListsTheFoundAds() {
        val activity = startApp()
        activity.tapMenu(R.id.client_main_toolbar, R.id.action_search)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.search_view).visibility)
        // The query is upper-case while the texts contain lower-case "house", so the search is
        // expected to ignore case.
        activity.search(R.id.search_view, "HOUSE")
        waitUntil { ads(activity) == 6 }
        assertTrue(texts(activity).all { it.contains("house") })
    }

    @Test
    fun sortByPriceKeepsTheOrderAcrossPages() {
        val activity = startApp()
        activity.tapMenu(R.id.client_main_toolbar, R.id.action_sort)
        tapInDialog(R.id.sort_bottom_asc)
        // The test also waits on the first price: after the ascending sort the first ad must be
        // the cheapest, price 0, not just any page of 10.
        waitUntil { ads(activity) == 10 && prices(activity).first() == 0 }
        scrollToBottom(activity)
        waitUntil { ads(activity) == 11 }
        assertEquals(prices(activity).sorted(), prices(activity))
    }

    @Test
    fun pullToRefreshGoesBackToThePlainList() {
        val activity = startApp()
        activity.search(R.id.search_view, "car")
        waitUntil { ads(activity) == 5 }
        activity.pullToRefresh(R.id.client_main_swiperefresh)
        waitUntil { ads(activity) == 10 }
        assertEquals("Ad 11 house", texts(activity).first())
    }

    @Test
    fun pushRegistrationFollowsTheSwitch() {
        val activity = startApp()
        waitUntil { server.registrations.size == 1 }
        val switch = header(activity).findViewById<SwitchMaterial>(R.id.notification_switch)
        assertTrue(switch.isChecked)
        switch.performClick()
        // The switch does not add a registration; it is expected to update the same one to active
        // false.
        waitUntil { !server.registrations.values.single().get("active").asBoolean }
        assertFalse(PreferencesManager(activity).notif)
    }
}
