/*
 * Feeds a RecyclerView with ad rows: onCreateViewHolder inflates newad_item, ViewHolder.bindItems
 * fills the image, top-ad highlight, price, date and text, and a tap hands the Ad to
 * onItemClickListener. Rows are read by position from the ads list, so setNewAds, addNewAds and
 * clearAds all change what later binds show. addNewAds and clearAds call notifyDataSetChanged,
 * while setNewAds only swaps the reference.
 */
package ab.android.arslanbab.adapter

import ab.android.arslanbab.R
import ab.android.arslanbab.model.Ad
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

class AdsAdapter(private val context: Context, var ads: ArrayList<Ad>, val onItemClickListener: (Ad) -> Unit) : RecyclerView.Adapter<AdsAdapter.ViewHolder>() {


    interface OnAdsClickCallback {
        fun onImageClickListener(ad: Ad)
        fun onPhoneClickListener(number: String)
    }


    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.newad_item, parent, false)
        return ViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(ads[position],context)

        // The lambda reads ads[position] at tap time, using the position captured when this row
        // was bound and whatever list ads refers to then.
        holder.itemView.setOnClickListener {
            onItemClickListener(ads[position])
        }
    }

    fun setNewAds(ads: ArrayList<Ad>) {
        // Only the reference changes and no notify call follows, so rows already bound keep their
        // old content until the view is refreshed.
        this.ads = ads
    }

    fun addNewAds(ads: ArrayList<Ad>) {
        // Appends to the same ArrayList object held in ads, which can be the list the caller
        // passed in, then redraws every row.
        this.ads.addAll(ads)
        notifyDataSetChanged()
    }

    fun clearAds() {
        this.ads.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return ads.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindItems(ad: Ad,context: Context) {

            Picasso.get().load(ad.image).placeholder(R.drawable.placeholder).into(itemView.findViewById<ImageView>(R.id.newad_main_img))

            // Both branches set the visibility and background because a recycled holder keeps
            // whatever the previous ad set on it.
            if (ad.is_top) {
                itemView.findViewById<ImageView>(R.id.newad_item_vip).visibility =
                    View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.newad_info_layout)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            } else {
                itemView.findViewById<ImageView>(R.id.newad_item_vip).visibility =
                    View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.newad_info_layout)
                    .background = null
            }

            // A price of 0 shows the fixed label; otherwise price 500 with currency "som" gives
            // "500 c", and any other currency gives "500 $".
            if (ad.price == 0) {
                itemView.findViewById<TextView>(R.id.newad_price).text =
                    "Келишим түрдө"
            } else {
                val price =
                    if (ad.currency == "som") "${ad.price} c" else "${ad.price} $"
                itemView.findViewById<TextView>(R.id.newad_price).text = price
            }
            // Keeps only the first ten characters of create_at; a shorter string makes substring
            // throw.
            itemView.findViewById<TextView>(R.id.newad_date).text =
                ad.create_at.substring(0, 10)
            itemView.findViewById<TextView>(R.id.newad_desc).text = ad.text

        }
    }
}
