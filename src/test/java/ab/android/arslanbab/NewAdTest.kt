/*
 * Checks NewAdActivity's form. A full ad with a picked photo reaches the server inactive, each
 * missing or malformed field stops the send with its own snackbar, and a stopped server leaves the
 * form filled. openForm waits for the category spinner to fill before anything is typed. snackbar
 * reads the text of the snackbar on screen, or null.
 */
package ab.android.arslanbab

import ab.android.arslanbab.view.NewAdActivity
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import `in`.mayanknagwanshi.imagepicker.ImageSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class NewAdTest : AppTest() {
    private fun openForm(): NewAdActivity {
        val activity = Robolectric.buildActivity(NewAdActivity::class.java).setup().get()
        // Waits for three spinner entries; selecting index 0 is what the form checks reject as no
        // category chosen.
        waitUntil { activity.view<Spinner>(R.id.newad_category).adapter?.count == 3 }
        return activity
    }

    private fun NewAdActivity.fill(desc: String, phone: String, whatsApp: String, category: Int) {
        view<EditText>(R.id.newad_desc).setText(desc)
        // A comma is used as the decimal separator, and the saved ad is expected to carry the
        // price 700.
        view<EditText>(R.id.newad_price).setText("700,5")
        view<EditText>(R.id.newad_phone1).setText(phone)
        view<EditText>(R.id.newad_whatsapp).setText(whatsApp)
        view<Spinner>(R.id.newad_category).setSelection(category)
    }

    private fun NewAdActivity.send() = view<TextView>(R.id.create_ad_button).tap()

    private fun snackbar(activity: Activity) = activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    @Test
    fun newAdWithAPhotoIsSentForModeration() {
        val activity = openForm()
        waitUntil { activity.view<TextView>(R.id.newad_helper_text).text == "Advertise text" }
        activity.view<View>(R.id.newad_main_image).tap()
        tapInDialog(R.id.add_photo)
        // The photo flow crosses two activities. The form starts the picker for a result, and the
        // picker starts the gallery for one. Each result is then fed back by hand in reverse
        // order.
        val pickPhoto = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImageSelectActivity::class.java, pickPhoto.intent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult
        val photo = Uri.fromFile(File("src/main/res/drawable/add_placeholder.png").absoluteFile)
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(photo))
        shadowOf(activity).receiveResult(pickPhoto.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        activity.fill("Bike for sale", "0700123123", "", 2)
        activity.send()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val ad = server.ads.last()
        // Text, category index 2 and price as the server stored them.
        assertEquals(Triple("Bike for sale", 2, 700), Triple(ad.text, ad.category, ad.price))
        assertFalse(ad.is_active)
        // A .png was picked, but the stored image is expected to end in .jpg.
        assertTrue(ad.image!!.endsWith(".jpg"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).tap()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachFormCheckStopsTheSending() {
        val checks = listOf(
            Triple("", "0700123123", "") to "Сүрөттөлүш бөлүгүн толтуруңуз!",
            Triple("Bike", "", "") to "Телефон номериңизди толтуруңуз!",
            Triple("Bike", "0700123123", "99670012") to "What's App номердин форматы туура эмес!",
            Triple("Bike", "0700123123", "996700123123") to "Категория тандаңыз!"
        )
        // Each case gets a fresh form with category 0. Every case fails on its own field before
        // the category check is reached: 99670012 is too short for the WhatsApp format, while
        // 996700123123 passes.
        for ((fields, message) in checks) {
            val activity = openForm()
            activity.fill(fields.first, fields.second, fields.third, 0)
            activity.send()
            assertEquals(message, snackbar(activity))
        }
        // None of the refused sends reached the server, so the stored count is still 12.
        assertEquals(12, server.ads.size)
    }

    @Test
    fun serverErrorKeepsTheForm() {
        val activity = openForm()
        activity.fill("Bike", "0700123123", "", 1)
        // With the server stopped the send fails at transport level, and AdCreatedCallback reports
        // that as a failure.
        server.stop()
        activity.send()
        waitUntil { snackbar(activity) == "Ошибка сервера!" }
        assertFalse(activity.isFinishing)
        assertEquals("Bike", activity.view<EditText>(R.id.newad_desc).text.toString())
        // no categories came: the ad goes with category 0
        val early = Robolectric.buildActivity(NewAdActivity::class.java).setup().get()
        early.fill("Bike", "0700123123", "", 0)
        early.send()
        waitUntil { snackbar(early) == "Ошибка сервера!" }
    }
}
