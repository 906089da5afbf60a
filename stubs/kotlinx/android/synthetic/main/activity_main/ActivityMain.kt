/*
 * Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
 * activity_main: each finds its view by id.
 */
package kotlinx.android.synthetic.main.activity_main

import ab.android.arslanbab.R
import android.app.Activity
import com.google.android.material.floatingactionbutton.FloatingActionButton

val Activity.add_fab: FloatingActionButton
    get() = findViewById(R.id.add_fab)
