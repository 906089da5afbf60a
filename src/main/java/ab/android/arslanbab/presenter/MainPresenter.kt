/*
 * Requests WhatsApp data from its own AboutRepository, registering itself as the listener, and
 * forwards the result to the main view; nothing reaches the view if the request fails.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.WhatsApp
import ab.android.arslanbab.repository.AboutRepository

class MainPresenter(private val view: MVPContract.MainView) : MVPContract.MainPresenter, MVPContract.OnWhatsAppGetListener {

    val aboutRepository: MVPContract.AboutRepository = AboutRepository()

    override fun getWhatsApp() {
        aboutRepository.getWhatsApp(this)
    }

    override fun onWhatsAppGetFinished(whatsApp: WhatsApp) {
        view.initWhatsApp(whatsApp)
    }
}
