/*
 * Loads one ad by id for a detail screen, handing itself to the ads repository as listener and
 * passing the returned Ad to setAdDetail.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.repository.AdsRepository

class AdDetailPresenter(private val view: MVPContract.AdDetailView):MVPContract.AdDetailPresenter,MVPContract.OnAdDetailGetListener {

    private val adsRepository: MVPContract.AdsRepository = AdsRepository()

    override fun getAdDetail(ad_id: String) {
        adsRepository.getAdDetail(ad_id,this)
    }

    override fun onAdDetailsGetFinished(ad: Ad) {
        view.setAdDetail(ad)
    }

}
