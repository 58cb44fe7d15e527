/*
 * Lists ContentItem text entries in a RecyclerView and places native ad rows wherever an item's
 * type field is 2. getItemViewType turns that field into one of two adapter codes, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either sets the entry's
 * text and a click handler, or requests a native ad that setupNativeAd shows in the template. Taps
 * are handled only when the constructor's context is a TextActivity, which receives the tapped
 * position.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.calvolia.samrajya.armystatus.R
import com.calvolia.samrajya.armystatus.activity.TextActivity
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import com.calvolia.samrajya.armystatus.utilsfile.ContentItem

import java.util.ArrayList

/**
 * The same context serves the ad loader and click dispatch; taps reach onItemSelected only when it
 * is a TextActivity instance.
 */
class TextQuotesAdapter(
    val context: Context,
    private val quotes: ArrayList<ContentItem>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_AD = 1
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textview)
        val template: TemplateView = itemView.findViewById(R.id.my_template)
    }

    /**
     * Applies a default NativeTemplateStyle before attaching the ad, so the template renders it
     * with stock styling.
     */
    private fun setupNativeAd(itemHolder: TextViewHolder, nativeAd: NativeAd) {
        val styles =
            NativeTemplateStyle.Builder()
                .build()
        itemHolder.template.setStyles(styles)
        itemHolder.template.setNativeAd(nativeAd)
    }

    private fun onItemClick(position: Int, view: View) {
        if (context is TextActivity) {
            context.onItemSelected(position)
        }
    }

    override fun getItemCount(): Int = quotes.size

    /**
     * A type of 2 marks an ad slot; any other value, including 0 or a negative number, becomes a
     * text row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (quotes[position].type == 2) VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_AD -> {
                val itemHolder = holder as TextViewHolder
                // A new ad request is issued on every bind of an ad row; the template is filled
                // later from the callback.
                AdLoader
                    .Builder(context, AppSettings.nativeAdUnitId())
                    .forNativeAd { nativeAd: NativeAd ->
                        setupNativeAd(itemHolder, nativeAd)
                    }.build()
                    .loadAd(AdRequest.Builder().build())
            }

            VIEW_TYPE_ITEM -> {
                val itemHolder = holder as TextViewHolder
                itemHolder.textView.text = quotes[position].text
                // The listener sits on the text view itself and captures the position of this
                // bind.
                itemHolder.textView.setOnClickListener { view: View ->
                    onItemClick(
                        position, view
                    )
                }
            }

            else -> {
                // Not reached, since only two codes are returned; it sets the text without a click
                // handler.
                val itemHolder = holder as TextViewHolder
                itemHolder.textView.text = quotes[position].text
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder = when (viewType) {
        // Ad rows inflate new_native_text_tamplate; text rows and unknown codes inflate
        // row_textstatus.
        VIEW_TYPE_AD ->
            TextViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.new_native_text_tamplate, parent, false)
            )

        VIEW_TYPE_ITEM ->
            TextViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.row_textstatus, parent, false)
            )

        else ->
            TextViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.row_textstatus, parent, false)
            )
    }
}
