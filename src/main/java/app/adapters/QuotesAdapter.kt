package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.WallpaperInfo
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings

import app.latest.DownloadFragment

import java.util.ArrayList

/**
 * The QuotesAdapter adapts items to view in RecyclerView.
 * This class is responsible for inflating the layout for each item,
 * binding data to the views in each item, handling item clicks.
 */
class QuotesAdapter(
    private val context: Context, // Field to hold context
    private val quotes: ArrayList<WallpaperInfo>, // Field to hold list of quotes,
    val fragment: Fragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kind is taken from each entry's type field: 2 means a native ad slot, any other value an
     * ordinary row.
     */
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_AD = 1
    }

    /**
     * ViewHolder for both item rows and native ad rows.
     * The ViewHolder pattern allows us to efficiently recycle views in a RecyclerView,
     * improving performance especially when dealing with large datasets.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
        /**
         * Both layouts are bound by this one holder, so each field is looked up in whichever
         * layout was inflated; the one missing from that layout is never touched for its row kind.
         */
        val template: TemplateView = view.findViewById(R.id.my_template)
    }

    /**
     * The default style is used, so the ad takes the look set in the template layout.
     */
    private fun setupNativeAd(itemHolder: ItemViewHolder, nativeAd: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder()
                .build()
        itemHolder.template.setStyles(styles)
        itemHolder.template.setNativeAd(nativeAd)
    }

    private fun onItemClick(position: Int, view: View) {
        // Clicks only do something when the owning fragment is a DownloadFragment; with any other
        // fragment a tap is ignored.
        if (fragment is DownloadFragment) {
            fragment.onVideoClicked(position)
        }
    }

    /**
     * returns size of data list
     * The getItemCount() method returns the number of items in the dataset.
     */
    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ad/item choice must agree with onCreateViewHolder, or the wrong layout is bound.
        return if (quotes[position].type == 2) VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    /**
     * Bind each item to add data
     * This method is called by the RecyclerView on the positions of the data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_AD -> {
                val itemHolder = holder as ItemViewHolder
                // A fresh ad request is sent every time this row is bound, including after
                // scrolling back to it, so one slot can load several ads over its life.
                AdLoader
                    .Builder(context, AppSettings.nativeAdUnitId())
                    .forNativeAd { nativeAd: NativeAd ->
                        setupNativeAd(itemHolder, nativeAd)
                    }.build()
                    .loadAd(AdRequest.Builder().build())
            }

            VIEW_TYPE_ITEM -> {
                val itemHolder = holder as ItemViewHolder
                itemHolder.title.text = quotes[position].name
                /**
                 * Using the 'com.bumptech.glide:glide' library to load an image into the view.
                 */

                Glide.with(context)
                    .load(quotes[position].url) // Loading the image of the item.
                    .into(itemHolder.image) // Setting the loaded image into the image of the view holder.

                // The position is captured at bind time; if items are inserted or removed without
                // a rebind, the click reports the old index.
                itemHolder.image.setOnClickListener { view: View -> onItemClick(position, view) }
            }

            else -> {
                val itemHolder = holder as ItemViewHolder
                itemHolder.title.text = quotes[position].name
                /**
                 * Using the 'com.bumptech.glide:glide' library to load an image into the view.
                 */

                Glide.with(context)
                    .load(quotes[position].url)
                    .into(itemHolder.image)
            }
        }
    }

    /**
     * Inflating a new view, creates a ViewHolder instance that
     * find and store references to the UI elements like TextViews and ImageViews .
     * This helps recyclerView handle data changes and save resources more efficiently.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_AD -> {
                val view =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.new_native_template, parent, false)
                ItemViewHolder(view)
            }

            // Item rows and any other view type share the same row layout.
            VIEW_TYPE_ITEM -> {
                val view =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_latest, parent, false)
                ItemViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_latest, parent, false)
                ItemViewHolder(view)
            }
        }
    }
}
