/*
 * Builds ViewPager pages for ContentItem entries from text_row_pager: items of type 2 become
 * native ad pages, and the rest show the item's text. instantiateItem fills the page, adds it to
 * the pager and returns the view as its own key. isViewFromObject compares that key by identity,
 * and destroyItem removes the same view. Ad content arrives asynchronously and is bound through
 * bindNativeAd.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.ContentItem

class TextPagerAdapter(private val context: Context, private val items: ArrayList<ContentItem>) : PagerAdapter() {
    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
    @SuppressLint("InflateParams")
    override fun instantiateItem(container: View, position: Int): Any {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Not attached here; addView below attaches it, and the container only supplies layout
        // params.
        val itemView = inflater.inflate(R.layout.text_row_pager, container as ViewGroup, false)

        val textEnView = itemView.findViewById<View>(R.id.textview) as TextView
        val layoutAdv = itemView.findViewById<View>(R.id.layoutAdv) as RelativeLayout
        val layoutData = itemView.findViewById<View>(R.id.layoutData) as RelativeLayout
        val templateView: TemplateView = itemView.findViewById<TemplateView>(R.id.my_template)
        // Type 2 switches the page to the ad layout and hides the text layout; every other type
        // does the reverse.
        if (items[position].getType() == 2) {
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE

            // A fresh loader and request are made each time the page is instantiated.
            val builder = AdLoader.Builder(context, AppSettings.nativeAdUnitId())

            builder.forNativeAd { nativeAdInner ->
                bindNativeAd(templateView, nativeAdInner)
            }.build().loadAd(AdRequest.Builder().build())
        } else{
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE
            textEnView.text = items[position].getText()
        }

        (container as ViewPager).addView(itemView)
        return itemView
    }

    /**
     * The object is the page view from instantiateItem, so the root of text_row_pager must be a
     * RelativeLayout for this cast.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }

    companion object {

        /**
         * A default NativeTemplateStyle is set before the ad so the template renders with it.
         */
        private fun bindNativeAd(template: TemplateView, nativeAdInner: NativeAd) {
            val styles = NativeTemplateStyle.Builder().build()
            template.setStyles(styles)
            template.setNativeAd(nativeAdInner)
        }

    }
}
