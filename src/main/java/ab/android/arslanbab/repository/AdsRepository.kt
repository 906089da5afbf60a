/*
 * Adapts the listener-based presenter contract to ApiRequest. Every method wraps its listener call
 * in a ResponseCallback lambda, except createNewAd, which uses AdCreatedCallback. The listener is
 * captured as nullable, so with a null listener the request still runs but its result goes
 * nowhere.
 */
package ab.android.arslanbab.repository

import ab.android.arslanbab.model.CreateAd
import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.service.ApiRequest

/**
 * Each call builds a new ApiRequest; a successful reply with a body goes to the listener. Only a
 * failed page and a failed ad creation are reported back, the other errors are logged.
 */
class AdsRepository : MVPContract.AdsRepository {

    override fun getAllAds(listener: MVPContract.OnAdsGetListener?) {
        ApiRequest().getAllAds(ResponseCallback({ listener?.onAdsGetFinished(it) }))
    }

    override fun getPageAds(page: Int, listener: MVPContract.OnPageAdsGetListener?) {
        // Only this call passes the second lambda, ResponseCallback's onFailed, so a failed page
        // reaches onPageAdsGetFailed; the others keep the empty default.
        ApiRequest().getPageAds(page, ResponseCallback({ listener?.onPageAdsGetFinished(it) }, { listener?.onPageAdsGetFailed() }))
    }

    override fun getCategoryAds(category_id: String, page: Int, listener: MVPContract.OnCategoryAdsGetListener?) {
        ApiRequest().getAdsByCategory(category_id, page, ResponseCallback({ listener?.onCategoryAdsGetFinished(it) }))
    }

    override fun getSearchedAds(search: String, page: Int, listener: MVPContract.OnSearchAdsGetListener?) {
        ApiRequest().getSearchedAds(search, page, ResponseCallback({ listener?.onSearchAdsGetFinished(it) }))
    }

    override fun getSearchedCategoryAds(category_id: String, search: String, page: Int, listener: MVPContract.OnSearchAdsGetListener?) {
        // Searches within a category report through the same OnSearchAdsGetListener callback as
        // plain searches.
        ApiRequest().getSearchedCategoryAds(category_id, search, page, ResponseCallback({ listener?.onSearchAdsGetFinished(it) }))
    }

    override fun getSortedAds(asc_or_desc: String, page: Int, listener: MVPContract.OnSortedAdsGetListener?) {
        ApiRequest().getSortedAds(asc_or_desc, page, ResponseCallback({ listener?.onSortedAdsGetFinished(it) }))
    }

    override fun getSortedCategoryAds(category_id: String, asc_or_desc: String, page: Int, listener: MVPContract.OnSortedAdsGetListener?) {
        ApiRequest().getSortedCategoryAds(category_id, asc_or_desc, page, ResponseCallback({ listener?.onSortedAdsGetFinished(it) }))
    }

    override fun getAdDetail(ad_id: String?, listener: MVPContract.OnAdDetailGetListener?) {
        // ad_id is nullable in the contract but asserted here: a null id throws before any request
        // is built.
        ApiRequest().getAdDetail(ad_id!!, ResponseCallback({ listener?.onAdDetailsGetFinished(it) }))
    }

    override fun createNewAd(createAd: CreateAd?, listener: MVPContract.OnAdCreatedListener?) {
        // The same assertion applies to createAd, and the reply goes through AdCreatedCallback,
        // which needs no body.
        ApiRequest().createNewAd(createAd!!, AdCreatedCallback(listener))
    }
}
