package ab.android.arslanbab.adapter

import android.content.Context
import android.widget.ImageView
import com.jsibbold.zoomage.ZoomageView

/**
 * The full-screen viewer's pages: the same images as the slider's, each one zoomable.
 */
class ZoomImageSliderAdapter(images: ArrayList<String>, context: Context) : ImageSliderAdapter(images, context, {}) {

    override fun createImageView(context: Context): ImageView = ZoomageView(context)
}
