/*
 * Fetches the categories and passes a successful body to the listener; errors are only logged by
 * ResponseCallback.
 */
package ab.android.arslanbab.repository

import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.service.ApiRequest

class CategoriesRepository : MVPContract.CategoriesRepository {

    override fun getCategories(listener: MVPContract.OnCategoriesGetListener?) {
        ApiRequest().getCategories(ResponseCallback({ listener?.onCategoriesGetFinished(it) }))
    }
}
