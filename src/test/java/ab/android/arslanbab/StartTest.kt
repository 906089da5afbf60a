/*
 * Robolectric tests of MainActivity's start: a started app must keep the expected phone in
 * preferences, show the add button and count ten ads, and stopping then restarting must still
 * reach that list.
 */
package ab.android.arslanbab

import ab.android.arslanbab.utils.PreferencesManager
import ab.android.arslanbab.view.MainActivity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {
    @Test
    fun startKeepsWhatsAppNumberAndShowsFeed() {
        val activity = startApp()
        assertEquals("996700000001", PreferencesManager(activity).phone)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.add_fab).visibility)
        assertEquals(10, ads(activity))
    }

    @Test
    fun leavingBeforeTheFeedShowsKeepsTheStart() {
        val app = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        Thread.sleep(2_500)
        settle()
        app.restart().resume()
        // Passes only once, after the restart, the list view exists and ten ads are counted.
        waitUntil { app.get().findViewById<View>(R.id.client_main_recyclerview) != null && ads(app.get()) == 10 }
    }
}
