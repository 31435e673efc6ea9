/*
 * Holds a tree of nullable-field data classes and lets each one be written to and read from an
 * Android Parcel, so it can be placed in an Intent or Bundle. Response is the top value and
 * carries nested PASIEN, PENJAMIN and JADWAL values; PASIEN in turn carries KARTUIDENTITAS and
 * PENANGGUNGJAWAB, and JADWAL carries DataChooseDoctor.DOKTER and RUANGAN. Each class writes its
 * fields in a fixed order in writeToParcel and reads them back in that same order in its Parcel
 * constructor, which its CREATOR calls. Nested objects go through writeParcelable and
 * readParcelable, so writing an outer class runs the inner classes' own write and read code.
 */
package com.ixbetro.myanandahospital.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The nested classes are not declared inner, so they hold no reference to this wrapper and can be
 * built without an instance of it.
 */
class DataHistoryOrderDetail {
    /**
     * Readable from outside but assignable only inside this class because of the private setter;
     * it starts as null, so callers need a null check before use.
     */
    var response: Response? = null
        private set
    /**
     * Same access rule as response: public read, private write, null until assigned.
     */
    var diagnostic: Diagnostic? = null
        private set


    /**
     * The empty-string defaults apply only when a caller leaves an argument out; an explicit null,
     * or a null read back from a Parcel, stays null, so each field may be "", a value or null.
     */
    data class Response(
        val id: String? = "",
        val id_jadwal: String? = "",
        val tanggaljanjian: String? = "",
        val penjamin: String? = "",
        val nomorpenjamin: String? = "",
        val norm: String? = "",
        val tanggallahir: String? = "",
        val waktu: String? = "",
        val keterangan: String? = "",
        val nopen: String? = "",
        val id_user: String? = "",
        val fl_status: String? = "",
        val fl_terlayani: String? = "",
        val waktu_mulai: String? = "",
        val waktu_selesai: String? = "",
        val PASIEN: PASIEN? = null,
        val PENJAMIN: PENJAMIN? = null,
        val JADWAL: JADWAL? = null
    ) : Parcelable {
        /**
         * Reads values in exactly the order writeToParcel wrote them: fifteen strings, then three
         * nested objects. A Parcel has no field names, so reading one position out of step shifts
         * every later value; for example, skipping id would put the id_jadwal text into id.
         * readParcelable gives null back when null was written.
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
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable(DataHistoryOrderDetail.PASIEN::class.java.classLoader),
            source.readParcelable(DataHistoryOrderDetail.PENJAMIN::class.java.classLoader),
            source.readParcelable(DataHistoryOrderDetail.JADWAL::class.java.classLoader)
        ) {
        }

        /**
         * Any field added to the constructor must be written here and read in the Parcel
         * constructor at the same position, or the round trip breaks.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(id_jadwal)
            dest.writeString(tanggaljanjian)
            dest.writeString(penjamin)
            dest.writeString(nomorpenjamin)
            dest.writeString(norm)
            dest.writeString(tanggallahir)
            dest.writeString(waktu)
            dest.writeString(keterangan)
            dest.writeString(nopen)
            dest.writeString(id_user)
            dest.writeString(fl_status)
            dest.writeString(fl_terlayani)
            dest.writeString(waktu_mulai)
            dest.writeString(waktu_selesai)
            // Passing 0 as flags writes the nested object plainly; a null value is recorded as
            // null, so the reading side gets null back rather than failing.
            dest.writeParcelable(PASIEN, 0)
            dest.writeParcelable(PENJAMIN, 0)
            dest.writeParcelable(JADWAL, 0)
        }

        /**
         * Zero says the object holds no file descriptors, which fits here because every field is a
         * string or another object of this same kind.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response {
                    return Response(source)
                }

                // Builds an array of the requested length filled with null; for example, size 3
                // gives [null, null, null], and the framework fills in the slots afterwards.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Parcel layout is eleven strings, a KARTUIDENTITAS object, another string and a
     * PENANGGUNGJAWAB object, in that order both in and out.
     */
    data class PASIEN(
        val NORM: String? = "",
        val NAMA: String? = "",
        val TEMPAT_LAHIR: String? = "",
        val TANGGAL_LAHIR: String? = "",
        val AGAMA: String? = "",
        val JENIS_KELAMIN: String? = "",
        val PENDIDIKAN: String? = "",
        val GOLONGAN_DARAH: String? = "",
        val PEKERJAAN: String? = "",
        val STATUS_PERKAWINAN: String? = "",
        val ALAMAT: String? = "",
        val KARTU_IDENTITAS: KARTUIDENTITAS? = null,
        val KONTAK: String? = "",
        val PENANGGUNG_JAWAB: PENANGGUNGJAWAB? = null
    ) : Parcelable {
        /**
         * The read order mixes strings and objects: KONTAK is read between the two nested objects,
         * matching where writeToParcel puts it.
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
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable(KARTUIDENTITAS::class.java.classLoader),
            source.readString(),
            source.readParcelable(PENANGGUNGJAWAB::class.java.classLoader)
        ) {
        }

        /**
         * Must stay aligned with the Parcel constructor above; moving KONTAK after PENANGGUNGJAWAB
         * here alone would make the reader take the wrong bytes as a string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(NORM)
            dest.writeString(NAMA)
            dest.writeString(TEMPAT_LAHIR)
            dest.writeString(TANGGAL_LAHIR)
            dest.writeString(AGAMA)
            dest.writeString(JENIS_KELAMIN)
            dest.writeString(PENDIDIKAN)
            dest.writeString(GOLONGAN_DARAH)
            dest.writeString(PEKERJAAN)
            dest.writeString(STATUS_PERKAWINAN)
            dest.writeString(ALAMAT)
            dest.writeParcelable(KARTU_IDENTITAS, 0)
            dest.writeString(KONTAK)
            dest.writeParcelable(PENANGGUNG_JAWAB, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PASIEN> = object : Parcelable.Creator<PASIEN> {
                override fun createFromParcel(source: Parcel): PASIEN {
                    return PASIEN(source)
                }

                override fun newArray(size: Int): Array<PASIEN?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Eight flat string fields, so its Parcel form is just eight strings in declaration order.
     */
    data class KARTUIDENTITAS(
        val JENIS: String?  = "",
        val NORM: String?  = "",
        val NOMOR: String?  = "",
        val ALAMAT: String?  = "",
        val RT: String?  = "",
        val RW: String?  = "",
        val KODEPOS: String?  = "",
        val WILAYAH: String?  = ""
    ) : Parcelable {
        /**
         * Reads the eight strings in the same order writeToParcel writes them; nothing is nested,
         * so no class loader is needed.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(JENIS)
            dest.writeString(NORM)
            dest.writeString(NOMOR)
            dest.writeString(ALAMAT)
            dest.writeString(RT)
            dest.writeString(RW)
            dest.writeString(KODEPOS)
            dest.writeString(WILAYAH)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<KARTUIDENTITAS> =
                object : Parcelable.Creator<KARTUIDENTITAS> {
                    override fun createFromParcel(source: Parcel): KARTUIDENTITAS {
                        return KARTUIDENTITAS(source)
                    }

                    override fun newArray(size: Int): Array<KARTUIDENTITAS?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Six flat strings in declaration order, carried inside PASIEN.
     */
    data class PENANGGUNGJAWAB(
        val NAMA: String?  = "",
        val ALAMAT: String?  = "",
        val PENDIDIKAN: String?  = "",
        val PEKERJAAN: String?  = "",
        val SHDK: String?  = "",
        val KONTAK: String?  = ""
    ) : Parcelable {
        /**
         * Mirror of writeToParcel: NAMA first, KONTAK last.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(NAMA)
            dest.writeString(ALAMAT)
            dest.writeString(PENDIDIKAN)
            dest.writeString(PEKERJAAN)
            dest.writeString(SHDK)
            dest.writeString(KONTAK)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PENANGGUNGJAWAB> =
                object : Parcelable.Creator<PENANGGUNGJAWAB> {
                    override fun createFromParcel(source: Parcel): PENANGGUNGJAWAB {
                        return PENANGGUNGJAWAB(source)
                    }

                    override fun newArray(size: Int): Array<PENANGGUNGJAWAB?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Two strings, written and read in the same order, ID then DESKRIPSI.
     */
    data class PENJAMIN(
        val ID: String?  = "",
        val DESKRIPSI: String?  = ""
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(ID)
            dest.writeString(DESKRIPSI)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PENJAMIN> = object : Parcelable.Creator<PENJAMIN> {
                override fun createFromParcel(source: Parcel): PENJAMIN {
                    return PENJAMIN(source)
                }

                override fun newArray(size: Int): Array<PENJAMIN?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Eight strings followed by two objects from DataChooseDoctor, which must themselves implement
     * Parcelable for writeParcelable to accept them.
     */
    data class JADWAL(
        val id: String?  = "",
        val id_dokter: String?  = "",
        val id_ruangan: String?  = "",
        val hari: String?  = "",
        val jam_buka: String?  = "",
        val jam_selesai: String?  = "",
        val fl_bpjs: String?  = "",
        val kuota: String?  = "",
        val DOKTER: DataChooseDoctor.DOKTER? = null,
        val RUANGAN: DataChooseDoctor.RUANGAN? = null
    ) : Parcelable {
        /**
         * Order matches writeToParcel: the eight strings, then DOKTER, then RUANGAN.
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
            source.readParcelable(DataChooseDoctor.DOKTER::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(id_dokter)
            dest.writeString(id_ruangan)
            dest.writeString(hari)
            dest.writeString(jam_buka)
            dest.writeString(jam_selesai)
            dest.writeString(fl_bpjs)
            dest.writeString(kuota)
            // DOKTER is written before RUANGAN, and the constructor reads them back in that same
            // order.
            dest.writeParcelable(DOKTER, 0)
            dest.writeParcelable(RUANGAN, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<JADWAL> = object : Parcelable.Creator<JADWAL> {
                override fun createFromParcel(source: Parcel): JADWAL {
                    return JADWAL(source)
                }

                // Same null-filled array pattern as the other CREATORs, sized to the length the
                // framework asks for.
                override fun newArray(size: Int): Array<JADWAL?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
