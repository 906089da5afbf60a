/*
 * Shows categories in a RecyclerView using the category_list_item layout: onCreateViewHolder
 * inflates a row, and onBindViewHolder has ViewHolder.bindItems load the category image with
 * Picasso and set its title. It then hooks a click that hands that Category to
 * onItemClickListener. It follows the same flow as CategoriesAdapter but uses its own layout and
 * view IDs, and likewise offers no way to change categories after construction.
 */
package ab.android.arslanbab.adapter

import ab.android.arslanbab.R
import ab.android.arslanbab.model.Category
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

class CategoriesListAdapter(private val context: Context,val categories: ArrayList<Category>, val onItemClickListener: (Category) -> Unit) : RecyclerView.Adapter<CategoriesListAdapter.ViewHolder>() {
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.category_list_item, parent, false)
        return ViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(categories[position], context)

        holder.itemView.setOnClickListener {
            // The click uses the position captured when this row was bound to look up its
            // Category.
            onItemClickListener(categories[position])
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindItems(category: Category, context: Context) {

            // Picasso loads the image asynchronously, so the title set on the next line can appear
            // before the image arrives.
            Picasso.get().load(category.image).into(itemView.findViewById<ImageView>(R.id.category_list_item_img))
            itemView.findViewById<TextView>(R.id.category_list_item_title).text = category.title

        }
    }
}
