/*
 * Walks through the app's screens as a user would. It covers the drawer's entries, a category's
 * list with search, sort and refresh, and the ad details with their dial, WhatsApp and
 * image-viewer actions. It also covers the add button's choices and the back-button rules. Each
 * step waits on what the next screen shows, since replies arrive on the main looper.
 */
package ab.android.arslanbab

import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.view.AboutUsFragment
import ab.android.arslanbab.view.CategoryAdsFragment
import ab.android.arslanbab.view.ClientMainFragment
import ab.android.arslanbab.view.ImageFullFragment
import ab.android.arslanbab.view.MainActivity
import ab.android.arslanbab.view.NewAdActivity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class ScreensTest : AppTest() {
    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /**
     * The row must already be laid out: findViewHolderForAdapterPosition returns null otherwise,
     * and !! throws.
     */
    private fun tapRow(activity: MainActivity, list: Int, position: Int) {
        activity.view<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.tap()
    }

    private fun openFromDrawer(activity: MainActivity, entry: Int) {
        header(activity).findViewById<View>(entry).tap()
    }

    @Test
    fun drawerOpensEachScreen() {
        val activity = startApp()
        val drawer = activity.view<DrawerLayout>(R.id.main_drawerlayout)
        // Passing false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        openFromDrawer(activity, R.id.close_drawer_img)
        // the slide runs in the draw pass, which the looper alone does not run here
        waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }

        openFromDrawer(activity, R.id.for_ad_layout)
        waitUntil { text(activity, R.id.add_text) == "Advertise text" }
        // Back pops each fragment screen, and settle lets the transaction run before the next
        // entry is tapped.
        activity.onBackPressed()
        settle()
        openFromDrawer(activity, R.id.about_layout)
        waitUntil { text(activity, R.id.aboutus_text) == "About text" }
        activity.onBackPressed()
        settle()
        openFromDrawer(activity, R.id.developers_layout)
        activity.view<View>(R.id.developers_phone).tap()
        // nextStarted reads the next activity start that Robolectric recorded, here a dial intent.
        assertEquals(Intent.ACTION_DIAL, nextStarted().action)
        activity.onBackPressed()
        settle()
        openFromDrawer(activity, R.id.categories_layout)
        waitUntil { activity.findViewById<RecyclerView>(R.id.categories_recyclerview)?.adapter?.itemCount == 2 }
        // Row 1 of the categories list is expected to be Houses, the toolbar title checked next.
        tapRow(activity, R.id.categories_recyclerview, 1)
        waitUntil { activity.findViewById<Toolbar>(R.id.categoryads_toolbar)?.title == "Houses" }
        activity.onBackPressed()
        settle()
        // Two backs: one leaves the category's ads, the other the categories list.
        activity.onBackPressed()
        settle()
        openFromDrawer(activity, R.id.share_layout)
        // Share goes through a chooser, so the real send intent sits in its EXTRA_INTENT; the text
        // ends with the app's package id.
        val share = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=ab.android.arslanbab"))
        openFromDrawer(activity, R.id.all_ads_layout)
        // All ads returns to the feed with the back stack emptied.
        waitUntil { top(activity) is ClientMainFragment && activity.supportFragmentManager.backStackEntryCount == 0 }
    }

    @Test
    fun categoryAdsWithSearchSortAndRefresh() {
        val activity = startApp()
        waitUntil { activity.view<RecyclerView>(R.id.main_categories_recyclerview).adapter?.itemCount == 2 }
        tapRow(activity, R.id.main_categories_recyclerview, 0)
        val list = R.id.categoryads_recyclerview
        waitUntil { activity.findViewById<View>(list) != null && ads(activity, list) == 5 }
        assertEquals("Cars", activity.view<Toolbar>(R.id.categoryads_toolbar).title)
        assertTrue(top(activity) is CategoryAdsFragment)
        // Within Cars only Ad 10 car contains "ad 1".
        activity.search(R.id.category_ads_searchview, "ad 1")
        waitUntil { texts(activity, list) == listOf("Ad 10 car") }
        activity.tapMenu(R.id.categoryads_toolbar, R.id.action_sort)
        tapInDialog(R.id.sort_bottom_desc)
        // Prices descend over the whole category with 0 last; the sort shows all five again rather
        // than the search result.
        waitUntil { prices(activity, list) == listOf(5000, 2000, 1500, 1500, 0) }
        val sorted = adsAdapter(activity, list).ads.toList()
        activity.pullToRefresh(R.id.category_ads_swipe)
        // a page asked for before the refresh, answered after it
        val stale = AdsResponse(25, server.url + "ads/by/category/1/with_pagination?page=3", ArrayList(sorted.take(2)))
        (top(activity) as CategoryAdsFragment).initCategoryAds(stale)
        // The stale page-3 reply with 2 ads must be ignored, leaving the five fresh ads with Ad 10
        // car first.
        waitUntil { ads(activity, list) == 5 && texts(activity, list).first() == "Ad 10 car" }
        // past the last page nothing more is asked for
        activity.view<RecyclerView>(list).scrollBy(0, 10_000)
        // The spinner staying GONE shows that no page request started.
        assertEquals(View.GONE, activity.view<View>(R.id.categoryads_page_progress).visibility)
    }

    @Test
    fun adDetailsShowTheAdAndOpenTheViewer() {
        val activity = startApp()
        tapRow(activity, R.id.client_main_recyclerview, texts(activity).indexOf("Ad 3 house"))
        waitUntil { text(activity, R.id.ad_detail_desc) == "Ad 3 house" }
        // Ad 3 has price 0, so the details use the same agreement wording as the cards.
        assertEquals("Келишим түрдө", text(activity, R.id.ad_detail_price))
        assertEquals("2026-01-03", text(activity, R.id.ad_detail_date))
        assertEquals("Houses", text(activity, R.id.ad_detail_category))
        assertEquals("0555000003", text(activity, R.id.ad_detail_phone2))
        activity.view<View>(R.id.ad_detail_phone1).tap()
        assertEquals("tel:0700000003", nextStarted().data.toString())
        activity.view<View>(R.id.ad_detail_whatsapp).tap()
        // WhatsApp's link swaps the number's leading 0 for 996: 0700000003 becomes 996700000003.
        assertEquals("https://api.whatsapp.com/send?phone=996700000003", nextStarted().data.toString())
        // Two tabs, one per gallery image; tapping the first page opens the full-screen viewer
        // with the same two.
        assertEquals(2, activity.view<TabLayout>(R.id.image_indicator).tabCount)
        activity.view<ViewPager>(R.id.ad_detail_images).getChildAt(0).tap()
        waitUntil { top(activity) is ImageFullFragment }
        assertEquals(2, activity.view<ViewPager>(R.id.zoom_image_viewpager).adapter!!.count)
    }

    @Test
    fun missingPhonesAreHiddenOnTheDetails() {
        val activity = startApp()
        tapRow(activity, R.id.client_main_recyclerview, texts(activity).indexOf("Ad 2 car"))
        waitUntil { text(activity, R.id.ad_detail_desc) == "Ad 2 car" }
        // Ad 2 has no second or WhatsApp phone, so both rows are hidden rather than shown empty.
        assertEquals(View.GONE, activity.view<View>(R.id.ad_detail_phone2).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.ad_detail_whatsapp).visibility)
    }

    @Test
    fun addButtonOffersWhatsAppOrTheForm() {
        val activity = startApp()
        val whatsApp = "https://api.whatsapp.com/send?phone=996700000001"
        activity.view<View>(R.id.add_fab).tap()
        tapInDialog(R.id.add_ad)
        // Both choices come from the same sheet: WhatsApp to the contact number, or the in-app
        // form.
        tapInDialog(R.id.send_to_whatsapp)
        assertEquals(whatsApp, nextStarted().data.toString())
        tapInDialog(R.id.send_directly)
        assertEquals(NewAdActivity::class.java.name, nextStarted().component!!.className)
        activity.view<View>(R.id.add_fab).tap()
        tapInDialog(R.id.delete_ad)
        // Confirming a delete request leads to the same WhatsApp chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).tap()
        assertEquals(whatsApp, nextStarted().data.toString())
    }

    @Test
    fun backPopsScreensThenAsksToLeave() {
        val activity = startApp()
        openFromDrawer(activity, R.id.about_layout)
        assertTrue(top(activity) is AboutUsFragment)
        // The toolbar's up arrow is the ImageButton child that tapToolbarArrow finds.
        activity.tapToolbarArrow(R.id.aboutus_toolbar)
        waitUntil { top(activity) is ClientMainFragment }
        activity.onBackPressed()
        settle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // On the feed, back asks first: the negative button keeps the app open, and the positive
        // one finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        assertFalse(dialog.isShowing || activity.isFinishing)
        activity.onBackPressed()
        settle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).tap()
        assertTrue(activity.isFinishing)
    }
}
