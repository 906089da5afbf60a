package ab.android.arslanbab

import ab.android.arslanbab.view.MainActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start in its host, Robolectric: launches MainActivity against the API at -Dapi.url,
 * lets it load for a few seconds and saves what the screen shows. Not part of the test run:
 * mvn test -Dtest=AppHost -Dapi.url=http://localhost:8080/api/
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    companion object {
        /** What a device gives the app and Robolectric does not. */
        fun provideDevice() {
            // the manifest's content providers
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            // the VM's name, so that Retrofit hands its replies to the main thread
            System.setProperty("java.vm.name", "Dalvik")
        }
    }

    @Test
    fun start() {
        provideDevice()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 6_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/app.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
