package com.ixbetro.myanandahospital.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Public holidays. The list travels from the date screen to the doctor screen in an ArrayList
 * extra, so each entry is Parcelable.
 */
class DataHoliday {
    var response: List<Response?>? = null

    /**
     * tanggal is a date in yyyy-MM-dd form.
     */
    data class Response(
        val tanggal: String? = "",
        val deskripsi: String? = ""
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tanggal)
            dest.writeString(deskripsi)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response {
                    return Response(source)
                }

                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
