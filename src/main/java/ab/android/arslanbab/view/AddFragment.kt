/*
 * Shows the text of an advertisement under its own toolbar. onCreateView inflates the layout and
 * creates an AddPresenter bound to this fragment, then asks it for the advertisement. The
 * presenter answers through setInfo, which puts the text into a TextView inside rootView. The same
 * method makes the layout's toolbar the host activity's action bar, with an up arrow that goes
 * back. Options menu items from elsewhere are cleared.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.presenter.AddPresenter
import ab.android.arslanbab.presenter.MVPContract
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

@Suppress("PLUGIN_WARNING")
class AddFragment : Fragment(), MVPContract.AddView {

    /**
     * Set in onAttach and cast to AppCompatActivity in onCreateView, so a host of any other type
     * throws ClassCastException there.
     */
    lateinit var mContext: Context
    lateinit var mToggle: ActionBarDrawerToggle

    lateinit var rootView : View

    lateinit var addPresenter : MVPContract.AddPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // rootView must be assigned before the presenter is created, because setInfo looks its
        // TextView up through rootView.
        rootView = inflater.inflate(R.layout.fragment_add, container, false)
        addPresenter = AddPresenter(this)
        // The result is not returned here; it comes back through setInfo.
        addPresenter.getAdvertise()
        var toolbar = rootView.findViewById<Toolbar>(R.id.add_toolbar)
        toolbar.title = "Жарнама беруу"

        // Without this, onCreateOptionsMenu is not called for this fragment, so the menu clearing
        // below would not run.
        setHasOptionsMenu(true)

        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.add_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true);

        rootView.findViewById<Toolbar>(R.id.add_toolbar).setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()

    }

    /**
     * Callback from the presenter. If it runs before onCreateView has set rootView, the lateinit
     * access throws.
     */
    override fun setInfo(info: Advertise) {

        val infoText = rootView.findViewById<TextView>(R.id.add_text)
        infoText.text = info.text

    }

}
