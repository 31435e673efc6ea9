/*
 * Holds the doctor schedules of one date as response, the list that AdapterChooseDoctor shows.
 * Response carries eight strings plus a nested DOKTER and RUANGAN, each Parcelable on its own.
 * writeToParcel writes the strings and then the two objects, the Parcel constructor reads them
 * back in that order, and each CREATOR rebuilds its type through that constructor.
 */
package com.ixbetro.myanandahospital.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The doctor schedules of one date. A Response row travels to the review screen as a parcelable,
 * so it and its DOKTER and RUANGAN are parceled by hand; reads follow the write order exactly.
 */
class DataChooseDoctor {
    /**
     * Null until filled in.
     */
    var response: List<Response>? = null

    data class Response(
        val id: String? = "",
        val id_dokter: String? = "",
        val id_ruangan: String? = "",
        val hari: String? = "",
        val jam_buka: String? = "",
        val jam_selesai: String? = "",
        val fl_bpjs: String? = "",
        val kuota: String? = "",
        val DOKTER: DOKTER? = null,
        val RUANGAN: RUANGAN? = null
    ) : Parcelable {
        /**
         * Reads in exactly the order writeToParcel writes: id through kuota, then the doctor and
         * the room, each with its own class's loader. A field added to one side must be added at
         * the same place on the other.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable(DataChooseDoctor.DOKTER::class.java.classLoader),
            source.readParcelable(DataChooseDoctor.RUANGAN::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(id_dokter)
            dest.writeString(id_ruangan)
            dest.writeString(hari)
            dest.writeString(jam_buka)
            dest.writeString(jam_selesai)
            dest.writeString(fl_bpjs)
            dest.writeString(kuota)
            // Flags 0 is passed down; a null DOKTER or RUANGAN is written as a null marker and
            // read back as null.
            dest.writeParcelable(DOKTER, 0)
            dest.writeParcelable(RUANGAN, 0)
        }

        /**
         * No file descriptors are held, so 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            /**
             * JvmField makes CREATOR a plain static field, which is where Android looks for it
             * when it unparcels a Response.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response {
                    return Response(source)
                }

                // Returns an array of null slots of the asked size for the framework to fill.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class DOKTER(
        val NAMA: String? = "",
        val GELAR_DEPAN: String? = "",
        val GELAR_BELAKANG: String? = "",
        val SPESIALIS: String? = ""
    ) : Parcelable {
        /**
         * Reads NAMA, GELAR_DEPAN, GELAR_BELAKANG, SPESIALIS, the order that writeToParcel below
         * uses.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(NAMA)
            dest.writeString(GELAR_DEPAN)
            dest.writeString(GELAR_BELAKANG)
            dest.writeString(SPESIALIS)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DOKTER> = object : Parcelable.Creator<DOKTER> {
                override fun createFromParcel(source: Parcel): DOKTER {
                    return DOKTER(source)
                }

                override fun newArray(size: Int): Array<DOKTER?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class RUANGAN(
        val ID: String? = "",
        val DESKRIPSI: String? = ""
    ) : Parcelable {
        /**
         * Reads ID then DESKRIPSI, matching writeToParcel.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(ID)
            dest.writeString(DESKRIPSI)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RUANGAN> = object : Parcelable.Creator<RUANGAN> {
                override fun createFromParcel(source: Parcel): RUANGAN {
                    return RUANGAN(source)
                }

                override fun newArray(size: Int): Array<RUANGAN?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
