/*
 * Drives the main client screen: it loads categories, pages of ads, searched and sorted ads, and
 * registers the device for push messages. Each load passes this presenter as listener to a
 * repository, and the matching callback forwards the AdsResponse or category list to a view
 * method. Paged ads also have a failure callback, which tells the view through setAdsFailed.
 * Device registration goes to the user repository with no listener, so nothing reports back to the
 * view.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.FCMCreate
import ab.android.arslanbab.repository.AdsRepository
import ab.android.arslanbab.repository.CategoriesRepository
import ab.android.arslanbab.repository.UserRepository

import java.util.ArrayList

class ClientMainPresenter(private val view: MVPContract.ClientMainView):MVPContract.ClientMainPresenter,
    MVPContract.OnCategoriesGetListener,MVPContract.OnAdsGetListener,
    MVPContract.OnSortedAdsGetListener, MVPContract.OnSearchAdsGetListener,
    MVPContract.OnPageAdsGetListener {

    val adsRepository: MVPContract.AdsRepository = AdsRepository()
    val categoriesRepository: MVPContract.CategoriesRepository = CategoriesRepository()
    val userRepository: MVPContract.UserRepository = UserRepository()

    override fun onCategoriesGetFinished(categories: ArrayList<Category>) {
        view.initCategories(categories)
    }

    override fun getAllAds() {
        adsRepository.getAllAds(this)
    }

    override fun getCategories() {
        categoriesRepository.getCategories(this)
    }

    /**
     * Results arrive through onPageAdsGetFinished, which fills the view with initAllAds, or
     * through onPageAdsGetFailed.
     */
    override fun getPageAds(page: Int) {
        adsRepository.getPageAds(page,this)
    }

    override fun getSearchedAds(search: String, page: Int) {
        adsRepository.getSearchedAds(search,page,this)
    }

    override fun getSortedAds(asc_or_desc: String, page: Int) {
        adsRepository.getSortedAds(asc_or_desc,page,this)
    }

    override fun createFCM(fcmCreate: FCMCreate) {
        userRepository.createFCM(fcmCreate)
    }

    override fun onSearchAdsGetFinished(adsResponse: AdsResponse) {
        view.initSearchedAds(adsResponse)
    }

    override fun onSortedAdsGetFinished(adsResponse: AdsResponse) {
        view.initSortedAds(adsResponse)
    }

    override fun onAdsGetFinished(adsResponse: AdsResponse) {

    }

    override fun onPageAdsGetFinished(adsResponse: AdsResponse) {
        view.initAllAds(adsResponse)
    }

    override fun onPageAdsGetFailed() {
        view.setAdsFailed()
    }

}
