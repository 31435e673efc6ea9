/*
 * Holds a queue reply with an optional diagnostic and a list of appointment records, each able to
 * carry nested patient, room and queue details.
 */
package com.ixbetro.myanandahospital.model

class DataQueue {
    /**
     * The setter is private, so code outside this class can read this field but not assign it.
     */
    var diagnostic: Diagnostic? = null
        private set
    var response: List<Response>? = null
        private set

    data class Response(
        val id:String? = "",
        val norm: String? = "",
        val id_dokter: String? = "",
        val id_ruangan: String? = "",
        val tanggaljanjian: String? = "",
        val nopen: String? = "",
        val fl_status: String? = "",
        val fl_terlayani: String? = "",

        val PASIEN: DataHistoryOrderDetail.PASIEN? = null,
        val RUANGAN: DataChooseDoctor.RUANGAN? = null,
        val ANTRIAN: Antrian? = null
    )

    /**
     * Every field is nullable despite its empty-string default, so readers still need null checks.
     */
    data class Antrian(
        val NOMOR: String? = "",
        val TANGGAL: String?  = "",
        val ANTRIAN: String?  = "",
        val SEDANGTERLAYANI: String?  = ""
    )
}
