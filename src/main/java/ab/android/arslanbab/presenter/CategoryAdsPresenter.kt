/*
 * Loads ads inside one category in three modes, plain, searched and sorted, each paged by page
 * number. Every request names this presenter as listener, and each mode has its own callback that
 * reaches its own view method, so a view can tell a search result from a sort result.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.repository.AdsRepository

class CategoryAdsPresenter(private val view: MVPContract.CategoryAdsView):MVPContract.CategoryAdsPresenter,MVPContract.OnCategoryAdsGetListener,MVPContract.OnSearchAdsGetListener,
    MVPContract.OnSortedAdsGetListener {

    val adsRepository:MVPContract.AdsRepository = AdsRepository()

    override fun getCategoryAds(category_id: String,page:Int) {
        adsRepository.getCategoryAds(category_id,page,this)
    }

    override fun getSearchedAds(category_id: String,search:String,page:Int) {
        adsRepository.getSearchedCategoryAds(category_id,search,page,this)
    }

    /**
     * asc_or_desc is passed through unchanged, so this presenter does not check its value.
     */
    override fun getSortedAds(category_id: String,asc_or_desc:String,page:Int) {
        adsRepository.getSortedCategoryAds(category_id,asc_or_desc,page,this)
    }


    override fun onCategoryAdsGetFinished(adsResponse: AdsResponse) {
        view.initCategoryAds(adsResponse)
    }

    override fun onSearchAdsGetFinished(adsResponse: AdsResponse) {
        view.initSearchedAds(adsResponse)
    }

    override fun onSortedAdsGetFinished(adsResponse: AdsResponse) {
        view.initSortedAds(adsResponse)
    }

}
