/*
 * Feeds a ViewPager one ImageView per URL in images. instantiateItem gets the view from the
 * overridable createImageView, starts a Picasso load with a placeholder, wires the tap and adds
 * the view to the container. That view is also the page's key, so isViewFromObject compares with
 * == and destroyItem removes it.
 */
package ab.android.arslanbab.adapter

import ab.android.arslanbab.R
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso

/**
 * One page per image URL, loaded with Picasso. Tapping a page passes its URL to onClick.
 */
open class ImageSliderAdapter(private val images: ArrayList<String>, private val context: Context, val onClick: (String) -> Any) : PagerAdapter() {

    protected open fun createImageView(context: Context): ImageView =
        ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = createImageView(context)
        Picasso.get().load(images[position]).placeholder(R.drawable.placeholder).into(imageView)
        // position is captured for each page, so a tap reports the URL that page was built for.
        imageView.setOnClickListener { onClick(images[position]) }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = images.size
}
