/*
 * Shows one category's ads in a two-column grid, loaded page by page through a presenter in one of
 * three modes: plain, sorted ascending or descending, or searched. A search submit, a pull to
 * refresh or a sort choice resets the mode flags, sets nextPage to 1, empties the adapter and
 * requests page 1. The scroll listener then asks for nextPage in whatever mode the flags select.
 * Replies arrive through the three init methods, which append results and advance nextPage, or set
 * it to 0 after the last page. The adapter is built before the presenter, so it exists when the
 * first reply arrives.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.adapter.AdsAdapter
import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.model.Gallery
import ab.android.arslanbab.presenter.CategoryAdsPresenter
import ab.android.arslanbab.presenter.MVPContract

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.miguelcatalan.materialsearchview.MaterialSearchView

class CategoryAdsFragment : Fragment(), MVPContract.CategoryAdsView, AdsAdapter.OnAdsClickCallback{

    /**
     * Stays "0" when the fragment has no arguments; every request uses it as the category.
     */
    var categoryId : String = "0"
    /**
     * Page number the next request asks for: 1 after any reset, advanced by each accepted reply,
     * and 0 once the last page is in, which stops the scroll listener from loading more.
     */
    var nextPage : Int = 1
    /**
     * Mode flags: each reset leaves at most one of isAsc, isDesc and isSearched true, and all
     * false means the plain category listing.
     */
    var isAsc : Boolean = false
    var isDesc : Boolean = false
    var isSearched : Boolean = false
    /**
     * The last submitted query, kept so that later pages of a search use the same text.
     */
    var search : String = ""
    /**
     * Shared with the scroll listener, which reads its visible-item counts to decide when to load
     * more.
     */
    lateinit var layoutManager: GridLayoutManager
    lateinit var rootView : View
    lateinit var mToggle : ActionBarDrawerToggle
    lateinit var mContext : Context
    lateinit var categoryAdsPresenter : MVPContract.CategoryAdsPresenter
    lateinit var adsAdapter: AdsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are given they must hold an "id" string, or the non-null assertion
        // throws.
        if(arguments != null){
            categoryId = arguments!!.getString("id")!!
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_category_ads, container, false)
        rootView.findViewById<Toolbar>(R.id.categoryads_toolbar).title = "Категории"
        setHasOptionsMenu(true)
        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.categoryads_toolbar))
        val actionbar = (mContext as AppCompatActivity).supportActionBar
        actionbar!!.setDisplayHomeAsUpEnabled(true)
        // The up arrow behaves like the back button.
        rootView.findViewById<Toolbar>(R.id.categoryads_toolbar)
            .setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View?){
                (mContext as AppCompatActivity).onBackPressed()
            }
        })
        rootView.findViewById<MaterialSearchView>(R.id.category_ads_searchview).setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A new search starts from page 1 on an empty list and clears both sort flags, so
                // that further pages keep using the query.
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = false
                isDesc = false
                isSearched = true
                search = query
                categoryAdsPresenter.getSearchedAds(categoryId, query, page = nextPage)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        rootView.findViewById<SwipeRefreshLayout>(R.id.category_ads_swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                nextPage = 1
                isAsc = false
                isDesc = false
                isSearched = false
                adsAdapter.clearAds()
                categoryAdsPresenter.getCategoryAds(categoryId, page = nextPage)
                // The refresh spinner is hidden right after the request is sent, not when the
                // reply comes.
                rootView.findViewById<SwipeRefreshLayout>(R.id.category_ads_swipe).isRefreshing = false
            }
        })
        rootView.findViewById<RecyclerView>(R.id.categoryads_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) { //check for scroll down

                    // The last item is on screen, e.g. 6 visible children starting at position 14
                    // of 20 gives 20 >= 20 and loads the next page, unless the last page is in
                    // (nextPage 0).
                    if (nextPage != 0 && (layoutManager.childCount + layoutManager.findFirstVisibleItemPosition()) >= layoutManager.itemCount) {

                        // Search wins over sorting, then ascending, then descending, then the
                        // plain listing. Each branch shows the page progress bar, which the init
                        // methods hide again.
                        if(isSearched){
                            rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.VISIBLE
                            categoryAdsPresenter.getSearchedAds(category_id = categoryId, search = search, page = nextPage)
                        }else{
                            if(isAsc){
                                rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.VISIBLE
                                categoryAdsPresenter.getSortedAds(category_id = categoryId, asc_or_desc = "asc", page = nextPage)
                            }else if(isDesc){
                                rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.VISIBLE
                                categoryAdsPresenter.getSortedAds(category_id = categoryId, asc_or_desc = "desc", page = nextPage)
                            }else{
                                rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.VISIBLE
                                categoryAdsPresenter.getCategoryAds(category_id = categoryId, page = nextPage)
                            }
                        }

                    }
                }
            }
        })

        // rootView must exist before the adapter is attached, and the adapter must exist before
        // the presenter, since the first request's reply appends to it.
        initAdsAdapter()
        categoryAdsPresenter = CategoryAdsPresenter(this)
        categoryAdsPresenter.getCategoryAds(category_id = categoryId, page = nextPage)

        return rootView
    }

    override fun initCategoryAds(adsResponse: AdsResponse) {
        if(adsResponse.results.size!=0)
            // Only the plain listing renames the toolbar, using the category title of the first
            // ad; an empty result leaves the previous title.
            rootView.findViewById<Toolbar>(R.id.categoryads_toolbar).title = adsResponse.results[0].category.title
        if (adsResponse.next != null) {
            // The page number is the text after the last '=' in the next link. For a link ending
            // in "page=3", page becomes 3, which is accepted only if nextPage is 2.
            val page = adsResponse.next.substringAfterLast('=').toInt()
            // The scroll listener can request the same page several times before the reply
            // arrives, and a reply can come after the list was cleared; only the page right
            // after nextPage is appended, so repeated or left-over replies add nothing.
            if (page == nextPage + 1) {
                nextPage = page
                adsAdapter.addNewAds(adsResponse.results)
            }
        } else {
            // Zero marks that no further page exists. The last page is appended only when it
            // completes the list to count, so a repeated or left-over last reply is not added.
            if(adsAdapter.itemCount + adsResponse.results.size == adsResponse.count) {
                // Example: with count 45, 40 ads held and a last page of 5, the sum is 45 and the
                // page is appended. A single-page result of 12 with count 12 is appended to the
                // empty list.
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
            }
        }
        rootView.findViewById<ProgressBar>(R.id.categoryads_progress).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.GONE
    }

    /**
     * Handles search replies with the same paging rule as initCategoryAds but leaves the toolbar
     * title as it is.
     */
    override fun initSearchedAds(adsResponse: AdsResponse) {

        if (adsResponse.next != null) {
            val page = adsResponse.next.substringAfterLast('=').toInt()
            if (page == nextPage + 1) {
                nextPage = page
                adsAdapter.addNewAds(adsResponse.results)
            }
        } else {
            if(adsAdapter.itemCount + adsResponse.results.size == adsResponse.count) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
            }
        }
        rootView.findViewById<ProgressBar>(R.id.categoryads_progress).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.GONE
    }

    /**
     * Handles sorted replies, ascending and descending alike, with the same paging rule; which
     * order was asked for is kept only in isAsc and isDesc.
     */
    override fun initSortedAds(adsResponse: AdsResponse) {
        if (adsResponse.next != null) {
            val page = adsResponse.next.substringAfterLast('=').toInt()
            if (page == nextPage + 1) {
                nextPage = page
                adsAdapter.addNewAds(adsResponse.results)
            }
        } else {
            if(adsAdapter.itemCount + adsResponse.results.size == adsResponse.count) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
            }
        }
        rootView.findViewById<ProgressBar>(R.id.categoryads_progress).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.categoryads_page_progress).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_menu, menu)
        // Binding the search view to the search menu item lets that item open it.
        var item = menu.findItem(R.id.action_search)
        rootView.findViewById<MaterialSearchView>(R.id.category_ads_searchview).setMenuItem(item)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The sort item opens the bottom sheet; every item still goes on to the base handling.
        if(item.itemId == R.id.action_sort){
            initSortBottomSheet()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initSortBottomSheet(){
        // Inflated with no parent because the dialog takes it as its whole content.
        val view = layoutInflater.inflate(R.layout.sort_bottom_sheet, null)
        val dialog = BottomSheetDialog(mContext)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.sort_bottom_asc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View?){
                // Choosing ascending resets paging and the list, clears the search mode and
                // requests the first sorted page before closing the sheet.
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = true
                isDesc = false
                isSearched = false
                categoryAdsPresenter.getSortedAds(category_id = categoryId, asc_or_desc = "asc", page = nextPage)
                dialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.sort_bottom_desc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View?){
                // Same reset as the ascending choice, with the order reversed.
                nextPage = 1
                adsAdapter.clearAds()
                isAsc = false
                isDesc = true
                isSearched = false
                categoryAdsPresenter.getSortedAds(category_id = categoryId, asc_or_desc = "desc", page = nextPage)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun initAdsAdapter() {
        // A tapped ad opens its details, passing its id as a string under "adId".
        adsAdapter = AdsAdapter(mContext, ArrayList(), {
            val bundle = Bundle()
            bundle.putString("adId", it.id.toString())
            val adDetailsFragment = AdDetailsFragment()
            adDetailsFragment.arguments = bundle
            addFragment(adDetailsFragment)
        })
        // Two columns; this manager is the one the scroll listener measures.
        layoutManager = GridLayoutManager(mContext, 2)
        rootView.findViewById<RecyclerView>(R.id.categoryads_recyclerview).layoutManager =
            layoutManager
        rootView.findViewById<RecyclerView>(R.id.categoryads_recyclerview).adapter = adsAdapter
    }

    /**
     * Adds on top instead of replacing, so this fragment and its list stay beneath, and the
     * back-stack entry lets back return here. Needs a FragmentActivity host with a main_frame
     * container.
     */
    private fun addFragment(fragment : Fragment){
        (mContext as FragmentActivity).supportFragmentManager
            .beginTransaction()
            .add(R.id.main_frame, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun replaceFragment(fragment : Fragment){
        val backStateName = fragment.javaClass.name
        val manager = requireFragmentManager()
        val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)
        if(!fragmentPopped){
            val ft  = manager.beginTransaction()
            with(ft) {
                replace(R.id.main_frame, fragment)
                commit()
            }
        }
    }

    override fun onImageClickListener(ad : Ad) {
        // The main image comes first, then each gallery image in order; the full-screen viewer
        // receives them under "images".
        val imageArray = ArrayList<String>()
        // Gallery images are read only when a main image exists. Without a main image an empty list
        // is passed.
        if(ad.image!=null){
            imageArray.add(ad.image)
            for(item : Gallery in ad.galleries){
                imageArray.add(item.image)
            }
        }
        val bundle = Bundle()
        bundle.putStringArrayList("images", imageArray)
        val imageFullFragment = ImageFullFragment()
        imageFullFragment.arguments = bundle
        // Added over this fragment with a back-stack entry, so back closes the viewer and returns
        // to the list.
        requireFragmentManager().beginTransaction()
            .add(R.id.main_frame, imageFullFragment)
            .addToBackStack(null)
            .commit()
    }
    override fun onPhoneClickListener(number : String) {
        callPhone(number)

    }
    private fun callPhone(number : String){
        // ACTION_DIAL opens the dialer with the number filled in; placing the call is left to the
        // user.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$number")
        startActivity(intent)
    }

}
