/*
 * Pins down rules the feed keeps: how a card renders price, currency, date and the VIP badge, that
 * each page is appended once, and that a failed page still hides the paging spinner. Both tests
 * reach into the adapter and the fragment directly. They feed them ads or replies that the server
 * alone would not produce.
 */
package ab.android.arslanbab

import ab.android.arslanbab.adapter.AdsAdapter
import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.view.ClientMainFragment
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest : AppTest() {
    @Test
    fun cardsShowPriceDateAndTheVipBadge() {
        val activity = startApp()
        val list = activity.view<RecyclerView>(R.id.client_main_recyclerview)
        fun card(text: String) = list.findViewHolderForAdapterPosition(texts(activity).indexOf(text))!!.itemView
        fun textOf(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()
        val dollars = card("Ad 10 car")
        // Shows the price with its currency sign and the date part of create_at; a price of 0
        // shows the agreement wording instead.
        assertEquals("5000 $", textOf(dollars, R.id.newad_price))
        assertEquals("2026-01-10", textOf(dollars, R.id.newad_date))
        assertEquals("1500 c", textOf(card("Ad 11 house"), R.id.newad_price))
        assertEquals("Келишим түрдө", textOf(card("Ad 9 house"), R.id.newad_price))

        // a reused row: bound to the top ad, then to a plain one
        val holder = list.findViewHolderForAdapterPosition(0) as AdsAdapter.ViewHolder
        val adapter = adsAdapter(activity)
        adapter.ads[1] = adapter.ads[1].copy(is_top = true)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.newad_item_vip).visibility)
        val panel = holder.itemView.findViewById<View>(R.id.newad_info_layout)
        assertEquals(activity.getColor(R.color.red), (panel.background as ColorDrawable).color)
        // Rebinding must undo both effects, hiding the badge and clearing the panel's background,
        // or a recycled row would keep the red.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.newad_item_vip).visibility)
        assertNull(panel.background)
    }

    @Test
    fun pagingAddsEachPageOnceAndAFailedPageHidesTheSpinner() {
        val activity = startApp()
        val feed = top(activity) as ClientMainFragment
        val pageOne = adsAdapter(activity).ads.toList()
        // Replays page 1 with a next link as if it came again; the count staying at 10 shows that
        // a repeated page is not appended.
        feed.initAllAds(AdsResponse(11, server.url + "ads/with_pagination?page=2", ArrayList(pageOne)))
        assertEquals(10, ads(activity))

        val scroll = activity.view<NestedScrollView>(R.id.main_nestedscroll)
        val spinner = activity.view<ProgressBar>(R.id.page_progress)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitUntil { ads(activity) == 11 }
        // A reply whose single ad is already shown, with next null, must not grow the list past
        // 11.
        feed.initAllAds(AdsResponse(11, null, ArrayList(pageOne.take(1))))
        assertEquals(11, ads(activity))

        // a page the server can't give
        activity.pullToRefresh(R.id.client_main_swiperefresh)
        waitUntil { ads(activity) == 10 }
        server.stop()
        scroll.scrollTo(0, 0)
        // Scrolling to the top first makes the bottom scroll a fresh change that asks for page 2.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        assertEquals(View.VISIBLE, spinner.visibility)
        waitUntil { spinner.visibility == View.GONE }
        assertEquals(10, ads(activity))
    }
}
