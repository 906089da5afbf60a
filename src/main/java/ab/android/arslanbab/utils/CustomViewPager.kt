/*
 * Extends ViewPager so that an IllegalArgumentException thrown while deciding whether to intercept
 * a touch is caught, and the event is reported as not intercepted, leaving it for child views.
 */
package ab.android.arslanbab.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // the error is swallowed and the event is not intercepted
        }
        return false
    }

}
