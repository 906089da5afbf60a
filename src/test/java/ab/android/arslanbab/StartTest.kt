package ab.android.arslanbab

import ab.android.arslanbab.utils.PreferencesManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startKeepsWhatsAppNumberAndShowsFeed() {
        val activity = startApp()
        assertEquals("996700000001", PreferencesManager(activity).phone)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.add_fab).visibility)
        assertEquals(10, ads(activity))
    }
}
