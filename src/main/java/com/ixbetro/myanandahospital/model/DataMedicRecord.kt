/*
 * Holds a diagnostic and a list of record entries with identity fields; the setters are private,
 * so outside code can read them but not assign them.
 */
package com.ixbetro.myanandahospital.model

class DataMedicRecord {
    var diagnostic: Diagnostic? = null
        private set
    var response: List<Response>? = null
        private set

    data class Response (
        val NORM: String? = "",
        val NAMA: String? = "",
        val TEMPAT_LAHIR: String? = "",
        val TANGGAL_LAHIR: String? = "",
        val JENIS_KELAMIN: String? = "",
        val ALAMAT: String? = ""
    )
}
