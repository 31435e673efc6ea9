/*
 * Holds a nullable list of ID/SPESIALIS entries together with one Diagnostic record; both start as
 * null until assigned.
 */
package com.ixbetro.myanandahospital.model

class DataSortFilter {
    var response: List<Response>? = null
    var diagnostic: Diagnostic? = null

    data class Response(
            var ID: String? = "",
            var SPESIALIS: String? = ""
    )
}
