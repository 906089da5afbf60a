/*
 * Lists categories and opens the ads of the one the user taps. onCreateView inflates the layout
 * and makes its toolbar the host activity's action bar, with an up arrow that calls onBackPressed.
 * Only after that does it create CategoriesPresenter and request the categories. The presenter
 * delivers them through initCategories, which builds the adapter, sets up the RecyclerView and
 * hides the progress bar. A tap adds a CategoryAdsFragment into main_frame and puts it on the back
 * stack.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.adapter.CategoriesListAdapter
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.presenter.CategoriesPresenter
import ab.android.arslanbab.presenter.MVPContract
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CategoriesFragment : Fragment(), MVPContract.CategoriesView {

    /**
     * Captured in onAttach. It serves as the adapter's context and is cast to AppCompatActivity,
     * so the host must be one.
     */
    lateinit var mContext: Context
    lateinit var mToggle: ActionBarDrawerToggle

    lateinit var rootView: View
    lateinit var categoriesPresenter: MVPContract.CategoriesPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.categories_toolbar)
        toolbar.title = "Категориялар"

        setHasOptionsMenu(true)

        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.categories_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true);

        rootView.findViewById<Toolbar>(R.id.categories_toolbar).setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }
        // The presenter is created last, after rootView is set, so initCategories can find its
        // views even if the presenter answers at once.
        categoriesPresenter = CategoriesPresenter(this)
        categoriesPresenter.getCategories()
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    /**
     * Called by the presenter with the loaded list. Each tap on a row runs the lambda and builds a
     * fresh CategoryAdsFragment.
     */
    override fun initCategories(categories: ArrayList<Category>) {
        val adapter =
                CategoriesListAdapter(
                        mContext,
                        categories
                ) { category ->
                    val categoryFragment = CategoryAdsFragment()

                    val bundle = Bundle()
                    // The id is stored as a string under the key "id", so category id 7 becomes
                    // "7". The receiving fragment has to read it with getString and the same key.
                    bundle.putString("id", category.id.toString())

                    categoryFragment.arguments = bundle
                    // The new fragment is added over this one rather than replacing it, so the
                    // list stays underneath. With addToBackStack(null), Back pops back to the
                    // list. requireFragmentManager throws if the fragment is no longer attached.
                    requireFragmentManager()
                            .beginTransaction()
                            .add(R.id.main_frame, categoryFragment)
                            .addToBackStack(null)
                            .commit()
                }

        rootView.findViewById<RecyclerView>(R.id.categories_recyclerview).apply {
            layoutManager = LinearLayoutManager(this@CategoriesFragment.context)
        }

        rootView.findViewById<RecyclerView>(R.id.categories_recyclerview).apply {
            this.adapter = adapter
        }

        // The spinner is hidden only when the data arrives. If initCategories is never called, it
        // stays visible.
        rootView.findViewById<ProgressBar>(R.id.categories_progress).visibility = View.GONE

    }

}
