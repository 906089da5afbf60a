/*
 * Shows ads in a two-column grid, which grows page by page, with a horizontal category strip, a
 * side drawer, search and sort. The fragment drives a presenter and gets results back through the
 * view callbacks. The listing mode is held in isSearched, isAsc and isDesc (at most one is true),
 * plus the search query. Refresh, search submit and the sort choices each reset the mode, set
 * nextPage to 1, clear the adapter and request page 1. Scrolling to the bottom requests nextPage
 * in the current mode, and a reply is appended only when its next link or count matches that
 * state. The FCM token is sent along with the notification preference on start and whenever the
 * drawer switch is toggled.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.adapter.AdsAdapter
import ab.android.arslanbab.adapter.CategoriesAdapter
import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.FCMCreate
import ab.android.arslanbab.presenter.ClientMainPresenter
import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.utils.PreferencesManager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.messaging.FirebaseMessaging
import com.miguelcatalan.materialsearchview.MaterialSearchView

import java.util.ArrayList

/**
 * Acts both as the presenter's view, receiving categories and ad pages, and as the ad cards'
 * callback for image and phone taps.
 */
class ClientMainFragment : Fragment(), MVPContract.ClientMainView,
    AdsAdapter.OnAdsClickCallback {

    /**
     * Inflated layout that every view lookup in this class goes through, so it must be set before
     * the init helpers run and before any presenter reply arrives.
     */
    lateinit var rootView: View
    /**
     * Holds the ads gathered across pages; clearAds empties it before page 1 of a new mode, and
     * its itemCount feeds the last-page check.
     */
    lateinit var adsAdapter: AdsAdapter
    /**
     * Created in onCreateView, so clicks and callbacks that use it must come after that point.
     */
    lateinit var clientMainPresenter: MVPContract.ClientMainPresenter
    lateinit var mToggle: ActionBarDrawerToggle
    /**
     * Stored in onAttach; it is later cast to Activity and FragmentActivity, so the host must be a
     * FragmentActivity.
     */
    lateinit var mContext: Context
    /**
     * When true, further pages come from getSearchedAds with the stored query; it takes priority
     * over the sort flags.
     */
    var isSearched = false
    /**
     * Page number to request next: 1 after a mode reset, moved forward by the reply callbacks to
     * the page in the next link, and 0 once the last page has arrived, which stops further
     * loading.
     */
    var nextPage: Int = 1
    /**
     * Kept as a field so the scroll listener can read the visible item positions.
     */
    lateinit var layoutManager: GridLayoutManager
    /**
     * When true, later pages are requested with the "asc" sort order; isDesc does the same for
     * "desc".
     */
    var isAsc = false
    var isDesc = false
    /**
     * Last submitted query, reused for every later page of the search.
     */
    var search = ""

    /**
     * The context is captured here because onCreateView and the helpers use mContext before or
     * without the view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_client_main, container, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.client_main_toolbar)
        toolbar.title = "Жарнамалар"

        // Runs asynchronously; the result goes to the presenter once the Firebase task completes.
        getDeviceToken()

        // Needed so that onCreateOptionsMenu is called and the search and sort items appear.
        setHasOptionsMenu(true)

        (requireActivity() as AppCompatActivity).setSupportActionBar(
            rootView.findViewById<Toolbar>(R.id.client_main_toolbar)
        )

        (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // The drawer toggle is built from the activity and uses its action bar, so the toolbar is
        // installed as the support action bar first.
        initSideNavView()

        clientMainPresenter = ClientMainPresenter(this)
        clientMainPresenter.getCategories()

        // The adapter must exist before the first page request, because initAllAds appends to it.
        initAdsAdapter()

        clientMainPresenter.getPageAds(nextPage)

        val pref = PreferencesManager(mContext)

        val sideView = rootView.findViewById<NavigationView>(R.id.main_nav_view).getHeaderView(0)

        // The switch starts from the stored preference rather than from the layout default.
        sideView.findViewById<SwitchMaterial>(R.id.notification_switch).isChecked = pref.notif

        // The new checked state is saved first, so the token re-sent by getDeviceToken carries the
        // updated flag.
        sideView.findViewById<SwitchMaterial>(R.id.notification_switch).setOnClickListener {
            pref.notif = sideView.findViewById<SwitchMaterial>(R.id.notification_switch).isChecked
            getDeviceToken()
        }

        //Swipe to refresh
        rootView.findViewById<SwipeRefreshLayout>(R.id.client_main_swiperefresh)
            .setOnRefreshListener {
                // A pull-to-refresh drops any search or sort and reloads the default listing from
                // page 1.
                isSearched = false
                isAsc = false
                isDesc = false
                nextPage = 1
                adsAdapter.clearAds()
                clientMainPresenter.getPageAds(nextPage)
                // The refresh spinner is hidden at once, because loading progress is shown by the
                // ads_progress and page_progress bars instead.
                rootView.findViewById<SwipeRefreshLayout>(R.id.client_main_swiperefresh).isRefreshing =
                    false
            }



        //Search
        rootView.findViewById<MaterialSearchView>(R.id.search_view)
            .setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
                // Submitting clears the sort flags and stores the query, so later pages of the
                // search reuse it.
                override fun onQueryTextSubmit(query: String): Boolean {
                    isAsc = false
                    isDesc = false
                    isSearched = true
                    search = query
                    nextPage = 1
                    adsAdapter.clearAds()
                    clientMainPresenter.getSearchedAds(query, nextPage)
                    // Returning false leaves the submit's default handling to the search view.
                    return false
                }

                // Typing alone triggers nothing; a search runs only on submit.
                override fun onQueryTextChange(newText: String): Boolean {
                    return false
                }

            })

        // Endless loading hangs off the NestedScrollView around the grid, not off the RecyclerView
        // itself.
        rootView.findViewById<NestedScrollView>(R.id.main_nestedscroll).setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {

                    // The last child is the scrolled content. The bottom is reached when scrollY
                    // is at least the content height minus the viewport height: with 3000 and
                    // 1200, that is any scrollY of 1800 or more. Only downward movement counts.
                    val view = v.getChildAt(v.childCount - 1)
                    if (view != null) {
                        if (scrollY >= (view.measuredHeight - v.measuredHeight) && scrollY > oldScrollY) {
                            val visibleItemCount = layoutManager.childCount
                            val totalItemCount = layoutManager.itemCount
                            val pastVisibleItem = layoutManager.findFirstVisibleItemPosition()
                            // For example, 4 visible items starting at position 16 with 20 items
                            // in total gives 20 >= 20, so the next page is requested, unless the
                            // last page is in (nextPage 0).
                            if (nextPage != 0 && (visibleItemCount + pastVisibleItem) >= totalItemCount) {
                                // Modes are checked in the order search, ascending, descending,
                                // then default. The page spinner shown here is hidden by a reply
                                // callback or by setAdsFailed.
                                if (isSearched) {
                                    rootView.findViewById<ProgressBar>(R.id.page_progress).visibility =
                                        View.VISIBLE
                                    clientMainPresenter.getSearchedAds(search, nextPage)
                                } else if (isAsc) {
                                    rootView.findViewById<ProgressBar>(R.id.page_progress).visibility =
                                        View.VISIBLE
                                    clientMainPresenter.getSortedAds("asc", nextPage)
                                } else if (isDesc) {
                                    rootView.findViewById<ProgressBar>(R.id.page_progress).visibility =
                                        View.VISIBLE
                                    clientMainPresenter.getSortedAds("desc", nextPage)
                                } else {
                                    rootView.findViewById<ProgressBar>(R.id.page_progress).visibility =
                                        View.VISIBLE
                                    clientMainPresenter.getPageAds(nextPage)
                                }
                            }
                        }
                    }
                }
            }

        )

        return rootView
    }

    /**
     * A tap on an ad card opens AdDetailsFragment, with the ad id passed as a string under "adId".
     */
    private fun initAdsAdapter() {
        adsAdapter = AdsAdapter(mContext, arrayListOf()) {
            val bundle = Bundle()
            bundle.putString("adId", it.id.toString())
            val adDetailsFragment = AdDetailsFragment()
            adDetailsFragment.arguments = bundle
            addFragment(adDetailsFragment)
        }

        layoutManager = GridLayoutManager(mContext, 2)
        rootView.findViewById<RecyclerView>(R.id.client_main_recyclerview).layoutManager =
            layoutManager
        rootView.findViewById<RecyclerView>(R.id.client_main_recyclerview).adapter = adsAdapter

    }


    /**
     * Binds the search menu item to the MaterialSearchView, so tapping the item opens the search
     * bar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_menu, menu)
        val item = menu.findItem(R.id.action_search)
        rootView.findViewById<MaterialSearchView>(R.id.search_view)
            .setMenuItem(item)

    }


    /**
     * The sort item opens the bottom sheet and then still falls through to the toggle check; the
     * toggle consumes the home button to open or close the drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_sort) {
            initSortBottomSheet()
        }

        if (mToggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    private fun initSideNavView() {

        // The toggle links the toolbar's home button to the drawer, and syncState makes its icon
        // match the drawer's current state.
        mToggle = ActionBarDrawerToggle(
            mContext as Activity,
            rootView.findViewById(R.id.main_drawerlayout),
            R.string.open_text,
            R.string.close_text
        )
        rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout).addDrawerListener(mToggle)
        mToggle.syncState()

        // Each drawer header entry closes the drawer first and then navigates or shares.
        val headerView =
            rootView.findViewById<NavigationView>(R.id.main_nav_view).getHeaderView(0)
        headerView.findViewById<ImageView>(R.id.close_drawer_img).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
        }
        headerView.findViewById<ConstraintLayout>(R.id.for_ad_layout).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
            addFragment(AddFragment())
        }
        headerView.findViewById<ConstraintLayout>(R.id.categories_layout).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
            addFragment(CategoriesFragment())
        }
        // Uses replaceFragment with a fresh ClientMainFragment. If a back stack entry named after
        // the class exists, it is popped back to; otherwise main_frame is replaced.
        headerView.findViewById<ConstraintLayout>(R.id.all_ads_layout).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
            replaceFragment(ClientMainFragment())
        }
        headerView.findViewById<ConstraintLayout>(R.id.about_layout).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
            addFragment(AboutUsFragment())
        }
        headerView.findViewById<ConstraintLayout>(R.id.developers_layout).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
            addFragment(DevelopersFragment())
        }
        headerView.findViewById<ConstraintLayout>(R.id.share_layout).setOnClickListener {
            rootView.findViewById<DrawerLayout>(R.id.main_drawerlayout)
                .closeDrawer(Gravity.LEFT, true)
            shareAppLink()
        }
    }

    /**
     * Adds the fragment on top in main_frame, so this fragment stays underneath; the unnamed back
     * stack entry lets Back return here.
     */
    private fun addFragment(fragment: Fragment) {
        (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(R.id.main_frame, fragment)
            .addToBackStack(null).commit()
    }

    /**
     * Sends the app's store link as plain text through the system chooser.
     */
    private fun shareAppLink() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val url = "https://play.google.com/store/apps/details?id=ab.android.arslanbab"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(intent, getString(R.string.share_app_text)))

    }

    /**
     * Each option resets the listing like a search does, sets exactly one sort flag, requests page
     * 1 in that order and dismisses the sheet.
     */
    private fun initSortBottomSheet() {
        val bottomSheetView = layoutInflater.inflate(R.layout.sort_bottom_sheet, null)

        val dialog = BottomSheetDialog(mContext)
        dialog.setContentView(bottomSheetView)

        bottomSheetView.findViewById<TextView>(R.id.sort_bottom_asc).setOnClickListener {
            nextPage = 1
            adsAdapter.clearAds()
            isAsc = true
            isDesc = false
            isSearched = false
            clientMainPresenter.getSortedAds("asc", nextPage)

            dialog.dismiss()
        }
        bottomSheetView.findViewById<TextView>(R.id.sort_bottom_desc).setOnClickListener {
            nextPage = 1
            adsAdapter.clearAds()
            isAsc = false
            isDesc = true
            isSearched = false
            clientMainPresenter.getSortedAds("desc", nextPage)

            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Failures are ignored. On success, it builds an FCMCreate with fixed "user" values, the
     * current notification flag, the token and the "android" platform, and hands it to the
     * presenter.
     */
    private fun getDeviceToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(object : OnCompleteListener<String?> {
            override fun onComplete(task: Task<String?>) {
                if (!task.isSuccessful) {
                    return
                }

                // Get new FCM registration token
                val token: String? = task.result
                val pref = PreferencesManager(mContext)
                val create = FCMCreate("user", "user", pref.notif, token.toString(), "android")
                clientMainPresenter.createFCM(create)
            }
        })
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private fun callPhone(number: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel: $number")))
    }

    /**
     * Lists the main image first, then each gallery image. When the main image is null the list
     * stays empty, even if galleries exist.
     */
    override fun onImageClickListener(ad: Ad) {
        val imageList = arrayListOf<String>()
        if (ad.image != null) {
            imageList.add(ad.image)

            for (gallery in ad.galleries) {
                imageList.add(gallery.image)
            }
        }

        val bundle = Bundle()
        bundle.putStringArrayList("images", imageList)

        val imageFullFragment = ImageFullFragment()
        imageFullFragment.arguments = bundle

        // Added on top of this fragment with a back stack entry, so Back closes the full-screen
        // viewer.
        requireFragmentManager().beginTransaction()
            .add(R.id.main_frame, imageFullFragment)
            .addToBackStack(null).commit()
    }

    override fun onPhoneClickListener(number: String) {
        callPhone(number)
    }


    /**
     * Handles pages of the default listing. The page number is taken as the text after the last
     * '=' in the next link.
     */
    override fun initAllAds(adsResponse: AdsResponse) {
        if (adsResponse.next != null) {
            val next = adsResponse.next.substringAfterLast('=')
            // Results are appended only when the link points to the page after nextPage. With
            // nextPage 2 and next "page=3", nextPage becomes 3; a duplicate reply still saying
            // "page=2", or one left over from before the list was cleared, is dropped.
            if (Integer.parseInt(next) == nextPage + 1) {
                nextPage = Integer.parseInt(next)
                adsAdapter.addNewAds(adsResponse.results)
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE

            }
        } else {
            // Last page: no next link. It is appended only when it completes the list to count,
            // so a repeated or left-over final reply is not added.
            val count = adsResponse.count
            if (adsAdapter.itemCount + adsResponse.results.size == count) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }

    }

    /**
     * Tapping a category resets the listing state and replaces main_frame with
     * CategoryAdsFragment, passing the category id under "id"; the back stack entry lets Back
     * return here.
     */
    override fun initCategories(categories: ArrayList<Category>) {
        val adapter = CategoriesAdapter(mContext, categories) {
            val bundle = Bundle()
            bundle.putString("id", it.id.toString())
            val categoryAdsFragment = CategoryAdsFragment()
            categoryAdsFragment.arguments = bundle

            isSearched = false
            isAsc = false
            isDesc = false
            nextPage = 1
            requireFragmentManager()
                .beginTransaction()
                .replace(R.id.main_frame, categoryAdsFragment)
                .addToBackStack(null)
                .commit()

        }

        // Categories scroll horizontally in a single row.
        rootView.findViewById<RecyclerView>(R.id.main_categories_recyclerview).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rootView.findViewById<RecyclerView>(R.id.main_categories_recyclerview).adapter = adapter

    }

    /**
     * The flag 0 pops back to the entry named after the fragment class and keeps that entry. If no
     * such entry exists, the fragment replaces main_frame without a back stack entry.
     */
    private fun replaceFragment(fragment: Fragment) {
        val backStateName: String = fragment.javaClass.name
        val manager: FragmentManager = requireFragmentManager()
        val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)
        if (!fragmentPopped) { //fragment not in back stack, create it.
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.replace(R.id.main_frame, fragment)
            ft.commit()
        }
    }

    /**
     * Applies the same acceptance rules as initAllAds to search results, so a stale page from an
     * earlier query or mode is not appended.
     */
    override fun initSearchedAds(adsResponse: AdsResponse) {
        if (adsResponse.next != null) {
            val next = adsResponse.next.substringAfterLast('=')
            if (Integer.parseInt(next) == nextPage + 1) {
                nextPage = Integer.parseInt(next)
                adsAdapter.addNewAds(adsResponse.results)
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE

            }
        } else {
            val count = adsResponse.count
            if (adsAdapter.itemCount + adsResponse.results.size == count) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
    }

    /**
     * Applies the same acceptance rules as initAllAds to sorted pages; nextPage tracks the
     * progress of whichever order is active.
     */
    override fun initSortedAds(adsResponse: AdsResponse) {
        if (adsResponse.next != null) {
            val next = adsResponse.next.substringAfterLast('=')
            if (Integer.parseInt(next) == nextPage + 1) {
                nextPage = Integer.parseInt(next)
                adsAdapter.addNewAds(adsResponse.results)
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE

            }
        } else {
            val count = adsResponse.count
            if (adsAdapter.itemCount + adsResponse.results.size == count) {
                nextPage = 0
                adsAdapter.addNewAds(adsResponse.results)
                rootView.findViewById<ProgressBar>(R.id.ads_progress).visibility = View.GONE
                rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
            }
        }
    }

    /**
     * Only the page spinner is hidden and nextPage stays unchanged, so scrolling to the bottom
     * again retries the same page.
     */
    override fun setAdsFailed() {
        rootView.findViewById<ProgressBar>(R.id.page_progress).visibility = View.GONE
    }

}
