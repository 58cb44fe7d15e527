package app.adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calvolia.samrajya.armystatus.R

import java.util.ArrayList
import java.util.HashMap

/**
 * The StoreAdapter adapts items (HashMaps) to view in RecyclerView.
 * This class is responsible for inflating the layout for each item,
 * binding data to the views in each item, handling item clicks.
 */
class StoreAdapter(ctx: Context, vData: ArrayList<HashMap<String, String>>) :
    RecyclerView.Adapter<StoreAdapter.RowViewHolder>() {
    private val context: Context
    /**
     * Exposed read-only so the row click handler can look up the tapped entry; the list passed in
     * is held as is, so later changes to it show up here once the adapter is notified.
     */
    var items: ArrayList<HashMap<String, String>> = vData
        private set

    init {
        context = ctx
    }

    /**
     * ViewHolder holding the icon and name views of a row.
     */
    inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val nameView: TextView = itemView.findViewById(R.id.lblName)

        init {
            // One listener per holder for its whole life; the row it acts on is read from the
            // holder's position at click time, not captured at bind time, so recycled rows open
            // the right entry.
            itemView.setOnClickListener { view ->
                openStoreLink(
                    this@StoreAdapter,
                    this, view
                )
            }
        }

        /**
         * Opens the store link of the clicked item
         * using a market link.
         */
        private fun openStoreLink(
            adapter: StoreAdapter,
            holder: RowViewHolder, itemView: View
        ) {
            // Starting a new activity to open the store link.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "market://details?id=" + adapter.items[holder.position]["store_link"]
                ),
            )
            try {
                adapter.context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(adapter.context, "Play Store Not Installed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        /**
         * Using the 'com.bumptech.glide:glide' library to load an image into the view.
         */

        Glide.with(context)
            .load(items[position]["icon"]) // Loading the image stored in the
                                                                 // item's HashMap with key "icon".
            .into(holder.imageView)   // Setting the loaded image into the imageView of the view holder.

        // A missing "name" key gives null, which shows as an empty label.
        holder.nameView.text = items[position]["name"]
    }

    /**
     * Inflates the layout for each item.
     * This function is responsible for creating and returning a ViewHolder
     * for a given viewType. This ViewHolder is used to hold the views that
     * will represent each item in the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies its layout params.
        val view = layoutInflater.inflate(R.layout.row_ads, parent, false)
        return RowViewHolder(view)
    }

    /**
     * Returns the number of items in the data list.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
