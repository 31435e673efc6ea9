/*
 * Lists the doctor schedules of one date and forwards the screen's incoming extras to the review
 * screen. onCreateViewHolder inflates a row, and onBindViewHolder hands MyHolder.bindDoctor the
 * schedule at that position with the shared date and intent. bindDoctor then fills the texts and
 * sets the click that builds the VReviewOrder intent.
 */
package com.ixbetro.myanandahospital.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.model.DataChooseDoctor
import com.ixbetro.myanandahospital.ui.activity.revieworder.VReviewOrder

/**
 * Doctor schedules of one date. A tap on a row opens the review screen for that schedule and date,
 * passing on the record number and birthday that came with the given intent.
 */
class AdapterChooseDoctor(private val listDoctor: List<DataChooseDoctor.Response>, private val date: String, private val intent: Intent) : RecyclerView.Adapter<AdapterChooseDoctor.MyHolder>() {
    override fun onBindViewHolder(holder: MyHolder?, position: Int) {
        // A null holder binds nothing, since the call is skipped.
        holder?.bindDoctor(listDoctor[position], date, intent)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyHolder {
        // False keeps the inflater from attaching the row, which RecyclerView adds itself.
        return MyHolder(LayoutInflater.from(parent?.context).inflate(R.layout.activity_choose_doctor_item, parent, false))
    }

    override fun getItemCount(): Int = listDoctor.size

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindDoctor(response: DataChooseDoctor.Response, date: String, intent: Intent) {
            val doctor = response.DOKTER
            // Front title, name and back title, joined with single spaces.
            itemView.findViewById<TextView>(R.id.tv_doctor_name).text = "${doctor?.GELAR_DEPAN} ${doctor?.NAMA} ${doctor?.GELAR_BELAKANG}"
            itemView.findViewById<TextView>(R.id.tv_room).text = response.RUANGAN?.DESKRIPSI
            // The format string takes the opening time first and the closing time second.
            itemView.findViewById<TextView>(R.id.tv_hours).text = itemView.context.getString(R.string.choose_doctor_format_hours, response.jam_buka, response.jam_selesai)
            itemView.findViewById<TextView>(R.id.tv_quota).text = itemView.context.getString(R.string.choose_doctor_format_quota, response.kuota)
            itemView.setOnClickListener {
                val review = Intent(itemView.context, VReviewOrder::class.java)
                // The whole schedule travels as a Parcelable, including its doctor and room.
                review.putExtra("response", response)
                review.putExtra("date", date)
                // Present only when the booking started from a medical record.
                intent.extras?.getString("norm")?.let { review.putExtra("norm", it) }
                // Like norm, copied only when present, so otherwise the review screen gets no
                // birthday extra.
                intent.extras?.getString("birthday")?.let { review.putExtra("birthday", it) }
                itemView.context.startActivity(review)
            }
        }
    }
}
