/*
 * Shows a swipeable, zoomable gallery of the image strings passed in the fragment's arguments
 * under "images". onCreate copies that list into images before onCreateView builds a
 * ZoomImageSliderAdapter from it, and the page indicator is bound to the same pager.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import ab.android.arslanbab.adapter.ZoomImageSliderAdapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.fragment_image_full.view.*

class ImageFullFragment : Fragment() {
    var images: ArrayList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist but lack "images"; with no arguments at all, images
            // stays empty.
            images = it.getStringArrayList("images")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
         val mainView = inflater.inflate(R.layout.fragment_image_full, container, false)
        val zoomImagesSliderAdapter = ZoomImageSliderAdapter(images, requireContext())
        mainView.apply {
            zoom_image_viewpager.adapter = zoomImagesSliderAdapter
            zoom_indicator.setupWithViewPager(zoom_image_viewpager, true)
        }
        return mainView
    }
}
