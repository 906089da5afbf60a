/*
 * Extension shortcuts for a short toast, a long snackbar, and ProgressBar show and hide, where
 * hide uses GONE.
 */
package ab.android.arslanbab.utils

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun ProgressBar.show() {
    visibility = View.VISIBLE
}

fun ProgressBar.hide() {
    visibility = View.GONE
}

fun View.snackbar(message: String) {
    Snackbar.make(this,message, Snackbar.LENGTH_LONG).show()
}

/**
 * Both forms would compile to snackbar(View, String); the JvmName avoids that clash.
 */
@JvmName("snackbarOn")
fun snackbar(view: View, message: String) = view.snackbar(message)
