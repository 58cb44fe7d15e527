/*
 * Supplies ViewPager pages for a list of ImageItem entries, each inflated from row_pager and
 * showing either a Glide-loaded image or a native ad. instantiateItem picks the branch from the
 * item's type, adds the page to the pager and returns the page view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it. Ad pages start an
 * AdLoader request, and bindNativeAd fills the TemplateView later, when the ad arrives.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.ImageItem

class ImagePagerAdapter(private val context: Context, private val images: ArrayList<ImageItem>) : PagerAdapter() {
    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
    @SuppressLint("InflateParams")
    override fun instantiateItem(container: View, position: Int): Any {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false so the page is attached only once, by addView below; the container
        // is still passed so the root gets its layout params.
        val itemView = inflater.inflate(R.layout.row_pager, container as ViewGroup, false)

        val imgView = itemView.findViewById<View>(R.id.imgviewphotos) as ImageView
        val layoutAdv = itemView.findViewById<View>(R.id.layoutAdv) as RelativeLayout
        val layoutData = itemView.findViewById<View>(R.id.layoutData) as RelativeLayout
        val templateView: TemplateView = itemView.findViewById<TemplateView>(R.id.my_template)
        // Type 2 marks an ad slot; any other value shows the item's image.
        if (images[position].getType() == 2) {
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE
            // Each instantiation builds its own loader, so a page that is destroyed and created
            // again requests a fresh ad.
            val builder = AdLoader.Builder(context, AppSettings.nativeAdUnitId())

            builder.forNativeAd { nativeAdInner ->
                bindNativeAd(templateView, nativeAdInner)
            }.build().loadAd(AdRequest.Builder().build())
        } else{
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE
            Glide.with(context).load(images[position].getImage())
                .into(imgView)
        }

        (container as ViewPager).addView(itemView)
        return itemView
    }

    /**
     * The cast requires the root of row_pager to be a RelativeLayout, since the object here is the
     * view returned by instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }

    companion object {

        /**
         * Applies a default-built style before handing the ad to the template.
         */
        private fun bindNativeAd(template: TemplateView, nativeAdInner: NativeAd) {
            val styles = NativeTemplateStyle.Builder().build()
            template.setStyles(styles)
            template.setNativeAd(nativeAdInner)
        }

    }
}
