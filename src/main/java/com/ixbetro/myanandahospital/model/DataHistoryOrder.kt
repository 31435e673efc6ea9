package com.ixbetro.myanandahospital.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One page of appointments. status and terlayani are the labels of the status codes: the position
 * of an entry is its code, so fl_status "2" reads status[2].
 */
class DataHistoryOrder {
    var response: List<Response>? = null
    var pagination: Pagination? = null
    var status: List<Status>? = null
    var terlayani: List<Status>? = null

    data class Response(
        val id: String? = "",
        val tanggaljanjian: String? = "",
        val fl_status: String? = "",
        val fl_terlayani: String? = "",
        val RUANGAN: DataChooseDoctor.RUANGAN? = null
    )

    /**
     * Also read by the news and notification lists.
     */
    data class Pagination(
        val current_page: Int? = 0,
        val last_page: Int? = 0
    )

    /**
     * Carried to the detail screen in an ArrayList extra, hence Parcelable.
     */
    data class Status(
        val deskripsi: String? = ""
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deskripsi)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Status> = object : Parcelable.Creator<Status> {
                override fun createFromParcel(source: Parcel): Status {
                    return Status(source)
                }

                override fun newArray(size: Int): Array<Status?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
