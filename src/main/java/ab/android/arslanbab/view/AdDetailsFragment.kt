/*
 * Shows one ad's details, loaded by a presenter behind a blocking progress dialog. onCreateView
 * builds the dialog, reads the ad id from the arguments, attaches dial and WhatsApp click
 * handlers, requests the ad and shows the dialog. setAdDetail fills the fields, hides views for a
 * missing second phone, WhatsApp number or image, and dismisses the dialog. Images go to a
 * ViewPager slider, and tapping a page opens ImageFullFragment with the whole image list.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.adapter.ImageSliderAdapter
import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.model.Gallery
import ab.android.arslanbab.presenter.AdDetailPresenter
import ab.android.arslanbab.presenter.MVPContract
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class AdDetailsFragment : Fragment(), MVPContract.AdDetailView {
    lateinit var mContext: Context
    lateinit var rootView: View
    lateinit var adDetailPresenter: MVPContract.AdDetailPresenter
    lateinit var dialog: Dialog

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_ad_details, container, false)

        initProgressDialog()

        // The id falls back to "0" when there are no arguments; if arguments exist without "adId",
        // the !! throws NullPointerException.
        val adId = if (arguments != null) arguments!!.getString("adId")!! else "0"

        // Each handler reads the number from the view's text at click time, so it acts on whatever
        // setAdDetail wrote there.
        rootView.findViewById<TextView>(R.id.ad_detail_phone1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callPhone(rootView.findViewById<TextView>(R.id.ad_detail_phone1).text.toString())
            }
        })

        rootView.findViewById<TextView>(R.id.ad_detail_phone2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callPhone(rootView.findViewById<TextView>(R.id.ad_detail_phone2).text.toString())
            }
        })

        rootView.findViewById<TextView>(R.id.ad_detail_whatsapp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The displayed text is appended unchanged as the phone parameter of the WhatsApp
                // send link.
                val waUri = Uri.parse(
                    "https://api.whatsapp.com/send?phone=" +
                            rootView.findViewById<TextView>(R.id.ad_detail_whatsapp).text
                )
                val intent = Intent(Intent.ACTION_VIEW, waUri)
                startActivity(intent)
            }
        })

        adDetailPresenter = AdDetailPresenter(this)
        adDetailPresenter.getAdDetail(adId)
        // The dialog cannot be cancelled, so it stays up until setAdDetail dismisses it.
        dialog.show()

        return rootView
    }

    override fun setAdDetail(ad: Ad) {
        rootView.findViewById<TextView>(R.id.ad_detail_phone1).text = ad.phone_1
        rootView.findViewById<TextView>(R.id.ad_detail_desc).text = ad.text
        rootView.findViewById<TextView>(R.id.ad_detail_category).text = ad.category.title

        // A price of 0 shows a fixed text instead of an amount. Otherwise only "som" gets the " c"
        // suffix and any other currency gets " $", so 1500 with "som" gives "1500 c".
        if (ad.price == 0) {
            rootView.findViewById<TextView>(R.id.ad_detail_price).text = "Келишим түрдө"
        } else {
            var price = if (ad.currency == "som") "${ad.price} c" else "${ad.price} $"
            rootView.findViewById<TextView>(R.id.ad_detail_price).text = price
        }

        // Keeps the first ten characters of create_at; a shorter string throws
        // StringIndexOutOfBoundsException.
        var date = ad.create_at.substring(0, 10)
        rootView.findViewById<TextView>(R.id.ad_detail_date).text = date

        // Hidden phone views also leave their click listeners unreachable.
        if (ad.phone_2 != null) {
            rootView.findViewById<TextView>(R.id.ad_detail_phone2).text = ad.phone_2
        } else {
            rootView.findViewById<TextView>(R.id.ad_detail_phone2).visibility = View.GONE
        }

        if (ad.phone_whats_app != null) {
            rootView.findViewById<TextView>(R.id.ad_detail_whatsapp).text = ad.phone_whats_app
        } else {
            rootView.findViewById<TextView>(R.id.ad_detail_whatsapp).visibility = View.GONE
        }

        // With no main image the slider is hidden and gallery images are never shown.
        if (ad.image == null) {
            rootView.findViewById<ViewPager>(R.id.ad_detail_images).visibility = View.GONE
        } else {
            initImageSlider(ad)
        }

        // Dismissal is the last step, so if anything above throws, the dialog stays on screen.
        dialog.dismiss()
    }

    private fun initProgressDialog() {
        // Uses mContext, so onAttach must already have run.
        dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.progress_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun callPhone(number: String) {
        val phoneNumber: Uri = Uri.parse("tel:$number")
        // ACTION_DIAL only opens the dialer pre-filled, without placing the call.
        startActivity(Intent(Intent.ACTION_DIAL, phoneNumber))
    }

    private fun initImageSlider(ad: Ad) {
        // The main image goes first, then gallery images in order, so each list position is one
        // slider page.
        var images = ArrayList<String>()
        if (ad.image != null) {
            images.add(ad.image)
            for (gallery: Gallery in ad.galleries) {
                images.add(gallery.image)
            }

            // The tapped image argument is ignored and the whole list is passed. add keeps this
            // fragment underneath, and addToBackStack lets back return here.
            val goToFullWithImages = { image: String ->
                val bundle = Bundle()
                bundle.putStringArrayList("images", images)

                val imageFullFragment = ImageFullFragment()
                imageFullFragment.arguments = bundle

                (mContext as FragmentActivity).supportFragmentManager.beginTransaction()
                    .add(R.id.main_frame, imageFullFragment)
                    .addToBackStack(null)
                    .commit()
            }

            var imageSliderAdapter = ImageSliderAdapter(images, mContext, goToFullWithImages)
            rootView.findViewById<ViewPager>(R.id.ad_detail_images).adapter = imageSliderAdapter

            val tabLayout = rootView.findViewById<TabLayout>(R.id.image_indicator)
            // Passing true keeps the indicator dots in sync if the pager's adapter changes.
            tabLayout.setupWithViewPager(rootView.findViewById<ViewPager>(R.id.ad_detail_images), true)
        }
    }
}
