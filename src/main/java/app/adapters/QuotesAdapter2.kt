/*
 * Feeds a RecyclerView from a list of VideoItem entries: items whose view type is 2 become native
 * ad cells, and all others become title-and-thumbnail cells. getItemViewType maps each item to one
 * of two internal codes. onCreateViewHolder inflates new_native_template or row_latest for that
 * code, and onBindViewHolder fills the holder by the same code. Both layouts share one ItemHolder
 * class. A tap on a thumbnail is passed back by position to the hosting SearchActivity.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.activity.SearchActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.VideoItem

class QuotesAdapter2(val context: Context, quotesDataList: ArrayList<VideoItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Refers to the caller's list rather than a copy, so changes made there show up once the
     * adapter is notified.
     */
    private var quotes: ArrayList<VideoItem> = quotesDataList
    /**
     * Internal view-type codes returned to RecyclerView, separate from the item's own getViewType
     * value.
     */
    private val TYPE_QUOTE = 0
    private val TYPE_AD = 1

    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun getItemViewType(position: Int): Int {
        // An item with getViewType 2 gives TYPE_AD (1); 0, 1 or any other value gives TYPE_QUOTE
        // (0).
        return if (quotes[position].getViewType() == 2) TYPE_AD else TYPE_QUOTE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_AD) {
            val nativeHolder = holder as ItemHolder
            // A new ad request starts every time an ad cell is bound, and the template is filled
            // in the callback once the ad loads.
            val builder = AdLoader.Builder(context, AppSettings.nativeAdUnitId())

            builder.forNativeAd { nativeAd ->
                val styles = NativeTemplateStyle.Builder().build()
                nativeHolder.template.setStyles(styles)
                nativeHolder.template.setNativeAd(nativeAd)
            }.build().loadAd(AdRequest.Builder().build());
        }else if (viewType == TYPE_QUOTE) {
            val itemHolder = holder as ItemHolder
            itemHolder.title.setText(quotes[position].getDisplayName())
            Glide.with(context)
                .load(quotes[position].getThumbnail())
                .into(itemHolder.image)
            // The listener captures the position as it was at bind time, and that index is what
            // reaches the activity.
            itemHolder.image.setOnClickListener(View.OnClickListener { v: View? ->
                openSearchResult(this@QuotesAdapter2, position, v)
            })
        } else {
            val itemHolder = holder as ItemHolder
            itemHolder.title.setText(quotes[position].getDisplayName())
            Glide.with(context)
                .load(quotes[position].getThumbnail())
                .into(itemHolder.image)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_AD) {
            // Ad cells inflate the native template layout, yet ItemHolder still looks up title,
            // image and template in it.
            val w = LayoutInflater.from(parent.context).inflate(R.layout.new_native_template, parent, false)
            return ItemHolder(w);
        }else if (viewType == TYPE_QUOTE) {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
            return ItemHolder(v)
        }else{
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
            return ItemHolder(v)
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.lblTitle)
        val image: ImageView = itemView.findViewById(R.id.image)
        val template: TemplateView = itemView.findViewById(R.id.my_template)
    }

    private fun openSearchResult(quotesAdapter2: QuotesAdapter2, position: Int, view: View?){
        // Only a SearchActivity host gets the click; under any other context the tap does nothing.
        if(context is SearchActivity){
            context.onVideoClick(position);
        }
    }
}
