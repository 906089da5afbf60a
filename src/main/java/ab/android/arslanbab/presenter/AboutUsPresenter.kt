/*
 * Fetches an Information item for the about screen: getAboutText asks the repository, passing this
 * presenter as listener, and onInfoGetFinished forwards the result to the view.
 */
package ab.android.arslanbab.presenter

import ab.android.arslanbab.model.Information
import ab.android.arslanbab.repository.AboutRepository

class AboutUsPresenter(private val view: MVPContract.AboutUsView):MVPContract.AboutUsPresenter,MVPContract.OnInfoGetListener {

    val aboutRepository:MVPContract.AboutRepository = AboutRepository()

    override fun getAboutText() {
        aboutRepository.getInfo(this)
    }

    override fun onInfoGetFinished(info: Information) {
        view.initInfo(info)
    }


}
