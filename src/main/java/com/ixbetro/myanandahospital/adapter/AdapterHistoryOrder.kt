/*
 * Shows a list of appointment history rows, one per DataHistoryOrder.Response, and opens
 * VHistoryOrderDetail for the tapped row. The adapter holds the response list, two status lookup
 * lists and a type flag, and hands all of them to each MyHolder on bind. The type decides which
 * field drives the status badge: 0 uses fl_status with listStatus, and any other value uses
 * fl_terlayani with listTerlayani. The same two lists and the type go to the detail screen as
 * Intent extras, so that screen can decode statuses the same way.
 */
package com.ixbetro.myanandahospital.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.model.DataHistoryOrder
import com.ixbetro.myanandahospital.ui.activity.historyorder.historydetail.VHistoryOrderDetail
import com.ixbetro.myanandahospital.utils.DateFormatter

import java.util.ArrayList

/**
 * type is fixed for the adapter's lifetime, so every row in one list reads its status from the
 * same field and lookup list.
 */
class AdapterHistoryOrder(private val listHistroyOrder: List<DataHistoryOrder.Response>, private val listStatus: List<DataHistoryOrder.Status>, private val listTerlayani: List<DataHistoryOrder.Status>, private val type: Int) : RecyclerView.Adapter<AdapterHistoryOrder.MyHolder>() {
    override fun onBindViewHolder(holder: MyHolder?, position: Int) {
        // holder is nullable in this support library signature, and a null holder skips binding
        // without error.
        holder?.bindHistoryOrder(listHistroyOrder[position], listStatus, listTerlayani, type)
    }

    /**
     * Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(parent?.context).inflate(R.layout.fragment_history_order_item, parent, false))
    }

    override fun getItemCount(): Int = listHistroyOrder.size

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills the row and wires the detail button. The holder caches no views, so findViewById
         * runs again on every bind.
         */
        fun bindHistoryOrder(response: DataHistoryOrder.Response, listStatus: List<DataHistoryOrder.Status>, listTerlayani: List<DataHistoryOrder.Status>, type: Int) {
            itemView.findViewById<TextView>(R.id.tv_order_number).text = "Janjian ${response.id}"
            // Binding throws when tanggaljanjian is null, and the exception propagates out of
            // onBindViewHolder.
            itemView.findViewById<TextView>(R.id.tv_content_date_order).text = DateFormatter.format(response.tanggaljanjian ?: throw Exception(), 2, 1)
            // A null RUANGAN or DESKRIPSI leaves the text empty instead of throwing, unlike the
            // date.
            itemView.findViewById<TextView>(R.id.tv_content_unit_doctor).text = response.RUANGAN?.DESKRIPSI
            // Unknown status codes leave the badge without background and with color 0
            var drawable: Drawable? = null
            var textColor = 0
            // statusText is a val that is assigned once in each branch of the when below, so every
            // branch must set it.
            val statusText: String
            when(type) {
                0 -> {
                    // Codes 1 and 3 share the yellow badge with black text. Code 0 gets red and
                    // code 2 gets green, both with white text.
                    when (response.fl_status) {
                        "0" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_red)
                            textColor = ContextCompat.getColor(itemView.context, R.color.white)
                        }
                        "1" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_yellow)
                            textColor = ContextCompat.getColor(itemView.context, R.color.black)
                        }
                        "2" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_green)
                            textColor = ContextCompat.getColor(itemView.context, R.color.white)
                        }
                        "3" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_yellow)
                            textColor = ContextCompat.getColor(itemView.context, R.color.black)
                        }
                    }
                    // The code string doubles as an index: fl_status "2" reads listStatus[2], so
                    // listStatus must be ordered by code starting at 0. A null or non-numeric
                    // code, an index past the list end, or a null deskripsi all throw.
                    statusText = listStatus[Integer.parseInt(response.fl_status ?: throw Exception())].deskripsi ?: throw Exception()
                }
                else -> {
                    // Here 0 is yellow with black text, while 1 (green) and 2 (red) both use white
                    // text.
                    when(response.fl_terlayani) {
                        "0" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_yellow)
                            textColor = ContextCompat.getColor(itemView.context, R.color.black)
                        }
                        "1" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_green)
                            textColor = ContextCompat.getColor(itemView.context, R.color.white)
                        }
                        "2" -> {
                            drawable = ContextCompat.getDrawable(itemView.context, R.drawable.bg_round_red)
                            textColor = ContextCompat.getColor(itemView.context, R.color.white)
                        }
                    }
                    // This is the same index lookup against listTerlayani, so fl_terlayani "1"
                    // reads listTerlayani[1].
                    statusText = listTerlayani[Integer.parseInt(response.fl_terlayani ?: throw Exception())].deskripsi ?: throw Exception()
                }
            }
            itemView.findViewById<TextView>(R.id.tv_status).text = statusText
            // Both background and color are set on every bind, so a recycled row never keeps the
            // previous item's badge.
            itemView.findViewById<TextView>(R.id.tv_status).background = drawable
            itemView.findViewById<TextView>(R.id.tv_status).setTextColor(textColor)
            itemView.findViewById<Button>(R.id.btn_detail).setOnClickListener {
                // Shared element transitions need API 21, so older devices start the same screen
                // without them. Both branches put the same four extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = Intent(itemView.context, VHistoryOrderDetail::class.java)
                    intent.putExtra("idjanji", response.id)
                    // The casts require the lists given to the adapter to be ArrayList instances
                    // at runtime, with Parcelable Status elements.
                    intent.putParcelableArrayListExtra("listStatus", listStatus as ArrayList<DataHistoryOrder.Status>)
                    intent.putParcelableArrayListExtra("listTerlayani", listTerlayani as ArrayList<DataHistoryOrder.Status>)
                    intent.putExtra("type", type)

                    // Each pair links a row view to its own transitionName, and the detail layout
                    // must use the same name for that view to animate across.
                    val p1 = Pair<View, String>(itemView.findViewById(R.id.tv_order_number), itemView.findViewById<TextView>(R.id.tv_order_number).transitionName)
                    val p2 = Pair<View, String>(itemView.findViewById(R.id.tv_title_date_order), itemView.findViewById<TextView>(R.id.tv_title_date_order).transitionName)
                    val p3 = Pair<View, String>(itemView.findViewById(R.id.tv_content_date_order), itemView.findViewById<TextView>(R.id.tv_content_date_order).transitionName)
                    val p4 = Pair<View, String>(itemView.findViewById(R.id.tv_title_unit_doctor), itemView.findViewById<TextView>(R.id.tv_title_unit_doctor).transitionName)
                    val p5 = Pair<View, String>(itemView.findViewById(R.id.tv_content_unit_doctor), itemView.findViewById<TextView>(R.id.tv_content_unit_doctor).transitionName)
                    val p6 = Pair<View, String>(itemView.findViewById(R.id.tv_status), itemView.findViewById<TextView>(R.id.tv_status).transitionName)
                    // The cast requires the row to have been inflated under an Activity context,
                    // because makeSceneTransitionAnimation takes an Activity.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(itemView.context as Activity, p1, p2, p3, p4, p5, p6)

                    itemView.context.startActivity(intent, options.toBundle())
                } else {
                    val intent = Intent(itemView.context, VHistoryOrderDetail::class.java)
                    intent.putExtra("idjanji", response.id)
                    intent.putParcelableArrayListExtra("listStatus", listStatus as ArrayList<DataHistoryOrder.Status>)
                    intent.putParcelableArrayListExtra("listTerlayani", listTerlayani as ArrayList<DataHistoryOrder.Status>)
                    intent.putExtra("type", type)
                    itemView.context.startActivity(intent)
                }
            }
        }
    }
}
