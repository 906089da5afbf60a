/*
 * Requests Advertise data from the about repository, with this presenter as listener, and shows
 * the result on the add view through setInfo.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.repository.AboutRepository

class AddPresenter(private val view: MVPContract.AddView):MVPContract.AddPresenter,MVPContract.OnAdvertiseGetListener {

    val aboutRepository:MVPContract.AboutRepository = AboutRepository()

    override fun getAdvertise() {
        aboutRepository.getAdvertise(this)
    }

    override fun onAdvertiseGetFinished(advertise: Advertise) {
        view.setInfo(advertise)
    }


}
