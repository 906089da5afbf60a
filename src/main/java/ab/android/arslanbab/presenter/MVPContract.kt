/*
 * Groups the MVP contracts for the ad screens. Views receive results, presenters request them,
 * repositories fetch data, and listeners carry a repository result back. A presenter passes itself
 * as the listener to a repository call. The repository later calls that listener, and the
 * presenter forwards the data to its view. Results arrive asynchronously, so a view only gets data
 * after the matching presenter request has completed.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.CreateAd
import ab.android.arslanbab.model.FCMCreate
import ab.android.arslanbab.model.Information
import ab.android.arslanbab.model.WhatsApp

interface MVPContract {

    // Views and presenters

    interface ClientMainView {
        fun initCategories(categories: ArrayList<Category>)
        fun initSearchedAds(adsResponse: AdsResponse)
        fun initSortedAds(adsResponse: AdsResponse)
        fun initAllAds(adsResponse: AdsResponse)
        /**
         * setAdsFailed is the only failure method among the view interfaces; the other views
         * receive nothing when a request fails.
         */
        fun setAdsFailed()
    }

    interface ClientMainPresenter {
        fun getCategories()
        fun getSearchedAds(search: String, page: Int)
        fun getSortedAds(asc_or_desc: String, page: Int)
        fun getAllAds()
        fun getPageAds(page: Int)
        /**
         * createFCM has no matching view method, so the client main view never learns whether the
         * FCMCreate call succeeded.
         */
        fun createFCM(fcmCreate: FCMCreate)
    }

    interface NewAdView {
        fun setCategories(categories: ArrayList<Category>)
        fun setAdCreated()
        fun setAdCreateFailed()
        fun setAdvertiseInfo(advertise: Advertise)
    }

    interface NewAdPresenter {
        fun getCategories()
        fun getAdvertiseInfo()
        fun createNewAd(createAd: CreateAd)
    }

    interface AdDetailView {
        fun setAdDetail(ad: Ad)
    }

    interface AdDetailPresenter {
        /**
         * Unlike AdsRepository.getAdDetail, ad_id is non-null here.
         */
        fun getAdDetail(ad_id: String)
    }

    interface AddView {
        fun setInfo(info: Advertise)
    }

    interface AddPresenter {
        fun getAdvertise()
    }

    interface MainView {
        fun initWhatsApp(whatsapp: WhatsApp)
    }

    interface MainPresenter {
        fun getWhatsApp()
    }

    interface AboutUsView {
        fun initInfo(info: Information)
    }

    interface AboutUsPresenter {
        fun getAboutText()
    }

    interface CategoryAdsView {
        fun initSearchedAds(adsResponse: AdsResponse)
        fun initSortedAds(adsResponse: AdsResponse)
        fun initCategoryAds(adsResponse: AdsResponse)
    }

    interface CategoryAdsPresenter {
        /**
         * The repository offers getSearchedCategoryAds and getSortedCategoryAds, which take the
         * same category_id, search or sort, and page arguments.
         */
        fun getSearchedAds(category_id: String, search: String, page: Int)
        fun getSortedAds(category_id: String, asc_or_desc: String, page: Int)
        fun getCategoryAds(category_id: String, page: Int)
    }

    interface CategoriesView {
        fun initCategories(categories: ArrayList<Category>)
    }

    interface CategoriesPresenter {
        fun getCategories()
    }

    // Repositories

    interface AdsRepository {
        /**
         * Every listener in this repository is nullable, unlike AboutRepository, whose listeners
         * are non-null.
         */
        fun getAllAds(listener: OnAdsGetListener?)
        fun getPageAds(page: Int, listener: OnPageAdsGetListener?)
        fun getCategoryAds(category_id: String, page: Int, listener: OnCategoryAdsGetListener?)
        fun getSearchedAds(search: String, page: Int, listener: OnSearchAdsGetListener?)
        /**
         * Shares OnSearchAdsGetListener with getSearchedAds, so the callback alone does not tell
         * the listener which of the two searches produced the result.
         */
        fun getSearchedCategoryAds(category_id: String, search: String, page: Int, listener: OnSearchAdsGetListener?)
        fun getSortedAds(asc_or_desc: String, page: Int, listener: OnSortedAdsGetListener?)
        fun getSortedCategoryAds(category_id: String, asc_or_desc: String, page: Int, listener: OnSortedAdsGetListener?)
        fun getAdDetail(ad_id: String?, listener: OnAdDetailGetListener?)
        fun createNewAd(createAd: CreateAd?, listener: OnAdCreatedListener?)
    }

    interface CategoriesRepository {
        fun getCategories(listener: OnCategoriesGetListener?)
    }

    interface UserRepository {
        /**
         * Takes no listener, so its outcome is not reported to any caller.
         */
        fun createFCM(fcmCreate: FCMCreate)
    }

    interface AboutRepository {
        /**
         * Listeners are non-null here, so callers must always supply one.
         */
        fun getInfo(listener: OnInfoGetListener)
        fun getWhatsApp(listener: OnWhatsAppGetListener)
        fun getAdvertise(listener: OnAdvertiseGetListener)
    }

    // RepositoryListeners

    interface OnAdsGetListener {
        /**
         * There is no separate failure method, so a failed request is never reported here.
         */
        fun onAdsGetFinished(adsResponse: AdsResponse)
    }

    /**
     * Only this listener and OnAdCreatedListener declare a failure method; the other listeners
     * have no way to report a failed request.
     */
    interface OnPageAdsGetListener {
        fun onPageAdsGetFinished(adsResponse: AdsResponse)
        fun onPageAdsGetFailed()
    }

    interface OnSortedAdsGetListener {
        fun onSortedAdsGetFinished(adsResponse: AdsResponse)
    }

    interface OnSearchAdsGetListener {
        fun onSearchAdsGetFinished(adsResponse: AdsResponse)
    }

    interface OnCategoryAdsGetListener {
        fun onCategoryAdsGetFinished(adsResponse: AdsResponse)
    }

    interface OnAdCreatedListener {
        fun onAdCreated()
        fun onAdCreateFailed()
    }

    interface OnAdDetailGetListener {
        fun onAdDetailsGetFinished(ad: Ad)
    }

    interface OnCategoriesGetListener {
        fun onCategoriesGetFinished(categories: ArrayList<Category>)
    }

    interface OnAdvertiseGetListener {
        fun onAdvertiseGetFinished(advertise: Advertise)
    }

    interface OnInfoGetListener {
        fun onInfoGetFinished(info: Information)
    }

    interface OnWhatsAppGetListener {
        fun onWhatsAppGetFinished(whatsApp: WhatsApp)
    }
}
