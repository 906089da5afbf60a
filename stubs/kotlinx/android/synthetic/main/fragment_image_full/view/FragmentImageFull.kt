/*
 * Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
 * fragment_image_full's views: each finds its view by id.
 */
package kotlinx.android.synthetic.main.fragment_image_full.view

import ab.android.arslanbab.R
import ab.android.arslanbab.utils.CustomViewPager
import android.view.View
import com.google.android.material.tabs.TabLayout

val View.zoom_image_viewpager: CustomViewPager
    get() = findViewById(R.id.zoom_image_viewpager)

val View.zoom_indicator: TabLayout
    get() = findViewById(R.id.zoom_indicator)
