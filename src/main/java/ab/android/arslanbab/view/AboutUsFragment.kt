/*
 * Shows an informational screen whose text comes from a presenter. onAttach keeps the host
 * context, which onCreateView needs for its casts. onCreateView then inflates the layout, makes
 * its toolbar the activity's action bar with an up arrow, and asks a new AboutUsPresenter for the
 * text. The text comes back through initInfo, which hides the progress bar and shows it.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.model.Information
import ab.android.arslanbab.presenter.AboutUsPresenter
import ab.android.arslanbab.presenter.MVPContract
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

class AboutUsFragment : Fragment(), MVPContract.AboutUsView {
    lateinit var mContext: Context
    lateinit var mToggle: ActionBarDrawerToggle
    lateinit var aboutUsPresenter: MVPContract.AboutUsPresenter
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the casts in onCreateView; the host must be an AppCompatActivity or those casts
        // throw ClassCastException.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_about_us, container, false)

        val toolbar = rootView.findViewById<Toolbar>(R.id.aboutus_toolbar)
        toolbar.title = "Тиркеме тууралуу"

        // rootView is assigned above this call, so initInfo can find its views even if the
        // presenter answers synchronously.
        aboutUsPresenter = AboutUsPresenter(this)
        aboutUsPresenter.getAboutText()

        // This makes the fragment's onCreateOptionsMenu run, and that method clears every
        // inherited item so the toolbar shows only navigation.
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.aboutus_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

        // The up arrow delegates to the activity's back handling, which pops this fragment or
        // finishes the activity.
        rootView.findViewById<Toolbar>(R.id.aboutus_toolbar).setNavigationOnClickListener({
            (mContext as AppCompatActivity).onBackPressed()
        })

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    /**
     * Needs rootView, so it fails with UninitializedPropertyAccessException if it is called before
     * onCreateView.
     */
    override fun initInfo(info: Information) {
        val progress = rootView.findViewById<ProgressBar>(R.id.aboutus_progress)
        progress.visibility = View.GONE
        val aboutText = rootView.findViewById<TextView>(R.id.aboutus_text)
        aboutText.text = info.text
    }
}
