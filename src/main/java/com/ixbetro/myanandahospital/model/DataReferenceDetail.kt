/*
 * Holds a reference-list reply: a diagnostic plus ID and description pairs.
 */
package com.ixbetro.myanandahospital.model

class DataReferenceDetail {
    var diagnostic: Diagnostic? = null

    var response: List<Response>? = null

    data class Response(
        val ID: String? = "",
        val DESKRIPSI: String? = ""
    ){
        /**
         * Shows the record as its DESKRIPSI text, but throws when that is null.
         */
        override fun toString(): String {
            if (DESKRIPSI == null)
                throw Exception()
            else
                return DESKRIPSI
        }
    }
}
