/*
 * Holds a paged news result: a diagnostic, pagination that reuses DataHistoryOrder.Pagination, and
 * a list of news entries. Each entry is Parcelable, written and read as six strings in a fixed
 * order.
 */
package com.ixbetro.myanandahospital.model

import android.os.Parcel
import android.os.Parcelable

class DataNewsList {
    var diagnostic: Diagnostic? = null
        private set
    var pagination: DataHistoryOrder.Pagination? = null
        private set
    var response: List<Response>? = null
        private set

    data class Response(
        val id: String? = "",
        val gambar: String? = "",
        val judul: String? = "",
        val tanggal: String? = "",
        val isi: String? = "",
        val operator: String? = ""
    ) : Parcelable {
        /**
         * Reads the six strings in the same order that writeToParcel writes them, so changing one
         * order without the other shifts values into the wrong fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(gambar)
            parcel.writeString(judul)
            parcel.writeString(tanggal)
            parcel.writeString(isi)
            parcel.writeString(operator)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                // Rebuilds an entry through the Parcel constructor. A null string written by
                // writeToParcel comes back as null, not as the empty-string default.
                override fun createFromParcel(parcel: Parcel): Response {
                    return Response(parcel)
                }

                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
