/*
 * Stand-in for com.miguelcatalan:materialsearchview, which no registry here serves: a search field
 * laid over the toolbar. Its menu item opens it, typing is reported to onQueryTextChange, and the
 * keyboard's search (or enter) action hands the text to onQueryTextSubmit.
 */
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

class MaterialSearchView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String): Boolean
        fun onQueryTextChange(newText: String): Boolean
    }

    private var listener: OnQueryTextListener? = null
    private val field = EditText(context)

    init {
        visibility = GONE
        setBackgroundColor(Color.WHITE)
        field.hint = "Издөө"
        field.isSingleLine = true
        field.imeOptions = EditorInfo.IME_ACTION_SEARCH
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listener?.onQueryTextChange(s.toString())
            }
            override fun afterTextChanged(s: Editable) {}
        })
        field.setOnEditorActionListener { _, _, _ ->
            // A listener that does not take the query (returns false) leaves the search closed.
            if (listener?.onQueryTextSubmit(field.text.toString()) != true) visibility = GONE
            true
        }
        addView(field, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        this.listener = listener
    }

    fun setMenuItem(item: MenuItem) {
        item.setOnMenuItemClickListener {
            visibility = VISIBLE
            field.requestFocus()
            true
        }
    }
}
