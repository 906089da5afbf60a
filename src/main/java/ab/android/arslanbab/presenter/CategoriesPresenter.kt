/*
 * Loads the category list for a view: getCategories starts the repository request with this
 * presenter as listener, and onCategoriesGetFinished hands the list to initCategories.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.Category
import ab.android.arslanbab.repository.CategoriesRepository

import java.util.ArrayList

class CategoriesPresenter(private val view: MVPContract.CategoriesView):MVPContract.CategoriesPresenter,MVPContract.OnCategoriesGetListener {

    val categoriesRepository: MVPContract.CategoriesRepository = CategoriesRepository()

    override fun onCategoriesGetFinished(categories: ArrayList<Category>) {
        view.initCategories(categories)
    }

    override fun getCategories() {
        categoriesRepository.getCategories(this)
    }
}
