/*
 * Drives the new-ad screen with one repository each for categories, ads and about data. It calls
 * each repository with itself as the listener and forwards every result to the view. Categories
 * and advertise info only reach the view on success. Ad creation is the only request whose failure
 * is passed on, through setAdCreateFailed.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.CreateAd
import ab.android.arslanbab.repository.AboutRepository
import ab.android.arslanbab.repository.AdsRepository
import ab.android.arslanbab.repository.CategoriesRepository

class NewAdPresenter(private val view: MVPContract.NewAdView) : MVPContract.NewAdPresenter, MVPContract.OnCategoriesGetListener, MVPContract.OnAdCreatedListener, MVPContract.OnAdvertiseGetListener {

    private val categoriesRepository: MVPContract.CategoriesRepository = CategoriesRepository()
    private val adsRepository: MVPContract.AdsRepository = AdsRepository()
    private val aboutRepository: MVPContract.AboutRepository = AboutRepository()

    override fun getCategories() {
        categoriesRepository.getCategories(this)
    }

    override fun getAdvertiseInfo() {
        aboutRepository.getAdvertise(this)
    }

    override fun createNewAd(createAd: CreateAd) {
        // createAd is non-null here, although the repository accepts null.
        adsRepository.createNewAd(createAd, this)
    }

    override fun onCategoriesGetFinished(categories: ArrayList<Category>) {
        view.setCategories(categories)
    }

    override fun onAdCreated() {
        view.setAdCreated()
    }

    override fun onAdCreateFailed() {
        view.setAdCreateFailed()
    }

    override fun onAdvertiseGetFinished(advertise: Advertise) {
        view.setAdvertiseInfo(advertise)
    }
}
