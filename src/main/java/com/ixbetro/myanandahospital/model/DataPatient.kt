package com.ixbetro.myanandahospital.model

class DataPatient {
    var response: Response? = null

    /**
     * TANGGAL_LAHIR comes as a date-time (yyyy-MM-dd HH:mm:ss).
     */
    data class Response(
        val NAMA: String? = "",
        val ALAMAT: String? = "",
        val TANGGAL_LAHIR: String? = "",
        val JENIS_KELAMIN: String? = ""
    )
}
