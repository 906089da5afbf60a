package ab.android.arslanbab

import ab.android.arslanbab.view.MainActivity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the condition holds, for 10 s at most. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    fun ads(activity: MainActivity, id: Int = R.id.client_main_recyclerview) = activity.view<RecyclerView>(id).adapter!!.itemCount

    /** The app as the launcher starts it, once the feed shows its first page. */
    fun startApp(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.client_main_recyclerview) != null && ads(activity) > 0 }
        return activity
    }
}
