/*
 * Static info screen. The toolbar is set up as in the other screens, with a back arrow and an
 * emptied options menu. A tap on the phone TextView opens the dialer with its text. No presenter
 * is involved; all content comes from the layout.
 */
package ab.android.arslanbab.view

import ab.android.arslanbab.R
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

@Suppress("PLUGIN_WARNING")
class DevelopersFragment : Fragment() {

    /**
     * Cast to AppCompatActivity when installing the toolbar, so the host must be one.
     */
    lateinit var mContext: Context

    lateinit var rootView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_developers, container, false)
        var toolbar = rootView.findViewById<Toolbar>(R.id.developers_toolbar)
        toolbar.title = "Жаштар коому"

        // Needed so that onCreateOptionsMenu runs and can clear items that the activity or other
        // fragments added.
        setHasOptionsMenu(true)

        (mContext as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.developers_toolbar))
        (mContext as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        (mContext as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true);

        rootView.findViewById<Toolbar>(R.id.developers_toolbar).setNavigationOnClickListener {
            (mContext as AppCompatActivity).onBackPressed()
        }
        rootView.findViewById<TextView>(R.id.developers_phone)
            .setOnClickListener {
                // The number is read when the user taps, so the dialer gets whatever the TextView
                // shows at that moment.
                callPhone(rootView.findViewById<TextView>(R.id.developers_phone).text.toString())
            }
        return rootView
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()

    }

    private fun callPhone(number: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // Because of that, no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel: $number"))
        startActivity(intent)
    }

}
