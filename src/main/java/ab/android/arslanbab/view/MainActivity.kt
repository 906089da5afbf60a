/*
 * Hosts the main screen: it asks the presenter for a contact record and keeps its phone in
 * preferences, then after a two-second delay swaps in ClientMainFragment and reveals the add
 * button. The button opens a bottom sheet that leads either to a second sheet for sending an ad or
 * to an info alert. Both of those routes build a messaging link from the saved phone, so they open
 * nothing until initWhatsApp has stored one. Back pops fragments first and asks before finishing.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.model.WhatsApp
import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.presenter.MainPresenter
import ab.android.arslanbab.utils.PreferencesManager

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), MVPContract.MainView {
    private lateinit var mainPresenter: MVPContract.MainPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Passing this lets the presenter reach initWhatsApp through the MainView contract.
        mainPresenter = MainPresenter(this)
        mainPresenter.getWhatsApp()
        add_fab.setOnClickListener { initBottomSheet() }
        startTimer()
    }

    override fun onBackPressed() {
        // Fragment back stack entries are popped first, and only when none are left does back ask
        // to quit.
        if (supportFragmentManager.backStackEntryCount > 0){
            supportFragmentManager.popBackStack()
        } else{
            showAlertDialog()
        }
    }

    // Sleeps on a background thread so the UI thread is not blocked, then posts the fragment swap
    // to the UI thread. commitAllowingStateLoss lets the commit proceed even if the activity state
    // was already saved, and any exception, including interruption, is swallowed.
    private fun startTimer(){
        object : Thread(){
            override fun run() {
                try {
                    synchronized(this){
                        Thread.sleep(2000)
                        runOnUiThread {
                            supportFragmentManager.beginTransaction().replace(R.id.main_frame, ClientMainFragment()).commitAllowingStateLoss()
                            add_fab.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception){

                }
            }
        }.start()
    }

    private fun showAlertDialog() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Внимание!")
        alert.setMessage("Выйти из приложения?")
        alert.setPositiveButton("Выйти"){_, _ ->
            finish()
        }
        alert.setNegativeButton("Отмена"){ dialog, _ ->
            dialog.dismiss()
        }
        alert.setCancelable(true)
        alert.show()
    }

    override fun initWhatsApp(whatsapp: WhatsApp) {
        // Each call replaces the stored phone, which both link builders read later.
        PreferencesManager(this).phone = whatsapp.phone
    }

    private fun showInfoAlert(){
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Эскертүү!")
        alert.setMessage("Жарыя боюнча суроолоруңуз болсо же жарыяны өчүргүңүз келсе WhatsApp номерге кайрылыңыз!")
        alert.setPositiveButton("OK"){ dialog, _ ->
           val preferencesManager = PreferencesManager(this)
            // With no stored phone, OK only closes the alert.
            if (preferencesManager.phone != null){
                // The stored phone becomes the phone query value of the link.
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=${preferencesManager.phone}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            dialog.dismiss()
        }
        alert.setCancelable(true)
        alert.show()
    }

    private fun initBottomSheet(){
        val bottomSheetDialog = BottomSheetDialog(this)
        // No parent is passed because the view is attached later through setContentView.
        val view = layoutInflater.inflate(R.layout.ad_bottom_sheet, null)
        val deleteAdView: TextView = view.findViewById(R.id.delete_ad)
        val addAdView: TextView = view.findViewById(R.id.add_ad)

        addAdView.setOnClickListener {
            initSendMethodBottomSheet()
            bottomSheetDialog.dismiss()
        }
        deleteAdView.setOnClickListener {
            showInfoAlert()
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    private fun initSendMethodBottomSheet(){
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.ad_method_bottomsheet, null)
        val sendToWhatsappView: TextView = view.findViewById(R.id.send_to_whatsapp)
        val sendDirectlyView: TextView = view.findViewById(R.id.send_directly)

        sendToWhatsappView.setOnClickListener {
            val preferencesManager = PreferencesManager(this)
            // Unlike the other option, this sheet stays open after the link is launched.
            if (preferencesManager.phone != null){
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=${preferencesManager.phone}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }
        sendDirectlyView.setOnClickListener {
            // Sending directly opens NewAdActivity and closes the sheet.
            val intent = Intent(this, NewAdActivity::class.java)
            startActivity(intent)
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }
}
