/*
 * Shows news entries as cards with an image, title, date and writer, and opens VNewsDetail for the
 * tapped card. AdapterNews only sizes the list and hands each DataNewsList.Response to MyHolder.
 * MyHolder loads the image through Glide and binds the text. A tap passes both the id and the
 * whole response to the detail screen, and on API 21 and above it animates the image and three
 * text views into that screen.
 */
package com.ixbetro.myanandahospital.adapter

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.model.DataNewsList
import com.ixbetro.myanandahospital.ui.activity.news.newsdetail.VNewsDetail
import com.ixbetro.myanandahospital.utils.DateFormatter
import com.ixbetro.myanandahospital.utils.Global.INSTANCE as Global
import com.ixbetro.myanandahospital.widget.AutoResizeTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AdapterNews(private val listNews: List<DataNewsList.Response>) : RecyclerView.Adapter<AdapterNews.MyHolder>() {
    override fun onBindViewHolder(holder: MyHolder?, position: Int) {
        holder?.bindNews(listNews[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent?.context).inflate(R.layout.activity_news_item, parent, false))
    }

    override fun getItemCount(): Int {
        return listNews.size
    }

    inner class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Binding throws when judul or tanggal is null, since both are read with a throwing elvis.
         */
        fun bindNews(queue: DataNewsList.Response) {
            // Glide shows a placeholder built from the title, then a half-size thumbnail, then
            // cross-fades to the center-cropped image. RESULT caches the transformed image on disk
            // rather than the source.
            Glide.with(itemView.context)
                    .load(queue.gambar)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(Global.textToDrawable(queue.judul ?: throw Exception()))
                    .into(itemView.findViewById<ImageView>(R.id.iv_news))

            itemView.findViewById<AutoResizeTextView>(R.id.tv_title).text = queue.judul
            itemView.findViewById<TextView>(R.id.tv_date).text = DateFormatter.format(queue.tanggal ?: throw Exception(), 1, 6)
            itemView.findViewById<TextView>(R.id.tv_writer).text = queue.operator
            itemView.findViewById<CardView>(R.id.cv_news).setOnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The intent is built with the application context but started through
                    // itemView.context. In this branch that context must be an Activity for the
                    // transition cast below.
                    val intent = Intent(itemView.context.applicationContext, VNewsDetail::class.java)
                    intent.putExtra("id", queue.id)
                    // The whole response is passed as one extra, so Response must be Parcelable or
                    // Serializable for a putExtra overload to accept it.
                    intent.putExtra("response", queue)

                    val p1 = Pair<View, String>(itemView.findViewById(R.id.iv_news), itemView.findViewById<ImageView>(R.id.iv_news).transitionName)
                    val p2 = Pair<View, String>(itemView.findViewById(R.id.tv_title), itemView.findViewById<AutoResizeTextView>(R.id.tv_title).transitionName)
                    val p3 = Pair<View, String>(itemView.findViewById(R.id.tv_date), itemView.findViewById<TextView>(R.id.tv_date).transitionName)
                    val p4 = Pair<View, String>(itemView.findViewById(R.id.tv_writer), itemView.findViewById<TextView>(R.id.tv_writer).transitionName)
                    // The four pairs name the views whose transitionName the detail layout must
                    // share. Only these views animate, and the rest of the card does not.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(itemView.context as Activity, p1, p2, p3, p4)

                    itemView.context.startActivity(intent, options.toBundle())
                } else {
                    // On devices below API 21 the same extras are sent and no shared element
                    // animation runs.
                    val intent = Intent(itemView.context.applicationContext, VNewsDetail::class.java)
                    intent.putExtra("id", queue.id)
                    intent.putExtra("response", queue)
                    itemView.context.startActivity(intent)
                }
            }
        }
    }
}
