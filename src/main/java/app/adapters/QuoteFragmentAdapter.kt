/*
 * Shows a RecyclerView list of VideoItem entries in which each entry is either a content row with
 * a title and thumbnail or a native ad slot. getItemViewType turns an item's viewType field into
 * one of two adapter codes. onCreateViewHolder inflates a layout from that code, and
 * onBindViewHolder asks getItemViewType again and either fills the row or starts a native ad
 * request whose result setupNativeAd draws into the template. Taps on a row's image go back to the
 * fragment given to the constructor, and what happens depends on whether it is a LatestFragment or
 * a PopularFragment. Both row kinds share one holder class, and the bind branches cast the holder
 * to it.
 */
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
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.VideoItem

import app.latest.LatestFragment
import app.latest.PopularFragment

import java.util.ArrayList

/**
 * The QuoteFragmentAdapter adapts items to view in RecyclerView.
 * This class is responsible for inflating the layout for each item,
 * binding data to the views in each item, handling item clicks.
 */
class QuoteFragmentAdapter(
    private val context: Context, private val items: ArrayList<VideoItem>, val fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-level codes, distinct from the items' own viewType values: an item with viewType 2
     * becomes VIEW_TYPE_AD (1), and any other value becomes VIEW_TYPE_ITEM (0).
     */
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_AD = 1
    }

    /**
     * One holder serves both layouts; it looks up the title, image and ad template views once at
     * creation so later binds reuse the references.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.lblTitle)
        val image: ImageView = view.findViewById(R.id.image)
        val template: TemplateView = view.findViewById(R.id.my_template)
    }

    /**
     * Called from the ad loader's callback once a native ad arrives; it applies a default style to
     * the template before attaching the ad.
     */
    private fun setupNativeAd(itemHolder: ItemViewHolder, nativeAd: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder().build()
        itemHolder.template.setStyles(styles)
        itemHolder.template.setNativeAd(nativeAd)
    }

    /**
     * Dispatch depends on the runtime type of the constructor's fragment: LatestFragment gets
     * onItemClicked, PopularFragment gets showInterstitialThenDetail, and with any other fragment
     * the tap does nothing.
     */
    private fun onItemClick(position: Int, view: View) {
        if (fragment is LatestFragment) {
            fragment.onItemClicked(position)
        } else if (fragment is PopularFragment) {
            fragment.showInterstitialThenDetail(position)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: items with viewType values [1, 2, 0] give types [0, 1, 0], so only the second row
     * uses the ad layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].viewType == 2) VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_AD -> {
                val itemHolder = holder as ItemViewHolder
                // Every bind of an ad row starts a new request with the unit id from AppSettings;
                // the ad arrives later through the callback and fills the holder captured here.
                AdLoader
                    .Builder(context, AppSettings.nativeAdUnitId())
                    .forNativeAd { nativeAd: NativeAd ->
                        setupNativeAd(itemHolder, nativeAd)
                    }.build()
                    .loadAd(AdRequest.Builder().build())
            }

            VIEW_TYPE_ITEM -> {
                val itemHolder = holder as ItemViewHolder
                itemHolder.title.text = items[position].displayName
                // Glide loads the thumbnail in the background and sets it into the image view; a
                // new load into the same view replaces the earlier request.
                Glide.with(context)
                    .load(items[position].thumbnail)
                    .into(itemHolder.image)

                // The position is captured at bind time, so the tap reports the index this row had
                // when it was last bound.
                itemHolder.image.setOnClickListener { view: View -> onItemClick(position, view) }
            }

            else -> {
                // Not reached with the current getItemViewType, which returns only the two
                // constants; it binds like a content row but attaches no click listener.
                val itemHolder = holder as ItemViewHolder
                itemHolder.title.text = items[position].displayName
                Glide.with(context)
                    .load(items[position].thumbnail)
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
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Ad rows inflate new_native_template; content rows and any unknown code inflate
        // row_latest.
        return when (viewType) {
            VIEW_TYPE_AD -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.new_native_template, parent, false)
                ItemViewHolder(view)
            }

            VIEW_TYPE_ITEM -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
                ItemViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_latest, parent, false)
                ItemViewHolder(view)
            }
        }
    }
}
