/*
 * Shows ImageItem wallpapers as image-only rows in a RecyclerView, with native ad rows wherever an
 * item's type is 2. The adapter code from getItemViewType picks the layout in onCreateViewHolder
 * and the branch in onBindViewHolder. Ad rows load a native ad into the template, and wallpaper
 * rows load the image with Glide and attach a tap handler. Taps go to the context and act only
 * when it is a WallpaperActivity, whose showAdThenOpenDetail receives the position.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.activity.WallpaperActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.ImageItem

import java.util.ArrayList

class WallpaperAdapter(
    val context: Context, // Field to hold context
    private val quotes: ArrayList<ImageItem>, // Field to hold list of quotes,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter codes: item type 2 maps to 1 (ad), and every other value maps to 0 (wallpaper).
     */
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_AD = 1
    }

    /**
     * The image is looked up through itemView, the same view passed to the constructor, so both
     * lookups search one inflated layout.
     */
    inner class WallpaperViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val template: TemplateView = view.findViewById(R.id.my_template)
    }

    /**
     * Runs in the ad loader's callback, applying a default style to the template before handing it
     * the loaded ad.
     */
    private fun setupNativeAd(itemHolder: WallpaperViewHolder, nativeAd: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder()
                .build()
        itemHolder.template.setStyles(styles)
        itemHolder.template.setNativeAd(nativeAd)
    }

    /**
     * With any context other than a WallpaperActivity the tap is ignored.
     */
    private fun onItemClick(position: Int, view: View) {
        if (context is WallpaperActivity) {
            context.showAdThenOpenDetail(position)
        }
    }

    override fun getItemCount(): Int {
        return quotes.size
    }

    /**
     * For types [0, 2, 2] this gives [0, 1, 1]: two ad rows in a row, and each one issues its own
     * ad request when bound.
     */
    override fun getItemViewType(position: Int): Int {
        return if (quotes[position].type == 2) VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_AD -> {
                val itemHolder = holder as WallpaperViewHolder
                // Each bind of an ad row requests a fresh ad with the unit id from AppSettings;
                // the result later fills the template of the holder captured here.
                AdLoader
                    .Builder(context, AppSettings.nativeAdUnitId())
                    .forNativeAd { nativeAd: NativeAd ->
                        setupNativeAd(itemHolder, nativeAd)
                    }.build()
                    .loadAd(AdRequest.Builder().build())
            }

            VIEW_TYPE_ITEM -> {
                val itemHolder = holder as WallpaperViewHolder
                // Glide loads the item's image field in the background and sets it into the row's
                // image view.
                Glide.with(context)
                    .load(quotes[position].image)
                    .into(itemHolder.image)

                // The position is captured when the row is bound and passed on to onItemClick when
                // the image is tapped.
                itemHolder.image.setOnClickListener { view: View ->
                    onItemClick(position, view)
                }
            }

            else -> {
                // Not reached with the two codes getItemViewType returns; it loads the image but
                // attaches no tap handler.
                val itemHolder = holder as WallpaperViewHolder
                Glide.with(context)
                    .load(quotes[position].image)
                    .into(itemHolder.image)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // Ad rows inflate new_wallpaper_tamplate; wallpaper rows and unknown codes inflate
            // row_wallpaper.
            VIEW_TYPE_AD -> {
                val view =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.new_wallpaper_tamplate, parent, false)
                WallpaperViewHolder(view)
            }

            VIEW_TYPE_ITEM -> {
                val view =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_wallpaper, parent, false)
                WallpaperViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_wallpaper, parent, false)
                WallpaperViewHolder(view)
            }
        }
    }
}
