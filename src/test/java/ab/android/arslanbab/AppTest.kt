package ab.android.arslanbab

import ab.android.arslanbab.adapter.AdsAdapter
import ab.android.arslanbab.view.MainActivity
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Starts the API stand-in on a free port with the tests' data and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer(File("src/test/resources/testdata.json"), 0).start()
        System.setProperty("api.url", server.url)
        AppHost.provideDevice()
    }

    @After
    fun stopServer() = server.stop()

    /** Lets the main looper run what a tap started (fragment changes, dialogs, animations). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    fun View.tap() {
        performClick()
        settle()
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun adsAdapter(activity: Activity, id: Int = R.id.client_main_recyclerview) = activity.view<RecyclerView>(id).adapter as AdsAdapter

    fun ads(activity: Activity, id: Int = R.id.client_main_recyclerview) = adsAdapter(activity, id).itemCount

    fun texts(activity: Activity, id: Int = R.id.client_main_recyclerview) = adsAdapter(activity, id).ads.map { it.text }

    fun prices(activity: Activity, id: Int = R.id.client_main_recyclerview) = adsAdapter(activity, id).ads.map { it.price }

    /** Taps a toolbar's menu item as a user does. */
    fun Activity.tapMenu(toolbar: Int, item: Int) = view<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)

    /** Types a query into a search view and presses the keyboard's search key. */
    fun Activity.search(searchView: Int, query: String) {
        val field = view<ViewGroup>(searchView).getChildAt(0) as EditText
        field.setText(query)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Pulls a SwipeRefreshLayout down: its listener, as the gesture's end calls it. */
    fun Activity.pullToRefresh(id: Int) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(view(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun Activity.tapToolbarArrow(toolbar: Int) = view<Toolbar>(toolbar).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.tap()
    }

    /** Taps an entry of a bottom sheet (or other dialog) that is showing. */
    fun tapInDialog(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).tap()
    }

    fun header(activity: Activity): View = activity.view<NavigationView>(R.id.main_nav_view).getHeaderView(0)

    fun top(activity: FragmentActivity): Fragment = activity.supportFragmentManager.fragments.last()

    fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The app as the launcher starts it, once the feed shows its first page. */
    fun startApp(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.client_main_recyclerview) != null && ads(activity) > 0 }
        return activity
    }
}
