/*
 * Wraps each listener in a Retrofit callback and starts the matching request on a fresh ApiRequest
 * per call; the callback calls the listener only on a successful, non-empty response.
 */
package ab.android.arslanbab.repository

import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.service.ApiRequest

class AboutRepository: MVPContract.AboutRepository {

    override fun getInfo(listener: MVPContract.OnInfoGetListener) {
        ApiRequest().getInfo(InfoCallback(listener))
    }

    override fun getWhatsApp(listener: MVPContract.OnWhatsAppGetListener) {
        ApiRequest().getWhatsApp(WhatsAppCallback(listener))
    }

    override fun getAdvertise(listener: MVPContract.OnAdvertiseGetListener) {
        ApiRequest().getAdvertise(AdvertiseCallback(listener))
    }
}
